/*
 * A full-area touch pad that shows a marker under the finger and sorts each gesture into a tap, a
 * long press, back, or a swipe left, right, up or down, reporting it through
 * OnGestureMoveListener. dispatchTouchEvent handles every event itself and always returns true. On
 * down it records the raw start point and time and starts a repeating long-press timer. Moves drag
 * the marker, track the back turn and cancel the timer. Up checks for a tap first, then back, then
 * a swipe, and flashes the matching icon in the centre.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class GestureControlView extends FrameLayout {

    /**
     * longTouch is called from the Timer's thread; the other callbacks are called from
     * dispatchTouchEvent.
     */
    public interface OnGestureMoveListener{
        void  signDown();

        void  longTouch();

        void  left();

        void  right();

        void  up();

        void  down();

        void  back();

    }

    private Context mContext;

    private  ImageView mMoveView;

    /**
     * Centred icon for the recognised gesture, visible only while mAlphaAnimation runs.
     */
    private  ImageView mReusltView;

    private LayoutParams mMoveLayoutParam;
    private LayoutParams mResultLayoutParam;

    /**
     * Raw screen coordinates of the down event, the baseline for every threshold below.
     */
    private int mLastX;
    private int mLastY;

    private long mDownTime;

    /**
     * -1 means unset, and every DOWN resets both; mTempX is the latest leftward x, and mTurnX is
     * an x to the right of it.
     */
    private int mTempX = -1;
    private int mTurnX = -1;

    /**
     * Non-null only while a long-press timer is pending or repeating.
     */
    Timer timer = null;

    private Animation mAlphaAnimation;
    private Animation mConfigAnimation;

    private OnGestureMoveListener mOnGestureMoveListener;

    public GestureControlView(Context context) {
        super(context);
        init(context);
    }

    public GestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){

        mContext = context;
        mMoveView = new ImageView(context);
        mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_in);
        mMoveLayoutParam  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMoveLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
        mMoveView.setLayoutParams(mMoveLayoutParam);
        mMoveView.setVisibility(GONE);
        // Index 0 puts the marker beneath the result view added next.
        addView(mMoveView, 0);

        mReusltView = new ImageView(context);
        mResultLayoutParam  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mResultLayoutParam.gravity = Gravity.CENTER;
        mReusltView.setLayoutParams(mResultLayoutParam);
        addView(mReusltView);
        mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in_out);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Centring and showing the icon at the start means each flash begins visible in
                // the middle, and onAnimationEnd hides it again.
                mResultLayoutParam.gravity = Gravity.CENTER;
                mReusltView.setLayoutParams(mResultLayoutParam);
                mReusltView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mReusltView.setVisibility(GONE);
            }
        });


        // Tap feedback: a 200 ms fade-in played twice, switching the marker from the mid image to
        // the out image on the repeat and hiding it at the end.
        mConfigAnimation =new AlphaAnimation(0, 1);
        mConfigAnimation.setDuration(200);
        mConfigAnimation.setRepeatCount(1);

        mConfigAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mMoveView.setVisibility(View.VISIBLE);
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_mid);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_out);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_mid);
                mMoveView.setVisibility(View.GONE);
            }
        });

    }

    public void setMoveViewBg(int resId){
        mMoveView.setBackgroundResource(resId);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


        // The action is not masked, so extra fingers' pointer down and up events match no case and
        // are ignored.
        int action = event.getAction();

        switch (action){

            case MotionEvent.ACTION_DOWN:

                mMoveView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_press_in);
                mTurnX = -1;
                mTempX = -1;
                mReusltView.setVisibility(GONE);

                mMoveView.setVisibility(VISIBLE);
                mLastX =(int) event.getRawX();
                mLastY = (int) event.getRawY();
                mDownTime = System.currentTimeMillis();

                // Raw coordinates are screen-based, so the status bar height is taken off to land
                // in this view's space, and half the marker width centres the marker on the finger
                // on both axes.
                mMoveLayoutParam.topMargin = mLastY - Settings.STATUS_HEIGHT - mMoveView.getWidth()/2;
                mMoveLayoutParam.leftMargin = mLastX - mMoveView.getWidth()/2;
                mMoveView.setLayoutParams(mMoveLayoutParam);

                // repeat the long-touch callback while the finger stays down
                if (timer == null){
                    timer = new Timer();
                    // longTouch first fires after 500 ms, then every 200 ms. It stops on up,
                    // on cancel or once the finger moves over 10 px.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mOnGestureMoveListener != null){
                                mOnGestureMoveListener.longTouch();
                            }
                        }
                    }, 500, 200);
                }

                break;

            case MotionEvent.ACTION_UP:

                if (timer != null){
                    timer.cancel();
                    timer = null;
                }
                // Tap: under 15 dp of movement on both axes and released within 500 ms; this wins
                // over back and swipe.
                if (Math.abs(mLastX - event.getRawX()) < dip2px(15) && Math.abs(mLastY - event.getRawY()) < dip2px(15)
                        && System.currentTimeMillis() - mDownTime < 500){
                    mMoveView.startAnimation(mConfigAnimation);
                    if (mOnGestureMoveListener != null){
                        mOnGestureMoveListener.signDown();
                    }
                }
                else if (mTurnX != -1 && (event.getRawX() - mTurnX) > dip2px(20)){
                    mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_back);
                    mReusltView.startAnimation(mAlphaAnimation);
                    if (mOnGestureMoveListener != null){
                        mOnGestureMoveListener.back();
                    }
                }else{
                    //滑动屏幕的方向
                    float x = event.getRawX() - mLastX;
                    float y = event.getRawY() - mLastY;
                    // The larger axis decides the direction, and a move of 100 dp or less on it
                    // gives no callback and no icon; for example, 150 dp left with 40 dp down
                    // fires left().
                    if (Math.abs(x) > Math.abs(y)){
                        if (x <  (-dip2px(100))){
                            mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_left);
                            mReusltView.startAnimation(mAlphaAnimation);
                            if (mOnGestureMoveListener != null){
                                mOnGestureMoveListener.left();
                            }
                        }else if(x > dip2px(100)){
                            mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_right);
                            mReusltView.startAnimation(mAlphaAnimation);
                            if (mOnGestureMoveListener != null){
                                mOnGestureMoveListener.right();
                            }
                        }

                    }else{
                        if (y < (- dip2px(100))){
                            mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_up);
                            mReusltView.startAnimation(mAlphaAnimation);
                            if (mOnGestureMoveListener != null){
                                mOnGestureMoveListener.up();
                            }
                        }else if(y > dip2px(100)){
                            mReusltView.setBackgroundResource(R.drawable.touchpad_fragment_gtr_down);
                            mReusltView.startAnimation(mAlphaAnimation);
                            if (mOnGestureMoveListener != null){
                                mOnGestureMoveListener.down();
                            }
                        }
                    }
                }

                mMoveView.setVisibility(View.GONE);

                break;

            case MotionEvent.ACTION_MOVE:

                // The marker follows the finger with the same offsets used on down.
                mMoveLayoutParam.topMargin = (int)(event.getRawY() - Settings.STATUS_HEIGHT) - mMoveView.getWidth()/2;
                mMoveLayoutParam.leftMargin =(int) event.getRawX() - mMoveView.getWidth()/2;
                mMoveView.setLayoutParams(mMoveLayoutParam);


                // a leftward swipe that turns back to the right counts as "back"
                if ((event.getRawX() - mLastX) < - dip2px(50)){
                    // For example, at density 1 with a start at 500: moves to 440 and 420 set
                    // mTempX, and 430 sets mTurnX and freezes mTempX; releasing at 460 (40 px from
                    // the start, so not a tap) is 30 px past the turn, which counts as back.
                    if (mTempX != -1 && (event.getRawX() - mTempX) >0){
                        mTurnX = (int) event.getRawX();
                    }

                    if (mTurnX == -1){
                        mTempX = (int) event.getRawX();
                    }
                }

                // These 10 units are raw pixels, not dp; the break leaves the switch the same way
                // in both branches.
                if (Math.abs(event.getRawX() - mLastX) > 10 || Math.abs(event.getRawY() - mLastY) > 10){
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    break;
                }

                break;

            case MotionEvent.ACTION_CANCEL:

                if (timer != null){
                    timer.cancel();
                    timer = null;
                }
                mMoveView.setVisibility(View.GONE);

                break;
        }


        // The event is not passed to children or to super.
        return true;
    }


    /**
     * For example, 15 dp at density 2 gives 30 px.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnGestureListener(OnGestureMoveListener listener){
        mOnGestureMoveListener = listener;
    }


}
