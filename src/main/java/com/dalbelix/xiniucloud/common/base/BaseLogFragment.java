/*
 * Writes a debug log line at create, resume, pause and destroy, each after the superclass call.
 * getClass() resolves to the concrete subclass, so each page's entries carry that page's own
 * simple class name rather than BaseLogFragment.
 */
package com.dalbelix.xiniucloud.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalbelix.xiniucloud.common.utils.LogUtil;

/**
 * Logs the main lifecycle steps of every page fragment under its class name.
 */
public class BaseLogFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(getClass().getSimpleName(), "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(getClass().getSimpleName(), "onDestroy");
    }
}
