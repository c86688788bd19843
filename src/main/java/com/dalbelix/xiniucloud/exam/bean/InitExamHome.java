package com.dalbelix.xiniucloud.exam.bean;

/**
 * @Description:考试首页信息
 */

public class InitExamHome {
    //已完成
    public int isPass;
    //未完成
    public int isNo;
}
