package com.dalbelix.xiniucloud.exam.bean;

/**
 * @Description:试卷详情
 */

public class ExamDetailsBean {

    /**
     * Filled from the exam details response. The details page shows status 1 as "continue exam"
     * and every other value as "start exam".
     */
    public String name;
//    考试编号	number	String
    public String number;
//    已考人数	userCount	int
    public int userCount;
//    已通过人数	passCount	int
    public int passCount;
//     考试开始时间	beginTime	String
    public String beginTime;
//     考试结束时间	endTime	String
    public String endTime;
//     单选题数量	danCount	int
    public int danCount;
//     多选题数量	duoCount	int
    public int duoCount;
//     填空题数量	tianCount	int
    public int tianCount;
//     简答题数量	jianCount	int
    public int jianCount;
//     试题总分	scores	double
    public double scores;
//      当前考试状态
    public int status;

}
