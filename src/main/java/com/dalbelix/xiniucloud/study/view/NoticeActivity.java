/*
 * Shows a paged, searchable list of notices that can be narrowed by notice type. initData builds
 * the vertical list with dividers, fetches the notice types into mDataType and wires the refresh,
 * load-more and search-box listeners. Resume, refresh, a type pick and each search edit reset
 * currPage to 1, and load-more moves it forward; all of them then call reData, which keeps at most
 * one list request in listCall. A page-1 answer replaces noticemDataBean, and later pages are
 * appended to its page list before the whole list goes to the adapter. After each answer,
 * load-more is switched on or off from the server's totalPageCount.
 */
package com.dalbelix.xiniucloud.study.view;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.ApiErrorModel;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.HttpResult;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.study.adapter.NoticeAdapter;
import com.dalbelix.xiniucloud.study.bean.NoticeTypeBean;
import com.dalbelix.xiniucloud.study.bean.NoticemDataBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NoticeActivity extends BaseActivity {


    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.tv_key)
    EditText tv_key;
    private NoticeAdapter noticeAdapter;
    /**
     * Holds the page-1 answer plus every page appended since. It stays null until a first page
     * arrives, and its totalPageCount decides whether load-more may ask for another page.
     */
    private NoticemDataBean noticemDataBean;
    /** The pending list request; a newer one cancels it, so an older answer never reaches the list. */
    private Call<HttpResult<NoticemDataBean>> listCall;
    /**
     * The page the next request asks for. It starts at 1, goes up one on load-more and back one
     * when a later page fails.
     */
    private int currPage = 1;
    private int PageSize = 15;
    /**
     * Type sid sent with every list request; -1 until the user picks a type in the picker.
     */
    private int typeId = -1;
    /**
     * Filled asynchronously by the type request in initData, so it stays null until that answer
     * comes and the type picker does nothing before then.
     */
    private List<NoticeTypeBean> mDataType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

        setTitle("通知");
        noticeAdapter = new NoticeAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv.setAdapter(noticeAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_20));
        rv.addItemDecoration(dividerItemDecoration);
        RequestClient.getInstance().initNoticeType().enqueue(new CompleteCallBack<List<NoticeTypeBean>>(mContext, true) {

            @Override
            public void success(List<NoticeTypeBean> data) {
                mDataType = data;
            }
        });
        initView();
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and turns load-more back on, since reaching the
                // last page earlier may have switched it off.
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
                if (noticemDataBean == null || listCall != null) {
                    mRefreshLayout.finishLoadmore(false);
                    return;
                }
                // For example, currPage 2 with totalPageCount 3 asks for page 3; at page 3 of 3
                // the else branch shows a toast and disables load-more instead.
                if (currPage < noticemDataBean.totalPageCount) {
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
                // Each edit starts a new search from page 1, and because reData cancels the
                // pending request, fast typing leaves only the latest text's answer. It passes
                // false for the callback flag, whereas the other triggers pass true.
                currPage = 1;
                reData(false);
            }
        });

    }


    @OnClick({R.id.tv_type})
    public void onViewClicked(View view) {
        // Taps that NoDoubleClickUtils reports as a double click are ignored.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_type:
                    if (mDataType != null) {
                        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                // options1 indexes the picker's list, which getStringType builds
                                // in mDataType order, so the same index finds the matching type.
                                typeId = mDataType.get(options1).sid;
                                tv_type.setText(mDataType.get(options1).name.trim());
                                currPage = 1;
                                reData(true);
                            }
                        }).build();

                        pvOptions.setPicker(getStringType());
                        pvOptions.show();
                    }
                    break;
            }

        }
    }

    private void reData(boolean isshow) {
        // currPage can change before the answer returns; this copy keeps the page the request was
        // sent for.
        final int page = currPage;
        if (listCall != null) listCall.cancel();
        // The request carries the page, the page size, the chosen type and the trimmed search
        // text.
        listCall = RequestClient.getInstance().initNoticeList(currPage, PageSize, typeId, tv_key.getText().toString().trim());
        listCall.enqueue(new CompleteCallBack<NoticemDataBean>(mContext, isshow) {

            @Override
            public void success(NoticemDataBean data) {
                // Clearing listCall reopens the load-more gate, which refuses while a request is
                // pending.
                listCall = null;
                // The answer is filed by the page it asked for.
                if (page == 1) {
                    noticemDataBean = data;
                } else {
                    noticemDataBean.page.addAll(data.page);
                }
                noticeAdapter.setData(noticemDataBean.page);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                // Load-more stays on only while the server reports pages beyond this one. For
                // example, totalPageCount 2 at page 2 turns it off.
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
        return R.layout.activity_notice;
    }

    /**
     * Builds the picker's labels in mDataType order; an empty list comes back when the types are
     * missing or empty.
     */
    private List<String> getStringType() {
        List<String> stringlist = new ArrayList<>();
        if (mDataType != null && mDataType.size() != 0) {
            for (int i = 0; i < mDataType.size(); i++) {
                stringlist.add(mDataType.get(i).name);
            }
        }
        return stringlist;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1, replacing any pages appended before.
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
