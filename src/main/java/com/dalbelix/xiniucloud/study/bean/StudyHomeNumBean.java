/*
 * Holds three counts: courses, all courses and messages.
 */
package com.dalbelix.xiniucloud.study.bean;

public class StudyHomeNumBean {

    public int courseCount;
    public int allCourseCount;
    public int msgCount;
}
