/*
 * Shows a learned dish remote's full keypad and a direction ring, and forwards the stored code of
 * the pressed key. The target is a group, rule, timer or scene screen. Plain keys share
 * clickListener, which parses each view's tag as its button index. The ring instead reports a
 * position on long press, which is translated to an index. Both paths end in sendRmCode, which
 * looks up the ButtonData and CodeData rows for mSubIRTableData and branches on the flags read in
 * onCreate.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MiCyclView;

import java.sql.SQLException;
import java.util.List;

/**
 * Selection screen for a dish (satellite) remote: the keys of RmDishActivity, each view tagged
 * with its button index (0 to 48, seeded by RmDishActivity), routed by the intent flags read in
 * onCreate.
 */
public class SelectRmDishActivity extends BaseActivity {

	/** Every key button of rm_dish_layout; the ring is handled apart. */
	private static final int[] BUTTON_IDS = {
				R.id.btn_sat,
				R.id.btn_mute,
				R.id.btn_open,
				R.id.btn_main_menu,
				R.id.btn_input_source,
				R.id.btn_page_up,
				R.id.btn_page_down,
				R.id.btn_add,
				R.id.btn_reduce,
				R.id.btn_ok,
				R.id.btn_cancel,
				R.id.btn_return,
				R.id.btn_information,
				R.id.btn_schedules,
				R.id.btn_show_the_search,
				R.id.btn_instant_watch,
				R.id.btn_red,
				R.id.btn_green,
				R.id.btn_yellow,
				R.id.btn_bule,
				R.id.btn_jump_forward,
				R.id.btn_dvr,
				R.id.btn_jump_back,
				R.id.btn_reverse,
				R.id.btn_suspended,
				R.id.btn_quick_turn,
				R.id.btn_stop,
				R.id.btn_video,
				R.id.btn_play,
				R.id.btn_one,
				R.id.btn_two,
				R.id.btn_three,
				R.id.btn_four,
				R.id.btn_five,
				R.id.btn_six,
				R.id.btn_senven,
				R.id.btn_eight,
				R.id.btn_nine,
				R.id.btn_star,
				R.id.btn_zero,
				R.id.btn_pound,
				R.id.btn_swap,
				R.id.btn_lash_picture,
				R.id.btn_sprite_location,
				R.id.btn_bilingual
	};

	/**
	 * Must arrive under INTENT_SUB_RM, since every lookup keys on its id.
	 */
	private SubIRTableData mSubIRTableData;
	private ManageDevice mControlDevice;
	private CodeDataDao mCodeDataDao;
	private ButtonDataDao mButtonDataDao;
	private MiCyclView mMiCyclView;

	/**
	 * Read once in onCreate. sendRmCode tests edit or linkage first, then timer, and falls back to
	 * scene naming.
	 */
	private boolean mEditGroupButton, mAddRmTimer, mFromEair;

	/**
	 * When INTENT_SENSOR is absent it defaults to 10004, which picks A1AddIFTTTActivity for rules.
	 */
	private int mDeviceType;

	/**
	 * One listener serves every id in BUTTON_IDS; the tag decides which button is meant.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each key's tag must parse as an integer; a missing or non-numeric tag makes parseInt
			// throw.
			sendRmCode(Integer.parseInt(String.valueOf(v.getTag())));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_dish_layout);
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
		mMiCyclView = (MiCyclView) findViewById(R.id.btn_round);
		// Five backgrounds: the ring at rest, then one for each pressed direction in up, right,
		// down, left order.
		mMiCyclView.setBgList(new int[]{R.drawable.keyv_bt_round_normal,R.drawable.keyv_bt_round_press_up,
				R.drawable.keyv_bt_round_press_right,R.drawable.keyv_bt_round_press_down,R.drawable.keyv_bt_round_press_left});
		setListener();
	}

	private void setListener() {
		// Adding a key means listing its id in BUTTON_IDS and giving its view a numeric tag.
		for (int id : BUTTON_IDS) {
			findViewById(id).setOnClickListener(clickListener);
		}
		// The ring reacts to long presses, not to taps.
		mMiCyclView.setOnItemLongListener(new MiCyclView.OnItemLongClickListener() {

			@Override
			public void onItemLongClick(int position) {
				// Ring positions map to the same button indexes as in RmDishActivity: up 10,
				// right 12, down 13, left 11.
				int tag = 0;
				// A position outside 0 to 3 keeps tag 0 and is sent as index 0.
				switch (position) {
				case 0:
					tag = 10;
					break;
				case 1:
					tag = 12;
					break;
				case 2:
					tag = 13;
					break;
				case 3:
					tag = 11;
					break;
				default:
					break;
				}
				sendRmCode(tag);
			}
		});
	}

	/**
	 * Routes the learned key at index: group edit, linkage or types 10017/10018 first (one code
	 * only), then the timer, and scene naming as the fallback.
	 */
	private void sendRmCode(int index) {
		try {
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// Null means this index has no stored button, so the key was never learned.
			final ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if (buttonData == null) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
				return;
			}
			List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
			// A stored button with no codes is also treated as unlearned.
			if (codeList == null || codeList.isEmpty()) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
				return;
			}
			final Intent intent = new Intent();
			// Group editing, linkage and types 10017 and 10018 take one code. A button with
			// several codes is refused with a toast.
			if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
				if (codeList.size() > 1) {
					CommonUnit.toastShow(this, R.string.not_select_group_button);
					return;
				}
				intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
				if (mEditGroupButton) {
					intent.setClass(this, RmGroupButtonStudyActivity.class);
				} else {
					// The rule screen needs a name first. The intent is completed in the callback,
					// and the return below skips the shared startActivity.
					BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
						@Override
						public void onClick(String value) {
							intent.putExtra("INTENT_DEVICE", mControlDevice);
							intent.putExtra("INTENT_NAME", value);
							intent.setClass(SelectRmDishActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
							finish();
						}
					});
					return;
				}
			} else if (mAddRmTimer) {
				// The timer screen gets the ButtonData, the sub-remote and the timer flag instead
				// of a code.
				intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
				intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
				intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
				intent.setClass(this, RmAddTimerTaskActivity.class);
			} else {
				BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
					@Override
					public void onClick(String value) {
						// The scene screen receives only the button id and the device id, and
						// mControlDevice must be non-null here.
						intent.putExtra("INTENT_ACTION", buttonData.getId());
						intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
						intent.putExtra("INTENT_NAME", value);
						intent.setClass(SelectRmDishActivity.this, AddSceneActivity.class);
						startActivity(intent);
						getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
						finish();
					}
				});
				return;
			}
			// Only the group-edit and timer branches reach this, and both have already set a
			// class.
			startActivity(intent);
			// The animation runs through getParent(), so this screen lives inside a parent
			// activity and is not finished on these paths.
			getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
