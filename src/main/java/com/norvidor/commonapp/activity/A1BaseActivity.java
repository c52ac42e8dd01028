package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.norvidor.commonapp.R;

/**
 * The A1 sensor screen base: the title and "more" panel of HomeTitleFragmentActivity, and the
 * frame behind the sliding menu (R.id.menu_frame) that holds the A1 linkage menu.
 */
public class A1BaseActivity extends HomeTitleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		setBehindContentView(menuFrame);
	}

}
