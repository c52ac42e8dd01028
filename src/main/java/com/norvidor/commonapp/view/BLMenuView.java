/*
 * A four-way direction pad drawn entirely through its background. On ACTION_DOWN, onTouch turns
 * the touch point into an angle around the view centre, picks up, right, down or left, stores it
 * in mClickPostion and shows that direction's pressed background. On ACTION_UP or ACTION_CANCEL it
 * restores the idle background. Because onTouch returns false, the view's own click and long-click
 * handling still run afterwards, and they report the stored position to the listeners. setBgList
 * must be called before the first touch.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class BLMenuView extends ViewGroup implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Each direction constant d picks background mBgResId[d + 1]; index 0 is the idle image.
     */
    public static final int POSITION_UP = 0;
    public static final int POSITION_RIGHT = 1;
    public static final int POSITION_DOWN = 2;
    public static final int POSITION_LEFT = 3;

    private OnItemLongClickListener mOnItemLongClick;

    public interface OnRoundListener {
        void onRoundListener(boolean isRound);
    }

    private int mPointX = 0;
    private int mPointY = 0;
    /**
     * Holds -1 until the first resolved touch. After that it keeps the last direction, because
     * neither ACTION_UP nor a touch that matches no sector resets it.
     */
    private int mClickPostion = -1;
    private int mLastDegree;
    private int[] mBgResId;

    public BLMenuView(Context context) {
        super(context);
        setListeners();
    }

    public BLMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListeners();
    }

    /**
     * Left empty, so any child views are never positioned; only the background is visible.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * The array must hold at least five ids in the order idle, up, right, down, left, because
     * onTouch indexes 0 to 4 directly.
     */
    public void setBgList(int[] resIds) {
        mBgResId = resIds;
    }

    /**
     * Returns whole degrees in -180..180, with 0 pointing right. Screen y grows downward and
     * angles above the centre are negated, so straight up is -90 and straight down is 90. A touch
     * exactly on the centre gives 0/0, and the resulting NaN casts to 0. The centre is taken from
     * the current size on each touch.
     */
    private int computeMigrationAngle(float x, float y) {
        mPointX = getWidth() / 2;
        mPointY = getHeight() / 2;
        float distance = (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY) * (y - mPointY));
        // Example: in a 200x200 view the centre is (100, 100). A touch at (100, 20) gives dx = 0
        // and acos(0) = 90 degrees, and since y is above the centre the result is -90, which is
        // up.
        mLastDegree = (int) (Math.acos((x - mPointX) / distance) * 180 / Math.PI);
        if (y < mPointY) {
            mLastDegree = -mLastDegree;
        }

        return mLastDegree;
    }

    protected void setListeners() {
        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Ignores a long press until some touch has resolved a direction.
        if (mOnItemLongClick != null && mClickPostion != -1) {
            mOnItemLongClick.onItemLongClick(mClickPostion);
        }

        // Returning true consumes the long press, so the click does not also fire on release.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mClickPostion != -1) {
            if (onItemClickListener != null) {
                // There is no adapter row, so null is passed for the parent and the view, and the
                // direction is passed as both position and id.
                onItemClickListener.onItemClick(null, null, mClickPostion, mClickPostion);
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClick) {
        mOnItemLongClick = onItemLongClick;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw action is compared without masking, so pointer-index bits from multi-touch
        // events make those events fall through to default.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                mLastDegree = computeMigrationAngle(event.getX(), event.getY());

                // The bounds are strict, so an angle of exactly -135, -45, 45 or 135 matches no
                // branch and leaves the previous position and background in place. For example, 30
                // degrees selects right and mBgResId[2], and -180 selects left.
                if (mLastDegree > -135 && mLastDegree < -45) {
                    mClickPostion = POSITION_UP;
                    setBackgroundResource(mBgResId[1]);
                } else if (-45 < mLastDegree && mLastDegree < 45) {
                    mClickPostion = POSITION_RIGHT;
                    setBackgroundResource(mBgResId[2]);
                } else if (45 < mLastDegree && mLastDegree < 135) {
                    mClickPostion = POSITION_DOWN;
                    setBackgroundResource(mBgResId[3]);
                } else if (135 < mLastDegree || mLastDegree < -135) {
                    mClickPostion = POSITION_LEFT;
                    setBackgroundResource(mBgResId[4]);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(mBgResId[0]);
                break;

            default:
                break;
        }

        // Returning false lets the click or long click that follows read the mClickPostion set on
        // ACTION_DOWN.
        return false;
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(int position);
    }
}
