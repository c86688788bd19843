/*
 * Runs an exam screen or its score review, chosen by Constant.is_exam. It loads one exam's
 * questions, numbers them and shows them four per page in a ViewPager. Every page draws from
 * mData, a filtered copy of the full list index_mData: the filter buttons rebuild mData and the
 * page count and refill page 0, and MyPagerChangeListener refills each page as it is selected.
 * Answers arrive through setSelectData into the select map, which getCommitAnswer turns into a
 * JSON array for commitSave. During an exam a background countdown ticks once per second through
 * mHandler. Saves are sent when time runs out, when the back or save dialog is confirmed, whenever
 * the page stops, and when it starts again after a screen lock.
 */
package com.dalbelix.xiniucloud.exam.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.common.view.MyViewPager;
import com.dalbelix.xiniucloud.common.view.dialog.BaseDialog;
import com.dalbelix.xiniucloud.exam.bean.ExamSubjectBean;
import com.dalbelix.xiniucloud.login.view.LoginActivity;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BaseDialog.Callback so the confirmation dialogs report back through callback; the
 * ViewPager.OnPageChangeListener methods here are empty because paging is handled by
 * MyPagerChangeListener.
 */
public class ExamSubjectPage extends BaseActivity implements ViewPager.OnPageChangeListener, BaseDialog.Callback {

    @BindView(R.id.tv_unanswered)
    TextView tv_unanswered;
    @BindView(R.id.tv_answered)
    TextView tv_answered;
    @BindView(R.id.tv_save)
    TextView tv_save;
    @BindView(R.id.tv_title_des)
    TextView tv_title_des;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_last)
    TextView tv_last;
    @BindView(R.id.viewPage)
    MyViewPager vp;
    @BindView(R.id.tv_next)
    TextView tv_next;
    private TabFragmentPagerAdapter adapter;
    /**
     * Holds one fragment per page of the first load; the filters change sunPage but reuse these
     * fragments and refill them from mData.
     */
    private List<Fragment> list;//viewpager的数据源
    /**
     * Stays -1 when the intent carries no examId, and then reData shows an error toast instead of
     * loading.
     */
    private int examId = -1;
    /**
     * Nothing in this class assigns it, so the question request is always sent with -1 from here.
     */
    private int answerType = -1;
    /**
     * Grows by one on each countdown tick; in review mode it holds the server's total time and is
     * shown formatted.
     */
    private long time = 0;//答题用时单位秒（sss）
    /**
     * The server response replaces it and the countdown decrements it; reaching -1 triggers the
     * time-up save.
     */
    private long lastTime = 1000000;//距离结束时间(改成答题时间，倒计时)
    /**
     * Only MyPagerChangeListener updates it, so the previous and next buttons step from the last
     * selected page.
     */
    private int index = 0;//滑动的页号
    /**
     * Number of four-question pages for mData, by ceiling division: 10 questions give 10 / 4 = 2
     * with remainder 2, so 3 pages.
     */
    private int sunPage = 0;
    private List<ExamSubjectBean.DataListBean> index_mData = new ArrayList<>();//总数据源
    private List<ExamSubjectBean.DataListBean> mData = new ArrayList<>();//当前显示的数据
    private String userId;
    /**
     * Maps the question id, as a string, to its latest answer; a cleared answer stays as an empty
     * string, so every touched question is submitted.
     */
    private Map<String, String> select = new HashMap<>();
    private CountDownThread countDownThread;
    private BaseDialog baseDialog;
    /**
     * Starts high so the back or save dialog warns about unfinished questions until the real count
     * arrives.
     */
    private int unA = 1000;//未答个数
    private int isBack = 0;//是否锁过屏
    private int subType = -1;//答卷保存方式 1 考试时间到 2 点击返回 3 点击保存 4 锁屏后回到页面 7 页面不可见
    /**
     * Opens this page for one exam; the id travels as the examId extra that initData reads.
     */
    public static void startTo(Context context, int examId) {
        Intent intent = new Intent(context, ExamSubjectPage.class);
        intent.putExtra("examId", examId);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        examId = getIntent().getIntExtra("examId", -1);
        // The heading text depends on the mode; tv_time later fills in the countdown or the time
        // used.
        if (Constant.is_exam) {
            tv_title_des.setText("考试中（倒计时：");
        } else {
            tv_title_des.setText("查看成绩（用时：");
        }
        // The screen-off broadcast registered after this call sets isBack, which onStart uses to
        // send a save after a lock.
        reData(true);
        /*------------------------监听-------------------------------*/
        //实例化过滤器并设置要过滤的广播
        IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        //注册广播
        registerReceiver(mScreenOReceiver, mScreenOnFilter);
        //实例化过滤器并设置要过滤的广播
        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        //注册广播
        registerReceiver(mScreenOReceiver, mScreenOffFilter);
        /*-----------------------------------------------------------*/
    }

    //获取数据
    private void reData(boolean isshow) {
        // With no valid id, no request is made.
        if (examId != -1) {
            // A missing user id sends the user to login before any request, because commitSave
            // later sends userId.
            if (AppData.getInstance().getUserId() == null) {
                startTo(LoginActivity.class);
                return;
            }
            userId = AppData.getInstance().getUserId();
            // Each completed load rebuilds the pager from scratch, so a repeat call replaces the
            // pages, counts and countdown.
            RequestClient.getInstance().getExamSubject(examId, answerType).enqueue(new CompleteCallBack<ExamSubjectBean>(mContext, isshow) {
                @Override
                public void success(ExamSubjectBean bean) {
                    // A null bound view means the page's views are no longer bound, so the
                    // response is dropped instead of touching them.
                    if (tv_unanswered == null) {
                        return;
                    }
                    // Numbering runs before the copy, so both lists hold the same numbered
                    // question objects and an answer written through either list shows in both.
                    bean.dataList = setNum(bean.dataList);
                    index_mData.clear();
                    index_mData.addAll(bean.dataList);
                    mData.clear();
                    mData.addAll(bean.dataList);
                    sunPage = index_mData.size() % 4 == 0 ? index_mData.size() / 4 : index_mData.size() / 4 + 1;
                    time = bean.totalTime;
                    // Divided by 1000 so lastTime counts in the same one-second steps as the
                    // countdown.
                    lastTime = bean.endTime / 1000;
                    if (Constant.is_exam) {//考试中
                        unA = bean.unanswered;
                        tv_unanswered.setText("查看未答(" + bean.unanswered + ")");
                        tv_answered.setText("查看已答(" + bean.answered + ")");
                        // Any earlier countdown is told to stop first, so only one thread ticks
                        // lastTime and time.
                        if (countDownThread != null) {
                            countDownThread.stopThread = true;
                        }
                        countDownThread = new CountDownThread();//倒计时
                        new Thread(countDownThread).start();
                    } else {//查看成绩
                        tv_unanswered.setText("成绩" + bean.credits + "分");
                        tv_answered.setText("查看正确(" + bean.correct + ")");
                        tv_save.setText("查看错误(" + bean.error + ")");
                        // Formats seconds as HH:MM:SS with zero padding and hours taken modulo 24;
                        // for example time = 3725 gives 1 hour, 62 % 60 = 2 minutes and 5 seconds,
                        // shown as 01:02:05.
                        tv_time.setText((time / 60 / 60 % 24 > 9 ? "" : "0") + (time / 60 / 60 % 24)
                                + ":" + (time / 60 % 60 > 9 ? (time / 60 % 60) + "" : "0" + (time / 60 % 60))
                                + ":" + (time % 60 > 9 ? "" : "0") + (time % 60));
                    }
                    vp.setOnPageChangeListener(new MyPagerChangeListener());
                    list = new ArrayList<>();
                    // An exam with no questions still gets one empty page, since page 0 is filled
                    // below and by the filters.
                    for (int i = 0; i < Math.max(sunPage, 1); i++) {
                        ExamSubjectFragment fragment = new ExamSubjectFragment();
                        fragment.setView(vp);
                        list.add(fragment);
                    }
                    adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
                    vp.setAdapter(adapter);
                    vp.setCurrentItem(0);//设置当前item
                    // Page 0 gets at most the first four questions; with 3 questions it gets
                    // subList(0, 3).
                    vp.resetHeight(0);//设置第一个的高度
                    ((ExamSubjectFragment) list.get(0)).setExamSubject(mData.subList(0, mData.size() > 4 ? 4 : mData.size()), 0);//第一页数据
                    // Right after setCurrentItem(0) this is page 0, so previous is greyed out;
                    // next is greyed out only when there is exactly one page.
                    if (vp.getCurrentItem() == 0) {
                        tv_last.setClickable(false);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_last.setClickable(true);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                    if (vp.getCurrentItem() + 1 == sunPage) {
                        tv_next.setClickable(false);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_next.setClickable(true);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                }
            });
        } else {
            ToastUtil.show("试题Id获取错误！");
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_exam_subject;
    }

    @OnClick({R.id.back, R.id.tv_next, R.id.tv_unanswered, R.id.tv_last, R.id.tv_save, R.id.tv_answered})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()){
            //确保该时间段内执行第一次点击事件,而第二次和第三次点击事件都不执行
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                // During an exam, back records type 2 and asks for confirmation, so a confirm in
                // callback saves as a back submission; in review it just closes.
                if (Constant.is_exam) {
                    subType = 2;
                    baseDialog = new BaseDialog(mContext, "提示",
                            unA > 0 ? "您还有未完成的题目，是否继续提交？"
                                    : "当前操作即将结束考试，退出当前答题考试结果视为最终考试成绩。请谨慎操作！", "继续提交", "返回", this);
                    baseDialog.show();
                } else {
                    finish();
                }
                break;

            case R.id.tv_unanswered://未答
                if (Constant.is_exam) {
                    // Rebuilds mData in place from the full list, keeping only questions with an
                    // empty answer; the pager then takes the new page count and goes back to page
                    // 0.
                    mData.clear();
                    for (int i = 0; i < index_mData.size(); i++) {
                        if (StringUtils.isEmpty(index_mData.get(i).answer)) {
                            mData.add(index_mData.get(i));
                        }
                    }
                    sunPage = mData.size() % 4 == 0 ? mData.size() / 4 : mData.size() / 4 + 1;
                    adapter.setDat(sunPage);
                    vp.setCurrentItem(0);//第一页
                    ((ExamSubjectFragment) list.get(0)).setExamSubject(mData.subList(0, mData.size() > 4 ? 4 : mData.size()), 0);//第一页数据
                    // Both counts come from this filter: mData.size() unanswered, and the rest of
                    // index_mData answered.
                    tv_unanswered.setText("查看未答(" + mData.size() + ")");
                    tv_answered.setText("查看已答(" + (index_mData.size() - mData.size()) + ")");
                    if (vp.getCurrentItem() == 0) {
                        tv_last.setClickable(false);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_last.setClickable(true);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                    if (vp.getCurrentItem() + 1 == sunPage) {
                        tv_next.setClickable(false);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_next.setClickable(true);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                }
                break;
            case R.id.tv_answered://已答,查看正确
                // Same steps as the unanswered filter, but keeping questions that do have an
                // answer.
                if (Constant.is_exam) {
                    mData.clear();
                    for (int i = 0; i < index_mData.size(); i++) {
                        if (!StringUtils.isEmpty(index_mData.get(i).answer)) {
                            mData.add(index_mData.get(i));
                        }
                    }
                    sunPage = mData.size() % 4 == 0 ? mData.size() / 4 : mData.size() / 4 + 1;
                    adapter.setDat(sunPage);
                    vp.setCurrentItem(0);//第一页
                    ((ExamSubjectFragment) list.get(0)).setExamSubject(mData.subList(0, mData.size() > 4 ? 4 : mData.size()), 0);//第一页数据
                    tv_unanswered.setText("查看未答(" + (index_mData.size() - mData.size()) + ")");
                    tv_answered.setText("查看已答(" + mData.size() + ")");
                    if (vp.getCurrentItem() == 0) {
                        tv_last.setClickable(false);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_last.setClickable(true);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                    if (vp.getCurrentItem() + 1 == sunPage) {
                        tv_next.setClickable(false);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_next.setClickable(true);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                } else {//正确
                    mData.clear();
                    for (int i = 0; i < index_mData.size(); i++) {
                        if (index_mData.get(i).correct == 1) {
                            mData.add(index_mData.get(i));
                        }
                    }
                    sunPage = mData.size() % 4 == 0 ? mData.size() / 4 : mData.size() / 4 + 1;
                    adapter.setDat(sunPage);
                    vp.setCurrentItem(0);//第一页
                    ((ExamSubjectFragment) list.get(0)).setExamSubject(mData.subList(0, mData.size() > 4 ? 4 : mData.size()), 0);//第一页数据
                    if (vp.getCurrentItem() == 0) {
                        tv_last.setClickable(false);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_last.setClickable(true);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                    if (vp.getCurrentItem() + 1 == sunPage) {
                        tv_next.setClickable(false);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_next.setClickable(true);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                }
                break;
            case R.id.tv_save://保存,查看错误
                // During an exam this is the save button: it records type 3 and opens the same
                // confirmation dialog as back.
                if (Constant.is_exam) {
                    subType = 3;
                    baseDialog = new BaseDialog(mContext, "提示",
                            unA > 0 ? "您还有未完成的题目，是否继续提交？"
                                    : "当前操作即将结束考试，退出当前答题考试结果视为最终考试成绩。请谨慎操作！", "继续提交", "返回", this);
                    baseDialog.show();
                } else {//查看错误
                    // In review it filters to questions whose correct flag is -1.
                    mData.clear();
                    for (int i = 0; i < index_mData.size(); i++) {
                        if (index_mData.get(i).correct == -1) {
                            mData.add(index_mData.get(i));
                        }
                    }
                    sunPage = mData.size() % 4 == 0 ? mData.size() / 4 : mData.size() / 4 + 1;
                    adapter.setDat(sunPage);
                    vp.setCurrentItem(0);//第一页
                    ((ExamSubjectFragment) list.get(0)).setExamSubject(mData.subList(0, mData.size() > 4 ? 4 : mData.size()), 0);//第一页数据
                    if (vp.getCurrentItem() == 0) {
                        tv_last.setClickable(false);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_last.setClickable(true);
                        tv_last.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                    if (vp.getCurrentItem() + 1 == sunPage) {
                        tv_next.setClickable(false);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.grey_text));
                    } else {
                        tv_next.setClickable(true);
                        tv_next.setBackgroundColor(getResources().getColor(R.color.a3699ff));
                    }
                }
                break;

            case R.id.tv_last://上一页
                // index is the last page reported by MyPagerChangeListener; on page 0 nothing
                // happens.
                if (index > 0) {
                    vp.setCurrentItem(index - 1);
                }
                break;
            case R.id.tv_next://下一页
                if (index < sunPage) {
                    vp.setCurrentItem(index + 1);
                }
                break;
        }
    }

    /*保存答题*/
    private void commitSave(boolean isshow) {
        // subType is copied now because a later save can change the field before this request
        // completes, and the callback must act on the type this request was sent with.
        final int type = subType;
        // Sends the time used so far, every collected answer as JSON, the save type and the user
        // id.
        RequestClient.getInstance().commitSave(examId, time, getCommitAnswer(), subType, userId).enqueue(new CompleteCallBack<Object>(mContext, isshow) {
            @Override
            public void success(Object o) {
                // Types 1 to 3 end the exam: the countdown stops and the page closes. Types 4 and 7
                // save an exam that goes on, so the page stays open and the countdown runs; isBack
                // clears only after a type 4 save, so the type 4 save on return from a screen lock
                // still comes after the type 7 save made as the screen went off.
                Log.i("Answer==", "保存成功");
                if (type > 3) {
                    if (type == 4) isBack = 0;
                    return;
                }
                if (countDownThread != null) {
                    countDownThread.stopThread = true;
                }
                isBack = 0;
                finish();
            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Fills pages lazily: each selected page gets its four-question slice of mData, so after a
     * filter change the reused fragments show the filtered questions.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {//上一题，下一题
        @Override
        public void onPageSelected(int position) {
            // Sizes the pager to the selected page and scrolls the surrounding container back to
            // the top.
            vp.resetHeight(position);
            NestedScrollView scrollView = findViewById(R.id.item_detail_container);
            scrollView.scrollTo(0, 0);
            index = position;
            // Pages before the last take a full slice of four and the last takes what remains;
            // with 10 questions, page 1 gets subList(4, 8) and page 2 gets subList(8, 10).
            if (position + 1 < sunPage) {
                ((ExamSubjectFragment) list.get(position)).setExamSubject(mData.subList(4 * position, 4 * (position + 1)), position);//当前页数据
            } else {
                ((ExamSubjectFragment) list.get(position)).setExamSubject(mData.subList(4 * position, mData.size()), position);//最后一页数据
            }
            // Previous is greyed out on the first page and next on the last, using the same checks
            // as after the load and the filters.
            if (position == 0) {
                tv_last.setClickable(false);
                tv_last.setBackgroundColor(getResources().getColor(R.color.grey_text));
            } else {
                tv_last.setClickable(true);
                tv_last.setBackgroundColor(getResources().getColor(R.color.a3699ff));
            }
            if (position + 1 == sunPage) {
                tv_next.setClickable(false);
                tv_next.setBackgroundColor(getResources().getColor(R.color.grey_text));
            } else {
                tv_next.setClickable(true);
                tv_next.setBackgroundColor(getResources().getColor(R.color.a3699ff));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /*获取提交的数据*/
    public String getCommitAnswer() {
        // Builds the JSON array by hand: a map holding 12 -> A becomes
        // [{"id":"12","studentAnswer":"A"}], with the id always quoted.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (Map.Entry<String, String> entry : select.entrySet()) {
            stringBuilder.append("{");
            stringBuilder.append("\"id\":");
            stringBuilder.append("\"" + entry.getKey() + "\","); //数字加了引号
            stringBuilder.append("\"studentAnswer\":");
            // Written as a JSON string: quotes, backslashes and control characters such as a
            // newline are escaped.
            stringBuilder.append(new JsonPrimitive(entry.getValue()).toString());
            stringBuilder.append("},");
        }
        // Drops the trailing comma after the last object; an empty map has no comma and gives [].
        if (stringBuilder.toString().contains(",")) {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * 保存答案并更新已答、未答个数
     */
    public void setSelectData(int examId, int type, String answer) {
        // For types 1 and 3, an answer containing no '1' is stored as empty, so the question
        // counts as unanswered.
        if ((type == 1 || type == 3) && answer.indexOf("1") < 0) {
            answer = "";
        }
        // For type 2, an answer that becomes empty once every copy of this fixed string is removed
        // is stored as empty.
        if (type == 2 && StringUtils.isEmpty(answer.replace("āǖōňúé", ""))) {
            answer = "";
        }
        // The map keeps only the latest answer per question id, and empty answers are kept too.
        select.put(examId + "", answer);
        int sunUnA = 0;
        // The answer is written through mData too, since a filter may have rebuilt it; where both
        // lists hold the same object, the second write stores the same value.
        for (int j = 0; j < mData.size(); j++) {
            if (mData.get(j).sid == examId) {
                if (StringUtils.isEmpty(answer)) {//未答
                    answer = "";
                }
                mData.get(j).answer = answer;
            }
        }
        // The unanswered count is taken over the full list rather than the filtered one, so the
        // header counts stay right while a filter is active.
        for (int i = 0; i < index_mData.size(); i++) {
            if (index_mData.get(i).sid == examId) {
                if (StringUtils.isEmpty(answer)) {//未答
                    answer = "";
                }
                index_mData.get(i).answer = answer;
            }
            if (StringUtils.isEmpty(index_mData.get(i).answer)) {
                sunUnA++;
            }
        }
        // unA decides which warning the confirmation dialogs show.
        unA = sunUnA;
        tv_unanswered.setText("查看未答(" + sunUnA + ")");
        tv_answered.setText("查看已答(" + (index_mData.size() - sunUnA) + ")");
    }

    /*给题目编号*/
    private List<ExamSubjectBean.DataListBean> setNum(List<ExamSubjectBean.DataListBean> list) {
        // Numbers the questions 1 to n in list order, in place, and returns the same list.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).num = i + 1;
        }
        return list;
    }

    /**
     * Runs off the UI thread and only posts messages; view updates and saves happen in mHandler on
     * the main thread.
     */
    private class CountDownThread implements Runnable {
        /**
         * Set by reData before a new countdown starts, by a successful ending save, and by
         * mHandler once the views are gone; the loop checks it once per second.
         */
        boolean stopThread = false;

        @Override
        public void run() {
            while (!stopThread) {
                try {
                    //sleep函数有InterruptedException异常，所以要try
                    Thread.sleep(1000);// 休息1秒
                    lastTime--;
                    time++;
                    // Each tick sends one message: 2 when lastTime reaches -1, 3 when exactly 120
                    // seconds remain, and 1 otherwise to redraw the clock.
                    if (lastTime == -1) {
                        Message m = new Message();
                        m.what = 2;
                        mHandler.sendMessage(m);
                    } else if (lastTime == 120) {
                        Message m = new Message();
                        m.what = 3;
                        mHandler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        m.what = 1;
                        mHandler.sendMessage(m);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running until stopThread is set.
                    e.printStackTrace();
                }
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null tv_time means the views are unbound, so the countdown is stopped
                    // instead of drawn.
                    if (tv_time != null) {
                        // Uses the same HH:MM:SS formatting as the review time; for example
                        // lastTime = 59 shows 00:00:59.
                        tv_time.setText((lastTime / 60 / 60 % 24 > 9 ? "" : "0") + (lastTime / 60 / 60 % 24)
                                + ":" + (lastTime / 60 % 60 > 9 ? (lastTime / 60 % 60) + "" : "0" + (lastTime / 60 % 60))
                                + ":" + (lastTime % 60 > 9 ? "" : "0") + (lastTime % 60));
                    } else {
                        countDownThread.stopThread = true;
                    }
                    break;
                case 2:
                    // Time is up: the page saves as type 1 and closes, and the type 1 save's
                    // success also stops the countdown.
                    ToastUtil.show("考试时间到-保存了");
                    subType = 1;
                    commitSave(false);
                    finish();
                    break;
                case 3:
                    // Sent only when 120 seconds remain, so this shows 120 / 60 = 2 minutes.
                    ToastUtil.show("还有" + (lastTime / 60) + "分钟答题");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // isBack is set when the screen turns off and cleared only after a type 4 save succeeds.
        // Returning after a screen lock during an exam saves with type 4.
        if (isBack == 1 && Constant.is_exam) {
            // On the first start isBack is still 0, so no save is sent; subType is set before the
            // call because commitSave reads it.
            subType = 4;
            commitSave(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Answer==", "onStop");
        // Every stop during an exam, whether from a screen lock or from leaving the app, sends a
        // type 7 save, and a type 7 save leaves the page open.
        if (Constant.is_exam) {
            subType = 7;
            commitSave(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Answer==", "onPause" + "---");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Answer==", "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("Answer==", "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Answer==", "onDestroy");
        // Removes the screen receiver registered in initData.
        unregisterReceiver(mScreenOReceiver);

    }

    private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only screen-off changes state; screen-on is just logged.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("-------", "111111111");
                System.out.println("—— SCREEN_ON ——");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Marks the lock so that the next onStart sends a type 4 save.
                isBack = 1;
                System.out.println("—— SCREEN_OFF ——");
                Log.i("-------", "22222222");
            }
        }
    };

    @Override
    public void callback(int result) {//dialog点击回调
        // Only a result of 1 submits, and the save uses the type set when the dialog opened: 2 for
        // back or 3 for save.
        if (result == 1) {
            if (Constant.is_exam) {
                commitSave(false);//保存
            }
        }
    }
}
