/*
 * Holds the URL, title, text and image for one share.
 */
package com.dalbelix.xiniucloud.study.bean;

public class ShareInfo {

    public String shareUrl;
    public String shareContent;
    public String shareTitle;
    public String shareImage;
}
