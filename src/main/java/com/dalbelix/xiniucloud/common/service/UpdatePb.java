/*
 * Receives a download's byte count, percentage and row id.
 */
package com.dalbelix.xiniucloud.common.service;

public interface UpdatePb {
	public void update(int progress, int value, int id);

}
