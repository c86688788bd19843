/*
 * Splash screen that waits three seconds and then opens MainActivity when the stored login flag, a
 * decodable user and a non-empty user id are all present. Otherwise it opens LoginActivity. In
 * both cases it then finishes itself.
 */
package com.dalbelix.xiniucloud;

import android.content.Intent;
import android.os.Handler;

import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.utils.Preferences;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.login.view.LoginActivity;

public class StartActivity extends BaseActivity {
    private Handler handler;
    @Override
    public int getContentViewResId() {
        return R.layout.activity_start;
    }

    @Override
    public void initData() {
        handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Preferences.getBoolean("islogin")&& AppData.getInstance().getUserInfo()!=null&&!StringUtils.isEmpty(AppData.getInstance().getUserId())){
                    startTo(MainActivity.class);
                }else {
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        },3*1000);
    }

    @Override
    protected void onDestroy() {
        // a splash left before the 3 seconds are up opens nothing
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
