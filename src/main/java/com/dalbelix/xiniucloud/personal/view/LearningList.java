/*
 * Shows a paged list from getLearningList with two totals above it. initData sets up the adapter
 * and asks for page 1. After that, pull-to-refresh, load-more and the search button drive reData.
 * reData keeps one list request in flight through listCall and either replaces or extends
 * learnintBean before setData redraws the screen. The year and month picked in showSelect are sent
 * as filters with every request.
 */
package com.dalbelix.xiniucloud.personal.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.ApiErrorModel;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.HttpResult;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.TimeUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.personal.bean.LearnintBean;
import com.dalbelix.xiniucloud.study.adapter.StudyBillboardAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;
import retrofit2.Call;

import java.util.Calendar;
import java.util.Date;

/**
 * 学习榜单
 */
public class LearningList extends BaseActivity {

    @BindView(R.id.tv_select_year)
    TextView tv_select_year;
    @BindView(R.id.tv_select_month)
    TextView tv_select_month;
    @BindView(R.id.tv_personal_num)
    TextView tv_personal_num;
    @BindView(R.id.tv_study_num)
    TextView tv_study_num;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.rv)
    RecyclerView rv;


    /**
     * pageNumber is 1-based and names the page last asked for; pageSize 15 is sent with each
     * request.
     */
    private int pageNumber = 1, pageSize = 15;
    /**
     * Both stay null until picked in showSelect and are sent as they are, so a search before
     * picking sends null filters.
     */
    private String year, month;
    private StudyBillboardAdapter studyBillboardAdapter;
    /**
     * Holds page 1's answer, with the items of every later page appended to dataList.page. It is
     * null until page 1 arrives, which onLoadmore checks.
     */
    private LearnintBean learnintBean;
    // the list request still pending; a newer one cancels it, so only the newest answer is shown
    private Call<HttpResult<LearnintBean>> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_learning_list;
    }

    /**
     * Also run by the search button, so each search makes a new adapter, asks for page 1 and
     * registers the refresh listeners again.
     */
    @Override
    public void initData() {
        setTitle("学习榜单");
        studyBillboardAdapter = new StudyBillboardAdapter(mContext);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(studyBillboardAdapter);
        reData(true);
        initView();
    }

    /**
     * Page 1 replaces learnintBean, and later pages append to its list, so page 1 must have
     * arrived before pageNumber goes above 1. The answer is filed by the page it asked for.
     */
    private void reData(boolean isshow) {
        final int page = pageNumber;
        if (listCall != null) listCall.cancel();
        listCall = RequestClient.getInstance().getLearningList(pageNumber, pageSize, year, month);
        listCall.enqueue(new CompleteCallBack<LearnintBean>(mContext, isshow) {
            @Override
            public void success(LearnintBean o) {
                listCall = null;
                if (page == 1) {
                    learnintBean = o;
                } else {
                    learnintBean.dataList.page.addAll(o.dataList.page);
                }
                setData();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                // Load-more stays on only while pages remain. With totalPageCount 3, for example,
                // the page 2 answer keeps it on and the page 3 answer turns it off.
                if (o.dataList.totalPageCount > page) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                }
            }

            @Override
            public void failure(ApiErrorModel m) {
                super.failure(m);
                listCall = null;
                // the page that failed is asked for again by the next load-more
                if (pageNumber > 1) pageNumber--;
                // Both indicators are closed as failed, whichever one started the request.
                mRefreshLayout.finishLoadmore(false);
                mRefreshLayout.finishRefresh(false);
            }
        });
    }

    private void setData() {
        // Appending "" passes a String, so setText never reads the numbers as resource ids. The
        // adapter gets the whole accumulated list each time.
        tv_personal_num.setText(learnintBean.student + "");
        tv_study_num.setText(learnintBean.study + "");
        studyBillboardAdapter.setData(learnintBean.dataList.page);

    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resets to page 1 so that reData replaces learnintBean; reData also cancels any
                // pending page request.
                pageNumber = 1;
                mRefreshLayout.setEnableLoadmore(true);//刷新成功之后，可触发加载更多
                reData(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // Asks for the next page only once page 1 is in, no list request is pending and
                // another page exists. At the last page it closes both indicators and turns
                // load-more off.
                if (learnintBean == null || listCall != null) { mRefreshLayout.finishLoadmore(false); return; }
                if (pageNumber < learnintBean.dataList.totalPageCount) {
                    pageNumber++;
                    reData(true);
                } else {
                    ToastUtil.show("没有更多数据");
                    mRefreshLayout.setEnableLoadmore(false);
                    mRefreshLayout.finishLoadmore(true);
                    mRefreshLayout.finishRefresh(true);
                }
            }
        });
    }


    @OnClick({R.id.tv_select_year, R.id.tv_select_month, R.id.tv_search})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_select_year:
                showSelect(1);

                break;
            case R.id.tv_select_month:
                // A month needs a year first. Without a year, the toast shows and no picker opens.
                if (StringUtils.isEmpty(year)) {
                    ToastUtil.show("请先选择年！");
                    break;
                }
                showSelect(2);

                break;
            case R.id.tv_search:
                // Resetting the page before initData makes the new filters start again from page
                // 1.
                pageNumber = 1;
                initData();
                break;
            default:
                break;
        }
    }

    /**
     * item 1 picks a year and any other value a month. The setType flags match this by showing
     * only the year column or only the month column.
     */
    private void showSelect(final int item) {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (item == 1) {
                    year = TimeUtils.getTimeYear(date).get(Calendar.YEAR) + "";
                    tv_select_year.setText(year + "年");
                } else {
                    // Calendar.MONTH counts from 0, so March gives 2 and is stored and shown as 3.
                    month = (TimeUtils.getTimeYear(date).get(Calendar.MONTH) + 1) + "";
                    tv_select_month.setText(TimeUtils.getTimeYear(date).get(Calendar.MONTH) + 1 + "月");
                }
            }
        })
                .setType(new boolean[]{item == 1, item != 1, false, false, false, false})
                .build();
        pvTime.show();
    }


}
