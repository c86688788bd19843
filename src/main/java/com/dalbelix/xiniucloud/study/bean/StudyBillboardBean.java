/*
 * Holds one page of ranking rows with totals and page position. Two PageBean fields carry an X
 * suffix, and SerializedName maps them to the plain JSON keys name and xiniuId.
 */
package com.dalbelix.xiniucloud.study.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StudyBillboardBean {

    public int totalCount;
    public int totalPageCount;
    public int pageSize;
    public int currPage;
    public List<PageBean> page;
    public List<Integer> pageBtns;

    public static class PageBean {

        public String browse;
        @SerializedName("name")
        public String nameX;
        public String departmentsName;
        @SerializedName("xiniuId")
        public int xiniuIdX;
        public int sid;
        public int creditHours;
    }
}
