/*
 * Binds notice summaries to rows showing the title, time, read count and description, and opens a
 * notice's details by its sid when a row is tapped. setData swaps the whole list at once and
 * refreshes every row; the rows are only read here.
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
import com.dalbelix.xiniucloud.study.bean.NoticemDataBean;
import com.dalbelix.xiniucloud.study.view.NoticeDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists notices. A tap on a row opens that notice's details.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.RecyclerHolder> {

    /**
     * setData copies the given elements into this list, so later changes to the caller's list
     * don't reach the rows until setData is called again.
     */
    private List<NoticemDataBean.PageBean> dataList = new ArrayList<>();
    private Context mContext;

    public NoticeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list is ignored and the current rows stay. Any other list replaces all rows.
     */
    public void setData(List<NoticemDataBean.PageBean> lis) {
        if (lis != null) {
            dataList.clear();
            dataList.addAll(lis);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notice, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder viewHolder, int i) {
        final NoticemDataBean.PageBean bean = dataList.get(i);
        viewHolder.tv_name.setText(bean.name);
        // Unlike the read count, addTime and descriptions go straight to setText without a label.
        viewHolder.tv_time.setText(bean.addTime);
        viewHolder.tv_read.setText("阅读 " + bean.showNumber);
        viewHolder.tv_des.setText(bean.descriptions);
        // The listener is replaced on every bind, so a recycled row always opens the notice it now
        // shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the notice's sid is passed to the details page.
                NoticeDetailsActivity.startTo(mContext, bean.sid);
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
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_read)
        TextView tv_read;
        @BindView(R.id.tv_des)
        TextView tv_des;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
