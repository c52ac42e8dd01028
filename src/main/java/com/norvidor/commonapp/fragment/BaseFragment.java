/*
 * Fragment base that hands view creation to the subclass's setContentView and gives each fragment
 * lazy access to the ORMLite DatabaseHelper. The helper is acquired on the first getHelper call
 * and released once in onDestroy, so each fragment keeps its acquire and release paired.
 */
package com.norvidor.commonapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Base of the fragments: each builds its view in setContentView. Gives the application and a
 * database helper of its own, whatever activity hosts it.
 */
public abstract class BaseFragment extends Fragment {

	protected RmtApplaction mApplaction;

	private DatabaseHelper mDatabaseHelper;

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached so getHelper still has a context after the fragment is detached and getActivity
		// returns null; before onAttach both are null.
		mApplaction = (RmtApplaction) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setContentView(inflater, container, savedInstanceState);
	}

	/**
	 * The database helper, acquired on first use and released in onDestroy. Tasks that outlive
	 * the host activity get it through the application.
	 */
	public synchronized DatabaseHelper getHelper() {
		// Checked under the lock so only the first call acquires; OpenHelperManager counts each
		// getHelper against a releaseHelper.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(getActivity() != null ? getActivity() : mApplaction,
					DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			// Released only if it was acquired; resetting to null makes a later getHelper acquire
			// again instead of reusing a released helper.
			if (mDatabaseHelper != null) {
				OpenHelperManager.releaseHelper();
				mDatabaseHelper = null;
			}
		}
	}

}
