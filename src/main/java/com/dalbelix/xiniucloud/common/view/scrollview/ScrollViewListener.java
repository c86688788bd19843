/*
 * Callback interface that receives a NestScrollView with its new and old x and y values.
 */
package com.dalbelix.xiniucloud.common.view.scrollview;

public interface ScrollViewListener {

    void onScrollChanged(NestScrollView scrollView, int x, int y, int oldx, int oldy);

}
