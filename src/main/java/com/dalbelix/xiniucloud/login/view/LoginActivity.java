/*
 * Sign-in screen. initData pre-fills the fields from preferences. The click handler checks both
 * fields and sends the login request. On success it stores the returned user in AppData, opens
 * MainActivity, saves the login flag and account name, and closes itself. The same handler opens
 * password recovery and switches the password field between hidden and shown. Activity results are
 * also passed on to UMShareAPI.
 */
package com.dalbelix.xiniucloud.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.MainActivity;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.Preferences;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.login.model.UserInfo;
import com.umeng.socialize.UMShareAPI;

/**
 * A login screen that offers login via xiniu_id/password.
 */
public class LoginActivity extends BaseActivity  {

    @BindView(R.id.tv_xiniu_id)
    EditText tv_xiniu_id;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.im_eye_open)
    ImageView im_eye_open;
    @BindView(R.id.im_eye_close)
    ImageView im_eye_close;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Each stored value is checked with StringUtils.isEmpty, so a missing entry gives an empty
        // field rather than a null.
        tv_xiniu_id.setText(StringUtils.isEmpty(Preferences.getString("name")) ? "" : Preferences.getString("name"));
        // Success writes an empty value under "psw", so after any login on this screen the
        // password field starts blank.
        password.setText(StringUtils.isEmpty(Preferences.getString("psw")) ? "" : Preferences.getString("psw"));
    }

    @OnClick({R.id.sign_in_button, R.id.tv_forgetpsw, R.id.ll_eye, R.id.image_logo})
    public void onViewClicked(View view) {

        // Returns early when NoDoubleClickUtils reports a repeat click, so a quick second tap is
        // ignored instead of sending another request.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.sign_in_button: {

                // The trimmed text is both what is checked and what is sent, so leading and
                // trailing spaces never reach the server.
                if (StringUtils.isEmpty(tv_xiniu_id.getText().toString().trim())) {
                    ToastUtil.show(getResources().getString(R.string.hint_xiniu_id));
                    return;
                }

                if (StringUtils.isEmpty(password.getText().toString().trim())) {
                    ToastUtil.show(getResources().getString(R.string.to_psd));
                    return;
                }
                // Only success is overridden here; this screen itself reacts to no other outcome
                // of the request.
                RequestClient.getInstance().appLogin(tv_xiniu_id.getText().toString().trim(), password.getText().toString().trim())
                        .enqueue(new CompleteCallBack<UserInfo>(mContext,true) {

                            @Override
                            public void success(UserInfo result) {
                                // The user is stored in AppData before startTo, so it is in place
                                // when MainActivity is launched.
                                AppData.getInstance().setUserInfo(result);
                                startTo(MainActivity.class);
                                Preferences.putBoolean("islogin", true);
                                // Saved so that initData pre-fills this account the next time the
                                // screen opens.
                                Preferences.putString("name", tv_xiniu_id.getText().toString().trim());
                                // the password is not kept on the device; this also clears one an earlier version kept
                                Preferences.putString("psw", "");
                                // Removes the login screen from the back stack, so Back from
                                // MainActivity does not return here.
                                finish();
                            }
                        });

                break;
            }
            case R.id.tv_forgetpsw:
                startTo(RetrievePasswordActivity.class);
                break;
            case R.id.ll_eye:
                // A visible open-eye icon means the password is currently shown, so this branch
                // masks it and swaps to the closed icon; the else branch does the reverse.
                if (im_eye_open.isShown()) {
                    im_eye_open.setVisibility(View.GONE);
                    im_eye_close.setVisibility(View.VISIBLE);
                    // TYPE_CLASS_TEXT is needed with the variation flag, because the variation
                    // alone does not form a valid text input type.
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    im_eye_open.setVisibility(View.VISIBLE);
                    im_eye_close.setVisibility(View.GONE);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change.
                password.setSelection(password.getText().length());
                break;

        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_login;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes through the default handling first and is then passed on to
        // UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
