package com.dalbelix.xiniucloud.common.view.adapter;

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
import com.dalbelix.xiniucloud.study.bean.JobAndTeacher;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid of the filter dialog. A tap toggles an item; the selection is kept as the items' sids in
 * text form, in the order they were picked.
 */
public class MyDialogAdapter extends RecyclerView.Adapter<MyDialogAdapter.RecyclerHolder> {

    private List<JobAndTeacher> dataList = new ArrayList<>();
    private List<String> select = new ArrayList<>();
    private Context mContext;

    public MyDialogAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null list shows an empty grid.
     */
    public void setData(List<JobAndTeacher> lis) {
        dataList.clear();
        if (lis != null) {
            dataList.addAll(lis);
        }
        notifyDataSetChanged();
    }

    /**
     * A copy, so taps made later in the dialog don't change what the caller holds.
     */
    public List<String> getSelect() {
        return new ArrayList<>(select);
    }

    /**
     * Copies the given sids first, since the caller may hand back a list this adapter gave out.
     */
    public void setSelect(List<String> lis) {
        List<String> copy = lis == null ? new ArrayList<String>() : new ArrayList<>(lis);
        select.clear();
        select.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Clears the selection.
     */
    public void ref() {
        select.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_dialog, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerHolder viewHolder, int i) {
        final JobAndTeacher bean = dataList.get(i);
        final String sid = bean.sid + "";
        viewHolder.tv_name.setText(bean.name);
        boolean selected = select.contains(sid);
        viewHolder.tv_name.setSelected(selected);
        if (selected) {
            viewHolder.tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.adapters_item_bg));
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.text_333));
        }
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select.contains(sid)) {
                    select.remove(sid);
                } else {
                    select.add(sid);
                }
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position);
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

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
