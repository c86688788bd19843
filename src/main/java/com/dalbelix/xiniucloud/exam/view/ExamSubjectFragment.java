package com.dalbelix.xiniucloud.exam.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseFragment;
import com.dalbelix.xiniucloud.common.view.MyViewPager;
import com.dalbelix.xiniucloud.exam.adapter.NaAdapter;
import com.dalbelix.xiniucloud.exam.bean.ExamSubjectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the exam pager: up to 4 questions in a list. setExamSubject may come before the view
 * exists, or while the pager has detached it, so the questions are kept and shown whenever the
 * view is (re)created.
 */
public class ExamSubjectFragment extends BaseFragment {

    @BindView(R.id.rv)
    RecyclerView rv;
    private MyViewPager pager;
    private NaAdapter naAdapter;
    private List<ExamSubjectBean.DataListBean> dataList;
    private int position;

    public ExamSubjectFragment() {
    }

    @Override
    public int getContentViewResId() {
        return R.layout.fragment_exam_subject;
    }

    public void setView(MyViewPager pager) {
        this.pager = pager;
    }

    /**
     * The list is copied, since callers pass a subList view of a list they clear later.
     */
    public void setExamSubject(List<ExamSubjectBean.DataListBean> list, int position) {
        this.dataList = list == null ? new ArrayList<ExamSubjectBean.DataListBean>() : new ArrayList<>(list);
        this.position = position;
        showData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // NaAdapter casts its context to ExamSubjectPage when answers change.
        naAdapter = new NaAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // The page scrolls inside the activity's NestedScrollView, not on its own.
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(naAdapter);
        showData();
    }

    private void showData() {
        if (naAdapter == null || dataList == null || getView() == null) {
            return;
        }
        naAdapter.setData(dataList, position);
        // Only the page on screen sets the pager's height.
        if (pager != null && pager.getCurrentItem() == position) {
            pager.resetHeight(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        naAdapter = null;
    }
}
