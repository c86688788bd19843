/*
 * Plain data holder with public fields for an exam's totals and timing and a nested list of
 * per-question records; it carries no logic.
 */
package com.dalbelix.xiniucloud.exam.bean;

import java.util.List;

/**
 * @Description:考试主页的试卷题目
 */

public class ExamSubjectBean {

    public String credits;
    public int totalTime;
    public int answered;
    public int unanswered;
    public int correct;
    public int error;
    /**
     * A long, unlike the String begin and end times in the list and details beans.
     */
    public long endTime;
    public List<DataListBean> dataList;

    public static class DataListBean {

        public int qtype;
        public String name;
        public String alterNative;
        public String number;
        public int num;
        public int sid;
        public String answer;
        public String credits;
        public int correction;
        public int correct;
        public String studentScore;
    }
}
