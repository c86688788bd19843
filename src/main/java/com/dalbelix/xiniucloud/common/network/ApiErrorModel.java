/*
 * An immutable error record that callbacks receive. It holds a type (server-reported or other), a
 * numeric code and a message shown to users.
 */
package com.dalbelix.xiniucloud.common.network;

/**
 * excuse: 数据错误模型
 */

public final class ApiErrorModel
{
    /**
     * errorType holds SERVER_ERROR (0) or OTHER_ERROR (1), not an HTTP status.
     */
    private int errorType;
    private int errorCode;
    private String errorMsg;


    /**
     * Set by CompleteCallBack when the server answers with a body whose code is not "1".
     */
    public static final int SERVER_ERROR = 0;

    public static final int OTHER_ERROR = 1;


    public ApiErrorModel(int errorType, String errorMsg)
    {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The error code here is either the body's code parsed as an int, or the 1–4 code of an
     * ApiErrorType.
     */
    public ApiErrorModel(int errorType, int errorCode, String errorMsg)
    {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * True for models built by ApiErrorType, which covers transport failures and HTTP non-2xx or
     * empty-body replies. False for business errors that the server reports in the body.
     */
    public boolean isOtherError()
    {
        return getErrorType() == OTHER_ERROR;
    }

    public int getErrorType()
    {
        return errorType;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

}
