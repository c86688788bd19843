/*
 * Activity that shows a paged, searchable exam list of one type, 0 for unfinished and 1 for
 * finished, read from the launching intent. Every load goes through reData, which sends the
 * current page number, page size and search text and keeps the pending request in listCall so a
 * newer one cancels it. Resume, pull-to-refresh and each text edit reset to page 1 and replace the
 * list; load-more advances pageNumber and appends to examListBean, which is handed to the adapter
 * after each success.
 */
package com.dalbelix.xiniucloud.exam.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.ApiErrorModel;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.HttpResult;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.KeyBoardUtil;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.exam.adapter.FinishExamAdapter;
import com.dalbelix.xiniucloud.exam.bean.ExamListBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;
import retrofit2.Call;

/**
 * @Description:考试列表
 */

public class ExamListPage extends BaseActivity {
    @Override
    public int getContentViewResId() {
        return R.layout.activity_exam_list;
    }

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.tv_key)
    EditText tv_key;
    private ExamListBean examListBean;
    private FinishExamAdapter finishExamAdapter;
    /**
     * Defaults to 0 and is replaced from the intent in initData; it picks the request filter, the
     * title text and the adapter's mode.
     */
    private int type = 0;
    /**
     * One-based page index; 1 means the next response replaces the list rather than extending it.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    private Call<HttpResult<ExamListBean>> listCall;//pending list request; a newer one cancels it


    public static void startTo(Context context, int type) {
        Intent intent = new Intent(context, ExamListPage.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

        type = getIntent().getIntExtra("type", 0);
        initView();

        finishExamAdapter = new FinishExamAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(linearLayoutManager);
        //设置布局方式：横向、竖向
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv.setAdapter(finishExamAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, OrientationHelper.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_20));
        rv.addItemDecoration(dividerItemDecoration);
    }

    private void reData(boolean isshow) {
        // Captured before the call so the response is handled for the page it asked for, even if
        // pageNumber changes while it is pending.
        final int page = pageNumber;
        if (listCall != null) listCall.cancel();
        // The keyword is read at send time, so each request uses whatever is in the search box
        // then.
        listCall = RequestClient.getInstance().getExamFinishList(pageNumber, pageSize, tv_key.getText().toString(), type);
        listCall.enqueue(new CompleteCallBack<ExamListBean>(mContext, isshow) {
            @Override
            public void success(ExamListBean examListBean1) {
                listCall = null;
                if (mRefreshLayout != null) {
                    // Page 1 replaces the stored result; later pages append to its item list,
                    // which is why load-more requires examListBean to exist first.
                    if (page == 1) {
                        examListBean = examListBean1;
                    } else {
                        examListBean.page.addAll(examListBean1.page);
                    }

                    // totalCount comes from the stored result, that is, the first page's response
                    // when later pages were appended.
                    setTitle(type == 0 ? "未完成考试(" + examListBean.totalCount + ")" : "已完成考试(" + examListBean.totalCount + ")");
                    finishExamAdapter.setData(examListBean.page, type);
                    finishExamAdapter.notifyDataSetChanged();

                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadmore();
                    // Load-more stays on only while pages remain: with totalPageCount 3, page 2
                    // enables it and page 3 disables it.
                    if (examListBean1.totalPageCount > page) mRefreshLayout.setEnableLoadmore(true);
                    else mRefreshLayout.setEnableLoadmore(false);
                }
            }

            @Override
            public void failure(ApiErrorModel m) {
                super.failure(m);
                // Clearing the pending call lets the next load-more go through after an error.
                listCall = null;
            }
        });
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and re-enables load-more, which may have been turned
                // off after the last page.
                pageNumber = 1;
                mRefreshLayout.setEnableLoadmore(true);
                reData(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // The gesture ends and does nothing before the first page has arrived, or while
                // another list request is pending.
                if (examListBean == null || listCall != null) { mRefreshLayout.finishLoadmore(false); return; }
                if (examListBean != null) {
                    // For example, on page 2 of 3 this moves to page 3; on page 3 of 3 it reports
                    // no more data instead.
                    if (pageNumber < examListBean.totalPageCount) {
                        pageNumber++;
                        reData(true);
                    } else {
                        ToastUtil.show("没有更多数据");
                        mRefreshLayout.setEnableLoadmore(false);
                        mRefreshLayout.finishLoadmore(true);
                        mRefreshLayout.finishRefresh(true);
                    }
                }
            }
        });
        tv_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the search at page 1 and passes false as the callback flag,
                // unlike the other loads.
                pageNumber = 1;
                reData(false);
            }
        });
        tv_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                switch (actionId) {
                    // The search key only hides the keyboard and consumes the action, since the
                    // search already ran on each text change; other actions return false so
                    // default handling applies.
                    case EditorInfo.IME_ACTION_SEARCH:
                        KeyBoardUtil.closeKeybord(mContext, tv_key);
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading page 1 on every resume replaces the list, including after returning from
        // another screen.
        pageNumber = 1;
        reData(true);
    }


}
