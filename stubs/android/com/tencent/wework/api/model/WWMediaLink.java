// Stand-in for the WeWork (WeCom) SDK (not served): a link message.
package com.tencent.wework.api.model;

public class WWMediaLink {

    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
