package com.norvidor.commonapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing progress out of a maximum, clockwise from the top; it also serves as a round
 * button. The maximum is the layout's android:max (default 100), because the screens use it for
 * different ranges: percentages, scan steps, air levels, seconds of a configuration. Values
 * outside 0..max are drawn as 0 or a full ring but kept as given.
 */
public class CircleProgress extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_MAX = 100;
    private static final int RING_COLOR = 0x33000000;
    private static final int PROGRESS_COLOR = 0xFF38BDDE;

    private int mMax = DEFAULT_MAX;
    private int mMainProgress = 0;

    private Paint mRingPaint;
    private Paint mProgressPaint;
    private RectF mOval = new RectF();

    public CircleProgress(Context context) {
        super(context);
        initData();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", DEFAULT_MAX);
        }
        if (mMax <= 0) {
            mMax = DEFAULT_MAX;
        }
        initData();
    }

    private void initData() {
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(RING_COLOR);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(PROGRESS_COLOR);
    }

    public void setMainProgress(int progress) {
        mMainProgress = progress;
        invalidate();
    }

    public int getMainProgress() {
        return mMainProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2, size / 16);
        mRingPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        // A disabled button is drawn faded.
        int alpha = isEnabled() ? 255 : 100;
        mProgressPaint.setAlpha(alpha);

        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(mOval, mRingPaint);
        float sweep = 360f * Math.max(0, Math.min(mMainProgress, mMax)) / mMax;
        if (sweep > 0) {
            canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
        }
    }
}
