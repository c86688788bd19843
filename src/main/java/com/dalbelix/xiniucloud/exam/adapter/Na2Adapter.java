package com.dalbelix.xiniucloud.exam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.exam.view.ExamSubjectPage;

/**
 * 试卷选择题: the options of a single (qtype 1) or multiple (qtype 3) choice question.
 * alterNative holds the option texts joined by "@@". answer holds one character per option, '1'
 * for a chosen option and '0' otherwise; empty means nothing is chosen.
 */
public class Na2Adapter extends RecyclerView.Adapter<Na2Adapter.RecyclerHolder> {

    private Context mContext;
    private String[] options;
    private boolean[] chosen;
    private int qtype;
    private int sid;

    public Na2Adapter(Context mContext, String alterNative, String answer, int qtype, int sid) {
        this.mContext = mContext;
        this.qtype = qtype;
        this.sid = sid;
        // A negative limit keeps empty options, so the count always matches the answer format.
        this.options = StringUtils.isEmpty(alterNative) ? new String[0] : alterNative.split("@@", -1);
        this.chosen = new boolean[options.length];
        if (!StringUtils.isEmpty(answer)) {
            for (int i = 0; i < options.length && i < answer.length(); i++) {
                chosen[i] = answer.charAt(i) == '1';
            }
        }
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_exam_ever_page_native, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerHolder holder, int position) {
        // Options are lettered A, B, C, ...
        holder.tv_option.setText((char) ('A' + position) + ". " + options[position]);
        if (chosen[position]) {
            holder.tv_mark.setText(qtype == 3 ? "■" : "●");
            holder.tv_mark.setTextColor(mContext.getResources().getColor(R.color.a3699ff));
            holder.tv_option.setTextColor(mContext.getResources().getColor(R.color.a3699ff));
        } else {
            holder.tv_mark.setText(qtype == 3 ? "□" : "○");
            holder.tv_mark.setTextColor(mContext.getResources().getColor(R.color.text_666));
            holder.tv_option.setTextColor(mContext.getResources().getColor(R.color.text_333));
        }
        holder.ll_option.setSelected(chosen[position]);
        if (Constant.is_exam) {
            holder.ll_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (qtype == 3) {
                        chosen[index] = !chosen[index];
                    } else {
                        for (int i = 0; i < chosen.length; i++) {
                            chosen[i] = i == index;
                        }
                    }
                    notifyDataSetChanged();
                    // mContext must be an ExamSubjectPage. An answer without '1' counts there as
                    // unanswered.
                    ((ExamSubjectPage) mContext).setSelectData(sid, qtype, getAnswer());
                }
            });
        } else {
            // Outside an exam the options are shown read-only.
            holder.ll_option.setOnClickListener(null);
            holder.ll_option.setClickable(false);
        }
    }

    /**
     * One '0' or '1' per option, e.g. "0101" for B and D chosen.
     */
    private String getAnswer() {
        StringBuilder stringBuilder = new StringBuilder();
        for (boolean b : chosen) {
            stringBuilder.append(b ? '1' : '0');
        }
        return stringBuilder.toString();
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_option)
        LinearLayout ll_option;
        @BindView(R.id.tv_mark)
        TextView tv_mark;
        @BindView(R.id.tv_option)
        TextView tv_option;

        private RecyclerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
