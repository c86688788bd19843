/*
 * Extends the support NestedScrollView so that one registered ScrollViewListener hears every
 * scroll change, with the view itself and its new and old scroll offsets.
 */
package com.dalbelix.xiniucloud.common.view.scrollview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * A NestedScrollView that tells its ScrollViewListener about every scroll change.
 */
public class NestScrollView extends NestedScrollView {
    private ScrollViewListener scrollViewListener;

    public NestScrollView(Context context) {
        super(context);
    }

    public NestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the view's own scroll handling is done before the listener
        // is told.
        super.onScrollChanged(l, t, oldl, oldt);
        // When no listener has been set, changes go unreported; passing null to
        // setScrollViewListener turns reporting off again.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
