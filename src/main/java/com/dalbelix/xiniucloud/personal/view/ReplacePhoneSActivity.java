/*
 * Second step of a phone number change: the user types a new number, asks for an SMS code for it,
 * and submits the number and code together. Sending a code starts a 60-second countdown that keeps
 * the resend button disabled until it ends. The timer is held in a field so onDestroy can stop it.
 * A successful replacePhone call shows a success toast and closes the screen.
 */
package com.dalbelix.xiniucloud.personal.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;

public class ReplacePhoneSActivity extends BaseActivity {
    @BindView(R.id.ed_phone)
    EditText ed_phone;
    @BindView(R.id.ed_code)
    EditText ed_code;
    @BindView(R.id.tv_code)
    TextView tv_code;
    // the running code countdown, cancelled when the screen is destroyed
    private CountDownTimer timer;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_replace_phone_s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        setTitle("更换手机号");

    }

    private void sendCode() {
        // The number is sent as typed after trimming; the only local check, in onViewClicked, is
        // that it is not empty.
        RequestClient.getInstance().sendCode(ed_phone.getText().toString().trim()).enqueue(new CompleteCallBack<Object>(mContext, false) {
            @Override
            public void success(Object object) {
                // The countdown starts only on a successful send, so after a failure the button
                // stays clickable for another try.
                reTime();
            }
        });
    }

    private void reTime() {
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tv_code != null) {
                    tv_code.setClickable(false);
                    // Shows whole seconds left, e.g. 9800 ms displays "9s".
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
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_code:
                    // Sending a code needs only a number, not a code, so only the phone field is
                    // checked here.
                    if (StringUtils.isEmpty(ed_phone.getText().toString().trim())) {
                        ToastUtil.show("请填写手机号码！");
                        return;
                    }
                    sendCode();
                    break;
                case R.id.tv_next:
                    if (StringUtils.isEmpty(ed_phone.getText().toString().trim())) {
                        ToastUtil.show("请填写手机号码！");
                        return;
                    }
                    if (StringUtils.isEmpty(ed_code.getText().toString().trim())) {
                        ToastUtil.show("请填写验证码！");
                        return;
                    }
                    // Both fields are read again and trimmed at submit time, so the number used is
                    // whatever the field holds now, even if it differs from the one the code was
                    // sent to.
                    RequestClient.getInstance().replacePhone(ed_phone.getText().toString().trim(), ed_code.getText().toString().trim()).enqueue(new CompleteCallBack<Object>(mContext, true) {
                        @Override
                        public void success(Object object) {
                            ToastUtil.show("修改成功！");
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
