/*
 * Shows the signed-in user's profile and opens the other personal screens. Each onResume asks
 * initPersonal for fresh user data, stores it in AppData and redraws the text views from there.
 * The click handler opens the score, ranking, collection, download and phone screens, or logs the
 * user out.
 */
package com.dalbelix.xiniucloud.personal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseFragment;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.common.utils.VersionUtils;
import com.dalbelix.xiniucloud.login.model.UserInfo;
import com.dalbelix.xiniucloud.login.view.LoginActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumClassActivity;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment {

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_xiniu_id)
    TextView tv_xiniu_id;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_postion_name)
    TextView tv_postion_name;
    @BindView(R.id.tv_study_time)
    TextView tv_study_time;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_study_score)
    TextView tv_study_score;

    @Override
    public int getContentViewResId() {
        return R.layout.fragment_personal;
    }

    @Override
    @Nullable
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("个人中心");
        tv_version.setText(VersionUtils.getVersionName(mContext));
    }

    @OnClick({R.id.ll_study_score_details, R.id.ll_learning, R.id.ll_phone, R.id.ll_collection, R.id.tv_exit, R.id.ll_down})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_study_score_details:
                startTo(StudyScoreDetailsList.class);
                break;
            case R.id.ll_learning:
                startTo(LearningList.class);
                break;
            case R.id.ll_collection:
                PostCurriculumClassActivity.startTo(mContext, -2, "我的收藏", 0);
                break;
            case R.id.ll_down:
                DownLoadPage.startTo(mContext, null);
                break;
            case R.id.ll_phone:
                // The phone screen opens only when AppData holds a non-empty phone; otherwise a
                // toast shows and nothing opens.
                if(StringUtils.isEmpty(AppData.getInstance().getUserInfo().phone)){
                   ToastUtil.show("号码异常");
                   return;
                }
                startTo(ReplacePhoneActivity.class);
                break;
            case R.id.tv_exit:
                // Clears the login through AppData, opens the login screen and finishes the host
                // activity, so back does not return here.
                AppData.getInstance().ExitLogin();
                startTo(LoginActivity.class);
                mContext.finish();
                break;

        }
    }


    private void reData() {
        RequestClient.getInstance().initPersonal().enqueue(new CompleteCallBack<UserInfo>(mContext, true) {
            @Override
            public void success(UserInfo userInfo) {
                // The answer's userId is replaced with the one already in AppData before the
                // object is stored, so the stored id does not change.
                userInfo.userId=AppData.getInstance().getUserId();
                AppData.getInstance().setUserInfo(userInfo);
                setData();
            }
        });
    }


    private void setData() {
        tv_name.setText(AppData.getInstance().getUserInfo().name);
        tv_xiniu_id.setText(AppData.getInstance().getUserInfo().xiniuid + "");
        tv_phone.setText(AppData.getInstance().getUserInfo().phone);
        tv_postion_name.setText(AppData.getInstance().getUserInfo().postionName);
        // This format treats studyTime as seconds. A value of 3600 or more shows whole hours only,
        // e.g. 7300 gives 2小时. A smaller value shows minutes and seconds, e.g. 125 gives 2分钟5秒.
        tv_study_time.setText(AppData.getInstance().getUserInfo().studyTime / 3600 > 0 ? AppData.getInstance().getUserInfo().studyTime / 3600 + "小时" : AppData.getInstance().getUserInfo().studyTime / 60 + "分钟" + AppData.getInstance().getUserInfo().studyTime % 60 + "秒");
        tv_study_score.setText(AppData.getInstance().getUserInfo().creditHours + "分");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so data changed on other screens shows on return.
        reData();
    }
}
