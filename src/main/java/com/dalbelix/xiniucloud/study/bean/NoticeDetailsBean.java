/*
 * Holds one notice's text, name, time added and show count.
 */
package com.dalbelix.xiniucloud.study.bean;

public class NoticeDetailsBean {

    public String addTime;
    public int showNumber;
    public String content;
    public String name;
}
