/*
 * Fragment that only inflates a fixed layout for the FAQ page, with no state or logic.
 */
package com.norvidor.commonapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvidor.commonapp.R;

/**
 * Help page 0: frequently asked questions.
 */
public class FAQFragment extends BaseFragment {

	/**
	 * Public no-argument constructor, which Android needs to re-create the fragment, for example
	 * after a configuration change.
	 */
	public FAQFragment() {
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.faq_layout, container, false);
	}

}
