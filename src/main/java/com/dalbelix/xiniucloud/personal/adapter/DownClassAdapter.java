/*
 * Shows download tasks as rows and passes delete, pause and start to the hosting page, so mContext
 * must be a DownLoadPage or those taps fail on the cast. The rows hold the FileInfo objects given
 * to setData, so notifyText and the pause/start button change those objects in place and then
 * rebind only that row. A delete first tells the page, then drops the row here. type decides at
 * bind time which widgets are shown and which taps are live.
 */
package com.dalbelix.xiniucloud.personal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;
import com.dalbelix.xiniucloud.personal.view.DownLoadPage;
import com.dalbelix.xiniucloud.personal.view.FilePlayPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the download manager. type 1 is the loading tab: progress, state, pause / start and
 * delete, which go to DownLoadPage. type 2 is the finished tab: the finish time, delete, and a tap
 * opens the file in FilePlayPage.
 */
public class DownClassAdapter extends RecyclerView.Adapter<DownClassAdapter.RecyclerHolder> {

    /**
     * The rows share their FileInfo objects with the page, so progress written here is also seen
     * there.
     */
    private List<FileInfo> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * One type for every row; the constructor sets it and each setData call overwrites it.
     */
    private int type;

    public DownClassAdapter(Context mContext, int type) {
        this.mContext = mContext;
        this.type = type;
    }

    /**
     * type 1 loading, 2 finished. A null list shows no rows.
     */
    public void setData(List<FileInfo> lis, int type) {
        this.type = type;
        dataList.clear();
        if (lis != null) {
            dataList.addAll(lis);
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the progress of the row with this classId; other ids are ignored.
     */
    public void notifyText(int classId, int finished, int length) {
        // A linear search by classId. The loop stops at the first match, so with duplicate ids
        // only the earliest row is updated.
        for (int i = 0; i < dataList.size(); i++) {
            FileInfo fileInfo = dataList.get(i);
            if (fileInfo.classId == classId) {
                fileInfo.finished = finished;
                fileInfo.length = length;
                // Rebinding just this row recomputes its percent from the new finished and length
                // values.
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_down_class, viewGroup, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerHolder holder, int i) {
        final FileInfo fileInfo = dataList.get(i);
        holder.tv_name.setText(fileInfo.name);
        // Bound for both types, since the delete view is never hidden here.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DownLoadPage) mContext).doDel(fileInfo);
                // The position is read at click time rather than taken from i, because earlier
                // deletes shift the rows. NO_POSITION means the row is already gone; then only the
                // page is told.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    dataList.remove(position);
                    notifyItemRemoved(position);
                }
            }
        });
        // Each view hidden or shown in one branch is reset in the other, because a holder bound
        // under one type can be reused after setData switches the type.
        if (type == 2) {
            holder.pb.setVisibility(View.GONE);
            holder.tv_progress.setVisibility(View.GONE);
            holder.tv_state.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText("完成时间：" + (fileInfo.down_time == null ? "" : fileInfo.down_time));
            holder.tv_status.setText("已完成");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilePlayPage.startTo(mContext, fileInfo.classId, fileInfo.fildUrl, fileInfo.name);
                }
            });
        } else {
            // Clearing the listener and the clickable flag stops a recycled holder from opening a
            // file from the loading tab.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.tv_time.setVisibility(View.GONE);
            holder.pb.setVisibility(View.VISIBLE);
            holder.tv_progress.setVisibility(View.VISIBLE);
            holder.tv_state.setVisibility(View.VISIBLE);
            // long, so files over 21 MB don't overflow the product.
            int percent = fileInfo.length > 0 ? (int) (fileInfo.finished * 100L / fileInfo.length) : 0;
            // For example, finished 3,000,000 of length 12,000,000 gives 300,000,000 / 12,000,000
            // = 25; a length of 0 or less shows 0% rather than dividing by zero.
            holder.pb.setProgress(percent);
            holder.tv_progress.setText(percent + "%");
            // status 1 is downloading; anything else on this tab is paused.
            if (fileInfo.status == 1) {
                holder.tv_status.setText("下载中");
                holder.tv_state.setText("暂停");
            } else {
                holder.tv_status.setText("已暂停");
                holder.tv_state.setText("开始");
            }
            holder.tv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status changes before the page is called, so the page gets the FileInfo
                    // already carrying its new status: 2 in the doStop branch, 1 in the doStart
                    // branch.
                    if (fileInfo.status == 1) {
                        fileInfo.status = 2;
                        ((DownLoadPage) mContext).doStop(fileInfo);
                    } else {
                        fileInfo.status = 1;
                        ((DownLoadPage) mContext).doStart(fileInfo);
                    }
                    // The rebind swaps the status text and the button label to match the new
                    // status.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.pb)
        ProgressBar pb;
        @BindView(R.id.tv_progress)
        TextView tv_progress;
        @BindView(R.id.tv_status)
        TextView tv_status;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_state)
        TextView tv_state;
        @BindView(R.id.tv_del)
        TextView tv_del;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
