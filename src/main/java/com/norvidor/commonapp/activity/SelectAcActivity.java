/*
 * Lets the user choose power, mode and temperature for an air conditioner whose IR code library
 * file is stored locally, then turns that choice into IR code bytes and passes them on. onCreate
 * reads the device, sub-remote and routing flags from the intent. It loads the matching
 * CloudCodeData record, then parses the library file for the supported modes and temperature
 * range; if either step fails, an alert closes the screen. The button handlers change the shared
 * mCloudCodeData in memory and call initView to redraw, and Save generates the code and sends it
 * to the next screen chosen by the intent flags.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConProduct;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.data.TypeValue;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CloudCodeDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CloudCodeData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.BLWheelAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 云端空调码控制
 * @ClassName: SelectAcActivity
 * 
 */
public class SelectAcActivity extends BaseActivity {

    // 控制的设备
    private ManageDevice mControlDevice;

    /**
     * Sub-remote passed in as INTENT_SUB_RM; its id selects the CloudCodeData row in queryAcInfo
     * and becomes the sub-IR id of any button saved by saveButtonCode.
     */
    private SubIRTableData mSubIRTableData;

    /**
     * Working air conditioner state that every handler edits; it is loaded once in queryAcInfo and
     * this class never writes it back to the database.
     */
    private CloudCodeData mCloudCodeData;

    /**
     * Holds the mode and temperature controls; it is shown only while the state is on and mHasTem
     * is true.
     */
    private LinearLayout mValueLayout;

    private final int SWITCH = 0;

    private Button mAcSwitchButton;

    private Button mTemButton;

    private Button mModeButton;

    private Button mSaveButton;

    /**
     * Set by initData when the library reports any mode, status, wind-direction or wind-speed
     * count; it decides whether switching on reveals mValueLayout.
     */
    private boolean mHasTem;

    /**
     * When true, sendCode takes the IFTTT branch whatever the other flags say.
     */
    private boolean mFromEair;

    /**
     * Defaults to 10004 when the extra is absent; in sendCode, 10017 and 10018 force the IFTTT
     * branch, and 10004 picks A1AddIFTTTActivity.
     */
    private int mDeviceType;

    /**
     * When true (and not on the IFTTT branch), the generated bytes go to RmAddTimerTaskActivity.
     */
    private boolean mAddRmTimer;

    /**
     * When true (and neither IFTTT nor timer applies), the bytes go to RmGroupButtonStudyActivity
     * without asking for a name.
     */
    private boolean mEditGroupButton;

    // 引用电器库SDK
    private BLIrdaConLib mBLIrdaConLib;

    // 电器本地码库信息
    private BLIrdaConProduct mBLIrdaConProduct;

    /**
     * Parallel to mModes: row i of the mode dialog maps to the mode value in entry i.
     */
    private ArrayList<TypeValue> mModeIconList = new ArrayList<TypeValue>();

    // 空调模式列表
    private String[] mModes;

    /**
     * Created lazily on first use in queryAcInfo.
     */
    private CloudCodeDataDao mCloudCodeDataDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_ac_layout);

        // Both extras must be present; queryAcInfo dereferences mSubIRTableData straight away.
        mControlDevice = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        mSubIRTableData = (SubIRTableData)getIntent().getSerializableExtra("INTENT_SUB_RM");

        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);

        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);

        mBLIrdaConLib = new BLIrdaConLib();

        // The views are bound first because initData changes mValueLayout's visibility.
        findView();

        setOnlistener();

        // Must run before initData, which returns false while mCloudCodeData is still null.
        queryAcInfo();

        // On failure a non-cancelable alert is shown, and its button finishes the activity, so the
        // user cannot stay on a half-built screen.
        if (initData()) {
            initView();
        } else {

            BLAlert.showAlert(SelectAcActivity.this, R.string.err_super_app_data_miss,
                    new BLAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            SelectAcActivity.this.finish();
                        }
                    }).setCancelable(false);
        }
    }

    private void findView() {
        mAcSwitchButton = (Button)findViewById(R.id.btn_ac_switch);
        mTemButton = (Button)findViewById(R.id.btn_select_tem);
        mModeButton = (Button)findViewById(R.id.btn_select_mode);

        mSaveButton = (Button)findViewById(R.id.btn_save);
        mValueLayout = (LinearLayout)findViewById(R.id.value_layout);
    }

    private void setOnlistener() {
        mAcSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any status other than 1 is switched to 1; a status of 1 is switched to 0,
                // because the else-if test is then always true.
                if (mCloudCodeData.getStatus() != 1) {
                    mCloudCodeData.setStatus(1);
                    mAcSwitchButton.setBackgroundResource(R.drawable.switch_on);
                    if (mHasTem) {
                        mValueLayout.setVisibility(View.VISIBLE);
                    }
                } else if (mCloudCodeData.getStatus() != 0) {
                    mCloudCodeData.setStatus(0);
                    mAcSwitchButton.setBackgroundResource(R.drawable.switch_off);
                    mValueLayout.setVisibility(View.GONE);
                }
            }
        });

        mModeButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Shows the labels built by initData; the chosen index is turned back into a mode
                // value through mModeIconList. For example, if the library lists modes [1, 4],
                // picking the second row sets mode 4.
                BLListAlert.showAlert(SelectAcActivity.this, getString(R.string.select_mode),
                        mModes, null, new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                mCloudCodeData.setMode(mModeIconList.get(whichButton).typeVale);
                                initView();
                            }
                        }, null);

            }
        });

        mTemButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // The wheel starts at the current temperature and is limited to the min and max
                // that the library file reports.
                BLWheelAlert.showAlert(SelectAcActivity.this, R.string.select_ac_mode_tem,
                        mCloudCodeData.getTem(), mBLIrdaConProduct.min_temperature,
                        mBLIrdaConProduct.max_temperature, new BLWheelAlert.OnAlertClick() {

                            @Override
                            public void onClick(int value) {
                                mCloudCodeData.setTem(value);
                                initView();
                            }
                        });

            }
        });

        mSaveButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                sendCode();
            }
        });
    }

    private void initView() {
        // Mode values 0 to 4 set the label and icon; any other value leaves the button as it was.
        switch (mCloudCodeData.getMode()) {
            case 0:// 自动模式
                mModeButton.setText(R.string.ac_mode_auto);
                mModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto2, 0,
                        R.drawable.arrow_small_right, 0);
                break;
            case 1:// 制冷
                mModeButton.setText(R.string.ac_mode_cool);
                mModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cold2, 0,
                        R.drawable.arrow_small_right, 0);
                break;
            case 2:// 除湿
                mModeButton.setText(R.string.ac_mode_arefaction);
                mModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_rain2, 0,
                        R.drawable.arrow_small_right, 0);
                break;
            case 3:// 送风
                mModeButton.setText(R.string.ac_mode_ventilate);
                mModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_wind2, 0,
                        R.drawable.arrow_small_right, 0);
                break;
            case 4:// 制热
                mModeButton.setText(R.string.ac_mode_hot);
                mModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_sun2, 0,
                        R.drawable.arrow_small_right, 0);
                break;
        }
        // A status that is neither 0 nor 1 leaves the switch and the layout untouched.
        if (mCloudCodeData.getStatus() == 1) {// 开启
            mAcSwitchButton.setBackgroundResource(R.drawable.switch_on);
            if (mHasTem) {
                mValueLayout.setVisibility(View.VISIBLE);
            }
        } else if (mCloudCodeData.getStatus() == 0) {// 关闭
            mAcSwitchButton.setBackgroundResource(R.drawable.switch_off);
            mValueLayout.setVisibility(View.GONE);
        }

        mTemButton.setText(getString(R.string.format_tem_unit, mCloudCodeData.getTem()));
    }

    public void sendCode() {
        // 电器码库路径
        String codePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
        // The library file is checked again here, since it may have gone since initData; if it is
        // missing, only a toast is shown.
        if (FileUtils.checkFileExist(codePath)) {
            // 下发的状态值
            BLIrdaConState blIrdaConState = new BLIrdaConState();

            blIrdaConState.status = mCloudCodeData.getStatus();
            blIrdaConState.temperature = mCloudCodeData.getTem();
            // Hour and minute come from the phone's clock at the moment of saving.
            blIrdaConState.hour = CommonUnit.getPhoneHour();
            blIrdaConState.minute = CommonUnit.getPhoneMin();
            blIrdaConState.mode = mCloudCodeData.getMode();
            blIrdaConState.wind_speed = mCloudCodeData.getWindSpeed();
            // 生成红外码
            final byte[] data = mBLIrdaConLib.irda_low_data_output(codePath, 0, 38, blIrdaConState);

            // One Intent is shared by every branch and filled in only inside the branch that is
            // taken.
            final Intent intent = new Intent();

            if (mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                // IFTTT branch: asks for a command name, then passes the bytes wrapped in an
                // unnamed CodeData along with the device and the typed name.
                BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {

                    @Override
                    public void onClick(String value) {
                        CodeData codeData = new CodeData();
                        codeData.setIrCode(data);

                        intent.putExtra("INTENT_CODE_DATA", codeData);
                        intent.putExtra("INTENT_DEVICE", mControlDevice);

                        intent.putExtra("INTENT_NAME", value);

                        // Only type 10004 opens A1AddIFTTTActivity; any other type, including
                        // 10017, 10018 or a mFromEair launch with another type, opens
                        // S1AddIFTTTActivity.
                        intent.setClass(SelectAcActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                        startActivity(intent);

                        // The transition is applied through the parent activity, so the screen
                        // expects to run inside one.
                        getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                    }
                });
            } else {
                // Timer branch: unlike the other branches, it sends the raw byte array rather than
                // a CodeData, together with the sub-remote.
                if (mAddRmTimer) {
                    // 空调定时
                    intent.putExtra("INTENT_CODE_DATA", data);
                    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                    intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);

                    intent.setClass(SelectAcActivity.this, RmAddTimerTaskActivity.class);
                    startActivity(intent);
                } else {
                    if (mEditGroupButton) {
                        // Group-button branch: the CodeData is named with the cloud_ac string, and
                        // no name dialog is shown.
                        CodeData codeData = new CodeData();
                        codeData.setIrCode(data);
                        codeData.setName(getString(R.string.cloud_ac));
                        intent.putExtra("INTENT_CODE_DATA", codeData);

                        intent.setClass(SelectAcActivity.this, RmGroupButtonStudyActivity.class);
                        startActivity(intent);
                    } else {
                        // Scene branch: asks for a name, stores the code as a new button, then
                        // opens AddSceneActivity with the button id, device id and name.
                        BLAlert.showEditAlert(this, R.string.input_order_name_hint, "",
                                new BLAlert.OnAlertClick() {

                                    @Override
                                    public void onClick(String value) {
                                        ButtonData buttonData = saveButtonCode(data);
                                        // If saving fails, nothing opens and the activity stays,
                                        // so the user can try again.
                                        if (buttonData != null) {
                                            intent.putExtra("INTENT_ACTION",
                                                    buttonData.getId());

                                            intent.putExtra("INTENT_DEVICE_ID",
                                                    mControlDevice.getId());

                                            intent.putExtra("INTENT_NAME", value);

                                            intent.setClass(SelectAcActivity.this,
                                                    AddSceneActivity.class);
                                            startActivity(intent);

                                            getParent().overridePendingTransition(R.anim.roll,
                                                    R.anim.roll_down);
                                            // Only this branch closes the activity after moving
                                            // on; the other branches leave it on the back stack.
                                            finish();
                                        }
                                    }
                                });
                    }
                }
            }
        } else {
            Toast.makeText(SelectAcActivity.this, R.string.lose_cloud_code, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Stores a ButtonData row and a linked CodeData row for the given bytes, and returns the
     * button, or null if a SQLException occurs.
     */
    private ButtonData saveButtonCode(byte[] code) {
        try {
            ButtonDataDao mButtonDataDao = new ButtonDataDao(getHelper());

            ButtonData buttonData = new ButtonData();
            List<ButtonData> list = mButtonDataDao.queryForAll();
            if (list != null && !list.isEmpty()) {
                // The new id is the id of the last row from queryForAll plus one, so a last id of
                // 7 gives 8; an empty or null result gives 1.
                buttonData.setId(list.get(list.size() - 1).getId() + 1L);
            } else {
                buttonData.setId(1L);
            }
            buttonData.setSubIRId(mSubIRTableData.getId());

            // The button row is written first so its id exists before the code row points to it.
            mButtonDataDao.createOrUpdate(buttonData);

            CodeDataDao mCodeDataDao = new CodeDataDao(getHelper());

            CodeData codeData = new CodeData();
            // Links the IR bytes to the button through the button id.
            codeData.setButtonId(buttonData.getId());
            codeData.setIrCode(code);
            mCodeDataDao.createOrUpdate(codeData);

            return buttonData;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析数据
     */
    private boolean initData() {
        boolean isParseSuccess = false;
        // A null record means queryAcInfo found nothing or failed, so the method returns false and
        // the screen closes.
        if (mCloudCodeData != null) {
            // 配码库路径
            String mCodePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();

            // A missing library file is reported by toast, and the method returns false.
            if (!FileUtils.checkFileExist(mCodePath)) {
                CommonUnit.toastShow(this, R.string.lose_cloud_code);
            } else {
                BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
                // 获取电器本地码库信息
                mBLIrdaConProduct = blIrdaConLib.irda_con_get_info(mCodePath);
                if (mBLIrdaConProduct != null) {
                    // Any nonzero count shows the value controls; only when all four counts are
                    // zero are they hidden and mHasTem cleared.
                    if (mBLIrdaConProduct.mode_count != 0 || mBLIrdaConProduct.status_count != 0
                            || mBLIrdaConProduct.windirect_count != 0
                            || mBLIrdaConProduct.windspeed_count != 0) {
                        mHasTem = true;
                        mValueLayout.setVisibility(View.VISIBLE);

                        ArrayList<Integer> statusList = new ArrayList<Integer>();
                        // Keeps only status entries that are 0 or 1, skipping any other value.
                        for (int i = 0; i < mBLIrdaConProduct.status_count; i++) {
                            switch (mBLIrdaConProduct.status[i]) {
                                case 0:
                                    statusList.add(0);
                                    break;
                                case 1:
                                    statusList.add(1);
                                    break;
                            }
                        }

                        // 空调模式
                        mModeIconList.clear();
                        // Sized to mode_count; an unknown mode value leaves its label null, but
                        // its TypeValue is still added so the indexes of mModes and mModeIconList
                        // stay aligned.
                        mModes = new String[mBLIrdaConProduct.mode_count];
                        for (int i = 0; i < mBLIrdaConProduct.mode_count; i++) {
                            TypeValue value = new TypeValue();
                            switch (mBLIrdaConProduct.mode[i]) {
                                case 0:// 自动模式
                                    mModes[i] = getString(R.string.ac_mode_auto);
                                    value.typeVale = 0;
                                    break;
                                case 1:// 制冷
                                    mModes[i] = getString(R.string.ac_mode_cool);
                                    value.typeVale = 1;
                                    break;
                                case 2:// 除湿
                                    mModes[i] = getString(R.string.ac_mode_arefaction);
                                    value.typeVale = 2;
                                    break;
                                case 3:// 送风
                                    mModes[i] = getString(R.string.ac_mode_ventilate);
                                    value.typeVale = 3;
                                    break;
                                case 4:// 制热
                                    mModes[i] = getString(R.string.ac_mode_hot);
                                    value.typeVale = 4;
                                    break;

                            }
                            mModeIconList.add(value);
                        }
                    } else {
                        mValueLayout.setVisibility(View.GONE);
                        mHasTem = false;
                    }
                    // Success needs only non-null product info; a library with all counts at zero
                    // still opens the screen, with the controls hidden.
                    isParseSuccess = true;
                }
            }
        }
        return isParseSuccess;
    }

    private void queryAcInfo() {
        try {
            if (mCloudCodeDataDao == null) {
                mCloudCodeDataDao = new CloudCodeDataDao(this.getHelper());
            }
            // Looks up the stored library record by the sub-remote id; if a SQLException occurs,
            // mCloudCodeData stays null and initData fails.
            mCloudCodeData = mCloudCodeDataDao.queryCloudCodeByTemId(mSubIRTableData.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
