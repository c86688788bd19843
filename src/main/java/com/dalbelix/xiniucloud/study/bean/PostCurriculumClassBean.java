/*
 * Has the same paged shape as PostCurriculumBean, but each PageBean carries a teacher name and a
 * lesson type in place of a lesson count.
 */
package com.dalbelix.xiniucloud.study.bean;

import java.util.List;

public class PostCurriculumClassBean {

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
        public String teacherName;
        public int studeNumber;
        public int lessonType;
    }
}
