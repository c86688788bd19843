/*
 * Fragment for the exam home screen: once its activity is created it titles itself, fetches the
 * finished and unfinished exam counts into two labels, and opens ExamListPage with type 0 or 1
 * when either row is tapped.
 */
package com.dalbelix.xiniucloud.exam.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseFragment;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.exam.bean.InitExamHome;

/**
 * @Description:考试首页
 */
public class ExamFragment extends BaseFragment {
    @Override
    public int getContentViewResId() {
        return R.layout.fragment_exam;
    }
    @BindView(R.id.tv_num_pass)
    TextView tv_num_pass;
    @BindView(R.id.tv_num_no)
    TextView tv_num_no;

    @Nullable
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("本月考试");
        initData();

    }
    private void initData() {

        // The counts load each time onActivityCreated runs; nothing here refreshes them when
        // returning from the list.
        RequestClient.getInstance().initExamFinish().enqueue(new CompleteCallBack<InitExamHome>(mContext,true) {
            @Override
            public void success(InitExamHome bean) {
                tv_num_pass.setText("已完成考试（"+bean.isPass+"）");
                tv_num_no.setText("未完成考试（"+bean.isNo+"）");
            }
        });
    }

    @OnClick({R.id.ll_unfinished, R.id.ll_finished})
    public void onViewClicked(View view) {
        // Taps judged a double click by NoDoubleClickUtils are ignored, so one quick double tap
        // opens a single list.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_unfinished://未完成考试
                // Type 0 lists unfinished exams; ExamListPage uses the same value in its request
                // and title.
                ExamListPage.startTo(mContext, 0);
                break;
            case R.id.ll_finished://已完成考试
                ExamListPage.startTo(mContext, 1);
                break;
        }
    }
}
