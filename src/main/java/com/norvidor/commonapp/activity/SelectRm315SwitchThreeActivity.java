/*
 * Shows eight buttons for one learned remote sub-device: on and off for first, second and three,
 * plus all-on and all-off. Each press is turned into the next step of the flow that opened the
 * screen. Every button's tag holds a key index that, with the sub-device id, finds its ButtonData
 * and learned codes. A tap goes through sendRmCode, which picks group/IFTTT, scene or timer
 * handling from the launch extras; a long press opens the timer-task screen directly. Unlike the
 * one-switch screen, no last-key highlighting is applied.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;

import java.sql.SQLException;
import java.util.List;

public class SelectRm315SwitchThreeActivity extends BaseActivity {

    /**
     * Sub-device from INTENT_SUB_RM; its id is combined with the button's key index in every
     * lookup, so it must be present before any press.
     */
    private SubIRTableData   mSubIRTableData;

    private Button           mFirstOnButton;
    private Button           mFirstOffButton;

    private Button           mSecondOnButton;
    private Button           mSecondOffButton;

    private Button           mThreeOnButton;
    private Button           mThreeOffButton;

    private Button           mAllOnButton;
    private Button           mAllOffButton;

    /**
     * Supplies the timer-task count checked on long press and the id put into scene intents.
     */
    private ManageDevice     mControlDevice;

    /**
     * Flags default to false. In sendRmCode, mEditGroupButton and mFromEair are tested before
     * mAddRmTimer, so group or IFTTT handling takes priority.
     */
    private boolean          mEditGroupButton;
    private boolean          mFromEair;
    private boolean          mAddRmTimer;

    /**
     * From INTENT_SENSOR with default 10004. Values 10017 and 10018 join the single-code branch,
     * and 10004 alone selects A1AddIFTTTActivity.
     */
    private int              mDeviceType;

    /**
     * Both DAO fields are filled lazily by the long-press listener and reused by it afterwards.
     */
    private ButtonDataDao    mButtonDataDao;

    private CodeDataDao      mCodeDataDao;
    /**
     * Opens the timer-task screen for any of the eight buttons, whatever the launch flags, once
     * the button has learned codes and the device has fewer than 15 timer tasks.
     */
    private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {

                                                                  @Override
                                                                  public boolean onLongClick(View v) {
                                                                      // The tag must parse as an integer; otherwise
                                                                      // NumberFormatException is thrown outside the try
                                                                      // block.
                                                                      int id = Integer.parseInt(String
                                                                              .valueOf(v
                                                                                      .getTag()));
                                                                      try {
                                                                          if (null == mButtonDataDao) {
                                                                              mButtonDataDao = new ButtonDataDao(
                                                                                      getHelper());
                                                                          }
                                                                          if (null == mCodeDataDao) {
                                                                              mCodeDataDao = new CodeDataDao(
                                                                                      getHelper());
                                                                          }
                                                                          // The lookup pairs the sub-device id with the tag's
                                                                          // key index.
                                                                          ButtonData buttonData = mButtonDataDao
                                                                                  .checkButtonExist(
                                                                                          mSubIRTableData
                                                                                                  .getId(),
                                                                                          id);
                                                                          List<CodeData> mList = mCodeDataDao
                                                                                  .queryCodeByButtonId(buttonData
                                                                                          .getId());
                                                                          // No codes means the button was never learned, and
                                                                          // the button_unstudy toast is shown.
                                                                          if ((null != mList)
                                                                                  && (!mList
                                                                                          .isEmpty())) {
                                                                              // Example: 14 stored tasks still allow one more,
                                                                              // while 15 shows err_timer_max_size.
                                                                              if (mControlDevice
                                                                                      .getRm2TimerTaskInfoList()
                                                                                      .size() < 15) {
                                                                                  Intent intent = new Intent(
                                                                                          SelectRm315SwitchThreeActivity.this,
                                                                                          RmAddTimerTaskActivity.class);
                                                                                  intent.putExtra(
                                                                                          "INTENT_EDIT_BUTTON",
                                                                                          buttonData);
                                                                                  intent.putExtra(
                                                                                          "INTENT_SUB_RM",
                                                                                          mSubIRTableData);
                                                                                  startActivity(intent);
                                                                                  // Relies on a hosting parent activity for the
                                                                                  // transition; long press uses roll_up/roll where
                                                                                  // taps use roll/roll_down.
                                                                                  getParent()
                                                                                          .overridePendingTransition(
                                                                                                  R.anim.roll_up,
                                                                                                  R.anim.roll);
                                                                              } else {
                                                                                  CommonUnit
                                                                                          .toastShow(
                                                                                                  SelectRm315SwitchThreeActivity.this,
                                                                                                  R.string.err_timer_max_size);
                                                                              }
                                                                          } else {
                                                                              CommonUnit
                                                                                      .toastShow(
                                                                                              SelectRm315SwitchThreeActivity.this,
                                                                                              R.string.button_unstudy);
                                                                          }
                                                                      } catch (SQLException e) {
                                                                          // SQL errors are logged only, with no toast and no
                                                                          // navigation.
                                                                          e.printStackTrace();
                                                                      }

                                                                      // Returning true consumes the long press.
                                                                      // After it, the framework does not deliver the
                                                                      // click, so sendRmCode does not run.
                                                                      return true;
                                                                  }
                                                              };

    /**
     * A tap parses the same tag and delegates to sendRmCode.
     */
    private View.OnClickListener mButtonSingClick        = new View.OnClickListener() {

                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      // Same integer-tag rule as the long press; a
                                                                      // non-numeric tag throws here.
                                                                      int id = Integer.parseInt(String
                                                                              .valueOf(v
                                                                                      .getTag()));
                                                                      sendRmCode(id);
                                                                  }
                                                              };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_315_switch_three_layout);

        // The next line replaces this with the INTENT_DEVICE extra, which is null if the caller
        // did not send it.
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mEditGroupButton = getIntent().getBooleanExtra(
                "INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER",
                false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR",
                10004);
        // findView must run first, because setListener dereferences every button it fills.
        findView();
        setListener();
    }

    /**
     * All eight ids must exist in rm_315_switch_three_layout, or setListener fails on a null
     * button.
     */
    private void findView() {
        mFirstOnButton = (Button) findViewById(R.id.first_on);
        mFirstOffButton = (Button) findViewById(R.id.first_off);

        mSecondOnButton = (Button) findViewById(R.id.second_on);
        mSecondOffButton = (Button) findViewById(R.id.second_off);

        mThreeOnButton = (Button) findViewById(R.id.three_on);
        mThreeOffButton = (Button) findViewById(R.id.three_off);

        mAllOnButton = (Button) findViewById(R.id.all_on);
        mAllOffButton = (Button) findViewById(R.id.all_off);
    }

    /**
     * Every button shares the same two listeners; the tag alone tells them apart.
     */
    private void setListener() {
        mFirstOnButton.setOnClickListener(mButtonSingClick);
        mFirstOffButton.setOnClickListener(mButtonSingClick);

        mSecondOnButton.setOnClickListener(mButtonSingClick);
        mSecondOffButton.setOnClickListener(mButtonSingClick);

        mAllOnButton.setOnClickListener(mButtonSingClick);
        mAllOffButton.setOnClickListener(mButtonSingClick);

        mThreeOnButton.setOnClickListener(mButtonSingClick);
        mThreeOffButton.setOnClickListener(mButtonSingClick);

        // The consumed long press (see the listener's return) keeps a long press from also sending
        // a tap.
        mFirstOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mFirstOffButton.setOnLongClickListener(mButtOnLongClickListener);

        mSecondOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mSecondOffButton.setOnLongClickListener(mButtOnLongClickListener);

        mAllOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mAllOffButton.setOnLongClickListener(mButtOnLongClickListener);

        mThreeOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mThreeOffButton.setOnLongClickListener(mButtOnLongClickListener);

    }

    /**
     * Chooses between group-study or IFTTT, scene, and timer handling. Example: from an IFTTT
     * launch with type 10018 and a one-code button, the name dialog leads to S1AddIFTTTActivity.
     */
    private void sendRmCode(final int key) {
        try {
            // Fresh DAOs are built on each tap rather than reusing the long-press fields.
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            final ButtonData buttonData = buttonDataDao.checkButtonExist(
                    mSubIRTableData.getId(), key);

            List<CodeData> list = codeDataDao.queryCodeByButtonId(buttonData
                    .getId());

            // An unlearned button ends the tap silently.
            if (null == list || list.isEmpty()) {
                return;
            }

            // Final so the anonymous dialog callbacks can complete and start it after the user
            // types a name.
            final Intent intent = new Intent();
            // These modes and device types 10017 or 10018 accept a single code only.
            if (mEditGroupButton || mFromEair
                    || (mDeviceType == 10017)
                    || (mDeviceType == 10018)) {
                // A button with more than one code is refused with not_select_group_button, and
                // nothing starts.
                if (list.size() > 1) {
                    CommonUnit.toastShow(this,
                            R.string.not_select_group_button);
                    return;
                }
                intent.putExtra("INTENT_CODE_DATA", list.get(0));
                // IFTTT launches ask for a name first; group editing instead falls through to
                // RmGroupButtonStudyActivity.
                if (!mEditGroupButton) {
                    BLAlert.showEditAlert(this,
                            R.string.input_order_name_hint, "",
                            new BLAlert.OnAlertClick() {

                                @Override
                                public void onClick(String value) {
                                    intent.putExtra("INTENT_DEVICE",
                                            mControlDevice);
                                    intent.putExtra("INTENT_NAME", value);
                                    // 10004 maps to A1AddIFTTTActivity and every other type to
                                    // S1AddIFTTTActivity; finish() closes this screen afterwards.
                                    intent.setClass(
                                            SelectRm315SwitchThreeActivity.this,
                                            mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                    startActivity(intent);
                                    getParent().overridePendingTransition(
                                            R.anim.roll, R.anim.roll_down);
                                    finish();
                                }
                            });
                    // Skips the shared startActivity at the end, since the callback starts the
                    // activity only once a name is given.
                    return;
                } else {
                    // The group-study path starts without a dialog and without finishing this
                    // screen.
                    intent.setClass(this, RmGroupButtonStudyActivity.class);
                }
            } else if (!mAddRmTimer) {

                // Scene flow: a name dialog, then AddSceneActivity with the button id as the
                // action and the device id.
                BLAlert.showEditAlert(SelectRm315SwitchThreeActivity.this,
                        R.string.input_order_name_hint, "",
                        new BLAlert.OnAlertClick() {

                            @Override
                            public void onClick(String value) {
                                intent.putExtra("INTENT_ACTION",
                                        buttonData.getId());
                                intent.putExtra("INTENT_DEVICE_ID",
                                        mControlDevice.getId());
                                intent.putExtra("INTENT_NAME", value);
                                intent.setClass(
                                        SelectRm315SwitchThreeActivity.this,
                                        AddSceneActivity.class);
                                startActivity(intent);
                                getParent().overridePendingTransition(
                                        R.anim.roll, R.anim.roll_down);
                                finish();
                            }
                        });
                // Returns so that only the dialog callback starts AddSceneActivity.
                return;
            } else {
                // Timer flow: the add-timer flag sent here is always true, because this branch
                // requires mAddRmTimer.
                intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                intent.setClass(this, RmAddTimerTaskActivity.class);
            }
            // Only the group-study and timer branches reach this shared start.
            startActivity(intent);
            getParent().overridePendingTransition(R.anim.roll,
                    R.anim.roll_down);
        } catch (SQLException e) {
            // A database failure is logged and the tap has no visible effect.
            e.printStackTrace();
        }

    }

}
