/*
 * Gives FragmentActivity screens the same window setup as BaseActivity: no title bar, and back
 * simply finishes.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Base of the screens that hold support fragments. It sets no content view.
 */
public class BaseFrameActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the screens draw their own title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	public void back() {
		finish();
	}

}
