/*
 * Shows an eight-key gesture remote for one stored sub-remote and turns a tap into a hand-off to
 * another screen, not into a sent code. onCreate reads the sub-remote, the controlling device,
 * three mode flags and a device type from the intent. It then wires every key to one shared
 * listener, and queryData loads the learned buttons and switches their icons to the "2" variant.
 * On a tap the key's tag gives an index, and sendRmCode looks up the button and its codes and
 * picks the next screen from the flags.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

public class SelectRmGestureActivity extends BaseActivity {

    /**
     * Each key has to carry a tag that parses to one of the INDEX_ values, so that a tap and the
     * stored button row agree on the index.
     */
    private ImageView        mUpButton;
    private ImageView        mDownButton;
    private ImageView        mLeftButton;
    private ImageView        mRightButton;
    private ImageView        mOkButton;
    private ImageView        mLongButton;
    private ImageView        mBackButton;
    private ImageView        mSharkButton;
    /**
     * Created in queryData and reused by every tap; both wrap the database helper from
     * getHelper().
     */
    private ButtonDataDao    mButtonDataDao;
    private CodeDataDao      mCodeDataDao;

    /**
     * Sub-remote whose id scopes every button lookup; its id is read directly, so the
     * INTENT_SUB_RM extra has to be present.
     */
    private SubIRTableData   mSubIRTableData;
    private ManageDevice     mControlDevice;

    /**
     * Button slot numbers 0 to 7, matching both ButtonData.getIndex() and the parsed key tags;
     * initButton and sendRmCode rely on this numbering.
     */
    private final int        INDEX_UP    = 0;
    private final int        INDEX_DOWN  = 1;
    private final int        INDEX_LEFT  = 2;
    private final int        INDEX_RIGHT = 3;
    private final int        INDEX_OK    = 4;
    private final int        INDEX_LONG  = 5;
    private final int        INDEX_BACK  = 6;
    private final int        INDEX_SHARK = 7;

    /**
     * Mode flags for editing a group button, adding a timer task or coming from the eair flow;
     * together with mDeviceType they choose the target screen in sendRmCode.
     */
    private boolean          mEditGroupButton;
    private boolean          mAddRmTimer;
    private boolean          mFromEair;
    /**
     * Defaults to 10004 when no INTENT_SENSOR is sent; in the single-code path 10004 selects
     * A1AddIFTTTActivity and any other value selects S1AddIFTTTActivity.
     */
    private int              mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_gesture_layout);

        // SelectRmMenuActivity forwards these extras under the same keys when it embeds this
        // screen.
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);

        // Views come first, then listeners, then the query: initButton needs the found views, and
        // sendRmCode needs the DAOs that queryData creates.
        findView();
        setListener();
        queryData();
    }

    private void findView() {
        mUpButton = (ImageView) findViewById(R.id.btn_gesture_up);
        mDownButton = (ImageView) findViewById(R.id.btn_gesture_down);
        mLeftButton = (ImageView) findViewById(R.id.btn_gesture_left);
        mRightButton = (ImageView) findViewById(R.id.btn_gesture_right);
        mOkButton = (ImageView) findViewById(R.id.btn_gesture_ok);
        mLongButton = (ImageView) findViewById(R.id.btn_gesture_long);
        mBackButton = (ImageView) findViewById(R.id.btn_gesture_back);
        mSharkButton = (ImageView) findViewById(R.id.btn_gesture_shark);
    }

    private void setListener() {
        mUpButton.setOnClickListener(onSingleClickListener);
        mDownButton.setOnClickListener(onSingleClickListener);
        mLeftButton.setOnClickListener(onSingleClickListener);
        mRightButton.setOnClickListener(onSingleClickListener);
        mOkButton.setOnClickListener(onSingleClickListener);
        mLongButton.setOnClickListener(onSingleClickListener);
        mBackButton.setOnClickListener(onSingleClickListener);
        mSharkButton.setOnClickListener(onSingleClickListener);
    }

    private void queryData() {
        try {
            mButtonDataDao = new ButtonDataDao(getHelper());
            mCodeDataDao = new CodeDataDao(getHelper());
            // Each stored row for this sub-remote marks a learned key. Example: rows with index 0
            // and 4 switch the up and OK keys to btn_gesture_up2 and btn_gesture_ok2, and the
            // other six keep their icons.
            List<ButtonData> list = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId());
            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    initButton(list.get(i).getIndex());
                }
            }
        } catch (SQLException e) {
            // A query failure is only logged, and the keys keep their default icons.
            e.printStackTrace();
        }
    }

    /**
     * @Title: InitButton
     * @Description: //初始化按钮
     * @param index
     * @return void
     * @throws
     */
    private void initButton(int index) {
        // An index outside 0 to 7 falls to default and changes nothing; a repeated index sets the
        // same icon again.
        switch (index) {
            case INDEX_BACK:
                mBackButton.setImageResource(R.drawable.btn_gesture_back2);
                break;
            case INDEX_DOWN:
                mDownButton.setImageResource(R.drawable.btn_gesture_down2);
                break;
            case INDEX_LEFT:
                mLeftButton.setImageResource(R.drawable.btn_gesture_left2);
                break;
            case INDEX_LONG:
                mLongButton.setImageResource(R.drawable.btn_gesture_long2);
                break;
            case INDEX_OK:
                mOkButton.setImageResource(R.drawable.btn_gesture_ok2);
                break;
            case INDEX_RIGHT:
                mRightButton.setImageResource(R.drawable.btn_gesture_right2);
                break;
            case INDEX_SHARK:
                mSharkButton.setImageResource(R.drawable.btn_gesture_shark2);
                break;
            case INDEX_UP:
                mUpButton.setImageResource(R.drawable.btn_gesture_up2);
                break;
            default:
                break;
        }
    }

    OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
                                                    public void doOnClick(View v) {
                                                        // The tag is turned into text and parsed, so it has
                                                        // to be an integer string, or Integer.parseInt
                                                        // throws NumberFormatException.
                                                        int index = Integer.parseInt(String.valueOf(v.getTag()));
                                                        sendRmCode(index);
                                                    }
                                                };

    /**
     * @Title: sendRmCode
     * @Description: //发送遥控指令
     * @param index
     * @return void
     * @throws
     */
    private void sendRmCode(int index) {
        try {
            // No row at this index, or a row with no codes, means the key was never learned, and
            // only a toast is shown.
            final ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(SelectRmGestureActivity.this, R.string.button_unstudy);
            } else {
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList == null || codeList.isEmpty()) {
                    CommonUnit.toastShow(SelectRmGestureActivity.this, R.string.button_unstudy);
                } else {
                    // Final so that the alert callbacks below can fill and start it after the user
                    // types a name.
                    final Intent intent = new Intent();
                    // Group-edit, eair and device types 10017 and 10018 take a single raw code; a
                    // button holding more than one code is refused with a toast.
                    if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                        if (codeList.size() > 1) {
                            CommonUnit.toastShow(SelectRmGestureActivity.this, R.string.not_select_group_button);
                            return;
                        }
                        // Only the single code goes on; the button record itself is not sent in
                        // this path.
                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) {
                            intent.setClass(SelectRmGestureActivity.this, RmGroupButtonStudyActivity.class);
                        } else {
                            BLAlert.showEditAlert(SelectRmGestureActivity.this,
                                R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                                    public void onClick(String value) {
                                        intent.putExtra("INTENT_DEVICE", mControlDevice);
                                        intent.putExtra("INTENT_NAME", value);
                                        // Example: with no INTENT_SENSOR the type is 10004 and
                                        // A1AddIFTTTActivity opens; for 10017 or 10018
                                        // S1AddIFTTTActivity opens.
                                        intent.setClass(SelectRmGestureActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                        startActivity(intent);
                                        // The transition is set on the parent because this screen
                                        // runs embedded in a host activity, such as
                                        // SelectRmMenuActivity's ViewFlipper.
                                        getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                                        finish();
                                    }
                                });
                            // Returning keeps the shared startActivity below from firing before a
                            // name is entered; the dialog callback starts the screen itself.
                            return;
                        }
                    } else {
                        // Timer mode passes the whole button, the sub-remote and the flag to
                        // RmAddTimerTaskActivity; otherwise the button id becomes a scene action
                        // named by the user.
                        if (mAddRmTimer) {
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                            intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                            intent.setClass(SelectRmGestureActivity.this, RmAddTimerTaskActivity.class);
                        } else {
                            BLAlert.showEditAlert(SelectRmGestureActivity.this,
                                R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                                    public void onClick(String value) {
                                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                                        // The device id is read directly, so INTENT_DEVICE has to
                                        // be present for this path.
                                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                                        intent.putExtra("INTENT_NAME", value);
                                        intent.setClass(SelectRmGestureActivity.this, AddSceneActivity.class);
                                        startActivity(intent);
                                        getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                                        finish();
                                    }
                                });
                            // Same early return: the scene screen is started only from the name
                            // dialog.
                            return;
                        }
                    }
                    // Reached only in the group-edit and timer paths; unlike the dialog paths,
                    // this screen stays open.
                    startActivity(intent);
                    getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
