package com.dalbelix.xiniucloud.common.view.pulltorefresh;

import android.view.View;

/**
 * setEmptyViewInternal goes through the base class, while setEmptyView sets the AdapterView's
 * empty view directly.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Calls PullToRefreshBase's setEmptyView method directly
     *
     * @param newEmptyView - New Empty View to set
     */
    public void setEmptyViewInternal(View newEmptyView);

    /**
     * Allows PullToRefreshBase to set the Empty View directly on an AdapterView
     *
     * @param newEmptyView - New Empty View to set
     */
    public void setEmptyView(View newEmptyView);
}
