// Replacement for the sliding-menu library (not served by any registry): a FrameLayout holding the menu
// ("behind") view and the content ("above") view. Opening the menu slides the content aside by the menu
// width, by a drag or fling per the touch mode, or by showMenu/showContent/toggle.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout, whereas the library's SlidingMenu extends RelativeLayout. There is only a
 * Context constructor, with no AttributeSet one for layout files and no attachToActivity.
 */
public class SlidingMenu extends FrameLayout {

    /** setMode: the menu is on the left, or on the right. */
    public static final int LEFT  = 0;
    /**
     * Only LEFT and RIGHT exist; the library also has LEFT_RIGHT, for menus on both sides together
     * with setSecondaryMenu.
     */
    public static final int RIGHT = 1;

    /** setTouchModeAbove: a drag opens the menu from the screen edge, from anywhere, or never. */
    public static final int TOUCHMODE_MARGIN     = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE       = 2;

    /** The content keeps this part of the width in sight while the menu is open. */
    private static final float CONTENT_SHOWN = 0.2f;
    private static final int   MARGIN_DP     = 48;
    private static final int   DURATION      = 250;

    private FrameLayout mBehind;
    private FrameLayout mAbove;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private boolean mMenuShowing;

    private int mMenuWidth;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMarginWidth;
    private float mInitialX;
    private float mInitialY;
    private float mStartOffset;
    private boolean mIsBeingDragged;
    private boolean mTouchOnContent;
    private VelocityTracker mVelocityTracker;

    public SlidingMenu(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Sets the content view. */
    public void setContent(View view) {
        // Only a View is taken; the library also has setContent(int) and setMenu(int), which
        // inflate a layout resource.
        mAbove.removeAllViews();
        mAbove.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Sets the menu view. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        // Any value other than RIGHT acts as LEFT here; the library throws IllegalStateException
        // for a mode outside LEFT, RIGHT and LEFT_RIGHT.
        mMode = mode;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBehind.getLayoutParams();
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        mBehind.setLayoutParams(params);
        // The content is shown again on the new side's terms.
        setOffset(0);
        mMenuShowing = false;
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        // This always animates; the library also has showMenu(boolean) and showContent(boolean) to
        // switch without animation.
        mMenuShowing = true;
        slideTo(openOffset());
    }

    public void showContent() {
        mMenuShowing = false;
        slideTo(0);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The menu width is fixed at four fifths of this view's width; the library sizes it
        // through setBehindOffset or setBehindWidth, which this stub lacks.
        mMenuWidth = (int) (width * (1 - CONTENT_SHOWN));
        mBehind.getLayoutParams().width = mMenuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A menu opened before the first layout (or on rotation) takes the new width.
        mAbove.animate().cancel();
        setOffset(mMenuShowing ? openOffset() : 0);
    }

    /** The content's x offset with the menu fully open: right for a left menu, left for a right one. */
    private float openOffset() {
        return mMode == RIGHT ? -mMenuWidth : mMenuWidth;
    }

    private void setOffset(float offset) {
        mAbove.setTranslationX(offset);
        mBehind.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void slideTo(final float offset) {
        mAbove.animate().cancel();
        if (mAbove.getTranslationX() == offset) {
            setOffset(offset);
            return;
        }
        mBehind.setVisibility(View.VISIBLE);
        mAbove.animate().translationX(offset).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setOffset(offset);
            }
        });
    }

    /** True when a touch at x lies on the part of the content still in sight. */
    private boolean isOnContent(float x) {
        float left = mAbove.getLeft() + mAbove.getTranslationX();
        return x >= left && x < left + mAbove.getWidth();
    }

    /** True when a drag may start at x with the menu closed. */
    private boolean canOpenFrom(float x) {
        switch (mTouchMode) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return mMode == RIGHT ? x > getWidth() - mMarginWidth : x < mMarginWidth;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                mTouchOnContent = mMenuShowing ? isOnContent(mInitialX) : canOpenFrom(mInitialX);
                // With the menu open, the content only takes touches that close it.
                return mMenuShowing && mTouchOnContent;
            case MotionEvent.ACTION_MOVE:
                if (mTouchOnContent && isDragStart(event)) {
                    startDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchOnContent) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && isDragStart(event)) {
                    startDrag(event);
                }
                if (mIsBeingDragged) {
                    float offset = mStartOffset + event.getX() - mInitialX;
                    float open = openOffset();
                    offset = open > 0 ? Math.max(0, Math.min(open, offset)) : Math.min(0, Math.max(open, offset));
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float open = openOffset();
                    boolean toOpen;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // A fling toward the menu side opens it, the other way closes it.
                        toOpen = (velocity > 0) == (open > 0);
                    } else {
                        toOpen = Math.abs(mAbove.getTranslationX()) > Math.abs(open) / 2;
                    }
                    if (toOpen) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing) {
                    // A tap on the content closes the menu.
                    showContent();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    slideTo(mMenuShowing ? openOffset() : 0);
                }
                endTouch();
                return true;
        }
        return true;
    }

    /** A horizontal move past the touch slop, toward the side that the menu's state allows. */
    private boolean isDragStart(MotionEvent event) {
        float dx = event.getX() - mInitialX;
        float dy = event.getY() - mInitialY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean towardOpen = (dx > 0) == (openOffset() > 0);
        return mMenuShowing ? !towardOpen : towardOpen;
    }

    private void startDrag(MotionEvent event) {
        mIsBeingDragged = true;
        mAbove.animate().cancel();
        mInitialX = event.getX();
        mStartOffset = mAbove.getTranslationX();
        mBehind.setVisibility(View.VISIBLE);
    }

    private void endTouch() {
        mIsBeingDragged = false;
        mTouchOnContent = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
