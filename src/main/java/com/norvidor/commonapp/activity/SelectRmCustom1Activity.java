/*
 * Lists one sub remote's custom buttons in a draggable grid and turns a tapped button into the
 * payload for the next screen. onCreate reads the device, sub remote, mode flags and device type
 * from the intent. It then binds the grid, attaches the item listener, loads the button records
 * with queryAllButton and builds one cell per record with initView. A cell's position is used
 * directly as an index into mButtonDataList, so grid and list must keep the same order and length.
 * sendRmCode loads that button's codes and routes them according to the flags.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.DraggableGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmCustom1Activity extends BaseActivity {

    private DraggableGridView mCustomGridView;
    /**
     * Filled only by queryAllButton; index i holds the record behind grid cell i.
     */
    private ArrayList<ButtonData> mButtonDataList = new ArrayList<ButtonData>();
    /**
     * Created lazily by the first query and reused afterwards.
     */
    private ButtonDataDao mButtonDataDao;
    private ManageDevice mControlDevice;
    private SubIRTableData mSubIRTableData;
    /**
     * Loads button backgrounds asynchronously in initView, so it is set in onCreate before
     * initView runs.
     */
    private BitmapUtils mBitmapUtils;

    private boolean mEditGroupButton;
    private boolean mAddRmTimer;
    private boolean mFromEair;
    /**
     * Defaults to 10004 when INTENT_SENSOR is absent; sendRmCode uses 10004, 10017 and 10018 to
     * steer routing.
     */
    private int mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_layout);
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        findView();
        setOnListener();
        // initView builds cells from the list this call fills, so it has to come first.
        queryAllButton();
        initView();
    }

    private void findView() {
        mCustomGridView = (DraggableGridView) findViewById(R.id.custom_griadview);
    }

    private void setOnListener() {
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts grid cells, and it matches the list index because initView adds
                // one cell per record, in order.
                sendRmCode(position);
            }
        });
    }

    /**
     * Loads the codes stored for the tapped record. A null or empty list shows the button_unstudy
     * toast instead of navigating.
     */
    private void sendRmCode(final int postion) {
        try {
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            final List<CodeData> codeList = codeDataDao.queryCodeByButtonId(mButtonDataList.get(postion).getId());

            if (codeList != null && !codeList.isEmpty()) {
                final Intent intent = new Intent();
                // Group-button editing, the Eair flow and device types 10017 or 10018 need exactly
                // one code. A button with two codes stops at the not_select_group_button toast.
                if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                    if (codeList.size() > 1) {
                        CommonUnit.toastShow(this, R.string.not_select_group_button);
                        return;
                    } else {
                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) {
                            intent.setClass(SelectRmCustom1Activity.this, RmGroupButtonStudyActivity.class);
                        } else {
                            // After a name is entered, the dialog completes the final intent and
                            // starts A1AddIFTTTActivity for type 10004 or S1AddIFTTTActivity
                            // otherwise, then finishes this screen. The return keeps the shared
                            // startActivity from running first.
                            BLAlert.showEditAlert(SelectRmCustom1Activity.this, R.string.input_order_name_hint, "",
                                    new BLAlert.OnAlertClick() {

                                        @Override
                                        public void onClick(String value) {
                                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                                            intent.putExtra("INTENT_NAME", value);
                                            intent.setClass(SelectRmCustom1Activity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                            startActivity(intent);
                                            SelectRmCustom1Activity.this.getParent().overridePendingTransition(R.anim.roll,
                                                    R.anim.roll_down);
                                            SelectRmCustom1Activity.this.finish();
                                        }
                                    });
                            return;
                        }
                    }
                } else {
                    // Timer creation takes the whole button record, the sub remote and the flag,
                    // so multi-code buttons are accepted here.
                    if (mAddRmTimer) {
                        intent.putExtra("INTENT_EDIT_BUTTON", mButtonDataList.get(postion));
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                        intent.setClass(SelectRmCustom1Activity.this, RmAddTimerTaskActivity.class);
                    } else {
                        BLAlert.showEditAlert(SelectRmCustom1Activity.this, R.string.input_order_name_hint, "",
                                new BLAlert.OnAlertClick() {

                                    @Override
                                    public void onClick(String value) {
                                        // The record is read from the list again when the name is
                                        // confirmed, using the captured position.
                                        intent.putExtra("INTENT_ACTION", mButtonDataList.get(postion).getId());
                                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                                        intent.putExtra("INTENT_NAME", value);
                                        intent.setClass(SelectRmCustom1Activity.this, AddSceneActivity.class);
                                        startActivity(intent);
                                        SelectRmCustom1Activity.this.getParent().overridePendingTransition(R.anim.roll,
                                                R.anim.roll_down);
                                        SelectRmCustom1Activity.this.finish();
                                    }
                                });
                        return;
                    }
                }
                // Only the group-study and timer paths reach here. The transition runs through the
                // parent activity, and this screen stays open.
                startActivity(intent);
                SelectRmCustom1Activity.this.getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
            } else {
                CommonUnit.toastShow(this, R.string.button_unstudy);
            }
        } catch (SQLException e) {
            // A failed query is only logged, with no toast.
            e.printStackTrace();
        }
    }

    /**
     * Clearing first means a repeated call replaces the list instead of appending. If the query
     * throws, the list stays empty and initView builds no cells.
     */
    private void queryAllButton() {
        mButtonDataList.clear();
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mButtonDataList.addAll(mButtonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Backgrounds live in one folder per device MAC: a background named icon.png loads from
        // IR_DATA_PATH, a separator, the MAC, a separator, then icon.png.
        String buttonBasePath = Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac() + File.separator;

        // Old cells are removed so a rebuild does not stack on top of them.
        mCustomGridView.removeAllViews();

        for (int i = 0; i < mButtonDataList.size(); i++) {
            TextView itemButton = new TextView(SelectRmCustom1Activity.this);
            // Padding is in pixels; the top padding of 35 pushes the label down inside the cell.
            itemButton.setPadding(5, 35, 5, 5);
            itemButton.setTextColor(Color.WHITE);
            itemButton.setMaxLines(2);
            itemButton.setGravity(Gravity.CENTER);
            itemButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Only type 0 records get an image and a label. Other types still add an empty cell,
            // so positions stay aligned with mButtonDataList.
            if (mButtonDataList.get(i).getType() == 0) {
                mBitmapUtils.display(itemButton, buttonBasePath + mButtonDataList.get(i).getBackground(), new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // A loaded bitmap is cropped to a circle by BitmapUtil.toImageCircle and
                        // set as the cell background.
                        view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
                    }

                    @Override
                    public void onLoadFailed(View view, String url, Drawable drawable) {
                        // If the file can't be loaded, the cell falls back to the btn_rm_selector
                        // drawable.
                        view.setBackgroundResource(R.drawable.btn_rm_selector);
                    }
                });
                itemButton.setText(mButtonDataList.get(i).getName());
            }
            mCustomGridView.addView(itemButton);
        }
    }
}
