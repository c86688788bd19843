/*
 * Watches call broadcasts with a receiver that startWatch registers on the given context and
 * stopWatch unregisters. Each stopWatch must therefore follow a startWatch, because unregistering
 * a receiver that isn't registered throws. While the phone rings, each phone-state broadcast calls
 * the IOnPhoneRing listener if one is set; outgoing calls and the off-hook and idle states are
 * only logged.
 */
package com.dalbelix.xiniucloud.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 电话状态监听类
 *
 */

public class PhoneListener {

    private PhoneStatReceiver mRecevier;
    private IntentFilter mFilter;
    private Context mContext;
    private IOnPhoneRing listener;

    /**
     * 通话状态广播接收者
     */
    public class PhoneStatReceiver extends BroadcastReceiver {

        private String TAG = PhoneStatReceiver.class.getSimpleName();
        /**
         * True from a ringing state until the next outgoing-call broadcast; it decides whether the
         * off-hook and idle states are logged as an incoming call.
         */
        private boolean incomingFlag = false;
        private String incoming_number = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            // 如果是拨打电话
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                incomingFlag = false;
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.e(TAG, "call out:" + phoneNumber);
            } else {
                // 如果是来电
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        incomingFlag = true;// 标识当前是来电
                        incoming_number = intent.getStringExtra("incoming_number");
                        Log.e(TAG, "call in ringing :" + incoming_number);
                        // The listener is read on each broadcast, so it can be set before or after
                        // startWatch.
                        if (listener != null) {
                            listener.onRing();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (incomingFlag) {
                            Log.e(TAG, "call in offhook :" + incoming_number);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (incomingFlag) {
                            Log.e(TAG, "call in idle :" + incoming_number);
                        }
                        break;

                }

            }

        }
    }

    /**
     * 构造函数，取得相关服务
     *
     * @param context
     */
    public PhoneListener(Context context) {
        mContext = context;
        mRecevier = new PhoneStatReceiver();
        // The filter lists three actions; only outgoing calls take the first branch in onReceive.
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_CALL);
        mFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    /**
     * 开始监听
     */
    public void startWatch() {
        if (mRecevier != null) {
            mContext.registerReceiver(mRecevier, mFilter);
        }
    }

    /**
     * 停止监听
     */
    public void stopWatch() {
        if (mRecevier != null) {
            mContext.unregisterReceiver(mRecevier);
        }
    }

    /**
     * 设置监听
     *
     */
    public void setPhoneRingListener(IOnPhoneRing listener) {
        this.listener = listener;
    }

    public interface IOnPhoneRing {
        void onRing();
    }
}
