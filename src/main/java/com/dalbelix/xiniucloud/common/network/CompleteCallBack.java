/*
 * Adapts Retrofit callbacks for HttpResult envelopes so that callers implement only success.
 * onResponse passes data to success when the body's code is "1". Otherwise, and in onFailure, it
 * shows a toast and calls failure with an ApiErrorModel, which subclasses can override. The
 * optional spinner from the constructor is removed in onResponse and onFailure before failure
 * runs, so an override does not have to call super to clear it.
 */
package com.dalbelix.xiniucloud.common.network;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalbelix.xiniucloud.AppContext;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 自定义http请求回调处理类，外部只用实现success抽象方法去处理数据，其他都不要管
 * @param <T> 要接收的bean
 */
public abstract class CompleteCallBack<T> implements Callback<HttpResult<T>> {
    public Context context;
    public Activity activity;
    public ProgressBar progressBar;
    public FrameLayout.LayoutParams params ;
    /**
     * When isshow is true, context must be an Activity or the cast throws. A centered, full-width
     * spinner is added over that activity's content, and removed when the answer arrives.
     */
    public CompleteCallBack(Context context, boolean isshow) {
        this.context=context;
        if (isshow) {
            if(progressBar==null) {
                progressBar = new ProgressBar(context);
            }
            activity = (Activity) context;
            if(params==null) {
                params = new FrameLayout.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
            }
            // addContentView puts the spinner inside android.R.id.content on top of the existing
            // layout. That is why the removal code looks up that view.
            activity.addContentView(progressBar, params);
        }
    }
    /*** 成功 */
    public   static  final String SUCCESS_CODE = "1";

    /** 请求失败回调**/
    public  void   failure(ApiErrorModel apiErrorModel){
        // removeView does nothing for a view that is not a child, so a second removal after
        // onResponse or onFailure has no effect.
        if(activity!=null)
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(progressBar);
    }

    @Override
    public void onResponse(Call<HttpResult<T>> call, Response<HttpResult<T>> response) {
        // With a null context, neither success nor failure is called. Unlike this method,
        // onFailure has no such check.
        if (context==null){
            return;
        }
        if (activity!=null)
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(progressBar);
        // A non-2xx response or an empty body is reported as a server error.
        if(response.isSuccessful()&&response.body()!=null){
            // For example, a body with code "1" sends data to success, while a body with code "0"
            // and msg "x" shows "x" and goes to failure.
            if (response.body().code.equals(SUCCESS_CODE)){
                success(response.body().data);
            }else {
                Toast.makeText(AppContext.context,response.body().msg,Toast.LENGTH_LONG).show();
                // Integer.parseInt throws a NumberFormatException for a non-numeric code such as
                // "E01". For "0", the model has type SERVER_ERROR and code 0.
                failure(new ApiErrorModel(ApiErrorModel.SERVER_ERROR,Integer.parseInt(response.body().code),response.body().msg));
            }
        }else {
            Toast.makeText(AppContext.context,ApiErrorType.SERVER_ERROR.getApiErrorModel().getErrorMsg(),Toast.LENGTH_LONG).show();
            // failure gets a model of type OTHER_ERROR with code 3, not the HTTP status.
            failure(ApiErrorType.SERVER_ERROR.getApiErrorModel());
        }
    }

    @Override
    public void onFailure(Call<HttpResult<T>> call, Throwable t) {
        if (activity!=null)
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(progressBar);
        // a call that its screen cancelled for a newer one is no failure
        if (call.isCanceled()) {
            // By this point the spinner has already been removed, but neither failure nor a toast
            // follows.
            return;
        }
        ApiErrorType apiErrorType;
        // A failed host lookup is reported as a server error, a refused connection as no
        // connection, and a timeout as a network error. Any other throwable is reported as
        // unknown.
        if(t instanceof UnknownHostException){
            apiErrorType=ApiErrorType.SERVER_ERROR;
        }else if(t instanceof ConnectException){
            apiErrorType=ApiErrorType.NETWORK_NOT_CONNECT;
        }else if(t instanceof  SocketTimeoutException){
            apiErrorType=ApiErrorType.NETWORK_ERROR;
        }else{
            apiErrorType=ApiErrorType.UNKNOWN_ERROR;
        }
        // getApiErrorModel is called twice here, so two separate models with the same text are
        // built.
        Toast.makeText(AppContext.context,apiErrorType.getApiErrorModel().getErrorMsg(),Toast.LENGTH_LONG).show();
        failure(apiErrorType.getApiErrorModel());
    }
    /**
     * Runs on the thread where Retrofit delivers callbacks, which on Android is the main thread by
     * default. data is null when the body had no data field.
     */
    public abstract void  success(T data);
}
