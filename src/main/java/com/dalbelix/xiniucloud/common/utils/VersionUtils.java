/*
 * Checks the server for a newer build, offers it in a dialog, downloads the APK with OkHttpUtils
 * into external storage behind a progress dialog and hands the file to the system installer.
 * getVersionInfo compares the installed versionCode with the server's version. showVersionDialog
 * treats an isForceUpdate of "1" as forced: cancelling, denying the permission or an invalid URL
 * then ends the process. downloadApk shares the dialog field and the isDowning flag through the
 * singleton.
 */
package com.dalbelix.xiniucloud.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.study.bean.AppVersion;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import okhttp3.Call;

/**
 * App版本工具类
 *
 */
public class VersionUtils {
    /**
     * The progress dialog of the running download; each showProgressDialog call replaces it, and
     * the callbacks dismiss whichever one is current.
     */
    private ProgressDialog dialog;
    /**
     * True from the start of a download until its error or response callback runs.
     */
    public boolean isDowning;
    private static VersionUtils versionUtils;

    /**
     * 获取app的versionName
     *
     * @param context
     * @return the version name
     */
    public static String getVersionName(Context context) {
        // Returns "Unknown" if the package lookup fails.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /**
     * 获取app的versionCode
     *
     * @param context
     * @return the version code
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the lookup fails, so any server version above 0 then counts as newer.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Creates the single shared instance on first use; the method is already synchronized, so the
     * inner check also runs under that lock.
     */
    public static synchronized VersionUtils getInstance() {
        if (versionUtils == null) {
            synchronized (VersionUtils.class) {
                if (versionUtils == null) {
                    versionUtils = new VersionUtils();
                }
            }
        }
        return versionUtils;
    }


    /**
     * isShowHint decides whether a toast says the app is already current; the same flag is handed
     * to CompleteCallBack.
     */
    public void getVersionInfo(final boolean isShowHint, final Activity mcontext) {
        RequestClient.getInstance().getVersion().enqueue(new CompleteCallBack<AppVersion>(mcontext, isShowHint) {
            @Override
            public void success(AppVersion appVersion) {
                int versionCode = VersionUtils.getVersionCode(AppContext.context);
                // A missing body or a missing version is treated as up to date.
                if (appVersion == null || appVersion.version == null) {
                    if (isShowHint) {
                        ToastUtil.show("已经是最新版本啦");
                    }
                    return;
                }

                // The version string is parsed as a decimal int, e.g. installed 12 with server
                // "13" opens the dialog, while "12" only shows the toast; a non-numeric string
                // throws NumberFormatException.
                if (versionCode < Integer.parseInt(appVersion.version)) {
                    showVersionDialog(mcontext, appVersion);
                } else {
                    if (isShowHint) {
                        ToastUtil.show("已经是最新版本啦");
                    }
                }

            }
        });
    }

    public void showVersionDialog(final Activity mContext, final AppVersion vertionBean) {
        WindowManager windowManager = mContext.getWindowManager();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_version, null);
        final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(vertionBean.content);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        final TextView tvDown = view.findViewById(R.id.tvDown);
        // isForceUpdate must be non-null, because equals is called on it; a forced update can't be
        // dismissed with Back, and its cancel button exits the app.
        if (vertionBean.isForceUpdate.equals("1")) {
            dialog.setCancelable(false);
            tvCancel.setText("退出程序");
        } else {
            dialog.setCancelable(true);
            tvCancel.setText("取消");
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A forced update ends the process after finishing this activity; an optional one
                // just closes the dialog.
                if (vertionBean.isForceUpdate.equals("1")) {
                    mContext.finish();
                    System.exit(0);
                }
            }
        });

        // The URL rides on the button's tag and is read back in the click handler.
        tvDown.setTag(vertionBean.downloadUrl);
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The download starts only from granted(), which dismisses the version dialog
                // first.
                new PermissionUtils().checkPermiss_1(mContext, new PermissionUtils.RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        dialog.dismiss();
                        // contentLength is scaled as megabytes in long arithmetic, e.g. 15 gives
                        // 15728640 bytes as the expected size.
                        boolean flag = downloadApk(mContext, (String) v.getTag(), vertionBean.contentLength * 1024L * 1024L, vertionBean.isForceUpdate.equals("1"));
                        // downloadApk returns false only for an invalid URL; a forced update then
                        // exits.
                        if (!flag && vertionBean.isForceUpdate.equals("1")) {
                            mContext.finish();
                            System.exit(0);
                        }
                    }

                    @Override
                    public void denied() {
                        // When the permission is denied, an optional update leaves the version
                        // dialog open.
                        if (vertionBean.isForceUpdate.equals("1")) {
                            mContext.finish();
                            System.exit(0);
                        }
                    }
                });

            }
        });

        Display display = windowManager.getDefaultDisplay();    //获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // e.g. a display 1080 pixels wide gives a dialog 864 pixels wide.
        lp.width = (int) (display.getWidth() * 0.8);   //设置dialog宽度为屏幕的0.8
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The URL must be non-empty and start with "http", which https also passes; true means the
     * request was queued, not that the download finished.
     */
    public boolean downloadApk(final Activity mContext, final String apkPath, final long size, final boolean isForceUpdate) {
        if (TextUtils.isEmpty(apkPath) || !apkPath.startsWith("http")) {
            ToastUtil.show("下载地址无效");
            return false;
        } else {
            isDowning = true;
            Log.d("VersionUtils", "url--" + apkPath);
            showProgressDialog(mContext);
            String dir = getFiledirPath();
            // The timestamp gives each download a new file name.
            String fileName = "hebu" + System.currentTimeMillis() + ".apk";
            OkHttpUtils.get().url(apkPath).build()//
                    .execute(new FileCallBack2(dir, fileName, size) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.d("VersionUtils", e.getMessage());
                            ToastUtil.show("下载地址失效");
                            isDowning = false;
                            dialog.dismiss();
                            // only a forced update closes the app; an optional one keeps it running
                            if (isForceUpdate) {
                                System.exit(0);
                            }
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            dialog.dismiss();
                            // Without a file, only the progress dialog closes and no installer
                            // opens.
                            if (response != null && response.exists()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri;
                                //安卓7.0以后如果要访问手机中的文件必须要使用内容提供器ContentProvider
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The authority must match a FileProvider declared for this
                                    // app; the read grant above lets the installer open the
                                    // content URI.
                                    uri = FileProvider.getUriForFile(mContext, "com.dalbelix.xiniucloud.provider", response);


                                } else {
                                    uri = Uri.fromFile(response);
                                }
                                // The APK MIME type routes the intent to the package installer.
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                mContext.startActivity(intent);
                            }
                            isDowning = false;
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);

                            // The fraction from 0 to 1 becomes a whole percent, e.g. 0.37 gives
                            // 37, matching setMax(100).
                            dialog.setProgress((int) (100 * progress));
                        }
                    });
            return true;
        }

    }

    private String getFiledirPath() {
        // Creates the folder under external storage if needed and returns its absolute path
        // without the trailing slash.
        String dir = Environment.getExternalStorageDirectory().getPath() + "/hebu/app/";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    private void showProgressDialog(Activity mContext) {

        // Neither Back nor an outside touch cancels it, so only the download callbacks close it.
        dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        dialog.setMax(100);
        dialog.setMessage("正在下载最新版本...");
        dialog.show();

    }
}
