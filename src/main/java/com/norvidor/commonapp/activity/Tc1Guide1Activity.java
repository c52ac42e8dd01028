/*
 * First screen of a two-step setup guide. It places a guide layout in the TitleActivity body and
 * animates the guide image by swapping two drawables every 700 ms while the screen is resumed.
 * Pressing Next moves on to Tc1Guide2Activity. onResume creates the timer only when none exists,
 * and onPause cancels and clears it, so each resume/pause pair starts and stops one timer.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class Tc1Guide1Activity extends TitleActivity {

    private ImageView mGuidanceView;
    private Button    mNextButton;

    private Timer   mSwitchImageTimer;
    /**
     * Tracks which guide image is showing: true after view2 was set, so the next tick shows view1.
     */
    private boolean mSwitch;

    /**
     * super.onCreate must run first because the setContentView below is TitleActivity's override,
     * which inflates into a body frame that only exists after the base onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc1_guide_1_layout);
        setBodyBackGround(R.drawable.wifi_config_bg);
        setBackVisible();
        findView();
        setListener();
    }

    private void findView() {
        mGuidanceView = (ImageView) findViewById(R.id.config_guide_view);
        mNextButton = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void back() {
        // Starts AddRMTempActivity before the base back() finishes this screen, so leaving the
        // guide leads to that screen.
        Intent intent = new Intent();
        intent.setClass(Tc1Guide1Activity.this, AddRMTempActivity.class);
        startActivity(intent);
        super.back();
    }

    private void setListener() {
        mNextButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Tc1Guide1Activity.this, Tc1Guide2Activity.class);
                // Passes the INTENT_NAME extra on unchanged; if this screen received none, null is
                // passed on.
                intent.putExtra("INTENT_NAME", getIntent().getStringExtra("INTENT_NAME"));
                startActivity(intent);
                overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
                // Finishing keeps this step out of the back stack once the second step is shown.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSwitchImageTimer == null) {
            mSwitchImageTimer = new Timer();
            // Delay 0 makes the first swap happen at once, then one swap every 700 ms.
            mSwitchImageTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the view change is posted to
                    // the UI thread; mSwitch is read and written only there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mSwitch) {
                                mGuidanceView.setImageResource(R.drawable.tc_guide1_view1);
                                mSwitch = false;
                            } else {
                                mGuidanceView.setImageResource(R.drawable.tc_guide1_view2);
                                mSwitch = true;
                            }
                        }
                    });
                }
            }, 0, 700);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSwitchImageTimer != null) {
            mSwitchImageTimer.cancel();
            // A cancelled Timer cannot schedule again, so the field is cleared to let the next
            // onResume build a new one.
            mSwitchImageTimer = null;
        }
    }
}
