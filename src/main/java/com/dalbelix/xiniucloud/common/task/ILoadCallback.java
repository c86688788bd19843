/*
 * Pairs background work with a callback that receives its result.
 */
package com.dalbelix.xiniucloud.common.task;

public interface ILoadCallback {

    //开始加载，在子线程执行，仅一次，不能操作UI
    public Object run();

    //加载结束
    public void loadedCallback(Object object);
}
