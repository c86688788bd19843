/*
 * Plain mutable holder for an id, url, finished count, and start and end values.
 */
package com.dalbelix.xiniucloud.common.utils.down.entities;

public class ThreadInfo {
	public int id;
	public String url;
	public int finished;
	public int thread_start;
	public int thread_end;
}
