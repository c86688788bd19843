/*
 * Binds exam summaries to rows showing the name, the number, the time span and the counts of
 * takers and passers, and sends each tap to one of two pages by the row's type. setData replaces
 * the rows and sets a single type for all of them. Each bind captures that type, so a row's tap
 * follows the type that was in force when the row was last bound.
 */
package com.dalbelix.xiniucloud.exam.adapter;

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
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.exam.bean.ExamListBean;
import com.dalbelix.xiniucloud.exam.view.ExamDetailsInfo;
import com.dalbelix.xiniucloud.exam.view.ExamSubjectPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists exams. type 0 (unfinished) opens the exam's details; type 1 (finished) opens its results
 * read-only.
 */
public class FinishExamAdapter extends RecyclerView.Adapter<FinishExamAdapter.RecyclerHolder> {

    private List<ExamListBean.PageBean> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * setData sets this even when the list is null, so a null list still changes how the kept rows
     * behave once they are rebound.
     */
    private int type;

    public FinishExamAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list is ignored and the current rows stay. Any other list replaces all rows.
     */
    public void setData(List<ExamListBean.PageBean> lis, int type) {
        this.type = type;
        if (lis != null) {
            dataList.clear();
            dataList.addAll(lis);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_finish_exam, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder viewHolder, int i) {
        final ExamListBean.PageBean bean = dataList.get(i);
        viewHolder.tv_name.setText(bean.name);
        // A null number, begin time or end time shows as empty text, not as the word null, which
        // plain string concatenation would produce.
        viewHolder.tv_number.setText("编号：" + (bean.number == null ? "" : bean.number));
        viewHolder.tv_time.setText((bean.beginTime == null ? "" : bean.beginTime) + " – " + (bean.endTime == null ? "" : bean.endTime));
        viewHolder.tv_count.setText("参考人数：" + bean.userCount + "    通过人数：" + bean.passCount);
        // Copied at bind time and read by the listener, so a later setData with a new type reaches
        // a row only when it is bound again, which notifyDataSetChanged causes.
        final int rowType = type;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowType == 0) {
                    ExamDetailsInfo.startTo(mContext, bean.sid);
                } else {
                    // The results page reads this flag to show the answers read-only.
                    Constant.is_exam = false;
                    ExamSubjectPage.startTo(mContext, bean.sid);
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
        @BindView(R.id.tv_number)
        TextView tv_number;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_count)
        TextView tv_count;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
