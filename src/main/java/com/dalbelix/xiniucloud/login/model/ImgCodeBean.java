/*
 * Holds a captcha image address and the UUID that the SMS-code request is sent with.
 */
package com.dalbelix.xiniucloud.login.model;

public class ImgCodeBean {
    public String codeUrl;
    public String UUID;
}
