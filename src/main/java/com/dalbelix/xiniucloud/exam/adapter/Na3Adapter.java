/*
 * Shows one editable row per blank of a single fill-in question, built by splitting the stored
 * answer string on a fixed separator. During an exam, each edit does three things: it updates that
 * blank's slot in the answer array, rejoins every slot with the same separator, and hands the
 * result to the hosting ExamSubjectPage under the question's sid with type 2. Outside an exam, the
 * rows are read-only.
 */
package com.dalbelix.xiniucloud.exam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.exam.view.ExamSubjectPage;

/**
 * 试卷填空题
 */

public class Na3Adapter extends RecyclerView.Adapter<Na3Adapter.RecyclerHolder> {

    /**
     * When Constant.is_exam is set, this must be an ExamSubjectPage, because the watcher casts it
     * to report answers.
     */
    private Context mContext;
    private String[] answer;
    private int sid;
    /**
     * Reused buffer that is cleared and refilled with the full joined answer on every edit.
     */
    private StringBuilder saveData = new StringBuilder();


    public Na3Adapter(Context mContext, int sid, String answer, int alterNative) {
        this.mContext = mContext;
        this.sid = sid;
        // An empty answer is padded with alterNative - 1 separators so the split yields one empty
        // blank per alternative; for example, alterNative 3 gives two separators and three empty
        // strings.
        if (StringUtils.isEmpty(answer)) {
            for (int i = 0; i < alterNative - 1; i++) {
                answer += "āǖōňúé";
            }
        }
        // The positive limit keeps trailing empty strings, which a plain split would drop, and
        // caps the array at 100 blanks.
        this.answer = answer.split("āǖōňúé", 100);
    }

    @Override
    public Na3Adapter.RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_exam_ever_page_native2, parent, false);

        return new Na3Adapter.RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(final Na3Adapter.RecyclerHolder holder, final int position) {
        // The row's earlier watcher belongs to the blank it showed before, so it goes before the
        // new text is set.
        holder.ed_answer.removeTextChangedListener(holder.watcher);
        holder.ed_answer.setText(answer[position]);
        if (Constant.is_exam) {
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Position is the one captured at this bind; the watcher is removed and
                    // replaced on every rebind.
                    answer[position] = holder.ed_answer.getText().toString();
                    saveData.delete(0, saveData.length());
                    // Joins every blank with the separator except after the last, so {"a", "",
                    // "c"} becomes a, separator, separator, c, which splits back into the same
                    // three blanks.
                    for (int i = 0; i < answer.length; i++) {
                        saveData.append(answer[i]);
                        if (i != answer.length - 1)
                            saveData.append("āǖōňúé");
                    }
                    ((ExamSubjectPage) mContext).setSelectData(sid, 2, saveData.toString());
                }
            };
            holder.ed_answer.addTextChangedListener(holder.watcher);
        } else {
            // Outside an exam, the blank only displays the stored answer and cannot be focused or
            // edited.
            holder.ed_answer.setEnabled(false);
            holder.ed_answer.setFocusable(false);
            holder.ed_answer.setFocusableInTouchMode(false);
        }
    }


    @Override
    public int getItemCount() {
        // One row per blank, so the count is fixed when the adapter is built.
        return answer.length;
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ed_answer)
        EditText ed_answer;
        /**
         * Kept so the next bind can detach it before changing the text.
         */
        TextWatcher watcher;

        private RecyclerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
