package com.norvidor.commonapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart. x runs from the smallest to the largest point x over the width and y from 0 to the
 * largest y (at least 1) over the height, both taken from the lines given. Each point's name is
 * drawn under it and its value above it, the unit at the top left, and the area under the line
 * chosen by setLineToFill is filled. A tap on a point's column reports that point.
 */
public class LineGraph extends View {

    private static final int LINE_COLOR = 0xFF38BDDE;
    private static final int FILL_COLOR = 0x3338BDDE;
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int AXIS_COLOR = 0x33000000;

    private ArrayList<Line> mLines = new ArrayList<Line>();
    private int mLineToFill = -1;
    private int mSubValue = -1;
    private String mUnit = "";
    private OnPointClickedListener mOnPointClickedListener;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private float mDensity;

    public interface OnPointClickedListener {
        void onClick(int lineIndex, int pointIndex, String pointName);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Clears the lines; the unit, the filled line and the listener stay.
     */
    public void init() {
        mLines.clear();
        mSubValue = -1;
        invalidate();
    }

    public void addLine(Line line) {
        mLines.add(line);
        invalidate();
    }

    public void setLineToFill(int lineIndex) {
        mLineToFill = lineIndex;
        invalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit;
        invalidate();
    }

    /**
     * Marks the point at pointIndex of the first line (where a day's window crosses midnight) with
     * a dashed vertical line; -1 marks nothing.
     */
    public void setSubValue(int pointIndex) {
        mSubValue = pointIndex;
        invalidate();
    }

    public void setOnPointClickedListener(OnPointClickedListener l) {
        mOnPointClickedListener = l;
    }

    private float topPadding() {
        return 30 * mDensity;
    }

    private float bottomPadding() {
        return 30 * mDensity;
    }

    /** Half a column on each side, so the first and last labels fit. */
    private float sidePadding() {
        int count = 0;
        for (Line line : mLines) {
            count = Math.max(count, line.getPoints().size());
        }
        return count == 0 ? 0 : getWidth() / (2f * count);
    }

    private float minX() {
        float min = Float.MAX_VALUE;
        for (Line line : mLines) {
            for (LinePoint p : line.getPoints()) {
                min = Math.min(min, p.getX());
            }
        }
        return min;
    }

    private float maxX() {
        float max = -Float.MAX_VALUE;
        for (Line line : mLines) {
            for (LinePoint p : line.getPoints()) {
                max = Math.max(max, p.getX());
            }
        }
        return max;
    }

    private float maxY() {
        float max = 0;
        for (Line line : mLines) {
            for (LinePoint p : line.getPoints()) {
                max = Math.max(max, p.getY());
            }
        }
        // All-zero values would divide by zero, so the scale is at least 1.
        return max > 0 ? max : 1;
    }

    private float pixelX(LinePoint p, float minX, float maxX) {
        float side = sidePadding();
        if (maxX <= minX) {
            return getWidth() / 2f;
        }
        return side + (p.getX() - minX) / (maxX - minX) * (getWidth() - 2 * side);
    }

    private float pixelY(LinePoint p, float maxY) {
        float usable = getHeight() - topPadding() - bottomPadding();
        return getHeight() - bottomPadding() - Math.max(0, p.getY()) / maxY * usable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = minX();
        float maxX = maxX();
        float maxY = maxY();
        float baseY = getHeight() - bottomPadding();
        float textSize = 12 * mDensity;

        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(TEXT_COLOR);
        canvas.drawText(mUnit, 4 * mDensity, textSize + 4 * mDensity, mPaint);

        mPaint.setColor(AXIS_COLOR);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawLine(0, baseY, getWidth(), baseY, mPaint);

        if (!mLines.isEmpty() && mSubValue >= 0 && mSubValue < mLines.get(0).getPoints().size()) {
            float x = pixelX(mLines.get(0).getPoints().get(mSubValue), minX, maxX);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(new DashPathEffect(new float[] {4 * mDensity, 4 * mDensity}, 0));
            mPath.reset();
            mPath.moveTo(x, topPadding());
            mPath.lineTo(x, baseY);
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);
        }

        for (int l = 0; l < mLines.size(); l++) {
            ArrayList<LinePoint> points = mLines.get(l).getPoints();
            if (points.isEmpty()) {
                continue;
            }

            if (l == mLineToFill) {
                mPath.reset();
                mPath.moveTo(pixelX(points.get(0), minX, maxX), baseY);
                for (LinePoint p : points) {
                    mPath.lineTo(pixelX(p, minX, maxX), pixelY(p, maxY));
                }
                mPath.lineTo(pixelX(points.get(points.size() - 1), minX, maxX), baseY);
                mPath.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(FILL_COLOR);
                canvas.drawPath(mPath, mPaint);
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(LINE_COLOR);
            mPaint.setStrokeWidth(2 * mDensity);
            mPath.reset();
            for (int i = 0; i < points.size(); i++) {
                float x = pixelX(points.get(i), minX, maxX);
                float y = pixelY(points.get(i), maxY);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (LinePoint p : points) {
                float x = pixelX(p, minX, maxX);
                float y = pixelY(p, maxY);
                mPaint.setColor(LINE_COLOR);
                canvas.drawCircle(x, y, 3 * mDensity, mPaint);
                mPaint.setColor(TEXT_COLOR);
                canvas.drawText(formatValue(p.getY()), x, y - 6 * mDensity, mPaint);
                if (p.getName() != null) {
                    canvas.drawText(p.getName(), x, getHeight() - 8 * mDensity, mPaint);
                }
            }
        }
    }

    private static String formatValue(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.2f", value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;

            case MotionEvent.ACTION_UP:
                clickPoint(event.getX(), event.getY());
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Finds the point nearest the tap: the nearest column first, within half a column, then among
     * the lines the point nearest in height.
     */
    private void clickPoint(float x, float y) {
        if (mOnPointClickedListener == null) {
            return;
        }
        float minX = minX();
        float maxX = maxX();
        float maxY = maxY();
        float reach = Math.max(sidePadding(), 20 * mDensity);

        int bestLine = -1;
        int bestPoint = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int l = 0; l < mLines.size(); l++) {
            ArrayList<LinePoint> points = mLines.get(l).getPoints();
            for (int i = 0; i < points.size(); i++) {
                float dx = Math.abs(pixelX(points.get(i), minX, maxX) - x);
                float dy = Math.abs(pixelY(points.get(i), maxY) - y);
                if (dx > reach) {
                    continue;
                }
                if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    bestLine = l;
                    bestPoint = i;
                }
            }
        }
        if (bestLine >= 0) {
            mOnPointClickedListener.onClick(bestLine, bestPoint, mLines.get(bestLine).getPoints().get(bestPoint).getName());
        }
    }
}
