/*
 * Same title-bar wrapper as TitleActivity, built on BaseFrameActivity. The title layout is
 * installed first, subclass layouts go into the body frame through the overridden setContentView,
 * and each setter reveals and binds one title-bar button. It also makes the title-bar background
 * partly transparent and adds setTitleBackgroundColor. The return button and system back both go
 * through back(), which finishes with a roll-down exit animation.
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

public class TitleFrameActivity extends BaseFrameActivity {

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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform setContentView is called directly because the override below needs mBody,
        // which findView sets afterwards.
        super.setContentView(R.layout.title_layout);
        findView();
        setListener();
        // Alpha 155 of 255 leaves the title background about 61% opaque. This runs once, so a
        // background set later through setTitleBackground or setTitleBackgroundColor replaces this
        // drawable and is not made translucent.
        mTitleLayout.getBackground().setAlpha(155);
    }

    /**
     * Inflates into the body frame with attachToRoot true, keeping the title bar above subclass
     * content.
     */
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    private void findView() {
        mTitleLayout    = (RelativeLayout) findViewById(R.id.title_layout);
        mBody           = (FrameLayout) findViewById(R.id.body);
        mBodyBg         = (FrameLayout) findViewById(R.id.body_bg);
        mReturnButton   = (Button) findViewById(R.id.btn_return);
        mRefreshButton  = (Button) findViewById(R.id.btn_refresh);
        mSettingButton  = (ImageButton) findViewById(R.id.btn_setting);
        mAddButton      = (ImageButton) findViewById(R.id.btn_add);
        mRightAddButton = (ImageButton) findViewById(R.id.btn_right_add);
        mRightButton    = (Button) findViewById(R.id.btn_right);
        mTitle          = (TextView) findViewById(R.id.title);
    }

    public void setBodyBackGround(int resId) {
        mBodyBg.setBackgroundResource(resId);
    }

    public void setTitleColor(int colorId) {
        mTitle.setTextColor(colorId);
    }

    public void setTitleBackground(Drawable background) {
        mTitleLayout.setBackgroundDrawable(background);
    }

    /**
     * Takes an ARGB color int and replaces the translucent drawable set in onCreate.
     */
    public void setTitleBackgroundColor(int color) {
        mTitleLayout.setBackgroundColor(color);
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
     * Shares mRightAddButton with setRightAddButtonOnClick; the later call's listener and the last
     * image set win.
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
        // The return button always calls back(), so overriding back() also changes this button.
        mReturnButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    public void setRightButtonOnClick(int textResId,OnSingleClickListener onSingleClickListener) {
        // textResId is a string resource id, unlike setRightButtonTextColor, which takes a color
        // value.
        mRightButton.setText(textResId);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(onSingleClickListener);
    }

    public void setRightButtonTextColor(int resId) {
        mRightButton.setTextColor(resId);
    }

    @Override
    public void back() {
        // The exit animation must follow finish(); 0 leaves the screen underneath without an enter
        // animation.
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }

    @Override
    public void onBackPressed() {
        // System back goes through back(), so subclass overrides apply to it too.
        back();
    }
}
