/*
 * Lets a vertical drag step an index through a list of TypeValue entries and shows the resId
 * drawable of the current entry on ImageView children. onMeasure caches the children and the
 * vertical centre. dispatchTouchEvent uses them to show child 0 or child 1 depending on which half
 * is touched, to zoom child 2 in on press and out on release, and to update the images. While
 * dragging, the index stays between 0 and the list size minus one, and listeners get inMove per
 * step and doing on release.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.data.TypeValue;

import java.util.ArrayList;
import java.util.List;

public class TemWeightSildeView extends RelativeLayout implements View.OnTouchListener{

	/**
	 * Index into listDrawable, not a displayed number; setCurrentValue can put it outside the
	 * list.
	 */
	private int mCurrentValue = 0;
	
	private int mCentreY;
	private int mLastY;
	
	private List<TypeValue> listDrawable = new ArrayList<TypeValue>();
	
	private List<ImageView> mSubViews = new ArrayList<ImageView>();
	/**
	 * Replaced in initAnim by 40 dp in pixels, so one step needs more travel than in
	 * TemTouchSildeView.
	 */
	private int mSpacePx = 40;
	
	private OnSlideStopLisnter mOnSlideStopLisnter;
	
	private Animation mToZoomIntAnim;
	private Animation mToZoomOutAnim;
	
	public TemWeightSildeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnim(context);
	}

	public TemWeightSildeView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		initAnim(context);
	}

	public TemWeightSildeView(Context context) {
		super(context);
		initAnim(context);
	}
	
	private void initAnim(Context context){
		mSpacePx = CommonUnit.dip2px(context, 40);
		
		mToZoomIntAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_in);
		mToZoomIntAnim.setFillEnabled(true);
		mToZoomIntAnim.setFillBefore(false);
		mToZoomIntAnim.setFillAfter(true);
		
		mToZoomOutAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_out);
	}
	
	/**
	 * Keeps the caller's list itself and leaves mCurrentValue as it is, so a shorter list can
	 * leave the index out of range.
	 */
	public void setValueScope(List<TypeValue> list){
		listDrawable = list;
	}
	
	public void setCurrentValue(int currentValue){
		mCurrentValue = currentValue;
		// The listener is told only if the image update succeeds: an empty mSubViews before the
		// first measure, or an index out of range, throws here and the catch skips the callback.
		try {
			mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
			
			if (mOnSlideStopLisnter != null) {
				mOnSlideStopLisnter.inMove(mCurrentValue);
			}
		} catch (Exception e) {
		}
		
	}
	
	public void setOnSildeStopListener(OnSlideStopLisnter onSlideStopLisnter){
		this.mOnSlideStopLisnter = onSlideStopLisnter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mSubViews.clear();
		mCentreY = this.getMeasuredHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			mSubViews.add((ImageView) getChildAt(i));
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// Any exception in the handler, such as a touch before onMeasure has filled mSubViews or
		// an empty list, is caught, and the event is still reported as consumed.
		try {
			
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
				
				// Child 0 is not updated on press; it gets the current image on the first move.
				mSubViews.get(1).setImageResource(listDrawable.get(mCurrentValue).resId);
				mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
				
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
				
				// each mSpacePx of vertical travel steps the index by one
				if (mLastY - event.getY() > mSpacePx) {
					// Example: with a five-entry list, the index stops at 4 when dragging up and
					// at 0 when dragging down; mLastY still moves to the new y, so extra travel at
					// either end is dropped.
					if (mCurrentValue < (listDrawable.size() - 1)) {
						mCurrentValue ++;
						if (mOnSlideStopLisnter != null) {
							mOnSlideStopLisnter.inMove(mCurrentValue);
						}
					}
					mLastY = (int) event.getY();
				}else{
					if (mLastY - event.getY() < -mSpacePx) {
						if (mCurrentValue > 0) {
							mCurrentValue --;
							if (mOnSlideStopLisnter != null) {
								mOnSlideStopLisnter.inMove(mCurrentValue);
							}
						}
						mLastY = (int) event.getY();
					}
				}
				
				mSubViews.get(0).setImageResource(listDrawable.get(mCurrentValue).resId);
				mSubViews.get(1).setImageResource(listDrawable.get(mCurrentValue).resId);
				mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
				
				break;
				
				
			default:
				break;
			}
			
			
			
		} catch (Exception e) {
		}
		
		
		
		return true;
	}
	
	/**
	 * Separate from TemTouchSildeView's interface of the same name, so a listener must implement
	 * this one to be registered here.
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
