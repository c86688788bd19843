/*
 * Holds one page of notices. The outer fields give totals and page position, and each PageBean is
 * a notice summary with its logo, description and an int isShow flag.
 */
package com.dalbelix.xiniucloud.study.bean;

import java.util.List;

public class NoticemDataBean {

    public int totalCount;
    public int totalPageCount;
    public int pageSize;
    public int currPage;
    public List<Integer> pageBtns;
    public List<PageBean> page;

    public static class PageBean {

        public String addTime;
        public String logoUrl;
        public int showNumber;
        public String name;
        public int sid;
        public String descriptions;
        public int isShow;
    }
}
