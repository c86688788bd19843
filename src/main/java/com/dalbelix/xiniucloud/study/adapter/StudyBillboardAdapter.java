/*
 * Shows a ranked list in a RecyclerView. setData copies a list of StudyBillboardBean.PageBean rows
 * into the adapter's own list and redraws it. onCreateViewHolder inflates one item_study_billboard
 * row per holder, and onBindViewHolder fills a holder from the row at its position. The rank shown
 * is the position plus one, so rows must already arrive in ranked order, and the first three ranks
 * get their own badge backgrounds.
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
import com.dalbelix.xiniucloud.study.bean.StudyBillboardBean;

import java.util.ArrayList;
import java.util.List;

public class StudyBillboardAdapter extends RecyclerView.Adapter<StudyBillboardAdapter.RecyclerHolder> {

    /**
     * The adapter's own copy of the rows. It is never null, so getItemCount is zero before the
     * first setData.
     */
    private List<StudyBillboardBean.PageBean> dataList = new ArrayList<>();
    private Context mContext;

    public StudyBillboardAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list is ignored and the old rows stay. Otherwise the rows are replaced, not appended,
     * and the whole list is redrawn.
     */
    public void setData(List<StudyBillboardBean.PageBean> lis) {
        if (lis != null) {
            dataList.clear();
            dataList.addAll(lis);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_study_billboard, viewGroup, false);
        return new StudyBillboardAdapter.RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder viewHolder, int i) {
        StudyBillboardBean.PageBean Mybean = dataList.get(i);
        // Position 0 shows as 1 and position 9 as 10, and tv_ranking below shows the same number.
        viewHolder.tv_id.setText(i + 1 + "");
        viewHolder.tv_name.setText(Mybean.nameX);
        viewHolder.tv_xiniu_id.setText(Mybean.xiniuIdX + "");
        viewHolder.tv_department.setText(Mybean.departmentsName);
        viewHolder.tv_curriculum.setText(Mybean.creditHours + "");
        viewHolder.tv_credit.setText(Mybean.browse + "");
        viewHolder.tv_ranking.setText(i + 1 + "");

        // Holders are reused, so the else branch must clear the background and reset the text
        // color. Without it, a row scrolled down from the top three would keep its badge.
        if (i == 0) {
            viewHolder.tv_ranking.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ff0000_20));
            viewHolder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (i == 1) {
            viewHolder.tv_ranking.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ff5e00_20));
            viewHolder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (i == 2) {
            viewHolder.tv_ranking.setBackground(mContext.getResources().getDrawable(R.drawable.bg_f18c00_20));
            viewHolder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.tv_ranking.setBackground(null);
            viewHolder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.text_333));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_id)
        TextView tv_id;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_xiniu_id)
        TextView tv_xiniu_id;
        @BindView(R.id.tv_department)
        TextView tv_department;
        @BindView(R.id.tv_curriculum)
        TextView tv_curriculum;
        @BindView(R.id.tv_credit)
        TextView tv_credit;
        @BindView(R.id.tv_ranking)
        TextView tv_ranking;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
