/*
 * A ViewPager that keeps every touch for itself and turns taps and long presses into callbacks
 * that report which half of the screen was touched. onTouchEvent records the down point and time
 * and starts an 800 ms long-press timer. On a horizontal move it hands the gesture to the parent
 * only when dragging past the first or last page. On up, a release within 5 px of the down point
 * counts as a tap and is consumed without reaching the pager; every other event falls through to
 * normal ViewPager handling.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.norvidor.commonapp.common.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class ChildViewPager extends ViewPager {

    PointF               downP             =new PointF();
    PointF               curP              =new PointF();
    long downTime;
    private Timer                mLongTouchTimer;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true sends every event, including those aimed at child pages, to this view's
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
       return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume=true;
        curP.x=event.getX();
        curP.y=event.getY();
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            downTime=System.currentTimeMillis();
            downP.x = event.getX();
            downP.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);// keep the parent from intercepting
            startLongTouch();
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            int offetX = (int) (curP.x - downP.x);
            int offetY = (int) (curP.y - downP.y);
            // An adapter must be set before a move arrives, since its count gives the last page
            // index.
            int max = getAdapter().getCount()-1;
            // On a horizontal drag, pulling right on the first page or left on the last page lets
            // the parent take over, because this pager cannot scroll further that way.
            if(Math.abs(offetX) > Math.abs(offetY)){
                if(offetX > 0&&this.getCurrentItem()==0){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else if(offetX < 0&&this.getCurrentItem()==max){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }else{
                // A mostly vertical drag cancels the pending long press only once its horizontal
                // offset passes 100 px.
                if(Math.abs(offetX)>100){
                    cancelLongTouch();
                }
            }
        }
        if(event.getAction()==MotionEvent.ACTION_UP){
            cancelLongTouch();
            // Any release inside the 5 px box returns early, so super never sees this UP; only a
            // release within 500 ms of the down fires onSingleTouch.
            if (curP.x>=downP.x-5&&curP.x<=downP.x+5&&curP.y>=downP.y-5&&curP.y<=downP.y+5) {
                if (System.currentTimeMillis()-downTime<=500) {
                    onSingleTouch(downP.x);
                }
                return isConsume;
            }
        }
        if(event.getAction()==MotionEvent.ACTION_CANCEL){
            cancelLongTouch();
            // The parent gets back its right to intercept once the gesture is aborted.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        isConsume=super.onTouchEvent(event);
        return isConsume;
    }

    private void startLongTouch(){
        // Only one timer is pending at a time; a second DOWN before a cancel keeps the first
        // timer.
        if (mLongTouchTimer==null) {
            mLongTouchTimer = new Timer();
            // The task runs once after 800 ms on the Timer's own thread, so onLongTouch and the
            // listener are called off the UI thread.
            mLongTouchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(">>>>>>>>>>>>>>>>>>", "downP.x");
                    onLongTouch(downP.x);
                }
            }, 800);
        }
    }

    private void cancelLongTouch(){
        if (mLongTouchTimer!=null) {
            mLongTouchTimer.cancel();
            mLongTouchTimer=null;
        }
    }

    public void onSingleTouch(float downX){
        if (onSingleTouchListener!=null) {
            // left is true when the down x is less than half of Settings.P_WIDTH.
            onSingleTouchListener.onSingleTouch(downX<Settings.P_WIDTH/2);
        }
    }

    public void onLongTouch(float downX){
        if (onSingleTouchListener!=null) {
            onSingleTouchListener.onLongTouch(downX<Settings.P_WIDTH/2);
        }
    }

    public interface OnSingleTouchListener{
        void onSingleTouch(boolean left);
        void onLongTouch(boolean left);
    }
    /**
     * Both callbacks use this listener; while it is null, taps and long presses are dropped.
     */
    OnSingleTouchListener onSingleTouchListener;

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

}
