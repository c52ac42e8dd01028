package com.norvidor.commonapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Grid of square cells, COLUMNS to a row, filled with the children in the order they were added.
 * A tap on child i calls the item click listener with position and id i (no parent view is
 * passed, as in BLMenuView). The children are not moved, so child order always matches the
 * caller's list.
 */
public class DraggableGridView extends ViewGroup {

    private static final int COLUMNS = 3;

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private int mCellPadding;

    private final View.OnClickListener mChildClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            if (mOnItemClickListener != null && position >= 0) {
                mOnItemClickListener.onItemClick(null, v, position, position);
            }
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCellPadding = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(mChildClickListener);
    }

    private int getCellSize() {
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int childSize = Math.max(0, cell - 2 * mCellPadding);
        int childSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows * cell + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = getCellSize();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * cell + mCellPadding;
            int top = getPaddingTop() + (i / COLUMNS) * cell + mCellPadding;
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
