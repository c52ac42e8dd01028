/*
 * Lists the learned mode buttons of a custom AC sub-remote plus a fixed close key. It forwards the
 * code of the tapped one to a group, rule, timer or scene screen. onCreate reads the intent flags,
 * binds AcModeAdapter to mButtonList and fills that list once through queryAllAcCode; there is no
 * reload on resume. The close key and the list rows both end in sendRmCode, keyed by a button
 * index within mSubIRTableData. AcModeAdapter picks an icon and a label from each button's type
 * and shows the button's name beside them.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection screen for a custom AC remote: the close key and the list of learned mode buttons of
 * RmCustomAcActivity. A tap on a learned one is routed by the intent flags read in onCreate.
 */
public class SelectRmCustomAcActivity extends BaseActivity {

    /**
     * Filled from mControlDevice.getTemp() only when a device was passed in; otherwise the
     * layout's own text stays.
     */
    private TextView            mRoomTemText;                           //房间温度
    private ListView            mAddListView;                           //列表
    private Button              mCloseButton;                           //关闭空调按钮
    private ManageDevice        mControlDevice;
    /**
     * Must arrive under INTENT_SUB_RM, since both the list query and every tap use its id.
     */
    private SubIRTableData      mSubIRTableData;
    private CodeDataDao         mCodeDataDao;
    private ButtonDataDao       mButtonDataDao;
    private AcModeAdapter       mAcModeAdapter;
    /**
     * Owned here and shared with mAcModeAdapter. queryAllAcCode refills it in place and never
     * replaces it.
     */
    private List<ButtonData>    mButtonList = new ArrayList<ButtonData>();

    /**
     * Read once in onCreate. sendRmCode tests them in the order edit or linkage, then timer, then
     * falls back to scene naming.
     */
    private boolean             mEditGroupButton, mAddRmTimer, mFromEair;

    /**
     * When INTENT_SENSOR is absent it counts as 10004, which picks A1AddIFTTTActivity for rules.
     */
    private int                 mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_ac_layout);
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        findView();
        setListener();
        // The adapter must exist before queryAllAcCode runs, because that method notifies it.
        mAcModeAdapter = new AcModeAdapter(this, 0, mButtonList);
        mAddListView.setAdapter(mAcModeAdapter);
        if (mControlDevice != null) {
            mRoomTemText.setText(String.valueOf(mControlDevice.getTemp()));
        }
        queryAllAcCode();
    }

    private void findView() {
        mAddListView = (ListView) findViewById(R.id.list_view);
        mRoomTemText = (TextView) findViewById(R.id.show_ac_tem_view);
        mCloseButton = (Button) findViewById(R.id.btn_close);
        // Buttons are only picked here, never added or learned.
        findViewById(R.id.btn_add_button).setVisibility(View.GONE);
        findViewById(R.id.guide_layout).setVisibility(View.GONE);
        findViewById(R.id.progress_dialg).setVisibility(View.GONE);
    }

    private void setListener() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close key's tag holds its button index.
                sendRmCode(Integer.parseInt(String.valueOf(v.getTag())));
            }
        });

        mAddListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's stored index identifies the button, not its list position. Row 0 may
                // hold a button with any index.
                sendRmCode(mButtonList.get(position).getIndex());
            }
        });
    }

    private void queryAllAcCode() {
        try {
            // The DAO is created lazily here and reused by sendRmCode, which checks for null
            // before creating its own.
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // Clearing before addAll keeps rows from doubling if the query runs again. On
            // SQLException the list stays cleared and the failure is only printed.
            mButtonList.clear();
            mButtonList.addAll(mButtonDataDao.queryButtonByAcCustom(mSubIRTableData.getId(), 100));
            mAcModeAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the learned button at index: group edit, linkage or types 10017/10018 first (one code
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
            // Null means no button is stored for this sub-remote and index, so it counts as
            // unlearned.
            final ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            // A button row without codes gets the same unlearned toast.
            if (codeList == null || codeList.isEmpty()) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            final Intent intent = new Intent();
            // Group editing, linkage and types 10017 and 10018 accept only one code. A button
            // holding a sequence of several codes is refused with not_select_group_button.
            if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                if (codeList.size() > 1) {
                    CommonUnit.toastShow(this, R.string.not_select_group_button);
                    return;
                }
                // The single CodeData is attached before branching, so both the group-study screen
                // and the rule screen receive it.
                intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                if (mEditGroupButton) {
                    intent.setClass(this, RmGroupButtonStudyActivity.class);
                } else {
                    // The rule screen waits for a name. The intent is finished inside the
                    // callback, and the return below stops the shared startActivity from running
                    // on an intent with no class.
                    BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                        @Override
                        public void onClick(String value) {
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.putExtra("INTENT_NAME", value);
                            intent.setClass(SelectRmCustomAcActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                            startActivity(intent);
                            getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                            finish();
                        }
                    });
                    return;
                }
            } else if (mAddRmTimer) {
                // The timer screen receives the ButtonData, the sub-remote and the timer flag
                // rather than a code.
                intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                intent.setClass(this, RmAddTimerTaskActivity.class);
            } else {
                // Scene naming runs when no flag is set. It sends only the button id and the
                // device id, and mControlDevice must be non-null here.
                BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                    @Override
                    public void onClick(String value) {
                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                        intent.putExtra("INTENT_NAME", value);
                        intent.setClass(SelectRmCustomAcActivity.this, AddSceneActivity.class);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                        finish();
                    }
                });
                return;
            }
            // Reached only by the group-edit and timer branches, whose intents already name a
            // class.
            startActivity(intent);
            // The transition goes through getParent(), so this screen runs inside a parent
            // activity and stays open on these two paths.
            getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The rows of RmCustomAcActivity: mode icon and name by type, and the button's name. */
    class AcModeAdapter extends ArrayAdapter<ButtonData> {

        private LayoutInflater mInflater;

        /**
         * Rows come from custom_ac_item_layout in getView, so the superclass gets 0 as its
         * resource id.
         */
        public AcModeAdapter(Context context, int textViewResourceId, List<ButtonData> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A recycled row keeps its ViewHolder in its tag, so the child lookups run only when a
            // row is first inflated.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.custom_ac_item_layout, null);
                mHolder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
                mHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
                mHolder.modeTem = (TextView) convertView.findViewById(R.id.mode_tem);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Types 0 to 4 select the hot, cool, arefaction, ventilate and auto resources. Any
            // other type leaves the icon and label views as they are.
            if (getItem(position).getType() == 0) {
                mHolder.modeName.setText(R.string.ac_mode_hot);
                mHolder.modeIcon.setImageResource(R.drawable.ac_mode_hot);
            } else if (getItem(position).getType() == 1) {
                mHolder.modeName.setText(R.string.ac_mode_cool);
                mHolder.modeIcon.setImageResource(R.drawable.ac_mode_cool);
            } else if (getItem(position).getType() == 2) {
                mHolder.modeName.setText(R.string.ac_mode_arefaction);
                mHolder.modeIcon.setImageResource(R.drawable.ac_mode_arefaction);
            } else if (getItem(position).getType() == 3) {
                mHolder.modeName.setText(R.string.ac_mode_ventilate);
                mHolder.modeIcon.setImageResource(R.drawable.ac_mode_ventilate);
            } else if (getItem(position).getType() == 4) {
                mHolder.modeName.setText(R.string.ac_mode_auto);
                mHolder.modeIcon.setImageResource(R.drawable.ac_mode_auto);
            }
            // mode_tem shows the button's stored name, not a temperature.
            mHolder.modeTem.setText(getItem(position).getName());
            return convertView;
        }

        /**
         * Caches the three child views of one row, so rebinding skips the lookups.
         */
        class ViewHolder {
            ImageView modeIcon;
            TextView modeName;
            TextView modeTem;
        }
    }
}
