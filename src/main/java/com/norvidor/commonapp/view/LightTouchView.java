package com.norvidor.commonapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 光感触控view: a half dial of STEPS brightness steps around the centre of the view's bottom
 * edge. A touch at the left end is step 0 (off) and the steps rise clockwise over the top to step
 * 6 at the right end. The step is reported on touch-down and each time a drag reaches another
 * step. The background (a level-list) is left to the screen, which sets it from the device's
 * reply.
 */
public class LightTouchView extends RelativeLayout {

    private static final int STEPS = 7;

    private OnRoundListener mOnRoundListener;
    private int mLastPosition = -1;

    public interface OnRoundListener {
        void onRoundListener(int position);
    }

    public LightTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLightTouchister(OnRoundListener l) {
        mOnRoundListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastPosition = -1;
                report(computePosition(event.getX(), event.getY()));
                return true;

            case MotionEvent.ACTION_MOVE:
                report(computePosition(event.getX(), event.getY()));
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    private void report(int position) {
        if (position != mLastPosition) {
            mLastPosition = position;
            if (mOnRoundListener != null) {
                mOnRoundListener.onRoundListener(position);
            }
        }
    }

    /**
     * Angle from the left end of the dial (0) to the right end (180 degrees), cut into STEPS equal
     * sectors. Touches below the centre count as the nearer end.
     */
    private int computePosition(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = getHeight() - y;
        double degree = Math.toDegrees(Math.atan2(Math.max(dy, 0), -dx));
        int position = (int) (degree / (180.0 / STEPS));
        return Math.max(0, Math.min(STEPS - 1, position));
    }
}
