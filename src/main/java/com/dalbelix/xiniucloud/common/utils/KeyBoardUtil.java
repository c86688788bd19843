/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager.
 */
package com.dalbelix.xiniucloud.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘的操作
 */
public class KeyBoardUtil {

    /**
     * 打开键盘
     *
     * @param mContext
     * @param focusView 成为焦点输入的View
     */
    public static void openKeybord(Context mContext, View focusView) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // closeKeybord.
        imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);

    }


    /**
     * 关闭键盘
     *
     * @param mContext
     * @param focusView
     */

    public static void closeKeybord(Context mContext, View focusView) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }


}
