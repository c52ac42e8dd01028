/*
 * Builds the sliding menu of the A1 screen: a list whose header button opens the rule editor and
 * whose rows are the names of the device's linkage rules. onCreate places a FrameLayout holding
 * the list layout behind the content and starts GetRuleListTask, which asks the A1 for its rules.
 * A good reply replaces the cached list on RmtApplaction.mControlDevice and refills the names.
 * onResume refills the names from that cache, so the menu shows the cache first and the device's
 * reply once it arrives.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.eair.BLEairDataParse;
import com.norvidor.eair.IFTTT;
import com.norvidor.eair.IFTTTResult;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The A1 sensor screen base: the title and "more" panel of HomeTitleFragmentActivity, and the
 * frame behind the sliding menu (R.id.menu_frame) that holds the A1 linkage menu: the rules stored
 * on the A1 in RmtApplaction.mControlDevice and a "linkage" button that adds one
 * (A1AddIFTTTActivity).
 */
public class A1BaseActivity extends HomeTitleFragmentActivity {

	private List<String> mRuleNames = new ArrayList<String>();
	private ArrayAdapter<String> mRuleAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		getLayoutInflater().inflate(R.layout.listview_layout, menuFrame, true);
		setBehindContentView(menuFrame);

		ListView ruleListView = (ListView) menuFrame.findViewById(R.id.listview);
		Button addButton = new Button(this);
		addButton.setText(R.string.linkage);
		addButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(A1BaseActivity.this, A1AddIFTTTActivity.class);
				startActivity(intent);
			}
		});
		// The button is a header view, so list positions are one higher than the matching index in
		// mRuleNames.
		ruleListView.addHeaderView(addButton);
		mRuleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRuleNames);
		ruleListView.setAdapter(mRuleAdapter);
		new GetRuleListTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A rule just saved by A1AddIFTTTActivity is already in the device's cached list.
		initRuleList();
	}

	private void initRuleList() {
		mRuleNames.clear();
		// mControlDevice must be set before this screen opens; a null rule list just leaves the
		// menu empty.
		List<IFTTT> rules = RmtApplaction.mControlDevice.getIftttList();
		if (rules != null) {
			for (IFTTT rule : rules) {
				// Rule names are UTF-8 bytes; a null name shows as an empty row, so rows stay
				// aligned with the rule list.
				mRuleNames.add(rule.itemName == null ? "" : new String(rule.itemName, Charset.forName("utf-8")));
			}
		}
		mRuleAdapter.notifyDataSetChanged();
	}

	/** Reads the rules from the A1; the reply replaces the device's cached list. */
	class GetRuleListTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		private BLEairDataParse mBlEairDataParse = new BLEairDataParse();

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, and the reply is parsed by the same
			// BLEairDataParse that built the request.
			return RmtApplaction.mBlNetworkUnit.sendData(RmtApplaction.mControlDevice.getDeviceMac(),
					mBlEairDataParse.getIFTTT(), 1, 3, 2);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// A null reply or a non-zero code leaves the cached list and the menu as they were and
			// shows no message.
			if (resultData != null && resultData.resultCode == 0) {
				IFTTTResult result = mBlEairDataParse.parseIFTTTList(resultData.data);
				if (result != null) {
					RmtApplaction.mControlDevice.setIftttList(result.iftttList);
					initRuleList();
				}
			}
		}
	}

}
