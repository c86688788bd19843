/*
 * Shows the user's study credit records as a paged list, optionally filtered by a year and month
 * chosen in date pickers. reData fetches the page in pageNumber; page 1 replaces the stored bean
 * and later pages append their rows to it. setData then redraws the list and totals from that
 * bean. Pull-to-refresh resets to page 1. Load-more advances pageNumber only while pages remain
 * and no request is pending, and a failed request steps pageNumber back. Searching resets the page
 * and reruns initData with the chosen filters.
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
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.personal.adapter.StudyScoreDetailsAdapter;
import com.dalbelix.xiniucloud.personal.bean.StudyScoreDetailsBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;
import retrofit2.Call;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StudyScoreDetailsList extends BaseActivity {

    @BindView(R.id.tv_select_year)
    TextView tv_select_year;
    @BindView(R.id.tv_select_month)
    TextView tv_select_month;
    @BindView(R.id.tv_personal_num)
    TextView tv_personal_num;
    @BindView(R.id.tv_study_num)
    TextView tv_study_num;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    private StudyScoreDetailsAdapter studyScoreDetailsAdapter;
    private StudyScoreDetailsBean studyScoreDetailsBean;
    // the list request still pending; a newer one cancels it, so only the newest answer is shown
    private Call<HttpResult<StudyScoreDetailsBean>> listCall;
    /**
     * Sum of credithours over every loaded row, recomputed from scratch in setData.
     */
    private double pageSum = 0;
    /**
     * Year and month filters, each a full yyyy-MM-dd date from the picker and passed to the
     * request unchanged; both stay null until picked.
     */
    private String year;
    private String month;
    private int pageNumber = 1;
    private int pageSize = 15;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_study_score_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setTitle("学分明细");
        studyScoreDetailsAdapter = new StudyScoreDetailsAdapter(mContext);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(studyScoreDetailsAdapter);
        reData(true);
        initView();
    }

    private void reData(boolean isshow) {
        // The callback reads this local copy, because a refresh or a failure may change pageNumber
        // before this answer arrives.
        final int page = pageNumber;
        if (listCall != null) listCall.cancel();
        listCall = RequestClient.getInstance().getStudyScoreDeatails(pageNumber, pageSize, year, month);
        listCall.enqueue(new CompleteCallBack<StudyScoreDetailsBean>(mContext, true) {
            @Override
            public void success(StudyScoreDetailsBean object) {
                listCall = null;
                // Page 1 replaces the whole bean, yearCredit included. Later pages only append
                // their rows to the page-1 list, so the bean holds every row loaded so far. The
                // answer is filed by the page it asked for.
                if (page == 1)
                    studyScoreDetailsBean = object;
                else
                    studyScoreDetailsBean.dataList.page.addAll(object.dataList.page);
                setData();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                // Load-more stays on while pages remain after this one, e.g. with totalPageCount 3
                // it is enabled after page 2 and disabled after page 3.
                if (object.dataList.totalPageCount > page) {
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
                mRefreshLayout.finishLoadmore(false);
                mRefreshLayout.finishRefresh(false);
            }
        });


    }

    private void setData() {
        // yearCredit comes from the page-1 answer only, since later pages just append rows.
        tv_personal_num.setText(studyScoreDetailsBean.yearCredit);
        studyScoreDetailsAdapter.setData(studyScoreDetailsBean.dataList.page);
        // Resetting before the loop stops repeated calls from adding to the old total; e.g. rows
        // of 1.5 and 2.25 hours give 3.75, shown as "3.8" with one decimal.
        pageSum = 0;
        for (int i = 0; i < studyScoreDetailsBean.dataList.page.size(); i++) {
            pageSum += studyScoreDetailsBean.dataList.page.get(i).credithours;
        }
        tv_study_num.setText(String.format("%.1f", pageSum));
    }


    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts over at page 1 and turns load-more back on, since the last page
                // may have turned it off.
                pageNumber = 1;
                mRefreshLayout.setEnableLoadmore(true);
                reData(true);
            }

        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Load-more is refused before the first answer, when there is no page count to
                // check, and while a request is still pending, so a load-more cannot cancel it
                // through reData.
                if (studyScoreDetailsBean == null || listCall != null) { mRefreshLayout.finishLoadmore(false); return; }
                if (pageNumber < studyScoreDetailsBean.dataList.totalPageCount) {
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

    //选择年份 选择月份
    @OnClick({R.id.tv_select_year, R.id.tv_select_month, R.id.tv_search})
    public void onViewClicked(View view) {
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_select_year:
                    showSelect(1);
                    break;
                case R.id.tv_select_month:
                    // The month picker's range starts at the chosen year date, so it cannot open
                    // before a year is set.
                    if (StringUtils.isEmpty(year)) {
                        ToastUtil.show("请先选择年！");
                        return;
                    }
                    showSelect(2);
                    break;
                case R.id.tv_search:
                    // initData rebuilds the adapter and re-registers the refresh listeners before
                    // reloading page 1 with the current year and month.
                    pageNumber = 1;
                    initData();
                    break;
            }
        }
    }

    private void showSelect(final int item) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        if (item == 2) {
            // The year string is yyyy-MM-dd, split on the dashes; Calendar months count from 0, so
            // a value ending in -03-15 sets month index 2 and day 15. The month picker then opens
            // at that date and cannot go earlier.
            startDate.set(Integer.parseInt(year.split("-")[0]), Integer.parseInt(year.split("-")[1]) - 1, Integer.parseInt(year.split("-")[2]));
            selectedDate = startDate;
        } else {
            // Year picks start at the fixed start set here and end today.
            startDate.set(2020, 0, 1);
        }

        //终止时间
        Calendar endDate = Calendar.getInstance();

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (item == 1) {
                    year = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    tv_select_year.setText(year);
                } else {
                    month = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    tv_select_month.setText(month);
                }

            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
        pvTime.show();

    }


}
