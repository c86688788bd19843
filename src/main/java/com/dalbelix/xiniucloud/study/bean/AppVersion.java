/*
 * Holds update details for an app release; isForceUpdate is kept as a string, not a boolean.
 */
package com.dalbelix.xiniucloud.study.bean;

public class AppVersion {

	/**
	 * 版本号.
	 */
	public String version;

	/**
	 * 版本内容.
	 */
	public String content;

	/**
	 * 下载链接.
	 */
	public String downloadUrl;

	/**
	 * 是否强制更新
	 */
	public String isForceUpdate;


	/**
	 * apk文件大小
	 */
	public long contentLength;
}
