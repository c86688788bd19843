package com.dalbelix.xiniucloud.common.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 列表下拉刷新接口
 */
public interface ILoadingLayout {

    /**
     * The pull, release and refreshing labels are separate texts for each stage of the gesture;
     * each setter changes only its own label.
     */
    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    /**
     * Set the drawable used in the loading layout. This is useful if you want to
     * use a custom drawable.
     *
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    public void setLastUpdatedLabel(CharSequence label);
}
