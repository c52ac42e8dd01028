/*
 * Common base of the activity screens. It removes the window title, keeps the application in
 * mApplication and hands out one database helper per screen. getHelper and onDestroy share the
 * helper field under the activity's lock, so they never acquire or release it at the same time.
 */
package com.norvidor.commonapp.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.Window;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Base of the screens: the application, the database helper, and an ActivityGroup so that a
 * screen can host panels (RmMenuActivity and its remote panels). It sets no content view.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends ActivityGroup {

	protected RmtApplaction mApplication;

	private DatabaseHelper mDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the screens draw their own title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature runs before super.onCreate and before any subclass sets its content
		// view, which it requires.
		super.onCreate(savedInstanceState);
		mApplication = (RmtApplaction) getApplication();
	}

	/**
	 * The database helper, acquired on first use. Worker threads may still call it after
	 * onDestroy; they then get a helper acquired again.
	 */
	public synchronized DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			if (mDatabaseHelper != null) {
				// releaseHelper gives back the OpenHelperManager reference that getHelper took;
				// clearing the field makes the next getHelper acquire a new one.
				OpenHelperManager.releaseHelper();
				mDatabaseHelper = null;
			}
		}
	}

	/**
	 * Screens call this from their back button; here it only finishes the activity.
	 */
	public void back() {
		finish();
	}

	/**
	 * Hook for the menu's gesture row; the hosted panel that supports it overrides it.
	 */
	public void onGestureClick() {
	}

}
