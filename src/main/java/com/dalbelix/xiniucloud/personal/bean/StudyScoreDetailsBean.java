/*
 * Score-detail response holding yearCredit and one page of results in dataList, with paging
 * counters, the page's rows and an integer list pageBtns. Each PageBean row carries the four text
 * fields and the double credithours that StudyScoreDetailsAdapter displays.
 */
package com.dalbelix.xiniucloud.personal.bean;

import java.util.List;

/**
 * 成绩明细
 */

public class StudyScoreDetailsBean {
    /**
     * 本学年获得课程总学分
     */
    public String yearCredit;
    public DataListBean dataList;

    public static class DataListBean {
        public int totalPageCount;
        public int currPage;
        public int pageSize;
        public int totalCount;
        public List<PageBean> page;
        public List<Integer> pageBtns;

        public static class PageBean {
            public String name;
            public String time;
            public String number;
            public String teacherName;
            public double credithours;
            public int sid;
        }
    }
}
