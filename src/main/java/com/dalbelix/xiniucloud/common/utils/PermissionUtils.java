package com.dalbelix.xiniucloud.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请。结果由一个不带界面的 Fragment 接收，调用的 Activity 不用处理 onRequestPermissionsResult。
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    private static final int REQUEST_CODE = 1;

    /**
     * Storage permission. Answers granted() at once when it is already held; otherwise asks the user
     * and answers granted() or denied() with the choice. The activity must be a FragmentActivity.
     */
    public void checkPermiss_1(Activity activity, RequestPermissionCallBack callBack) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.granted();
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.callBack = callBack;
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /**
     * Receives the user's answer, removes itself and passes the answer on.
     */
    public static class PermissionFragment extends Fragment {
        private RequestPermissionCallBack callBack;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // A fragment the system re-created has no callback; nobody waits for it any more.
            if (callBack == null) {
                return;
            }
            if (granted) {
                callBack.granted();
            } else {
                callBack.denied();
            }
        }
    }

    public interface RequestPermissionCallBack {
        void granted();

        void denied();
    }
}
