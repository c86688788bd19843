/*
 * Draws a circular progress indicator. The constructor prepares three paints, setProgress clamps
 * the value and schedules a redraw, and onDraw fits a ring into the smaller of width and height.
 * The arc sweeps in proportion to progress, and the percentage is centred inside the ring.
 */
package com.dalbelix.xiniucloud.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度：灰色底环，蓝色弧线从顶部顺时针画出进度，中间显示百分比
 */
public class CompletedView extends View {
    private Paint circlePaint;
    private Paint ringPaint;
    private Paint textPaint;
    private RectF oval = new RectF();
    private float strokeWidth;
    /**
     * 0-100.
     */
    private int progress;

    public CompletedView(Context context) {
        this(context, null);
    }

    public CompletedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 4dp stroke converted to pixels for the current screen density.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(0xFFDDDDDD);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        // The round cap makes the arc ends rounded instead of square.
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(0xFF3699FF);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF3699FF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Values outside 0-100 are clamped. Safe to call from any thread.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate only schedules a redraw; onDraw reads the new value later.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke so the ring is not clipped. Example: a 100x60 px view with an 8
        // px stroke gives a radius of 30 - 4 = 26.
        float radius = Math.min(cx, cy) - strokeWidth / 2;
        if (radius <= 0) {
            // Nothing is drawn while the view is too small to hold the stroke.
            return;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at the top. progress 25 sweeps 90 degrees clockwise, and 100
        // closes the ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        // The ascent is negative, so this moves the baseline to put the glyphs' vertical middle on
        // cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", cx, textY, textPaint);
    }
}
