/*
 * Shared constants for the app: a key name for the user, integer codes for content kinds and for
 * exam question kinds, four question labels, and one exam flag that can be changed.
 */
package com.dalbelix.xiniucloud.common.constants;

public class Constant {
    public static final String USER="user";
    public static final int Status_Text = 1;
    public static final int Status_Image = 2;
    public static final int Status_Voice = 3;
    public static final int Status_Video = 4;


    //考试
    public static final int Test_Single = 1;
    public static final int Test_Multiple = 2;
    public static final int Test_Fill = 3;
    public static final int Test_Check = 4;
    public static final int Test_Answer = 5;
    /**
     * This flag is not final, so any code can change it at runtime, and that one static value is
     * seen across the whole process.
     */
    public static boolean is_exam =true;
    public static final String[] type={"单选","填空","多选","简答"};
    private String userName;
    private String password;
    private String phone;
    private String code;
    public static final String USERID = "userID";

}
