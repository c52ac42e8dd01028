/*
 * Hosts A1HomeFragment in the content frame and wires three header buttons: one shows the "more"
 * panel, one opens the sliding menu and hides that panel, and one opens A1SetActivity. On every
 * resume the title is reset from the shared control device's name, so a rename made on another
 * screen shows up on return.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.fragment.A1HomeFragment;
import com.norvidor.commonapp.fragment.BaseFragment;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class A1Activity extends A1BaseActivity {
	protected BaseFragment mFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSlidingMenu().setMode(1);
        getSlidingMenu().setTouchModeAbove(1);
        mFrag = new A1HomeFragment();
        // The layout supplies the content_frame container that the following fragment transaction
        // fills.
        setContentView(R.layout.content_frame);
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, mFrag)
        .commit();
        setBackVisible();
        

        mSildeDeviceButton.setVisibility(View.VISIBLE);
        mSildeDeviceButton.setImageResource(R.drawable.more_blue);
        mSildeDeviceButton.setOnClickListener(new  OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				
				mA1MoreLayout.setVisibility(View.VISIBLE);
				
			}
		});
        
        mShowA1MenuButton.setOnClickListener(new  OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				getSlidingMenu().showMenu();
				// The panel is hidden when the menu opens so it does not stay visible over the
				// menu.
				mA1MoreLayout.setVisibility(View.GONE);
			}
		});
        mA1setButton.setOnClickListener(new  OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(A1Activity.this,A1SetActivity.class);
				startActivity(intent);
			}
		});
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate so the title follows the current device name each
		// time the screen returns to the foreground.
		mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));
		mTitle.setText(RmtApplaction.mControlDevice.getDeviceName());
	}
   
}
