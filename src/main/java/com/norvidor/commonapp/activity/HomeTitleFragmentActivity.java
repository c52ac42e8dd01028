/*
 * Base activity that places a title bar, add popup and content body inside a sliding-menu layout,
 * and gives subclasses the shared views as fields. onCreate sets the outer layout and looks up
 * every view. After that, setContentView puts a subclass layout inside the body frame instead of
 * replacing the screen. Touch dispatch closes an open popup when a touch lands outside it.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class HomeTitleFragmentActivity extends SlidingFragmentActivity {

    protected Button             mBackButton;
    public RelativeLayout        mTitleLayout;
    protected Button             mShowA1MenuButton;
    protected Button             mA1setButton;
    protected TextView           mTitle;
    protected LinearLayout       mA1MoreLayout;
    private FrameLayout          mBody;
    protected ImageButton        mSildeLeftMenuButton;
    protected ImageButton        mSildeDeviceButton;
    protected Button             mSildeHomeButton;
    protected LinearLayout       mAddLayout;
    protected Button             mAddRemoteButton;
    protected Button             mAddSceneButton;
    protected Button             mAddDeviceButton;
    protected Button             mDeviceListButton;
    /**
     * The application object is cast once in onCreate; subclasses use it for settings, update and
     * exit calls.
     */
    protected RmtApplaction mApplaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called here so the outer layout becomes the window content. The overridden
        // setContentView would instead inflate into mBody, which is still null at this point.
        super.setContentView(R.layout.slide_menu_layout);
        mApplaction = (RmtApplaction) getApplication();
        findView();
    }

    // subclass layouts are inflated into the body frame of the slide menu layout
    @Override
    public void setContentView(int layoutResID) {
        // mBody is set only by findView inside onCreate, so subclasses must call setContentView
        // after super.onCreate.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    private void findView() {
        mBody = (FrameLayout) findViewById(R.id.body);
        mAddLayout = (LinearLayout) findViewById(R.id.add_layout);
        mA1MoreLayout = (LinearLayout) findViewById(R.id.a1_more_layout);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mSildeLeftMenuButton = (ImageButton) findViewById(R.id.slide_left_menu);
        mSildeHomeButton = (Button) findViewById(R.id.slide_home);
        mSildeDeviceButton = (ImageButton) findViewById(R.id.slide_device);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mShowA1MenuButton = (Button) findViewById(R.id.btn_linkage);
        mA1setButton = (Button) findViewById(R.id.btn_set);
        mAddRemoteButton = (Button) findViewById(R.id.add_remote_btn);
        mAddSceneButton = (Button) findViewById(R.id.add_screen);
        mAddDeviceButton = (Button) findViewById(R.id.add_device);
        mDeviceListButton = (Button) findViewById(R.id.device_list);
        mTitle = (TextView) findViewById(R.id.title);
    }

    protected void setBodyByColor(int colorId) {
        // The value goes straight to setBackgroundColor, so it must be a color value, not a color
        // resource id.
        mBody.setBackgroundColor(colorId);
    }

    protected void setBackVisible() {
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                finish();
                // No enter animation is given; roll_down plays as this screen leaves.
                overridePendingTransition(0,R.anim.roll_down);
            }
        });
    }
    
    // a touch outside an open popup layout only closes it
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // At most one popup closes per event, and the add popup is checked first. A closing touch
        // returns true without reaching any view, so it cannot also trigger a button beneath it.
        boolean onTouch = true;
        if (mAddLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mAddLayout, ev)) {
            mAddLayout.setVisibility(View.GONE);
        } else if (mA1MoreLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mA1MoreLayout, ev)) {
            mA1MoreLayout.setVisibility(View.GONE);
        } else {
            onTouch = super.dispatchTouchEvent(ev);
        }
        return onTouch;
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Edges count as inside. Example: for a view at (100, 200) that is 50 wide and 40 high, x
        // from 100 to 150 and y from 200 to 240 are in range.
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

}
