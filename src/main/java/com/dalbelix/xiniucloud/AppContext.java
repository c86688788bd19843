/*
 * Application subclass that, when the process starts, sets up crash reporting and the Umeng
 * analytics and share SDKs, publishes itself through static fields and keeps a list of live
 * activities. exit() finishes whatever activities are in that list at that moment. MainActivity
 * uses it to close the whole app on a double back press.
 */
package com.dalbelix.xiniucloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.util.LinkedList;
import java.util.List;

public class AppContext extends Application {
    public static Context context;
    private static AppContext instance;
    private List<Activity> activityList = new LinkedList<Activity>();
    public static int isService=0;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance() callers, such as BaseActivity, receive the running
        // Application object.
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        context = this;
        initData();
    }

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Every BaseActivity registers itself here in onCreate and removes itself in onDestroy.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    private void initData() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMShareConfig config = new UMShareConfig();
        config.isOpenShareEditActivity(true);
        config.isNeedAuthOnGetUserInfo(true);
        config.setSinaAuthType(1);
        UMShareAPI.get(getApplicationContext()).setShareConfig(config);

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.dalbelix.xiniucloud.provider");
    }

    public void exit() {
        // Finishes each registered activity, then clears the list. finish() only schedules
        // destruction, so the later onDestroy calls to removeActivity find the list already empty,
        // and the loop never changes the list while iterating it.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
