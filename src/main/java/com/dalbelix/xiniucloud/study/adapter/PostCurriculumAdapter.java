/*
 * Shows course rows in a RecyclerView. setData copies a caller's list into the adapter's own list,
 * onCreateViewHolder inflates one row layout whose five text views ButterKnife binds, and
 * onBindViewHolder fills them from the row's bean. Each bound row gets a click listener that
 * passes the bean's sid, name and lessonCount to PostCurriculumClassActivity.startTo with the
 * adapter's context. The rows are copied, so later changes to the caller's list show only after
 * setData is called again.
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
import com.dalbelix.xiniucloud.study.bean.PostCurriculumBean;
import com.dalbelix.xiniucloud.study.view.PostCurriculumClassActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the post courses. A tap opens the lessons of that course.
 */
public class PostCurriculumAdapter extends RecyclerView.Adapter<PostCurriculumAdapter.RecyclerHolder> {

    /**
     * The adapter's own copy of the rows. setData refills this list rather than swapping it, so
     * the same list object serves the adapter for its whole life.
     */
    private List<PostCurriculumBean.PageBean> dataList = new ArrayList<>();
    /**
     * Used both to inflate rows and as the context that starts the next activity on a tap.
     */
    private Context mContext;

    public PostCurriculumAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list is ignored and the current rows stay. Any other list replaces all rows.
     */
    public void setData(List<PostCurriculumBean.PageBean> lis) {
        if (lis != null) {
            dataList.clear();
            dataList.addAll(lis);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added yet. The RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_curriculum, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder viewHolder, int i) {
        // bean is final so the click listener can capture it. Each bind replaces the listener, so
        // a recycled row opens the course it shows now.
        final PostCurriculumBean.PageBean bean = dataList.get(i);
        viewHolder.tv_name.setText(bean.name);
        viewHolder.tv_des.setText(bean.descriptions);
        viewHolder.tv_lesson_count.setText("课节：" + bean.lessonCount);
        viewHolder.tv_stude_number.setText("学习人数：" + bean.studeNumber);
        // A null credit shows only the label ("学分：") instead of the "null" that string
        // concatenation would give.
        viewHolder.tv_credits.setText("学分：" + (bean.qualifiedCredits == null ? "" : bean.qualifiedCredits));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCurriculumClassActivity.startTo(mContext, bean.sid, bean.name, bean.lessonCount);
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
        @BindView(R.id.tv_des)
        TextView tv_des;
        @BindView(R.id.tv_lesson_count)
        TextView tv_lesson_count;
        @BindView(R.id.tv_stude_number)
        TextView tv_stude_number;
        @BindView(R.id.tv_credits)
        TextView tv_credits;

        /**
         * ButterKnife.bind fills the annotated fields from itemView, so it has to run before
         * onBindViewHolder reads them.
         */
        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
