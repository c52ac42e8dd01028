/*
 * Shows a screen for an air conditioner driven by learned codes: a room temperature readout, a
 * close button and a list of user-added buttons, each of which sends its stored infrared codes
 * through RmUnit. onResume reloads mButtonList from ButtonDataDao, and AcModeAdapter draws it. A
 * tap goes to sendRmCode, which either sends the stored codes or falls back to intoStudyCode when
 * the button or its codes are missing. intoStudyCode either shows the guide overlay, whose pages
 * follow mGuideStep and the two guide buttons, or puts the device into learning mode and then
 * saves the code or opens the save screen. Long presses open grid menus for timer, study and
 * delete, chosen by device type.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SharedFileUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmCustomAcActivity extends BaseActivity {

    private TextView            mRoomTemText;                           //房间温度
    private ListView            mAddListView;                           //列表
    private Button              mCloseButton;                           //关闭空调按钮
    private Button              mAddButton;                             //增加按钮组合
    private ManageDevice        mControlDevice;
    private SharedFileUnit      mSharedFileUnit;
    private CodeDataDao         mCodeDataDao;
    private ButtonDataDao       mButtonDataDao;
    private AcModeAdapter       mAcModeAdapter;
    /**
     * Backs mAcModeAdapter, which wraps this same list object, so it is cleared and refilled in
     * place rather than replaced; its order also decides which index the add button picks next.
     */
    private List<ButtonData>    mButtonList = new ArrayList<ButtonData>();                        //自定义按钮列表
    private RmUnit              mRmUnit;                                //模块操作类
    /**
     * Long-press menu items: this list is for device type 10000 (study, delete), the next for
     * 10002 (timer, study, delete), and the third for the close button on types other than 10000
     * (timer, study). The menu handlers switch on item position, so the add order in
     * initDialogArray must match their cases.
     */
    private List<BLGrildAlert.BLGrildItem>     mRM1AddDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
    private List<BLGrildAlert.BLGrildItem>     mRM2AddDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
    private List<BLGrildAlert.BLGrildItem>     mRM2CommonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
    private ProgressBar         mProgressBar;
    private SubIRTableData      mSubIRTableData;
    /**
     * Set only in onPreExecute and cleared in onPostExecute of the send callback, so further taps
     * are ignored only once a send has actually started.
     */
    private boolean             mInSendCode = false;                    // 判断是否正在发送红外码，防止多次点击
    
    // 指导页面
    private FrameLayout         mGuideLayout;
    private FrameLayout         mGuideBodyView;
    private Button              mGuideLeftButton;
    private Button              mGuideRightButton;
    /**
     * Current guide page, from 1 to 3; initGuideView draws the page for this value and the two
     * guide buttons move it.
     */
    private int                 mGuideStep = 1;
    /**
     * Shared by the close button; its tag must hold an integer string, which is parsed into the
     * code index to send. A tag of null or non-numeric text makes parseInt throw.
     */
    private View.OnClickListener    mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int position = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(position);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_ac_layout);
        // Taken from a static application field, so it must be set before this screen starts;
        // RmUnit, initView and every device-type check rely on it.
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mSharedFileUnit = new SharedFileUnit(this);
        mRmUnit = new RmUnit(mControlDevice,this);
        
        findView();
        
        setListener();
        
        // The resource id 0 is never used for layout because AcModeAdapter overrides getView and
        // inflates its own row.
        mAcModeAdapter = new AcModeAdapter(this, 0, mButtonList);
        mAddListView.setAdapter(mAcModeAdapter);
        
        // 初始化view
        initView();
        
        // 初始化列表
        initDialogArray();
        
    }

    /**
     * 匹配控件
     */
    private void findView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
        mAddListView = (ListView) findViewById(R.id.list_view);
        mGuideHintView = (TextView) findViewById(R.id.guide_hint_view);
        mRoomTemText = (TextView) findViewById(R.id.show_ac_tem_view);
        mAddButton = (Button) findViewById(R.id.btn_add_button);
        mCloseButton = (Button) findViewById(R.id.btn_close);
        
        mGuideLayout = (FrameLayout) findViewById(R.id.guide_layout);
        mGuideBodyView = (FrameLayout) findViewById(R.id.guide_body);
        mGuideLeftButton = (Button) findViewById(R.id.btn_left);
        mGuideRightButton = (Button) findViewById(R.id.btn_right);
    }
    
    /**
     * 初始化列表
     */
    private void initDialogArray(){
        
        BLGrildAlert.BLGrildItem timeItem = new BLGrildAlert.BLGrildItem();
        timeItem.setIconResId(R.drawable.btn_timer_selector);
        timeItem.setNameResId(R.string.timer_start);
        
        BLGrildAlert.BLGrildItem studyItem = new BLGrildAlert.BLGrildItem();
        studyItem.setIconResId(R.drawable.btn_study_selector);
        studyItem.setNameResId(R.string.study_sing_button);
        
        BLGrildAlert.BLGrildItem deleteItem = new BLGrildAlert.BLGrildItem();
        deleteItem.setIconResId(R.drawable.btn_delete_selector);
        deleteItem.setNameResId(R.string.delete);
        
        mRM1AddDialogItemList.add(studyItem);
        mRM1AddDialogItemList.add(deleteItem);

        mRM2AddDialogItemList.add(timeItem);
        mRM2AddDialogItemList.add(studyItem);
        mRM2AddDialogItemList.add(deleteItem);
        
        mRM2CommonDialogItemList.add(timeItem);
        mRM2CommonDialogItemList.add(studyItem);
        
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        mCloseButton.setOnClickListener(mOnClickListener);

        // 添加自定义的按键
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加按钮添加
                if (mButtonList.isEmpty()) {
                    // Custom buttons use indices from 100 upward: an empty list starts at 100, and
                    // otherwise the new index is the last button's index plus 101. For example, a
                    // last index of 100 gives 201. No ButtonData is passed because the button does
                    // not exist yet.
                    intoStudyCode(100, null);
                } else {
                    intoStudyCode(mButtonList.get(mButtonList.size() - 1).getIndex() + 100 + 1, null);
                }

            }
        });
        // 长按空调-RM1跳转至学习
        mCloseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Like the short click, this relies on the close button's tag holding an integer
                // string.
                int mPosition = Integer.parseInt(String.valueOf(v.getTag()));
                // Type 10000 goes straight to learning; every other type gets the timer/study menu
                // from showStudy.
                if (mControlDevice.getDeviceType() == 10000) {
                    intoStudyCode(mPosition, null);
                } else {
                    showStudy(mPosition);
                }
                return true;
            }
        });

        // 单击跳发送命令
        mAddListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendRmCode(mButtonList.get(position).getIndex());
            }
        });

        // 长按编辑
        mAddListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Only types 10000 and 10002 get a menu; for any other type the long press is
                // still consumed but does nothing.
                if (mControlDevice.getDeviceType() == 10000) {
                    BLGrildAlert.showAlert(
                            RmCustomAcActivity.this, null, mRM1AddDialogItemList, new BLGrildAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    // Cases follow the order of mRM1AddDialogItemList: 0 is study,
                                    // 1 is delete.
                                    switch (whichButton) {
                                    case 0:
                                        intoStudyCode(mButtonList.get(position).getIndex(), mButtonList.get(position));
                                        break;
                                    case 1:
                                        deleteItem(mButtonList.get(position));
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }).show();
                } else if (mControlDevice.getDeviceType() == 10002) {
                    BLGrildAlert.showAlert(
                            RmCustomAcActivity.this, null, mRM2AddDialogItemList, new BLGrildAlert.OnAlertSelectId() {
                        @Override
                                public void onClick(int whichButton) {
                                    // Cases follow the order of mRM2AddDialogItemList: 0 is timer,
                                    // 1 is study, 2 is delete.
                                    switch (whichButton) {
                                    case 0:
                                toAddTimerActivity(mButtonList.get(position).getIndex());
                                        break;
                                    case 1:
                                        intoStudyCode(mButtonList.get(position).getIndex(), mButtonList.get(position));
                                        break;

                                    case 2:
                                        deleteItem(mButtonList.get(position));
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            }).show();
                }

                return true;
            }
        });
        
        mGuideLeftButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // On page 1 the left button reads Cancel and only hides the overlay; on page 2 it
                // goes back one page. On page 3 it is hidden, so it never gets below 1.
                if (mGuideStep == 1) {
                    mGuideLayout.setVisibility(View.GONE);
                }else{
                    mGuideStep--;
                    initGuideView();
                }
            }
        });
        
        mGuideRightButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                
                //[指导步骤]:第一步,第二步,最后一步
                if (mGuideStep == 3) {
                    mGuideLayout.setVisibility(View.GONE);
                    // Index 0 is skipped here because intoStudyCode saves an index-0 code itself
                    // through saveCode and never stores a code in the tag for it.
                    if(mButtonIndex != 0){
                        toStudyActivity(mButtonIndex, mButtonData, (byte[])mGuideRightButton.getTag());
                    }
                } else if (mGuideStep == 2) {
                    // The step moves to 3 before learning restarts, so when toStudyActivity later
                    // shows the guide again it lands on the last page.
                    mGuideStep++;
                    mGuideLayout.setVisibility(View.GONE);
                    intoStudyCode(mButtonIndex, mButtonData);
                    
                }else{
                    mGuideStep++;
                    initGuideView();
                    
                }
            }
        });
    }
    
    /**
     * Makes the overlay visible and sets buttons, hint text and background for mGuideStep; a value
     * outside 1 to 3 shows the overlay without changing its content.
     */
    private void initGuideView(){
        
        mGuideLayout.setVisibility(View.VISIBLE);
        if (mGuideStep == 1) {
            mGuideLeftButton.setVisibility(View.VISIBLE);
            mGuideLeftButton.setText(R.string.cancel);
            mGuideRightButton.setText(R.string.next);
            mGuideHintView.setText(R.string.ac_guide_1_hint);
            mGuideBodyView.setBackgroundResource(R.drawable.ac_guide_01);
        }else if (mGuideStep == 2) {
            mGuideLeftButton.setVisibility(View.VISIBLE);
            mGuideLeftButton.setText(R.string.last_step);
            mGuideRightButton.setText(R.string.next);
            mGuideHintView.setText(R.string.ac_guide_2_hint);
            mGuideBodyView.setBackgroundResource(R.drawable.ac_guide_02);

        } else if (mGuideStep == 3) {
            
            mGuideLeftButton.setVisibility(View.GONE);
            mGuideRightButton.setText(R.string.yes);
            mGuideHintView.setText(R.string.ac_guide_3_hint);
            mGuideBodyView.setBackgroundResource(R.drawable.ac_guide_04);
        }
    }

    /**
     * 删除时弹出对话框
     * 
     * @param buttonData
     */
    private void deleteItem(final ButtonData buttonData) {

        // Only choice 0 confirms. The row is removed from the list before the database delete, so
        // if the delete throws, the row stays hidden until onResume reloads the list.
        BLAlert.showAlert(this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    try {
                        mButtonList.remove(buttonData);
                        // Uses the DAO created by queryAllAcCode in onResume, which runs before
                        // any row can be long-pressed.
                        mButtonDataDao.deleteButtonById(mControlDevice.getDeviceMac(), buttonData);
                        mAcModeAdapter.notifyDataSetChanged();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
                }
            }
        });

    }

    /**
     * RM2-长按空调跳转至学习
     * 
     * @param index
     */
    private void showStudy(final int index) {
        BLGrildAlert.showAlert(RmCustomAcActivity.this, null, mRM2CommonDialogItemList, new BLGrildAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    toAddTimerActivity(index);
                    break;

                case 1:
                    intoStudyCode(index, null);
                    break;

                default:
                    break;
                }
            }
        }).show();
    }

    /**
     * rm2跳转至定时器
     * 
     * @param index
     */
    private void toAddTimerActivity(final int index) {
        try {
            // Both DAOs are created here if still missing, because this path can be reached from
            // the close button's long press.
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }

            // The button is looked up by sub-device id and index; a missing button or an empty
            // code list both give the same "not learned" toast.
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);

            // 查看按钮是否存在
            if (buttonData == null) {
                CommonUnit.toastShow(RmCustomAcActivity.this, R.string.button_unstudy);
            } else {
                List<CodeData> dataList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                // 查看码是否存在
                if (dataList == null || dataList.isEmpty()) {
                    CommonUnit.toastShow(RmCustomAcActivity.this, R.string.button_unstudy);
                } else {
                    // 查看定时任务是否过多
                    if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                        Intent mIntent = new Intent(RmCustomAcActivity.this, RmAddTimerTaskActivity.class);
                        mIntent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        mIntent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        startActivity(mIntent);
                        // Calls getParent(), so this screen must be hosted inside a parent
                        // activity for the transition to apply.
                        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    } else {
                        CommonUnit.toastShow(RmCustomAcActivity.this, R.string.err_timer_max_size);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示房间温度
     */
    private void initView() {
        // The temperature is shown once, when the screen is created, and is not refreshed on
        // resume.
        mRoomTemText.setText(String.valueOf(mControlDevice.getTemp()));
    }

    /**
     * Draws one row per ButtonData, with a mode name and icon chosen by type and the button's name
     * in the mode_tem text.
     */
    class AcModeAdapter extends ArrayAdapter<ButtonData> {

        private LayoutInflater mInflater;

        public AcModeAdapter(Context context, int textViewResourceId, List<ButtonData> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A new row is inflated only when no recycled view is offered; the ViewHolder kept in
            // the view's tag saves repeated findViewById calls.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.custom_ac_item_layout, null);
                
                mHolder.modeIcon = (ImageView) convertView
                        .findViewById(R.id.mode_icon);
                mHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
                mHolder.modeTem = (TextView) convertView.findViewById(R.id.mode_tem);
                mHolder.modeBg = (RelativeLayout) convertView.findViewById(R.id.mode_bg);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            
            // Types 0 to 4 each map to a mode string and icon; for any other type, name and icon
            // are left as the recycled row last showed them.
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
            mHolder.modeTem.setText(getItem(position).getName());
            return convertView;
        }

        class ViewHolder {
            ImageView modeIcon;
            TextView modeName;
            TextView modeTem;
            RelativeLayout modeBg;
        }
    }
    
    /**
     * Looks up the button for this index and sends all of its stored codes; when the button or its
     * codes are missing it starts learning for that index instead.
     */
    private void sendRmCode(int index){
        try {
            // 是否正在发送
            if (mInSendCode == true) {
                return;
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            // Relies on mButtonDataDao created in onResume, while mCodeDataDao is created here if
            // missing.
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            // 查看按钮是否存在
            if (buttonData == null) {
                // With no button for this index, learning starts with null data, so a new button
                // is made later.
                intoStudyCode(index, null);
                return;
            } else {
                List<CodeData> dataList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                // 查看码是否存在
                if (dataList == null || dataList.isEmpty()) {
                    // The button exists but has no code, so learning starts and passes the
                    // existing button on for editing.
                    intoStudyCode(index, buttonData);
                } else {
                    // The callbacks toggle mInSendCode and the progress bar around the send.
                    mRmUnit.sendRmCode(dataList, new AsyncTaskCallBack() {
                        
                        @Override
                        public void onPreExecute() {
                            mInSendCode = true;
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onPostExecute(SendDataResultInfo resultData) {
                            mInSendCode = false;
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Hold the study target while the guide overlay is shown, so the guide's right button can
     * resume learning or saving for the same button.
     */
    private int         mButtonIndex;
    private ButtonData  mButtonData;
    
    /**
     * When getCustomAc() returns true, this does not learn yet: it stores the target, calls
     * putCustomAcIn and shows the guide overlay, and page 2's right button later calls this again.
     * Otherwise it puts the device into learning mode and acts on the code received.
     */
    private void intoStudyCode(final int index, final ButtonData buttonData) {
        
        if(mSharedFileUnit.getCustomAc()){
            mButtonIndex = index;
            mButtonData = buttonData;
            mSharedFileUnit.putCustomAcIn();

            mGuideLayout.setVisibility(View.VISIBLE);
            
        }else{
            // onPostExecute uses resultData.data directly, so it expects a result object whenever
            // the learning call finishes.
            mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
                
                @Override
                public void onPreExecute() {}
                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    // Index 0 stores the learned code at once through saveCode; any other index
                    // goes through toStudyActivity, which opens the save screen or the guide's
                    // last page.
                    if(index == 0){
                        saveCode(index, resultData.data);
                    }else{
                        toStudyActivity(index, buttonData, resultData.data);
                    }
                }
            });
        }

    }
    
    /**
     * When getCustomAcGuideSuccess() returns true, this shows guide page 3 and keeps the code in
     * the right button's tag, and that button later calls this method again with the same code.
     * Otherwise it opens RmCustomAcSaveActivity with the index, sub-device, code and any existing
     * button.
     */
    private void toStudyActivity(int index,ButtonData buttonData,byte[] code){
        if (mSharedFileUnit.getCustomAcGuideSuccess()) {
            mSharedFileUnit.putCustomAcGuideSuccess();
            mGuideStep = 3;
            initGuideView();
            // The tag is read back as byte[] by the right guide button on page 3.
            mGuideRightButton.setTag(code);
        } else {
            Intent mIntent = new Intent();
            mIntent.setClass(this, RmCustomAcSaveActivity.class);
            mIntent.putExtra("INTENT_POSITION", index);
            mIntent.putExtra("INTENT_SUB_RM", mSubIRTableData);
            mIntent.putExtra("INTENT_CODE_DATA", code);
            mIntent.putExtra("INTENT_EDIT_BUTTON", buttonData);
            startActivity(mIntent);
            getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
        }
    }
    
    /**
     * RM1 / RM2保存至数据库 index = 0时保存
     * 
     * @param index
     * @param code
     */
    private void saveCode(int index, byte[] code) {

        // Works like toStudyActivity: shows guide page 3 when getCustomAcGuideSuccess() is true,
        // but the save below goes ahead either way.
        if (mSharedFileUnit.getCustomAcGuideSuccess()) {
            mSharedFileUnit.putCustomAcGuideSuccess();
            mGuideStep = 3;
            initGuideView();
        }

        try {
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            // Uses a fresh DAO instead of mButtonDataDao, so this works even if that field is not
            // set.
            ButtonData buttonData = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), index);

            if (buttonData == null) {
                buttonData = new ButtonData();
                // A new id is the id of the last row from queryForAll plus 1, or 1 for an empty
                // table; for example, a last id of 7 gives 8 and the background "icon_8.png".
                List<ButtonData> buttonDataList = buttonDataDao.queryForAll();

                if (buttonDataList == null || buttonDataList.isEmpty()) {
                    buttonData.setId(1L);
                } else {
                    buttonData.setId(buttonDataList.get(buttonDataList.size() - 1).getId() + 1L);
                }

                buttonData.setIndex(index);
                buttonData.setSubIRId(mSubIRTableData.getId());
                buttonData.setBackground("icon_" + buttonData.getId() + ".png");
                buttonDataDao.createOrUpdate(buttonData);
            }

            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }

            // Earlier codes for the button are deleted first, so the button keeps exactly the one
            // code learned now.
            mCodeDataDao.deleteCodeByButtonId(buttonData.getId());

            CodeData codeData = new CodeData();
            codeData.setButtonId(buttonData.getId());
            codeData.setIrCode(code);
            mCodeDataDao.createOrUpdate(codeData);
            CommonUnit.toastShow(this, R.string.save_success);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUnit.toastShow(this, R.string.save_fail);
        }

    }
    
    /**
     * Declared here but assigned in findView along with the other views, before any guide page is
     * drawn.
     */
    private TextView            mGuideHintView;
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so buttons added, edited or deleted in the save or timer
        // screens show when this screen returns.
        queryAllAcCode();
    }
    
    /**
     * rm2/rm1获取数据库中的全部码
     */
    private void queryAllAcCode() {
        try {
            if(mButtonDataDao == null){
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if(mCodeDataDao == null){
                mCodeDataDao = new CodeDataDao(getHelper());
            }

            // Clears and refills the adapter's list; the value 100 passed with the sub-device id
            // matches the starting index for custom buttons.
            mButtonList.clear();
            mButtonList.addAll(mButtonDataDao.queryButtonByAcCustom(mSubIRTableData.getId(), 100));
            mAcModeAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
