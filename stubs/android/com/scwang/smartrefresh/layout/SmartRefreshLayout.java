// Stand-in for SmartRefreshLayout 1.0 (not served): a layout around one list that refreshes on a pull down at the top and loads more on a pull up at the bottom.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The first child is the content. A vertical drag that the content cannot scroll itself is taken over; when released
 * past the threshold (64dp) it calls onRefresh (pulled down, content at its top) or onLoadmore (pulled up, content at
 * its bottom, load-more enabled). No new pull starts until finishRefresh / finishLoadmore ends the running one.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int mode = NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        return finishLoadmore();
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            mode = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == NONE) {
            mode = pullMode(ev.getY() - downY);
        }
        return mode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) mode = pullMode(dy);
                // No header or footer view is drawn in this stub, unlike the library; only the
                // content is shifted, by half the drag distance.
                if (mode != NONE && content != null) content.setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (mode == NONE) mode = pullMode(dy);
                if (mode == PULL_DOWN && dy >= threshold) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else if (mode == PULL_UP && -dy >= threshold) {
                    loading = true;
                    loadmoreListener.onLoadmore(this);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                mode = NONE;
                break;
        }
        return true;
    }

    private int pullMode(float dy) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null || refreshing || loading) return NONE;
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) return PULL_DOWN;
        if (dy < -touchSlop && enableLoadmore && loadmoreListener != null && !content.canScrollVertically(1)) {
            return PULL_UP;
        }
        return NONE;
    }
}
