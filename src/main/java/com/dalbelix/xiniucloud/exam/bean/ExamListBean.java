/*
 * Holds one page of exam list items plus paging totals; ExamListPage appends later pages' items to
 * the first page's list and checks totalPageCount to stop loading.
 */
package com.dalbelix.xiniucloud.exam.bean;

import java.util.List;

/**
 * @Description:试卷列表
 */

public class ExamListBean {

    public int currPage;
    public int pageSize;
    public int totalCount;
    public int totalPageCount;
    public List<Integer> pageBtns;
    public List<PageBean> page;

    public static class PageBean {

        public int sid;
        public String number;
        public int passCount;
        public String name;
        public String beginTime;
        public int userCount;
        public String endTime;
        public int paStatus;


    }
}
