/*
 * Verifies the signed-in user's current phone number before a number change. On start it shows a
 * masked copy of the stored number and asks the server to send an SMS code to it. A successful
 * send starts a 60-second countdown on the resend button. Pressing next checks the typed code
 * against the stored number on the server, and only a successful check opens ReplacePhoneSActivity
 * and closes this screen. The countdown lives in one field that both the send path and onDestroy
 * use.
 */
package com.dalbelix.xiniucloud.personal.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;

public class ReplacePhoneActivity extends BaseActivity {
    @BindView(R.id.tv_des)
    TextView tv_des;
    @BindView(R.id.ed_code)
    EditText ed_code;
    @BindView(R.id.tv_code)
    TextView tv_code;
    // the running code countdown, cancelled when the screen is destroyed
    private CountDownTimer timer;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_replace_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        setTitle("更换手机号");
        if(AppData.getInstance().getUserInfo()!=null && AppData.getInstance().getUserInfo().phone!=null
                && AppData.getInstance().getUserInfo().phone.length()>10){
            // The mask keeps characters 0–2 and 7–10 of the stored number, so an 11-character
            // number shows its first three and last four digits; the length check above keeps
            // substring(7, 11) in range.
            tv_des.setText("我们已向"+AppData.getInstance().getUserInfo().phone.substring(0,3)+"....."+AppData.getInstance().getUserInfo().phone.substring(7,11)+"发送了一个短信验证码， 请输入验证");
        }
        sendCode();
    }

    /**
     * Uses the same user and length check as initData, so no request is sent for a missing or
     * short number; the countdown starts only after the server reports success, so a failed send
     * leaves the button clickable.
     */
    private void sendCode() {
        if(AppData.getInstance().getUserInfo()!=null && AppData.getInstance().getUserInfo().phone!=null
                && AppData.getInstance().getUserInfo().phone.length()>10) {
        RequestClient.getInstance().sendCode(AppData.getInstance().getUserInfo().phone).enqueue(new CompleteCallBack<Object>(mContext, false) {
            @Override
            public void success(Object object) {
                reTime();
            }
        });
        }else{
            ToastUtil.show("用户信息获取失败！");
        }
    }

    private void reTime() {
        // 60 s countdown with 1 s ticks, cancelled in onDestroy.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tv_code != null) {
                    tv_code.setClickable(false);
                    // Integer division turns the remaining milliseconds into whole seconds, e.g.
                    // 42500 ms shows as "42s"; the button stays unclickable so no new code can be
                    // requested mid-countdown.
                    tv_code.setText(millisUntilFinished / 1000 + "s");
                }
            }

            @Override
            public void onFinish() {
                if (tv_code != null) {
                    tv_code.setClickable(true);
                    tv_code.setText("重新获取");
                }
            }
        }.start();
    }

    @OnClick({R.id.tv_code, R.id.tv_next})
    public void onViewClicked(View view) {
        // Taps that NoDoubleClickUtils reports as double clicks are ignored entirely.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_code:
                    sendCode();
                    break;
                case R.id.tv_next:
                    if(StringUtils.isEmpty(AppData.getInstance().getUserInfo().phone)){
                        ToastUtil.show("获取信息失败！");
                        return;
                    }
                    if (StringUtils.isEmpty(ed_code.getText().toString().trim())) {
                        ToastUtil.show("请填写验证码！");
                        return;
                    }
                    RequestClient.getInstance().checkCode(AppData.getInstance().getUserInfo().phone, ed_code.getText().toString().trim()).enqueue(new CompleteCallBack<Object>(mContext, true) {
                        @Override
                        public void success(Object object) {
                            // Closing this screen after opening the next one means going back
                            // skips the verification step.
                            startTo(ReplacePhoneSActivity.class);
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }
}
