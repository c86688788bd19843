/*
 * Shows one row per score-detail entry in a RecyclerView. setData replaces the held list and
 * refreshes the view. onCreateViewHolder inflates the item layout and binds its six text views
 * through ButterKnife, and onBindViewHolder fills them from the entry at that position.
 */
package com.dalbelix.xiniucloud.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.personal.bean.StudyScoreDetailsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩明细adapter
 */
public class StudyScoreDetailsAdapter extends RecyclerView.Adapter<StudyScoreDetailsAdapter.RecyclerHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setData runs. The adapter keeps its own list, so
     * later changes to the caller's list do not change the rows until setData is called again.
     */
    private List<StudyScoreDetailsBean.DataListBean.PageBean> dataList = new ArrayList<>();
    private Context mContext;

    public StudyScoreDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 设置数据
     */
    public void setData(List<StudyScoreDetailsBean.DataListBean.PageBean> dataListBeans) {
        // A null list is ignored and the current rows stay on screen; an empty list clears them.
        if (null != dataListBeans) {
            this.dataList.clear();
            this.dataList.addAll(dataListBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_study_score_details, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        StudyScoreDetailsBean.DataListBean.PageBean bean = dataList.get(position);
        // The leading number is display order, not an id: position 0 shows 1 and position 4 shows
        // 5. The + "" turns the int into text, because setText with an int would be read as a
        // string resource id.
        holder.tv_id.setText(position + 1 + "");
        holder.tv_kj_code.setText(bean.number);
        holder.tv_kj_name.setText(bean.name);
        holder.tv_exam_time.setText(bean.time);
        holder.tv_teacher.setText(bean.teacherName);
        // credithours is a double, so a value of 2 is shown as 2.0.
        holder.tv_score.setText(bean.credithours + "");
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_id)
        TextView tv_id;
        @BindView(R.id.tv_kj_code)
        TextView tv_kj_code;
        @BindView(R.id.tv_kj_name)
        TextView tv_kj_name;
        @BindView(R.id.tv_exam_time)
        TextView tv_exam_time;
        @BindView(R.id.tv_teacher)
        TextView tv_teacher;
        @BindView(R.id.tv_score)
        TextView tv_score;

        private RecyclerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
