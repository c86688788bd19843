/*
 * One notice category, as an id paired with its name.
 */
package com.dalbelix.xiniucloud.study.bean;

public class NoticeTypeBean {

    public int sid;
    public String name;
}
