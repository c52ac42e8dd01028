/*
 * Base screen that wraps subclass content in a shared title bar. onCreate installs the title
 * layout, then the overridden setContentView inflates a subclass layout into the body frame
 * instead of replacing the window. Each button setter makes one title-bar button visible and binds
 * its click listener. The return button and system back both go through back(), which subclasses
 * override to add navigation before finishing.
 */
package com.norvidor.commonapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class TitleActivity extends BaseActivity {

    private Button          mReturnButton;
    private Button          mRefreshButton;
    private ImageButton     mSettingButton;
    private ImageButton     mAddButton;
    private ImageButton     mRightAddButton;
    private Button          mRightButton;
    private TextView        mTitle;

    private FrameLayout     mBody;
    private FrameLayout     mBodyBg;
    private RelativeLayout  mTitleLayout;

    /**
     * Subclasses must call this before their own setContentView, since mBody is assigned only by
     * findView here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the platform setContentView directly; this class's own override would inflate into
        // mBody, which is not found yet.
        super.setContentView(R.layout.title_layout);
        findView();
        setListener();
    }

    /**
     * Inflates with attachToRoot true, so the subclass layout becomes a child of the body frame
     * under the title bar and findViewById still reaches its views.
     */
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    private void findView() {
        mTitleLayout  = (RelativeLayout) findViewById(R.id.title_layout);
        mBody         = (FrameLayout) findViewById(R.id.body);
        mBodyBg       = (FrameLayout) findViewById(R.id.body_bg);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mRefreshButton= (Button) findViewById(R.id.btn_refresh);
        mSettingButton= (ImageButton) findViewById(R.id.btn_setting);
        mAddButton    = (ImageButton) findViewById(R.id.btn_add);
        mRightAddButton = (ImageButton) findViewById(R.id.btn_right_add);
        mRightButton  = (Button) findViewById(R.id.btn_right);
        mTitle        = (TextView) findViewById(R.id.title);
    }

    /**
     * Sets the background of the separate body_bg frame, not of the content inflated into mBody.
     */
    public void setBodyBackGround(int resId) {
        mBodyBg.setBackgroundResource(resId);
    }

    /**
     * setTextColor takes a color value, so a color resource id must be resolved before it is
     * passed here.
     */
    public void setTitleColor(int colorId) {
        mTitle.setTextColor(colorId);
    }

    public void setTitleBackground(Drawable background) {
        mTitleLayout.setBackgroundDrawable(background);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }

    public void setRefreshButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.setOnClickListener(onSingleClickListener);
    }

    public void setSettingButtonOnclick(OnSingleClickListener onSingleClickListener) {
        mSettingButton.setVisibility(View.VISIBLE);
        mSettingButton.setOnClickListener(onSingleClickListener);
    }

    public void setRightAddButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mRightAddButton.setVisibility(View.VISIBLE);
        mRightAddButton.setOnClickListener(onSingleClickListener);
    }

    /**
     * Uses the same button as setRightAddButtonOnClick and also replaces its image; whichever of
     * the two is called last decides the listener.
     */
    public void setRightImageButtonClick(int resId,OnSingleClickListener onSingleClickListener) {
        mRightAddButton.setImageResource(resId);
        mRightAddButton.setVisibility(View.VISIBLE);
        mRightAddButton.setOnClickListener(onSingleClickListener);
    }

    public void setAddButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setOnClickListener(onSingleClickListener);
    }

    private void setListener() {
        // The return button always calls back(), so a subclass override of back() also changes
        // what this button does.
        mReturnButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    public void setRightButtonOnClick(int textResId,OnSingleClickListener onSingleClickListener) {
        mRightButton.setText(textResId);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(onSingleClickListener);
    }

    /**
     * Like setTitleColor, the argument is used as a color value, not a resource id.
     */
    public void setRightButtonTextColor(int resId) {
        mRightButton.setTextColor(resId);
    }

    @Override
    public void back() {
        // The exit animation is set right after finish(); 0 means the screen underneath gets no
        // enter animation.
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }

    @Override
    public void onBackPressed() {
        // Routes system back through back() so subclass overrides behave the same for the hardware
        // key and the return button.
        back();
    }
}
