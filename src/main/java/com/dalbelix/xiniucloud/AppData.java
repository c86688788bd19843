/*
 * Process-wide holder for the logged-in user, backed by Preferences: the user object is stored
 * Base64-encoded under "user", next to "userID" and an "islogin" flag. setUserInfo writes all
 * three and caches the object, and getUserInfo returns the cache or rebuilds it from the stored
 * string. ExitLogin clears the stored values and the cache.
 */
package com.dalbelix.xiniucloud;

import android.text.TextUtils;

import com.dalbelix.xiniucloud.common.utils.Base64Helper;
import com.dalbelix.xiniucloud.common.utils.Preferences;
import com.dalbelix.xiniucloud.login.model.UserInfo;

public class AppData {
    private static AppData appData;
    private AppData(){

    }
    public static AppData getInstance(){
        if(appData==null){
            synchronized (AppData.class){
                if(appData==null){
                    appData=new AppData();
                }
            }
        }
        return appData;
    }
    private UserInfo userInfo;
    public void setUserInfo(UserInfo userInfo){
        if(userInfo!=null){
            String userBase64 = Base64Helper.encode(userInfo);
            Preferences.putString("user",userBase64);
            // Save() clears the cached user, so the cache is assigned only after Save returns; in
            // the reverse order the new user would be dropped and decoded again on the next read.
            Save(userInfo.userId);
            this.userInfo=userInfo;
        }

    }
    public void ExitLogin(){
        Preferences.putString("user",null);
        Preferences.putString("userID",null);
        Preferences.putBoolean("islogin",false);
        userInfo=null;
    }
    public void Save(String useId){
        Preferences.putString("userID",useId);
        Preferences.putBoolean("islogin",true);
        userInfo=null;
    }
    public String getUserId(){
        if(getUserInfo()!=null){
            return getUserInfo().userId;
        }

        return "";
    }
    public UserInfo getUserInfo(){
        if(userInfo!=null){
            return userInfo;
        }
        String userBase64 = Preferences.getString("user");
            if(!TextUtils.isEmpty(userBase64)){
                // A stored object whose cast fails makes the catch return null. One with an empty
                // userId is not cached, so the method also returns null.
                Object object = Base64Helper.decode(userBase64);
                try{
                    UserInfo temp=null;
                    if(object!=null){
                        temp=(UserInfo)object;
                    }
                    
                    if(temp!=null&&!TextUtils.isEmpty(temp.userId)){
                        userInfo=temp;
                    }
                }catch (Exception e){
                    return null;
                }
            }
        return userInfo;
    }

}
