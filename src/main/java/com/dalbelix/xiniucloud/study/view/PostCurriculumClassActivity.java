/*
 * Shows a paged, searchable list for one course, or for the user's collection when courseId is -2.
 * startTo passes the course id, title and count; initData sets the title, builds the list and
 * wires the refresh, load-more and search-box listeners. Resume, refresh and each search edit
 * reset currPage to 1, and load-more moves it forward; all of them go through reData, which
 * refuses a courseId of -1 and keeps at most one request in listCall. setmData files each answer
 * by its page, sets the title from the answer's totalCount when no count was passed, and switches
 * load-more from totalPageCount.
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
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.study.adapter.PostCurriculumClassAdapter;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumClassBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;
import retrofit2.Call;

public class PostCurriculumClassActivity extends BaseActivity {

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.tv_key)
    EditText tv_key;
    private PostCurriculumClassAdapter postCurriculumClassAdapter;
    /**
     * Holds the page-1 answer plus every page appended since; it is null until a first page
     * arrives, and load-more refuses while it is null.
     */
    private PostCurriculumClassBean postCurriculumClassBean;
    /** The pending list request; a newer one cancels it, so an older answer never reaches the list. */
    private Call<HttpResult<PostCurriculumClassBean>> listCall;
    private int currPage = 1;
    private int PageSize = 15;
    /**
     * It is -1 when no "courseId" extra was passed, and reData then refuses to send a request.
     */
    private int courseId = -1;

    /**
     * The extra keys written here must match the ones read in initData and setmData; num 0 lets
     * setmData take the count from the server.
     */
    public static void startTo(Context mContext, int courseId,String title,int num) {
        Intent intent = new Intent(mContext, PostCurriculumClassActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title",title);
        intent.putExtra("num",num);
        mContext.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initData() {
        // An empty title gives an empty heading; otherwise the title gets the count in
        // parentheses. For example, "Java" with num 12 gives "Java(12)", and a missing num shows
        // "(0)".
        setTitle(StringUtils.isEmpty(getIntent().getStringExtra("title"))?"":getIntent().getStringExtra("title")+"("+getIntent().getIntExtra("num",0)+")");
        // Read once here; every later request uses this value.
        courseId = getIntent().getIntExtra("courseId", -1);
        postCurriculumClassAdapter = new PostCurriculumClassAdapter(mContext,1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv.setAdapter(postCurriculumClassAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_20));
        rv.addItemDecoration(dividerItemDecoration);

        initView();
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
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
                if (postCurriculumClassBean == null || listCall != null) {
                    mRefreshLayout.finishLoadmore(false);
                    return;
                }
                // With currPage 1 and totalPageCount 3, page 2 is requested; at 3 of 3 a toast
                // says there is no more and load-more is disabled.
                if (currPage < postCurriculumClassBean.totalPageCount) {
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

        // A missing id shows a toast and returns before any request is sent or cancelled.
        if (courseId == -1) {
            ToastUtil.show("id获取错误！");
            return;
        }

        // currPage can change before the answer returns; this copy keeps the page the request was
        // sent for.
        final int page = currPage;
        if (listCall != null) listCall.cancel();
        // courseId -2 lists the user's collection instead of a course
        if (courseId != -2) {
            listCall = RequestClient.getInstance().getCurrClassDetails(courseId, currPage, PageSize, tv_key.getText().toString().trim());
        }else {
            listCall = RequestClient.getInstance().getMyCollection( currPage, PageSize,  tv_key.getText().toString().trim());
        }
        listCall.enqueue(new CompleteCallBack<PostCurriculumClassBean>(mContext, isshow) {

            @Override
            public void success(PostCurriculumClassBean data) {
                // Clearing listCall reopens the load-more gate before the data is filed.
                listCall = null;
                setmData(data, page);
            }

            @Override
            public void failure(ApiErrorModel apiErrorModel) {
                super.failure(apiErrorModel);
                listCall = null;
                // a failed load-more asks for the same page again next time
                if (currPage > 1) currPage--;
                // The refresh layout is checked for null before use, both here and in setmData.
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishLoadmore(false);
                    mRefreshLayout.finishRefresh(false);
                }
            }
        });

    }

    /**
     * Takes the page number captured when the request was sent, not the current currPage.
     */
    private void setmData(PostCurriculumClassBean data, int page) {
        // Page 1 replaces the held result. Later pages are appended to its page list, which then
        // goes to the adapter. The answer is filed by the page it asked for.
        if (page == 1) {
            postCurriculumClassBean = data;
        } else {
            postCurriculumClassBean.page.addAll(data.page);
        }
        // When no count was passed (num 0), the answer's totalCount fills the parentheses. For
        // example, "Java" with totalCount 8 gives "Java(8)", and every page's answer sets it
        // again.
        if(getIntent().getIntExtra("num",0)==0){
            setTitle(StringUtils.isEmpty(getIntent().getStringExtra("title"))?"":getIntent().getStringExtra("title")+"("+data.totalCount+")");
        }

        postCurriculumClassAdapter.setData(postCurriculumClassBean.page);
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadmore();
            // Load-more stays on only while pages remain beyond this page. For example,
            // totalPageCount 1 at page 1 disables it.
            if (data.totalPageCount > page) {
                mRefreshLayout.setEnableLoadmore(true);
            } else {
                mRefreshLayout.setEnableLoadmore(false);
            }
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_post_curriculum_class;
    }

    @Override
    protected void onResume() {
        // Each return to the screen reloads from page 1, replacing the pages appended before.
        super.onResume();
        currPage = 1;
        reData(true);
    }
}
