/*
 * Turns one choice from a single-choice list into the byte command for an M1 player. It passes
 * that command, a user-given name and the device to a rule-adding screen. Save reads the checked
 * row. controlDevice asks for a name, pre-filled with the row's label, then encodes either a pause
 * key or a play-source value through JSONScoketAccessor.getSendByte. The screen finishes after
 * starting the next one, so Back does not return here.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.data.M1Constat;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.net.data.M1KeyParam;
import com.norvidor.commonapp.net.data.M1PlaySourceParam;
import com.norvidor.commonapp.udp.JSONScoketAccessor;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

/**
 * Builds an M1 player command for an IFTTT rule: pause (first entry of scene_m1_source_array) or
 * a play source (entry n is source n-1), with a name, then hands both to the rule screen of the
 * control device "INTENT_SENSOR": A1AddIFTTTActivity for the A1 (10004), S1AddIFTTTActivity
 * otherwise.
 */
public class SelectM1Activity extends TitleActivity{

	private ListView mSourceListView;

	private ManageDevice mDevice;
	private int mDeviceType;
	/**
	 * Labels from scene_m1_source_array. Their order fixes which command each row sends.
	 */
	private String[] mSources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_m1_layout);
		setBackVisible();
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		// When INTENT_SENSOR is absent it defaults to 10004, which routes to A1AddIFTTTActivity.
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
		setTitle(mDevice.getDeviceName());
		mSources = getResources().getStringArray(R.array.scene_m1_source_array);
		mSourceListView = (ListView) findViewById(R.id.source_list);
		mSourceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSourceListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mSources));
		// Row 0 is checked at start, so Save has a choice unless the array is empty.
		mSourceListView.setItemChecked(0, true);
		setListener();
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// getCheckedItemPosition returns -1 when nothing is checked. The bounds check
				// below makes Save do nothing in that case.
				int position = mSourceListView.getCheckedItemPosition();
				if (position >= 0 && position < mSources.length) {
					controlDevice(position);
				}
			}
		});
	}

	/** Item 0 is pause; item n plays source n-1, the command UpLoadSceneUnit builds for a scene. */
	private void controlDevice(final int position) {
		BLAlert.showEditAlert(SelectM1Activity.this, R.string.input_order_name_hint, mSources[position], new BLAlert.OnAlertClick() {
			@Override
			public void onClick(String value) {
				JSONScoketAccessor jsonScoketAccessor = new JSONScoketAccessor(SelectM1Activity.this);
				byte[] sendData;
				// Shifts past the pause row: position 3 gives source 2, while position 0 gives -1
				// and takes the pause branch.
				int source = position - 1;
				if (source >= 0) {
					M1PlaySourceParam param = new M1PlaySourceParam();
					param.setValue(source);
					sendData = jsonScoketAccessor.getSendByte(param);
				} else {
					M1KeyParam param = new M1KeyParam();
					param.setValue(M1Constat.KEY.PAUSE);
					sendData = jsonScoketAccessor.getSendByte(param);
				}
				Intent intent = new Intent();
				// The encoded bytes go to the rule screen as a byte array extra under
				// INTENT_CODE_DATA.
				intent.putExtra("INTENT_CODE_DATA", sendData);
				intent.putExtra("INTENT_DEVICE", mDevice);
				intent.putExtra("INTENT_NAME", value);
				if (mDeviceType == 10004) {
					intent.setClass(SelectM1Activity.this, A1AddIFTTTActivity.class);
				} else {
					intent.setClass(SelectM1Activity.this, S1AddIFTTTActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.roll, R.anim.roll_down);
				finish();
			}
		});
	}

}
