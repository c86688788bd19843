/*
 * Home screen that hosts three tabs (study, exam and personal) in the R.id.mainview container.
 * BaseActivity.onCreate inflates activity_main, binds the BottomNavigationView and then calls
 * initData. initData shows the study tab, wires the navigation listener and asks VersionUtils for
 * version information. Each tab selection swaps in a newly created fragment, and a second back
 * press within two seconds finishes all registered activities through AppContext.exit().
 */
package com.dalbelix.xiniucloud;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import butterknife.BindView;

import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.common.utils.VersionUtils;
import com.dalbelix.xiniucloud.exam.view.ExamFragment;
import com.dalbelix.xiniucloud.personal.view.PersonalFragment;
import com.dalbelix.xiniucloud.study.view.StudyFragment;

public class MainActivity extends BaseActivity {
    @BindView(R.id.bottomNavigation)
    BottomNavigationView mBottomNavigationView;

    private StudyFragment fragment1;//销售学习
    private ExamFragment fragment2;//月考中心
    private PersonalFragment fragment3;//个人中心
    private Fragment[] fragments;//底层容器
    /**
     * Index of the current tab, from 0 to 2, matching positions in fragments.
     */
    private int lastfragment;//用于记录上个选择的Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        initFragment();
        VersionUtils.getInstance().getVersionInfo(false, MainActivity.this);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        fragment1 = new StudyFragment();
        fragment2 = new ExamFragment();
        fragment3 = new PersonalFragment();
        // 添加显示第一个fragment
        fragments = new Fragment[]{fragment1, fragment2, fragment3};
        lastfragment = 0;
        // Uses replace rather than add, so any fragment already in the container is removed before
        // the study tab appears.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainview, fragment1)
                .show(fragment1).commit();
        initBottomNavigation();
    }

    private long oldTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches return true, which consumes the key so the default back handling does not
        // also finish this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            // oldTime starts at 0, so the first press always reaches the toast branch. For
            // example, presses at t and t+1500 ms exit, while presses at t and t+2500 ms show the
            // toast again and restart the window.
            if (time - oldTime < 2000) {
                Log.d("--", "1111");
                AppContext.getInstance().exit();
                return true;
            } else {
                ToastUtil.show("再按一次退出");
                oldTime = time;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置底部栏的监听
     */
    public void initBottomNavigation() {
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.vocational_study:
                        lastfragment = 0;
                        // Each selection creates a new instance, so switching back to a tab
                        // rebuilds it from scratch.
                        replaceFragment(new StudyFragment());
                        break;
                    case R.id.exam_month:
                        lastfragment = 1;
                        replaceFragment(new ExamFragment());
                        break;
                    case R.id.personal_center:
                        lastfragment = 2;
                        replaceFragment(new PersonalFragment());
                        break;
                }
                // Returning true marks the tapped item as selected in the navigation bar.
                return true;
            }
        });

    }

    /**
     * 在这里进行真正的分页面
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit() is asynchronous; the swap runs on a later main-thread pass, not before this
        // method returns.
        transaction.replace(R.id.mainview, fragment);
        transaction.commit();
    }
}
