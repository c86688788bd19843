/*
 * Serializable user profile returned by the login request and stored in AppData after a successful
 * sign-in.
 */
package com.dalbelix.xiniucloud.login.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String name;
    public String userId;
    public int xiniuid;
    public String postionName;
    public String phone;
    public String creditHours;//学分
    public int studyTime;//学习时长
}
