/*
 * Shows three buttons, and each one opens its own fixed online video page through an implicit VIEW
 * intent built by the shared openUrl helper.
 */
package com.norvidor.commonapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class OnLineVcrFragment extends BaseFragment {
	
	private Button mVCR1Layout;
	
	private Button mVCR2Layout;
	
	private Button mVCRRmUsingLayout;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.on_line_layout, container , false);
		// findView must come first, since setListener attaches listeners to the three fields it
		// assigns.
		findView(view);
		setListener();
		return view;
	}

	private void findView(View view) {
		mVCR1Layout = (Button) view.findViewById(R.id.vcr_1);
		mVCR2Layout = (Button) view.findViewById(R.id.vcr_2);
		mVCRRmUsingLayout = (Button) view.findViewById(R.id.vcr_3);
	}
	
	private void setListener() {
		mVCR1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				openUrl("http://v.youku.com/v_show/id_XNjY3MDgwNDEy.html");
			}
		});
		
		mVCR2Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				openUrl("http://v.youku.com/v_show/id_XNjY3MDc5NTI0.html");
			}
		});
		
		mVCRRmUsingLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				openUrl("http://v.youku.com/v_show/id_XNjY4NTA3ODYw.html?x=");
			}
		});
	}

	private void openUrl(String url){
		// Whatever app handles the URL's scheme opens it; if no installed app can handle it,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");  
		Uri content_url = Uri.parse(url);
		intent.setData(content_url); 
		startActivity(intent);
	}
}
