/*
 * Lists the questions of an exam paper, with each row showing the number, code, type label,
 * credits, a status line and the question HTML in a WebView. The answer area depends on qtype:
 * types 1 and 3 get a nested list from Na2Adapter, type 2 gets a nested list of blanks from
 * Na3Adapter, and any other type gets a single text box. Edits in that text box go straight to the
 * hosting ExamSubjectPage. Tapping a row's title shows or hides its answer area. setData replaces
 * the rows, and Constant.is_exam, read at each bind, decides between editable answers and a
 * read-only graded view.
 */
package com.dalbelix.xiniucloud.exam.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.exam.bean.ExamSubjectBean;
import com.dalbelix.xiniucloud.exam.view.ExamSubjectPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷Adapter
 */

public class NaAdapter extends RecyclerView.Adapter<NaAdapter.RecyclerHolder> {

    /**
     * When Constant.is_exam is set, this must be an ExamSubjectPage, because the free-text watcher
     * casts it to report answers.
     */
    private Context mContext;
    /**
     * Owned by this adapter and changed only through setData.
     */
    private List<ExamSubjectBean.DataListBean> dataList = new ArrayList<>();
    private int index;

    public NaAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A non-null list is copied into the existing list, so later changes to resp do not alter the
     * rows shown. A null list clears the rows.
     */
    public void setData(List<ExamSubjectBean.DataListBean> resp, int index) {
        this.index = index;
        if (resp != null) {
            dataList.clear();
            dataList.addAll(resp);
        } else {
            dataList.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_exam_ever_page, parent, false);

        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerHolder holder, int position) {

        final ExamSubjectBean.DataListBean bean = dataList.get(position);
        holder.tv_title_no.setText("试题 " + bean.num);
        holder.tv_exam_no.setText("（编号：" + bean.number + "）");
        // qtype is a 1-based index into Constant.type, so qtype 1 reads type[0].
        holder.tv_exam_type.setText(Constant.type[bean.qtype - 1]);
        holder.tv_credits.setText(bean.credits + "分");
        // During an exam, the status only tells whether an answer is stored. Otherwise, types
        // below 4 show right or wrong from correct == 1, and higher types show nothing.
        if (Constant.is_exam) {
            holder.is_answer.setText(StringUtils.isEmpty(bean.answer) ? "未答题" : "已答题");
        } else {
            if (bean.qtype < 4) {
                holder.is_answer.setText(bean.correct == 1 ? "正确" : "错误");
            } else {
                holder.is_answer.setText("");
            }
        }
        // Every img tag gets an inline style capping its width at 100%, so images scale down to
        // the WebView's width instead of overflowing it.
        holder.title.loadDataWithBaseURL(null, bean.name.replace("<img", "<img style=\"display:        ;max-width:100%;\""),
                "text/html", "utf-8", null);
        if (bean.qtype == 1 || bean.qtype == 3) {
            holder.ed_answer.setVisibility(View.GONE);
            holder.rv.setVisibility(View.VISIBLE);
            // A new nested adapter and layout manager are built on every bind, so a recycled row
            // never keeps the previous question's choices.
            Na2Adapter na2 = new Na2Adapter(mContext, bean.alterNative, bean.answer, bean.qtype, bean.sid);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            holder.rv.setLayoutManager(layoutManager);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            holder.rv.setAdapter(na2);
        } else if (bean.qtype == 2) {
            holder.rv.setVisibility(View.VISIBLE);
            holder.ed_answer.setVisibility(View.GONE);
            // An empty alterNative counts as zero; with no stored answer, Na3Adapter then shows a
            // single empty blank.
            Na3Adapter na3 = new Na3Adapter(mContext, bean.sid, bean.answer, StringUtils.isEmpty(bean.alterNative) ? 0 : Integer.parseInt(bean.alterNative));
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            holder.rv.setLayoutManager(layoutManager);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            holder.rv.setAdapter(na3);
        } else {
            holder.rv.setVisibility(View.GONE);
            holder.ed_answer.setVisibility(View.VISIBLE);
            // The row's earlier watcher belongs to the question it showed before, so it goes
            // before the new text is set.
            holder.ed_answer.removeTextChangedListener(holder.watcher);
            holder.ed_answer.setText(bean.answer);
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
                        ((ExamSubjectPage) mContext).setSelectData(bean.sid, bean.qtype, holder.ed_answer.getText().toString());
                    }
                };
                holder.ed_answer.addTextChangedListener(holder.watcher);
            } else {
                // Outside an exam, the text box only displays the stored answer.
                holder.ed_answer.setEnabled(false);
                holder.ed_answer.setFocusable(false);
                holder.ed_answer.setFocusableInTouchMode(false);
            }
        }
        holder.ll_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 to 3 keep their answer in the nested list and the rest in the text box,
                // so this check picks whichever view the bind made visible.
                if (bean.qtype < 4) {
                    holder.rv.setVisibility(holder.rv.isShown() ? View.GONE : View.VISIBLE);
                    // isShown is read after the visibility change, so the icon follows the new
                    // state.
                    if (holder.rv.isShown())
                        holder.tv_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.u));
                    else
                        holder.tv_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.p));
                } else {
                    holder.ed_answer.setVisibility(holder.ed_answer.isShown() ? View.GONE : View.VISIBLE);
                    if (holder.ed_answer.isShown())
                        holder.tv_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.u));
                    else
                        holder.tv_bg.setBackground(mContext.getResources().getDrawable(R.mipmap.p));
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // One row per question in the last list passed to setData.
        return dataList.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rv)
        RecyclerView rv;
        @BindView(R.id.title)
        WebView title;
        @BindView(R.id.tv_bg)
        TextView tv_bg;
        @BindView(R.id.ll_title)
        LinearLayout ll_title;
        @BindView(R.id.ll_main)
        LinearLayout ll_main;
        @BindView(R.id.tv_title_no)
        TextView tv_title_no;
        @BindView(R.id.tv_exam_no)
        TextView tv_exam_no;
        @BindView(R.id.tv_exam_type)
        TextView tv_exam_type;
        @BindView(R.id.tv_credits)
        TextView tv_credits;
        @BindView(R.id.is_answer)
        TextView is_answer;
        @BindView(R.id.ed_answer)
        EditText ed_answer;
        /**
         * Kept on the holder so a rebind can detach the watcher left by the previous question.
         */
        TextWatcher watcher;

        private RecyclerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
