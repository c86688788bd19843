/*
 * Password recovery in three requests. initData fetches a captcha image and keeps its ImgCodeBean.
 * The phone button sends an SMS code using the captcha UUID, the phone number and the typed
 * captcha. The submit button sends the phone number, the SMS code and the new password. A
 * 60-second CountDownTimer, started when a code is accepted, keeps the phone button disabled until
 * it finishes. clearTimer stops it both after a successful reset and in onDestroy.
 */
package com.dalbelix.xiniucloud.login.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.login.model.ImgCodeBean;

public class RetrievePasswordActivity extends BaseActivity {

    @BindView(R.id.ed_phone)
    EditText mEdPhone;
    @BindView(R.id.ed_img_code)
    EditText mEdImgCode;
    @BindView(R.id.img_code)
    ImageView mImgCode;
    @BindView(R.id.ed_phone_code)
    EditText mEdPhoneCode;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.ed_psw)
    EditText mEdPsw;
    @BindView(R.id.ed_psw_2)
    EditText mEdPsw2;
    @BindView(R.id.sign_in_button)
    Button mSignInButton;
    /**
     * 60,000 ms in total with a tick every 1,000 ms; it is created with the activity and started
     * only in sendPhoneCode's success.
     */
    private MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    /**
     * Latest captcha from getImgCode; it is null until the first fetch succeeds, and its UUID is
     * what the SMS-code request carries.
     */
    private ImgCodeBean imgCodeBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initData() {
        setTitle(getResources().getString(R.string.get_psd));
        // Fetches the captcha as soon as the screen opens, so the phone button has a UUID to send.
        getImgCode();
    }

    @OnClick({R.id.img_code, R.id.tv_phone,R.id.sign_in_button})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.img_code:
                // Replaces both the shown image and imgCodeBean, so later requests use the UUID of
                // the newest successful fetch.
                getImgCode();
                break;
            case R.id.tv_phone:
                if (StringUtils.isEmpty(mEdPhone.getText().toString().trim())){
                    ToastUtil.show("请填写手机号！");
                    return;
                }
                // Only the length is checked: any trimmed text of exactly 11 characters passes.
                if (mEdPhone.getText().toString().trim().length()!=11){
                    ToastUtil.show("请正确填写手机号！");
                    return;
                }
                // Guards sendPhoneCode, which reads imgCodeBean.UUID directly.
                if (imgCodeBean==null||StringUtils.isEmpty(imgCodeBean.UUID)){
                    ToastUtil.show("请刷新图文验证码！");
                    return;
                }
                if (StringUtils.isEmpty(mEdImgCode.getText().toString().trim())){
                    ToastUtil.show("请填写图文验证码！");
                    return;
                }
                sendPhoneCode();
                break;
            case R.id.sign_in_button:
                if (StringUtils.isEmpty(mEdPhone.getText().toString().trim())){
                    ToastUtil.show("请填写手机号！");
                    return;
                }
                if (mEdPhone.getText().toString().trim().length()!=11){
                    ToastUtil.show("请正确填写手机号！");
                    return;
                }
                if (StringUtils.isEmpty(mEdPhoneCode.getText().toString().trim())){
                    ToastUtil.show("请短信验证码！");
                    return;
                }

                if (StringUtils.isEmpty(mEdPsw.getText().toString().trim())){
                    ToastUtil.show("请填写密码！");
                    return;
                }
                if (StringUtils.isEmpty(mEdPsw2.getText().toString().trim())){
                    ToastUtil.show("请再次填写密码！");
                    return;
                }
                // Both passwords are compared after trimming, and the trimmed value is the one
                // sent.
                if (!mEdPsw.getText().toString().trim().equals(mEdPsw2.getText().toString().trim())){
                    ToastUtil.show("两次密码不同，请重新输入");
                    return;
                }
                // The captcha is not part of this request; only the phone number, the SMS code and
                // the new password are sent.
                enterPsw();

                break;

        }
    }

    /**
     * The result is stored before Glide loads its codeUrl into the image view.
     */
    private void getImgCode() {

        RequestClient.getInstance().getImgCode()
                .enqueue(new CompleteCallBack<ImgCodeBean>(mContext,false) {

                    @Override
                    public void success(ImgCodeBean result) {
                        imgCodeBean = result;
                        Glide.with(mContext).load(result.codeUrl).into(mImgCode);
                    }
                });
    }

    /**
     * Reads imgCodeBean at call time, so the caller's null check must come first; the countdown
     * starts only when the request succeeds.
     */
    private void sendPhoneCode() {
        RequestClient.getInstance().sendCode(imgCodeBean.UUID, mEdPhone.getText().toString().trim(),mEdImgCode.getText().toString().trim())
                .enqueue(new CompleteCallBack<Object>(mContext,false) {

                    @Override
                    public void success(Object result) {
                          myCountDownTimer.start();
                    }
                });
    }

    private void enterPsw() {
        RequestClient.getInstance().enterPsw(mEdPhone.getText().toString().trim(),mEdPhoneCode.getText().toString().trim(),mEdPsw.getText().toString().trim())
                .enqueue(new CompleteCallBack<Object>(mContext,false) {

                    @Override
                    public void success(Object result) {
                        ToastUtil.show("修改完成");
                        // Stops the countdown before finishing; the later onDestroy call then
                        // finds the timer null and does nothing.
                        clearTimer();
                        finish();
                    }
                });
    }
    @Override
    public int getContentViewResId() {
        return R.layout.activity_retrieve_password;
    }



    /**
     * 倒计时类
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the button stays unclickable for the whole countdown.
            mTvPhone.setClickable(false);
            // Integer division floors the seconds: for example, 59,400 ms left shows "59秒".
            mTvPhone.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Counting is over, so the button becomes clickable again for another SMS request.
            mTvPhone.setText("重新获取");
            mTvPhone.setClickable(true);
        }
    }
    /**
     * Cancels the timer and drops it; the null check makes repeat calls, such as from enterPsw and
     * then onDestroy, do nothing.
     */
    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so its ticks no longer update views of the destroyed screen.
        clearTimer();
    }
}
