/*
 * Draws a bar chart into a cached ARGB bitmap and copies that bitmap to the screen on each draw.
 * setBaseBars, setUpBars and removeAllBar replace or clear the two bar lists, set shouldUpdate and
 * post an invalidate. onDraw rebuilds the bitmap only when that flag is set or no bitmap exists
 * yet. Base bars set the slot width and the height scale, and each up bar reuses the slot and
 * scale of the base bar at its index, so it is painted over that bar. Every bar also gets a
 * hit-test path and region that reach a few pixels past its drawn rectangle.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {

    /**
     * Held by reference: setBaseBars stores the caller's list and getBars hands the same list
     * back, so the caller's later edits show up at the next rebuild.
     */
    private ArrayList<Bar> mBasePoints = new ArrayList<Bar>();
    private ArrayList<Bar> mUpPoints = new ArrayList<Bar>();
    private Paint paint = new Paint();
    private Rect rect;
    private Path path = new Path();
    private Bitmap fullImage;
    /**
     * Every mutator sets this, so the next onDraw redraws the cached bitmap instead of reusing the
     * old one.
     */
    private boolean shouldUpdate = false;
    private int mBaseColor = 0xFF38BDDE;
    private int mUpColor = 0xFFFFFFFF;


    public BarGraph(Context context) {
        super(context);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void removeAllBar() {

        if (!mBasePoints.isEmpty()) {
            mBasePoints.clear();
        }
        if (!mUpPoints.isEmpty()) {
            mUpPoints.clear();
        }

        shouldUpdate = true;
        postInvalidate();

    }

    public void setBaseBars(ArrayList<Bar> points) {

        this.mBasePoints = points;
        shouldUpdate = true;

        postInvalidate();
    }

    public void setUpBars(ArrayList<Bar> upPoints) {
        this.mUpPoints = upPoints;
        shouldUpdate = true;

        postInvalidate();
    }

    public ArrayList<Bar> getBars() {
        return this.mBasePoints;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The bitmap is rebuilt only on a data change or on the first draw; otherwise the cached
        // image is drawn unchanged.
        if (fullImage == null || shouldUpdate) {

            float padding = 3;
            float bottomPadding = 40;
            int selectPadding = 4;
            // The bottom 40 px are kept for the baseline and the labels, so bar heights map into
            // the rest of the height.
            float usableHeight = getHeight() - bottomPadding;

            fullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas fullImageCanvas = new Canvas(fullImage);

            fullImageCanvas.drawColor(Color.TRANSPARENT);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2.0f);
            paint.setAlpha(50);
            paint.setAntiAlias(true);

            // The baseline sits 10 px below the bars' bottom edge, inside the label strip, drawn
            // at alpha 50.
            fullImageCanvas.drawLine(0, getHeight() - bottomPadding + 10, getWidth(), getHeight() - bottomPadding + 10, paint);

            // Each bar has 3 px of padding on both sides; for example, width 300 with 4 bars
            // leaves 300 - 24 = 276, so w = 69 px per bar.
            float divWidth = getWidth() - 2 * padding * mBasePoints.size();
            float w = divWidth / mBasePoints.size();
            rect = new Rect();
            path.reset();

            float maxValue = 0;
            for (Bar bar : mBasePoints) {
                if (bar.getValue() > maxValue) {
                    maxValue = bar.getValue();
                }
            }

            // If every value is zero or below, the scale would divide by zero; using 1 instead
            // gives those bars zero height.
            if (maxValue == 0) {
                maxValue = 1;
            }

            int i = 0;
            for (Bar bar : mBasePoints) {
                // Bar i spans from padding + i*(w + 2*padding) to that point plus w; with w = 69,
                // bar 1 runs from 78 to 147, and its top is value/maxValue of usableHeight above
                // the bottom edge.
                rect.set((int) (padding + i * w + 2 * padding * i),
                        (int) (getHeight() - bottomPadding - ((bar.getValue() / maxValue) * usableHeight)),
                        (int) (padding + (i + 1) * w + 2 * padding * i),
                        (int) (getHeight() - bottomPadding));

                // path is never reset inside the loops, so by bar i it holds every padded
                // rectangle added so far, up bars included.
                path.addRect(new RectF(rect.left - selectPadding, rect.top - selectPadding, rect.right + selectPadding, rect.bottom + selectPadding), Path.Direction.CW);
                bar.setPath(path);
                bar.setRegion(new Region(rect.left - selectPadding, rect.top - selectPadding, rect.right + selectPadding, rect.bottom + selectPadding));

                paint.setColor(mBaseColor);
                paint.setAlpha(255);

                fullImageCanvas.drawRect(rect, paint);

                paint.setTextSize(20f);
                // The label is centred under the bar by subtracting half its measured width, and
                // its baseline sits 5 px above the view's bottom.
                fullImageCanvas.drawText(bar.getName(), (int) ((rect.left + rect.right) / 2 - paint.measureText(bar.getName()) / 2), getHeight() - 5, paint);
                i++;
            }

            i = 0;
            // Up bars use the base maximum, not their own, so equal values give equal heights in
            // both sets.
            for (Bar bar : mUpPoints) {

                rect.set((int) (padding + i * w + 2 * padding * i),
                        (int) (getHeight() - bottomPadding - ((bar.getValue() / maxValue) * usableHeight)),
                        (int) (padding + (i + 1) * w + 2 * padding * i),
                        (int) (getHeight() - bottomPadding));
                path.addRect(new RectF(rect.left - selectPadding, rect.top - selectPadding, rect.right + selectPadding, rect.bottom + selectPadding), Path.Direction.CW);
                bar.setPath(path);
                bar.setRegion(new Region(rect.left - selectPadding, rect.top - selectPadding, rect.right + selectPadding, rect.bottom + selectPadding));

                paint.setColor(mUpColor);
                paint.setAlpha(255);
                fullImageCanvas.drawRect(rect, paint);
                i++;
            }

            shouldUpdate = false;

        }
        canvas.drawBitmap(fullImage, 0, 0, null);
    }

}
