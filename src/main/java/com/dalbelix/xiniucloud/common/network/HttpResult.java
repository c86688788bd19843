/*
 * A generic envelope for server replies: a string status code, a message, and the typed payload
 * that CompleteCallBack passes to success when the code is "1".
 */
package com.dalbelix.xiniucloud.common.network;

/**
 * excuse:服务器返回的数据转换对象，里面定义了接口的字段的变量
 */

public class HttpResult<T> {
    public String code;//状态码
    public String msg; //返回消息
    public T data;   //成功返回结果集

    @Override
    public String toString() {
        return "HttpResult{" +
                "type='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", returnMap=" + data +
                '}';
    }
}
