package com.dalbelix.xiniucloud.common.base;

import android.text.TextUtils;

import com.dalbelix.xiniucloud.AppData;

public abstract class BasePresenter {
    /**
     * Returns true when AppData holds a user id, i.e. a user is logged in.
     */
    public boolean isLogin(){
        String userId = AppData.getInstance().getUserId();
        return !TextUtils.isEmpty(userId);
    }

}
