/*
 * Binds course or lesson summaries to rows that share one layout. Name, description, credits and
 * learner count are shown for both. type turns the teacher line on or off and fills the count line
 * with either the lesson count or a lesson-type label. A tap starts the class list for a course or
 * the details page for a lesson, passing the row's sid and name.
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
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.study.bean.AllCourseBean;
import com.dalbelix.xiniucloud.study.view.PostCurriculumClassActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all courses (type 0) or all lessons (type 1). A course row opens its lessons, a lesson row
 * opens the lesson page.
 */
public class AllCourseAdapter extends RecyclerView.Adapter<AllCourseAdapter.RecyclerHolder> {

    /**
     * Labels of lessonType, in the order the lesson page uses.
     */
    private static final String[] LESSON_TYPE = {"视频", "PDF", "下载", "图文"};
    private List<AllCourseBean.PageBean> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * Shared by all rows and changed only together with a non-null list in setData.
     */
    private int type;

    public AllCourseAdapter(Context mContext, int type) {
        this.mContext = mContext;
        this.type = type;
    }

    /**
     * type 0 shows courses, 1 lessons. A null list is ignored and the current rows stay.
     */
    public void setData(List<AllCourseBean.PageBean> lis, int type) {
        // type is changed only inside this check, so a null list leaves both the rows and the way
        // they are drawn as they were.
        if (lis != null) {
            this.type = type;
            dataList.clear();
            dataList.addAll(lis);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_all_course, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder viewHolder, int i) {
        final AllCourseBean.PageBean bean = dataList.get(i);
        viewHolder.tv_name.setText(bean.name);
        // Falls back to description whenever StringUtils.isEmpty rejects descriptions.
        viewHolder.tv_des.setText(StringUtils.isEmpty(bean.descriptions) ? bean.description : bean.descriptions);
        // A null credits value shows as empty text after the label.
        viewHolder.tv_credits.setText("学分：" + (bean.qualifiedCredits == null ? "" : bean.qualifiedCredits));
        viewHolder.tv_stude_number.setText("学习人数：" + bean.studeNumber);
        if (type == 0) {
            // Visibility is set in both branches because a holder can be rebound after setData
            // changes the type.
            viewHolder.tv_teacher.setVisibility(View.GONE);
            viewHolder.tv_count.setText("课节：" + bean.lessonCount);
        } else {
            viewHolder.tv_teacher.setVisibility(View.VISIBLE);
            viewHolder.tv_teacher.setText("讲师：" + (bean.teacherName == null ? "" : bean.teacherName));
            // lessonType indexes LESSON_TYPE: 1 shows PDF and 3 shows 图文. A value below 0 or above
            // 3 shows empty text instead of throwing.
            viewHolder.tv_count.setText(bean.lessonType >= 0 && bean.lessonType < LESSON_TYPE.length ? LESSON_TYPE[bean.lessonType] : "");
        }
        // Captured so that the tap follows the type this row was bound with.
        final int rowType = type;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowType == 0) {
                    // Course rows also pass lessonCount on to the class list.
                    PostCurriculumClassActivity.startTo(mContext, bean.sid, bean.name, bean.lessonCount);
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
        @BindView(R.id.tv_des)
        TextView tv_des;
        @BindView(R.id.tv_teacher)
        TextView tv_teacher;
        @BindView(R.id.tv_count)
        TextView tv_count;
        @BindView(R.id.tv_stude_number)
        TextView tv_stude_number;
        @BindView(R.id.tv_credits)
        TextView tv_credits;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
