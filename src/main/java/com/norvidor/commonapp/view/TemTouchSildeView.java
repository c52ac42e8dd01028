/*
 * Turns vertical drags over a RelativeLayout of TextView children into an integer kept between a
 * minimum and a maximum. onMeasure caches the children and the vertical centre, and
 * dispatchTouchEvent reads both. Child 0 or child 1 is shown depending on which half the finger is
 * in, child 2 zooms in on press and out on release, and all three show the value. Listeners get
 * inMove on each step and doing on release.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;

import java.util.ArrayList;
import java.util.List;

public class TemTouchSildeView extends RelativeLayout implements View.OnTouchListener{

	private int mMaxValue = 31;
	private int mMinValue = 16;
	private int mCurrentValue = 20;
	
	/**
	 * Half the measured height; a touch above it (smaller y) shows child 1, and a touch at or
	 * below it shows child 0.
	 */
	private int mCentreY;
	/**
	 * Y of the press or of the last step, against which travel is measured; it moves only when a
	 * step threshold is crossed, so slow drags still add up.
	 */
	private int mLastY;
	
	private List<TextView> mSubViews = new ArrayList<TextView>();
	/**
	 * Replaced in initAnim by 30 dp converted to pixels.
	 */
	private int mSpacePx = 30;
	
	private OnSlideStopLisnter mOnSlideStopLisnter;
	
	private Animation mToZoomIntAnim;
	private Animation mToZoomOutAnim;
	
	public TemTouchSildeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnim(context);
	}

	public TemTouchSildeView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		initAnim(context);
	}

	public TemTouchSildeView(Context context) {
		super(context);
		initAnim(context);
	}
	
	private void initAnim(Context context){
		mSpacePx = CommonUnit.dip2px(context, 30);
		
		mToZoomIntAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_in);
		// Fill-after keeps child 2 at its zoomed-in end state until the zoom-out animation starts
		// on release.
		mToZoomIntAnim.setFillEnabled(true);
		mToZoomIntAnim.setFillBefore(false);
		mToZoomIntAnim.setFillAfter(true);
		
		mToZoomOutAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_out);
	}
	
	/**
	 * Neither bound is checked against the other or against mCurrentValue; the range only limits
	 * steps taken in ACTION_MOVE.
	 */
	public void setValueScope(int min, int max){
		mMaxValue = max;
		mMinValue = min;
	}
	
	/**
	 * The value is stored without clamping. The value text is read from the children directly, so
	 * it updates before the first measure; inMove is reported either way.
	 */
	public void setCurrentValue(int currentValue){
		mCurrentValue = currentValue;
		try {
			((TextView) getChildAt(2)).setText(mCurrentValue + "");
		} catch (Exception e) {
		}
		if (mOnSlideStopLisnter != null) {
			mOnSlideStopLisnter.inMove(mCurrentValue);
		}
		
	}
	
	public void setOnSildeStopListener(OnSlideStopLisnter onSlideStopLisnter){
		this.mOnSlideStopLisnter = onSlideStopLisnter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cleared first because onMeasure can run many times, and without this the list would
		// collect duplicates; the cast assumes every child is a TextView.
		mSubViews.clear();
		mCentreY = this.getMeasuredHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			mSubViews.add((TextView) getChildAt(i));
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			mLastY = (int) event.getY();
			if (mCentreY - mLastY > 0) {
				mSubViews.get(0).setVisibility(View.INVISIBLE);
				mSubViews.get(1).setVisibility(View.VISIBLE);
			}else{
				mSubViews.get(0).setVisibility(View.VISIBLE);
				mSubViews.get(1).setVisibility(View.INVISIBLE);
			}
			
			mSubViews.get(2).startAnimation(mToZoomIntAnim);
			
			mSubViews.get(0).setText(mCurrentValue + "");
			mSubViews.get(1).setText(mCurrentValue + "");
			mSubViews.get(2).setText(mCurrentValue + "");
			
			break;

		case MotionEvent.ACTION_UP:
			mSubViews.get(0).setVisibility(View.INVISIBLE);
			mSubViews.get(1).setVisibility(View.INVISIBLE);
			
			mSubViews.get(2).startAnimation(mToZoomOutAnim);
			
			if (mOnSlideStopLisnter != null) {
				mOnSlideStopLisnter.doing(mCurrentValue);
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			
			if (mCentreY - event.getY() > 0) {
				mSubViews.get(0).setVisibility(View.INVISIBLE);
				mSubViews.get(1).setVisibility(View.VISIBLE);
			}else{
				mSubViews.get(0).setVisibility(View.VISIBLE);
				mSubViews.get(1).setVisibility(View.INVISIBLE);
			}
			
			// each mSpacePx of vertical travel steps the value by one
			if (mLastY - event.getY() > mSpacePx) {
				// Example: with mSpacePx 60 and mLastY 500, a move to y 430 gives 70 > 60, so the
				// value goes up by one and mLastY becomes 430; a following move to 380 gives 50
				// and does nothing.
				if (mCurrentValue < mMaxValue) {
					mCurrentValue ++;
					if (mOnSlideStopLisnter != null) {
						mOnSlideStopLisnter.inMove(mCurrentValue);
					}
				}
				// Reset even when the value is already at the bound, so travel past the limit does
				// not build up.
				mLastY = (int) event.getY();
			}else{
				if (mLastY - event.getY() < -mSpacePx) {
					if (mCurrentValue > mMinValue) {
						mCurrentValue --;
						if (mOnSlideStopLisnter != null) {
							mOnSlideStopLisnter.inMove(mCurrentValue);
						}
					}
					mLastY = (int) event.getY();
				}
			}
			
			mSubViews.get(0).setText(mCurrentValue + "");
			mSubViews.get(1).setText(mCurrentValue + "");
			mSubViews.get(2).setText(mCurrentValue + "");
			
			break;
			

		default:
			break;
		}
		
		// Returning true consumes every event, so children never receive touches.
		return true;
	}
	
	/**
	 * doing receives the final value on ACTION_UP; inMove receives each stepped value and any
	 * value passed to setCurrentValue.
	 */
	public interface OnSlideStopLisnter{
		
		public void doing(int value);
		
		public void inMove(int value);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
