// Replacement for the pull-to-refresh widget library (not served by any registry): a vertical layout
// of a header and a refreshable view. Pulling down while the view is scrolled to its top, past the
// header's height, and releasing starts a refresh: the header stays open and onRefresh is called once,
// until onRefreshComplete closes it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down from the top of the view. */
        PULL_FROM_START
    }

    /**
     * Only this single-callback listener is offered; the library also has OnRefreshListener2, with
     * separate callbacks for pulls from the start and from the end.
     */
    public static interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pulled distance counts half, so the header follows the finger at half speed. */
    private static final float FRICTION = 2.0f;
    private static final int   HEADER_HEIGHT_DP = 60;

    private static final String LABEL_PULL       = "Pull to refresh";
    private static final String LABEL_RELEASE    = "Release to refresh";
    private static final String LABEL_REFRESHING = "Refreshing...";

    private T mRefreshableView;
    private LinearLayout mHeaderLayout;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;

    private int mHeaderHeight;
    private int mTouchSlop;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Layout attributes such as ptrMode are not read here, unlike the library, which applies them
     * from its styleable; attrs only reach createRefreshableView.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** Builds the view that the content goes into. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPullStart();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderLayout.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderLayout.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setText(LABEL_PULL);
        mHeaderLayout.addView(mHeaderText);
        super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    protected final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children from a layout file go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends a refresh and closes the header; does nothing when no refresh is under way. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderText.setText(LABEL_PULL);
            setHeaderHeight(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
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
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                mInitialX = event.getX();
                mInitialY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDragStart(event);
                }
                if (mIsBeingDragged) {
                    int height = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
                    setHeaderHeight(height);
                    mHeaderText.setText(height >= mHeaderHeight ? LABEL_RELEASE : LABEL_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeaderLayout.getLayoutParams().height >= mHeaderHeight) {
                        startRefreshing();
                    } else {
                        mHeaderText.setText(LABEL_PULL);
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return false;
    }

    /** A downward, mostly vertical move past the touch slop with the view at its top starts a pull. */
    private void checkDragStart(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        // Only pulls from the start are checked; the library's base also asks an isReadyForPullEnd
        // method for pulls from the end.
        if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPullStart()) {
            // Pulling starts at the slop, so the header does not jump by it.
            mInitialY += mTouchSlop;
            mIsBeingDragged = true;
        }
    }

    /**
     * Private here and reached only by a released pull; the library also exposes setRefreshing()
     * to start a refresh from code.
     */
    private void startRefreshing() {
        mRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(LABEL_REFRESHING);
        setHeaderHeight(mHeaderHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderLayout.getLayoutParams();
        params.height = height;
        mHeaderLayout.setLayoutParams(params);
    }
}
