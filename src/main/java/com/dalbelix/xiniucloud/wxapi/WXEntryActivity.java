/*
 * Subclasses the Umeng social library's WeChat callback activity without adding any behaviour.
 */
package com.dalbelix.xiniucloud.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
