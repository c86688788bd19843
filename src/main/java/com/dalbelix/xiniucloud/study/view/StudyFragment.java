/*
 * Builds the study home screen, with three count labels that open other screens and a paged lesson
 * list with pull-to-refresh and load-more. One request fills the labels and keeps two of the
 * counts for the click handler. reData fetches the page in pageNumber and either replaces or
 * extends the held list. The refresh listener resets pageNumber and the load-more listener
 * advances it, while a failed request rolls it back, so that field and studyBillboardBean are the
 * state shared across calls. The adapter and layout manager are set in initData before any
 * request, and the gesture listeners are set afterwards in initView.
 */
package com.dalbelix.xiniucloud.study.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseFragment;
import com.dalbelix.xiniucloud.common.network.ApiErrorModel;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.study.adapter.StudyBillboardAdapter;
import com.dalbelix.xiniucloud.study.bean.StudyBillboardBean;
import com.dalbelix.xiniucloud.study.bean.StudyHomeNumBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;

/**
 * 业务学习
 */

public class StudyFragment extends BaseFragment {
    /**
     * 1-based number of the page last requested, with 15 rows asked for per page.
     */
    private int pageNumber = 1;
    private int pageSize = 15;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    private StudyBillboardAdapter studyBillboardAdapter;
    /**
     * Holds every page loaded so far, and is null until the first page arrives.
     */
    private StudyBillboardBean studyBillboardBean;

    @Override
    public int getContentViewResId() {
        return R.layout.fragment_study;
    }

    @Nullable
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("业务学习");

        initData();
        initView();


    }

    private void initData() {
        studyBillboardAdapter = new StudyBillboardAdapter(mContext);

        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(studyBillboardAdapter);

        // Fills the three labels and keeps the two course counts that onViewClicked passes on.
        RequestClient.getInstance().initStudy().enqueue(new CompleteCallBack<StudyHomeNumBean>(mContext, true) {
            @Override
            public void success(StudyHomeNumBean studyHomeNumBean) {
                allCourseCount = studyHomeNumBean.allCourseCount;
                WorkCourseCount = studyHomeNumBean.courseCount;
                tv_msg_count.setText("通知(" + studyHomeNumBean.msgCount + ")");
                tv_course_count.setText("岗位课程" + "(" + studyHomeNumBean.courseCount + ")");
                tv_all_course_count.setText("全部课程" + "(" + studyHomeNumBean.allCourseCount + ")");
            }
        });

        reData(true);
    }

    private void reData(boolean isshow) {
        RequestClient.getInstance().initStudyList(pageNumber, pageSize).enqueue(new CompleteCallBack<StudyBillboardBean>(mContext, isshow) {
            @Override
            public void success(StudyBillboardBean data) {
                // Page 1 replaces the held list, so a refresh drops earlier pages, while later
                // pages are appended to it.
                if (pageNumber == 1) {
                    studyBillboardBean = data;
                } else {
                    studyBillboardBean.page.addAll(data.page);
                }
                // The adapter always receives the whole accumulated list, not only the new page.
                studyBillboardAdapter.setData(studyBillboardBean.page);
                // Both indicators are closed because either a refresh or a load-more may have
                // started this request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                // With totalPageCount 3, pages 1 and 2 leave load-more enabled, and page 3
                // disables it because 3 > 3 is false.
                if (data.totalPageCount > pageNumber) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                }
            }

            @Override
            public void failure(ApiErrorModel apiErrorModel) {
                super.failure(apiErrorModel);
                // a failed load-more asks for the same page again next time
                if (pageNumber > 1) pageNumber--;
                // Both indicators end with a failure state, whichever gesture started the request.
                mRefreshLayout.finishLoadmore(false);
                mRefreshLayout.finishRefresh(false);
            }
        });
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Load-more is re-enabled here because reaching the last page may have turned it
                // off.
                pageNumber = 1;
                mRefreshLayout.setEnableLoadmore(true);
                reData(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Before the first page has arrived there is no page count, so the gesture ends
                // with nothing requested.
                if (studyBillboardBean == null) {
                    mRefreshLayout.finishLoadmore(false);
                    return;
                }
                // pageNumber is raised before the request, so reData asks for the next page.
                if (pageNumber < studyBillboardBean.totalPageCount) {
                    pageNumber++;
                    reData(true);
                } else {
                    // On the last page the gesture is closed as successful and load-more stays off
                    // until the next refresh.
                    ToastUtil.show("没有更多数据");
                    mRefreshLayout.setEnableLoadmore(false);
                    mRefreshLayout.finishLoadmore(true);
                    mRefreshLayout.finishRefresh(true);
                }
            }
        });

    }

    @BindView(R.id.tv_msg_count)
    TextView tv_msg_count;
    @BindView(R.id.tv_course_count)
    TextView tv_course_count;
    @BindView(R.id.tv_all_course_count)
    TextView tv_all_course_count;
    /**
     * These stay 0 until the counter request succeeds, so an early tap passes "0" to the next
     * screen.
     */
    private int allCourseCount = 0;
    private int WorkCourseCount = 0;

    @OnClick({R.id.ll_2, R.id.ll_study, R.id.ll_all_course,})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_2:
                //岗位课程
                PostCurriculumActivity.toStart(mContext, "" + WorkCourseCount);
                break;
            case R.id.ll_study:
                //通知
                startTo(NoticeActivity.class);
                break;
            case R.id.ll_all_course:
                AllCourseActivity.toStart(mContext, "" + allCourseCount);
                break;


        }
    }


}
