/*
 * Holds one page of courses with totals and page position. Each PageBean carries a course's name,
 * photo, credits as a string, student count and lesson count.
 */
package com.dalbelix.xiniucloud.study.bean;

import java.util.List;

public class PostCurriculumBean {

    public int totalCount;
    public int totalPageCount;
    public int pageSize;
    public int currPage;
    public List<Integer> pageBtns;
    public List<PageBean> page;

    public static class PageBean {

        public String name;
        public String descriptions;
        public String photo;
        public String qualifiedCredits;
        public int sid;
        public int studeNumber;
        public int lessonCount;
    }
}
