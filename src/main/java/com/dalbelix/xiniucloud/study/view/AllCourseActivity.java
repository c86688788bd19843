/*
 * Shows a searchable, filterable, paged list of courses. initData starts two lookups that fill map
 * under JOB and TEACHER for the filter dialog, wires up the list and its gestures, then asks for
 * page 1. Pull to refresh, load-more, typing a key, picking a type and Enter all lead to reData.
 * reData builds the request from type, the key text and the selected jobs and teachers, cancels
 * any pending list request, and merges the answer into allCourseBean for the adapter. currPage,
 * listCall and allCourseBean are the shared state that keeps page numbers and results in step.
 */
package com.dalbelix.xiniucloud.study.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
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
import com.dalbelix.xiniucloud.common.view.dialog.MyDialog;
import com.dalbelix.xiniucloud.study.adapter.AllCourseAdapter;
import com.dalbelix.xiniucloud.study.bean.AllCourseBean;
import com.dalbelix.xiniucloud.study.bean.JobAndTeacher;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class AllCourseActivity extends BaseActivity {
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_key)
    EditText tv_key;
    @BindView(R.id.tv_type)
    TextView tv_type;
    private AllCourseAdapter allCourseAdapter;
    /**
     * The 1-based page sent with the next request. Anything that changes the query resets it to 1.
     */
    private int currPage = 1;
    /**
     * Rows asked for per request.
     */
    private int PageSize = 15;
    /**
     * Index of the picked arr_course entry. A value of 0 sends 212 as the first request argument,
     * and any other value sends 213.
     */
    private int type = 0;
    /**
     * Filled by getJobTeacher under the keys JOB and TEACHER. It stays null until the first of the
     * two lookups answers, which keeps the filter dialog closed.
     */
    private Map<String, List<JobAndTeacher>> map;
    /**
     * Created on first use and reused afterwards, so it keeps the map it was built with.
     */
    private MyDialog myDialog;
    /**
     * Selected filter values that getParam joins. Enter replaces these lists with the ones it is
     * handed, and ref empties them.
     */
    private List<String> select_job = new ArrayList<>();
    private List<String> select_teacher = new ArrayList<>();
    /**
     * The picker's choices; the picked index becomes type.
     */
    private List<String> arr_course = new ArrayList<String>() {{
        add("全部课程");
        add("全部课节");
    }};
    /**
     * Rows loaded so far across pages. It is null until the first successful answer, which
     * load-more checks for.
     */
    private AllCourseBean allCourseBean;
    /** The pending list request; a newer one cancels it, so an older answer never reaches the list. */
    private Call<HttpResult<AllCourseBean>> listCall;

    /**
     * Opens this screen with the count shown in its title; the caller passes the count as text.
     */
    public static void toStart(Context mContext, String Count) {
        Intent intent = new Intent(mContext, AllCourseActivity.class);
        intent.putExtra("Count", Count);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initData() {
        // The title wraps the Count extra in parentheses. If the extra is absent, string
        // concatenation prints null there.
        setTitle("全部课程(" + getIntent().getStringExtra("Count") + ")");
        // Both lookups run alongside the first list request and only feed the filter dialog.
        getJobTeacher();
        // The adapter gets the starting type here; each later answer passes the current type along
        // with setData.
        allCourseAdapter = new AllCourseAdapter(mContext, type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setAdapter(allCourseAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_20));
        rv.addItemDecoration(dividerItemDecoration);
        // initView attaches the listeners, then reData loads page 1, since currPage still holds
        // its initial 1.
        initView();
        reData(true);
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts from page 1 and turns load-more back on, since reaching the
                // last page may have disabled it.
                currPage = 1;
                mRefreshLayout.setEnableLoadmore(true);
                reData(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Before the first response there is no page count, and while another list request
                // is pending the next page would go to the wrong list, so the gesture ends.
                if (allCourseBean != null && listCall == null) {
                    // totalPageCount comes from the last page-1 answer, because later pages only
                    // append rows. At page 3 of 3, the else branch runs.
                    if (currPage < allCourseBean.totalPageCount) {
                        currPage++;
                        reData(true);
                    } else {
                        // At the last page the gesture ends as successful and load-more is
                        // switched off until a refresh or a successful request turns it back on.
                        ToastUtil.show("没有更多数据");
                        mRefreshLayout.setEnableLoadmore(false);
                        mRefreshLayout.finishLoadmore(true);
                        mRefreshLayout.finishRefresh(true);
                    }
                } else {
                    // Ending with false closes the load-more indicator without touching currPage.
                    mRefreshLayout.finishLoadmore(false);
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
                // Each edit restarts from page 1. reData cancels the request still pending, so
                // fast typing leaves only the latest text's answer. Unlike the other calls, this
                // one passes false.
                currPage = 1;
                reData(false);
            }
        });
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_all_course;
    }


    @OnClick({R.id.tv_screen, R.id.tv_type})
    public void onViewClicked(View view) {
        // A click the helper reports as repeated is dropped before either action runs.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_screen:
                // The filter dialog opens only after at least one lookup has answered.
                if (map == null || map.size() < 1) {
                    return;
                }
                if (myDialog == null) {
                    myDialog = new MyDialog(mContext, map);
                }
                // The current selections are handed over on every show, since Enter or ref may
                // have replaced or emptied them since the last one.
                myDialog.setSelect(select_job, select_teacher);
                myDialog.show();
                break;
            case R.id.tv_type:
                OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // options1 is the index into arr_course. The label and title update first,
                        // then type is set, so reData reads the new type.
                        tv_type.setText(arr_course.get(options1));
                        setTitle(arr_course.get(options1));
                        currPage = 1;
                        type = options1;
                        reData(true);
                    }
                }).build();
                pvOptions.setPicker(arr_course);
                pvOptions.show();
                break;
        }
    }

    private void reData(boolean isshow) {
        // Copied into a final local because the anonymous callback can only read final locals, and
        // currPage can change before the answer arrives.
        final int page = currPage;
        if (listCall != null) listCall.cancel();
        // The arguments, in order, are the code picked by type, the page, the page size, the
        // trimmed key text, and the comma-joined job and teacher selections.
        listCall = RequestClient.getInstance().getAllCourseData(type == 0 ? 212 : 213, currPage, PageSize, tv_key.getText().toString().trim(), getParam(1), getParam(2));
        listCall.enqueue(new CompleteCallBack<AllCourseBean>(mContext, isshow) {
            @Override
            public void success(AllCourseBean o) {
                // Clearing listCall lets load-more start again, since it refuses to run while a
                // list request is pending.
                listCall = null;
                // Page 1 replaces the held result, and later pages append their rows to it, so the
                // adapter always gets the full list. The answer is filed by the page it asked for.
                if (page == 1) {
                    allCourseBean = o;
                } else {
                    // This branch needs allCourseBean to be set. A page above 1 is only requested
                    // through load-more, which checks for it first.
                    allCourseBean.page.addAll(o.page);
                }
                allCourseAdapter.setData(allCourseBean.page, type);
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadmore();
                    // Load-more stays enabled only while pages remain, e.g. at page 2 of 3.
                    if (o.totalPageCount > page) {
                        mRefreshLayout.setEnableLoadmore(true);
                    } else {
                        mRefreshLayout.setEnableLoadmore(false);
                    }
                }

            }

            @Override
            public void failure(ApiErrorModel apiErrorModel) {
                super.failure(apiErrorModel);
                // Clearing listCall lets the next gesture or query go out. For example, a failed
                // request for page 3 leaves currPage at 2.
                listCall = null;
                // a failed load-more asks for the same page again next time
                if (currPage > 1) currPage--;
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishLoadmore(false);
                    mRefreshLayout.finishRefresh(false);
                }
            }
        });
    }

    private void getJobTeacher() {
        RequestClient.getInstance().JobAndTeacher(210).enqueue(new CompleteCallBack<List<JobAndTeacher>>(mContext, false) {
            @Override
            public void success(List<JobAndTeacher> o) {
                // Whichever lookup answers first creates the map, and each callback adds only its
                // own key.
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put("JOB", o);
            }
        });
        RequestClient.getInstance().JobAndTeacher(211).enqueue(new CompleteCallBack<List<JobAndTeacher>>(mContext, false) {
            @Override
            public void success(List<JobAndTeacher> o) {
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put("TEACHER", o);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Empties both selections in place without sending a request. After Enter, this clears the
     * very lists the caller passed in.
     */
    public void ref() {
        select_job.clear();
        select_teacher.clear();
    }

    /**
     * Keeps the caller's lists by reference, not as copies, so later changes to them alter the
     * next request's filter.
     */
    public void Enter(List<String> select_job, List<String> select_teacher) {
        this.select_job = select_job;
        this.select_teacher = select_teacher;
        // a new filter starts again from the first page
        currPage = 1;
        reData(true);
    }

    /**
     * A type of 1 joins select_job, and any other value joins select_teacher. Commas go only
     * between items, so [a, b, c] gives a,b,c, and an empty selection yields no text.
     */
    private String getParam(int type) {
        StringBuilder stringBuilder = new StringBuilder();
        if (type == 1) {
            for (int q = 0; q < select_job.size(); q++) {
                stringBuilder.append(select_job.get(q));
                if (q != select_job.size() - 1) {
                    stringBuilder.append(",");
                }
            }
        } else {
            for (int q = 0; q < select_teacher.size(); q++) {
                stringBuilder.append(select_teacher.get(q));
                if (q != select_teacher.size() - 1) {
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }
}
