package com.dalbelix.xiniucloud.common.base;

import android.text.TextUtils;

import com.dalbelix.xiniucloud.AppData;

public abstract class BasePresenter {
    /**
     * Returns true when AppData has no user id, including when nothing is stored.
     */
    public boolean isLogin(){
        String userId = AppData.getInstance().getUserId();
        return TextUtils.isEmpty(userId);
    }

}
