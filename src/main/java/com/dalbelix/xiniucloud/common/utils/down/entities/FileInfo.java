/*
 * Holds one download record as public mutable fields named after the thread_info columns; it is
 * serializable. Two records count as equal when their classId values match.
 */
package com.dalbelix.xiniucloud.common.utils.down.entities;

import java.io.Serializable;

public class FileInfo implements Serializable {
	public String fildUrl;
	public String fileName;
	public String imgUrl;
	public String name;
	public String down_time;
	public String des;
	public int type;
	public int length;
	public int finished;
	public int thread_start;
	public int thread_end;
	public int classId; // 绑定classId
	public int status;

	/**
	 * The argument order differs from the field order, and down_time is left unset.
	 */
	public FileInfo(int classId, String imgUrl, String fildUrl, String fileName, String name, String des, int length, int finished, int thread_start, int thread_end, int type, int status) {
		this.fildUrl = fildUrl;
		this.classId = classId;
		this.imgUrl = imgUrl;
		this.name = name;
		this.des = des;
		this.length = length;
		this.finished = finished;
		this.thread_start = thread_start;
		this.thread_end = thread_end;
		this.type = type;
		this.status = status;
		this.fileName=fileName;
	}

	public FileInfo() {
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof FileInfo){
			FileInfo bean  = (FileInfo) obj;
			return this.classId == bean.classId;
		}
		// For an object that is not a FileInfo, this falls back to identity comparison, which
		// returns false.
		return super.equals(obj);
	}
}
