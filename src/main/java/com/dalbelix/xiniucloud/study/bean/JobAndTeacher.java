/*
 * One selectable entry with an id, a name and a number.
 */
package com.dalbelix.xiniucloud.study.bean;

public class JobAndTeacher {

    public int sid;
    public String name;
    public String number;
}
