/*
 * Holds two integer counts, study and student, plus a StudyBillboardBean in dataList.
 */
package com.dalbelix.xiniucloud.personal.bean;

import com.dalbelix.xiniucloud.study.bean.StudyBillboardBean;

/**
 * 我的
 */

public class LearnintBean {
    public int study;
    public int student;
    public StudyBillboardBean dataList;
}
