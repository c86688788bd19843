/*
 * Holds one page of a paged course list. The outer fields give totals and page position, and each
 * PageBean in page carries one entry's name, photo, teacher and counts.
 */
package com.dalbelix.xiniucloud.study.bean;

import java.util.List;

public class AllCourseBean {

    public int totalCount;
    public int totalPageCount;
    public int pageSize;
    public int currPage;
    public List<PageBean> page;
    public List<Integer> pageBtns;

    public static class PageBean {

        public String name;
        public String descriptions;
        public String photo;
        public String qualifiedCredits;
        public int sid;
        public String teacherName;
        public int studeNumber;
        public int lessonCount;
        public int lessonType;
        public String description;
    }
}
