/*
 * Lists client-side failure kinds, each pairing a code from 1 to 4 with a string resource, and
 * turns one into an ApiErrorModel of type OTHER_ERROR with a resolved message.
 */
package com.dalbelix.xiniucloud.common.network;

import android.support.annotation.StringRes;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.R;

public enum ApiErrorType
{
    /*** 没有网络连接 **/
    NETWORK_NOT_CONNECT(1, R.string.network_not_connection),
    NETWORK_ERROR(2, R.string.network_error),
    SERVER_ERROR(3, R.string.server_error),
    UNKNOWN_ERROR(4, R.string.unknown_error);


    private final int code;
    private final int messageId;


    public int getMessageId()
    {
        return messageId;
    }

    private ApiErrorType(int code, @StringRes int messageId)
    {
        this.code = code;
        this.messageId = messageId;
    }

    public ApiErrorModel getApiErrorModel()
    {
        // Each call builds a new model and resolves the text through the static
        // AppContext.context, so that context must be set first. The text follows the device's
        // current locale.
        return new ApiErrorModel(ApiErrorModel.OTHER_ERROR,code,AppContext.context.getString(messageId));
    }

}
