/*
 * Declares the storage operations for download records keyed by classId. They cover insertion,
 * deletion, three partial updates, a single lookup, queries split by status, an existence check
 * and closing the database.
 */
package com.dalbelix.xiniucloud.common.utils.down.db;

import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;

import java.util.List;

public interface ThreadDAO {

	// 插入线程信息
	public void insertThread(FileInfo info);

	// 删除线程信息
	public void deleteThread(int id);

	// 更新线程信息
	public void updateThread(int classId, int length, int finished, int status);

	// 更新线程信息
	public void updateThread(int classId, int status);
	// 更新线程信息
	public void updateThread(int classId, int finished, int status, String down_time);

	// 查询信息
	public FileInfo queryThread(String classId);

	//查询所有正在下载的信息
	public List<FileInfo> queryAllLoadingThread();

	//查询已下载完成的信息
	public List<FileInfo> queryAllFinishThread();

	// 关闭数据库
	public void close();


	// 判断数据库是否存在数据
	public boolean isExists(String url, int thread_id);

}
