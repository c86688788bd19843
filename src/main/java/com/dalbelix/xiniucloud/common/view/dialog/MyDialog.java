/*
 * A filter dialog that shows two four-column grids, one filled from the map's "JOB" list and one
 * from its "TEACHER" list. The context must be an AllCourseActivity. The yes button passes both
 * adapters' selections to its Enter method and closes the dialog. The no button clears both grids
 * and calls the activity's ref while the dialog stays open. The close button only dismisses. The
 * adapters exist only after onCreate, so setSelect has an effect only once the dialog has been
 * shown.
 */
package com.dalbelix.xiniucloud.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.view.adapter.MyDialogAdapter;
import com.dalbelix.xiniucloud.study.bean.JobAndTeacher;
import com.dalbelix.xiniucloud.study.view.AllCourseActivity;

import java.util.List;
import java.util.Map;

public class MyDialog extends Dialog {

    private TextView yes;
    private TextView no;
    private Map<String, List<JobAndTeacher>> map;
    private Context context;
    private RecyclerView rv_1;
    private RecyclerView rv_2;
    private MyDialogAdapter myDialogAdapter_1;
    private MyDialogAdapter myDialogAdapter_2;
    private LinearLayout close;
    private onOnclickListener OnclickListener;

    public MyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * If a key is missing from map, setData receives null for that grid.
     */
    public MyDialog(@NonNull Context context, Map<String, List<JobAndTeacher>> map) {
        super(context);
        this.context = context;
        this.map = map;
    }

    public void setNoOnclickListener(onOnclickListener onclickListener){
        this.OnclickListener = onclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initView, because findViewById searches it.
        setContentView(R.layout.dialog_sx);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        close = findViewById(R.id.close);
        rv_1 = findViewById(R.id.rv_1);
        rv_2 = findViewById(R.id.rv_2);
    }

    private void initEvent() {
        myDialogAdapter_1 = new MyDialogAdapter(context);
        // Each grid has four columns, and the teacher grid below uses its own layout manager.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rv_1.setLayoutManager(layoutManager);
        rv_1.setAdapter(myDialogAdapter_1);
        myDialogAdapter_1.setData(map.get("JOB"));

        myDialogAdapter_2 = new MyDialogAdapter(context);
        GridLayoutManager layoutManager2 = new GridLayoutManager(context, 4);
        rv_2.setLayoutManager(layoutManager2);
        rv_2.setAdapter(myDialogAdapter_2);
        myDialogAdapter_2.setData(map.get("TEACHER"));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllCourseActivity) context).Enter(myDialogAdapter_1.getSelect(), myDialogAdapter_2.getSelect());
                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both grids and notifies the activity without dismissing the dialog.
                myDialogAdapter_1.ref();
                myDialogAdapter_2.ref();
                ((AllCourseActivity) context).ref();

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Before the first show, both adapters are null and the call does nothing. For example,
     * setSelect made before show() is lost, so call it after showing the dialog.
     */
    public void setSelect(List<String> select_job, List<String> select_teacher){
        if (myDialogAdapter_1 != null){
            myDialogAdapter_1.setSelect(select_job);
        }
        if (myDialogAdapter_2 != null){
            myDialogAdapter_2.setSelect(select_teacher);
        }
    }

    public interface onOnclickListener{
        void onClick(int type);
    }
}
