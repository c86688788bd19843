/*
 * Shows lesson rows in a RecyclerView, filling each row's name, teacher, description and type
 * label from its bean. The mode given to the constructor decides only what a tap does. With mode 2
 * the context is cast to PostCurriculumDetailsActivity and its ref gets the lesson's sid; with any
 * other value, PostCurriculumDetailsActivity is started with the sid and name. An adapter built
 * with mode 2 therefore needs a PostCurriculumDetailsActivity as its context, or the first tap
 * throws ClassCastException.
 */
package com.dalbelix.xiniucloud.study.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumClassBean;
import com.dalbelix.xiniucloud.study.view.PostCurriculumDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists lessons. mode 1 (a course's lessons, my collection) opens the lesson page on a tap; mode 2
 * (the related lessons inside the lesson page) switches that page to the tapped lesson.
 */
public class PostCurriculumClassAdapter extends RecyclerView.Adapter<PostCurriculumClassAdapter.RecyclerHolder> {

    /**
     * Labels of lessonType, in the order the lesson page uses.
     */
    private static final String[] LESSON_TYPE = {"视频", "PDF", "下载", "图文"};
    /**
     * Filled only by setData, which copies the caller's rows into it.
     */
    private List<PostCurriculumClassBean.PageBean> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * Read only when a row is tapped, and 2 is the only value the code tests for.
     */
    private int mode;

    public PostCurriculumClassAdapter(Context mContext, int mode) {
        this.mContext = mContext;
        this.mode = mode;
    }

    /**
     * A null list is ignored and the current rows stay. Any other list replaces all rows.
     */
    public void setData(List<PostCurriculumClassBean.PageBean> lis) {
        if (lis != null) {
            dataList.clear();
            dataList.addAll(lis);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_curriculum_class, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder viewHolder, int i) {
        // final so the click listener can capture this row's bean. Rebinding a recycled row
        // replaces the listener along with the texts.
        final PostCurriculumClassBean.PageBean bean = dataList.get(i);
        viewHolder.tv_name.setText(bean.name);
        // A null teacher leaves just the label instead of the text "null".
        viewHolder.tv_teacher.setText("讲师：" + (bean.teacherName == null ? "" : bean.teacherName));
        viewHolder.tv_des.setText(bean.descriptions);
        // lessonType indexes LESSON_TYPE: 1 shows "PDF", and a value outside 0 to 3, such as 4 or
        // -1, shows an empty label instead of throwing ArrayIndexOutOfBoundsException.
        viewHolder.tv_type.setText(bean.lessonType >= 0 && bean.lessonType < LESSON_TYPE.length ? LESSON_TYPE[bean.lessonType] : "");
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 no new activity starts. The sid goes to the page that already hosts
                // this list.
                if (mode == 2) {
                    ((PostCurriculumDetailsActivity) mContext).ref(bean.sid);
                } else {
                    PostCurriculumDetailsActivity.startTo(mContext, bean.sid, bean.name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_teacher)
        TextView tv_teacher;
        @BindView(R.id.tv_des)
        TextView tv_des;
        @BindView(R.id.tv_type)
        TextView tv_type;

        /**
         * ButterKnife.bind has to fill the annotated fields before onBindViewHolder sets their
         * text.
         */
        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
