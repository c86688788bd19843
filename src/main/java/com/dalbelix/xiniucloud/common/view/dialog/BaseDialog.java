/*
 * A general two-button prompt dialog. The constructor only stores the title, message, button
 * labels and callback. onCreate inflates the layout, fills in the texts, hides any button whose
 * label is empty, and then wires up the clicks. Each click dismisses the dialog and reports 1 for
 * the left button or 2 for the right button to the callback. Touching outside the dialog does not
 * close it.
 */
package com.dalbelix.xiniucloud.common.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.utils.StringUtils;

/**
 * description: 通用对话框
 */

public class BaseDialog extends AlertDialog {

    private LayoutInflater inflater;
    private Context context;
    private TextView tvTitle;
    private TextView tvDesp;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tv_line;
    //回调
    private Callback callback;
    //数据
    private String title;
    private String msg;

    //左边字符
    private String lText;
    //右边字符
    private String rText;

    /**
     * The values are stored but not shown until onCreate, and no setters exist to change them.
     */
    public BaseDialog(Context context, String title, String msg, String lText, String rText, Callback callback) {
        super(context, R.style.dialog);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        this.title = title;
        this.msg = msg;
        this.lText = lText;
        this.rText = rText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before addListener, because the listeners attach to the views that
        // initView finds.
        initView();
        addListener();
    }

    //---------------------------------------------------------private 方法区

    private void initView() {
        View view = inflater.inflate(R.layout.dialog_base, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDesp = view.findViewById(R.id.tvcontent);
        tvConfirm = view.findViewById(R.id.tvConfirm);
        // Despite its id and name, this is the right-hand button, which reports 2.
        tvCancel = view.findViewById(R.id.tvclone);
        tv_line = view.findViewById(R.id.tv_line);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // A null or empty title falls back to "提示", and an empty message shows blank text.
        tvTitle.setText(StringUtils.isEmpty(title) ? "提示" : title);
        tvDesp.setText(StringUtils.isEmpty(msg) ? "" : msg);
        // Either empty label also hides the divider, so the line only shows when both labels are
        // given. For example, lText "取消" with an empty rText shows only the left button and no
        // line.
        if (StringUtils.isEmpty(lText)) {
            //左边空
            tvConfirm.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);
        }else {
            tvConfirm.setText(lText);
        }
        if (StringUtils.isEmpty(rText)) {
            //右边空
            tvCancel.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);
        }else {
            tvCancel.setText(rText);
        }
    }

    private void addListener() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //左: 1
                dismiss();
                // The dialog is dismissed before the callback runs. The callback is not
                // null-checked, so it must be supplied.
                callback.callback(1);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //右: 2
                dismiss();
                callback.callback(2);
            }
        });
    }

    /**
     * msgId is 1 for the left button and 2 for the right button.
     */
    public interface Callback {
        void callback(int msgId);
    }
}
