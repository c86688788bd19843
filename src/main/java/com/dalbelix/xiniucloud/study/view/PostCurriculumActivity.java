/*
 * Shows a paged, searchable list of post courses, with a title that holds the count passed in by
 * toStart. initData builds the vertical list with dividers and wires the refresh, load-more and
 * search-box listeners. Resume, refresh and each search edit reset currPage to 1, and load-more
 * moves it forward; all of them call reData, which keeps at most one request in listCall. A page-1
 * answer replaces postCurriculumBean, later pages are appended to its page list, and after each
 * answer load-more follows the server's totalPageCount.
 */
package com.dalbelix.xiniucloud.study.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.ApiErrorModel;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.HttpResult;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.study.adapter.PostCurriculumAdapter;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;
import retrofit2.Call;

public class PostCurriculumActivity extends BaseActivity {


    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.tv_key)
    EditText tv_key;
    private PostCurriculumAdapter postCurriculumAdapter;
    /**
     * Holds the page-1 answer plus every page appended since; it is null until a first page
     * arrives, and load-more refuses while it is null.
     */
    private PostCurriculumBean postCurriculumBean;
    /** The pending list request; a newer one cancels it, so an older answer never reaches the list. */
    private Call<HttpResult<PostCurriculumBean>> listCall;
    /**
     * The page the next request asks for; it goes up one on load-more and back one when a later
     * page fails.
     */
    private int currPage = 1;
    private int PageSize = 15;

    /**
     * Count is carried as a String and shown in the title inside parentheses.
     */
    public static void toStart(Context mContext, String Count) {
        Intent intent = new Intent(mContext, PostCurriculumActivity.class);
        intent.putExtra("Count", Count);
        mContext.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initData() {

        // For example, Count "5" makes the title the course heading followed by "(5)".
        setTitle("岗位课程(" + getIntent().getStringExtra("Count") + ")");
        postCurriculumAdapter = new PostCurriculumAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv.setAdapter(postCurriculumAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_20));
        rv.addItemDecoration(dividerItemDecoration);

        initView();
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and turns load-more back on, since reaching the
                // last page may have switched it off.
                currPage = 1;
                mRefreshLayout.setEnableLoadmore(true);
                reData(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Before the first page has arrived there is no page count, and while another list
                // request is pending the next page would go to the wrong list, so the gesture ends.
                if (postCurriculumBean == null || listCall != null) {
                    mRefreshLayout.finishLoadmore(false);
                    return;
                }
                // With currPage 1 and totalPageCount 2, page 2 is requested; at 2 of 2 a toast
                // says there is no more and load-more is disabled.
                if (currPage < postCurriculumBean.totalPageCount) {
                    currPage++;
                    reData(true);
                } else {
                    ToastUtil.show("没有更多数据");
                    mRefreshLayout.setEnableLoadmore(false);
                    mRefreshLayout.finishLoadmore(true);
                    mRefreshLayout.finishRefresh(true);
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
                // Each edit starts a new search from page 1. reData cancels the pending request,
                // so only the latest text's answer fills the list.
                currPage = 1;
                reData(false);
            }
        });

    }


    @OnClick({})
    public void onViewClicked(View view) {
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
            }

        }
    }
    private void reData(boolean isshow) {
        // currPage can change before the answer returns; this copy keeps the page the request was
        // sent for.
        final int page = currPage;
        if (listCall != null) listCall.cancel();
        // The request carries the page, the page size and the trimmed search text.
        listCall = RequestClient.getInstance().initPostCurriculumList(currPage, PageSize, tv_key.getText().toString().trim());
        listCall.enqueue(new CompleteCallBack<PostCurriculumBean>(mContext, isshow) {
            @Override
            public void success(PostCurriculumBean data) {
                listCall = null;
                // The answer is filed by the page it asked for, so page 1 discards anything
                // appended earlier.
                if (page == 1) {
                    postCurriculumBean = data;
                } else {
                    postCurriculumBean.page.addAll(data.page);
                }
                postCurriculumAdapter.setData(postCurriculumBean.page);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                // Load-more stays on only while totalPageCount exceeds this page. For example, 3
                // pages at page 3 disables it.
                if (data.totalPageCount > page) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                }
            }

            @Override
            public void failure(ApiErrorModel apiErrorModel) {
                super.failure(apiErrorModel);
                listCall = null;
                // a failed load-more asks for the same page again next time
                if (currPage > 1) currPage--;
                mRefreshLayout.finishLoadmore(false);
                mRefreshLayout.finishRefresh(false);
            }
        });
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_post_curriculum;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1, dropping the pages appended before.
        currPage = 1;
        reData(true);
    }

    @Override
    protected void onDestroy() {
        // the views are unbound after this, so a list answer still on its way is dropped
        if (listCall != null) listCall.cancel();
        super.onDestroy();
    }
}
