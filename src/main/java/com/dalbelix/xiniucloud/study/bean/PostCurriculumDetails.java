/*
 * Holds the full details of one course, including like and collect counters. Its listed items sit
 * in dataList, which reuses PostCurriculumClassBean.PageBean.
 */
package com.dalbelix.xiniucloud.study.bean;

import java.util.List;

public class PostCurriculumDetails {

    public String name;
    public String descriptions;
    public String photo;
    public String qualifiedCredits;
    public int studeNumber;
    public String content;
    public String lessonTime;
    public int lessonType;
    public int likes;
    public int likesCount;
    public String fileurl;
    public int collect;
    public String teacherName;
    public List<PostCurriculumClassBean.PageBean> dataList;


}
