/*
 * Activity that reads an exam id from its launching intent, fetches that exam's details once in
 * initData and writes each field into its bound text views. The start button sets the shared
 * Constant.is_exam flag, opens ExamSubjectPage for the same id and closes this screen.
 */
package com.dalbelix.xiniucloud.exam.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.exam.bean.ExamDetailsBean;

/**
 * @Description:试题详情
 */

public class ExamDetailsInfo extends BaseActivity {
    @Override
    public int getContentViewResId() {
        return R.layout.activity_exam_info;
    }

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_number)
    TextView tv_number;
    @BindView(R.id.tv_usercount)
    TextView tv_usercount;
    @BindView(R.id.tv_passcount)
    TextView tv_passcount;
    @BindView(R.id.tv_start_time)
    TextView tv_start_time;
    @BindView(R.id.tv_end_time)
    TextView tv_end_time;
    @BindView(R.id.tv_dan)
    TextView tv_dan;
    @BindView(R.id.tv_duo)
    TextView tv_duo;
    @BindView(R.id.tv_tian)
    TextView tv_tian;
    @BindView(R.id.tv_jian)
    TextView tv_jian;
    @BindView(R.id.tv_sum_score)
    TextView tv_sum_score;
    @BindView(R.id.tv_go)
    TextView tv_go;
    /**
     * -1 marks a missing id; reData only requests details when the id differs from it.
     */
    private int examId = -1;


    /**
     * The id travels under the "examId" extra, the key initData reads back.
     */
    public static void startTo(Context context, int id) {
        Intent intent = new Intent(context, ExamDetailsInfo.class);
        intent.putExtra("examId", id);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        setTitle("试题详情");

        // Falls back to -1 when the extra is absent, which makes reData show an error toast
        // instead of requesting.
        examId = getIntent().getIntExtra("examId", -1);
        reData(true);
    }

    private void reData(boolean isshow) {
        if (examId != -1) {
            RequestClient.getInstance().getExamDetails(examId).enqueue(new CompleteCallBack<ExamDetailsBean>(mContext, isshow) {
                @Override
                public void success(ExamDetailsBean bean) {
                    tv_title.setText("《" + bean.name + "》");
                    tv_number.setText(bean.number);
                    // Concatenating with an empty string turns the int into text;
                    // TextView.setText(int) would instead look up a string resource with that id.
                    tv_usercount.setText(bean.userCount + "");
                    tv_passcount.setText(bean.passCount + "");
                    tv_start_time.setText("考试开始时间：" + bean.beginTime);
                    tv_end_time.setText("考试结束时间：" + bean.endTime);
                    tv_dan.setText("单选题数量：" + bean.danCount);
                    tv_duo.setText("多选题数量：" + bean.duoCount);
                    tv_tian.setText("填空题数量：" + bean.tianCount);
                    tv_jian.setText("简答题数量：" + bean.jianCount);
                    tv_sum_score.setText("试卷总分：" + bean.scores);
                    // Status 1 labels the button as continuing an exam; any other value, including
                    // 0, labels it as starting one.
                    tv_go.setText(bean.status == 1 ? "继续考试" : "开始考试");

                }
            });
        } else {
            ToastUtil.show("试题Id获取错误！");
        }
    }

    @OnClick({R.id.tv_go})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_go:
                // The shared flag is set before the next screen is started, so it is already true
                // when that screen opens.
                Constant.is_exam = true;
                ExamSubjectPage.startTo(mContext, examId);
                // Finishing here drops the details screen from the back stack, so going back from
                // the exam skips it.
                finish();
                break;
        }
    }
}
