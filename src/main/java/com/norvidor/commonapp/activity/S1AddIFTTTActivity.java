/*
 * Builds one IFTTT rule (a trigger, an optional weekly time window and a command for a chosen
 * device) and stores it on the device held in RmtApplaction.mControlDevice. Each of the three rows
 * opens a sub-screen and passes the current mIfttt. The trigger and time screens return a
 * replacement rule through onActivityResult. The device choice is read in getIntentData, which
 * only onNewIntent calls; it turns the device type into command bytes. Saving validates the rule,
 * stamps today's date, and runs EditIftttTask off the UI thread; on success the device's cached
 * rule list is replaced and the screen closes.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.eair.BLEairDataParse;
import com.norvidor.eair.IFTTT;
import com.norvidor.eair.IFTTTResult;
import com.example.bljnitest.BLHoneyWellDataParse;

import java.io.UnsupportedEncodingException;

public class S1AddIFTTTActivity extends TitleActivity {

    private LinearLayout mSetEnviromentLayout;

    private LinearLayout mSetTimerLayout;

    private LinearLayout mSetOrderLayout;

    /**
     * The rule being edited; onActivityResult and getIntentData can swap in a whole new instance,
     * so nothing should keep a reference to an older one.
     */
    private IFTTT        mIfttt;

    private TextView     mEnviromentText;

    private TextView     mExectueTimeText;

    private TextView     mExectueWeekText;

    private TextView     mOrderText;

    private TextView     mArrowEnviromentText;

    private TextView     mArrowTimeText;
    private TextView     mArrowOrderText;

    /**
     * Day labels matched to the rule's weeks array by index; getweeks reads mWeeksDay[i] for every
     * index of weeks, so the resource array must be at least as long.
     */
    private String[] mWeeksDay;

    private BLNetworkDataParse mBlNetworkDataParse;

    private BLEairDataParse    mBlEairDataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_add_ifttt_layout);
        setBackVisible();
        setTitle(R.string.ifttt);
        // A fresh rule counts as unfinished: the save checks treat eairSensorType -1 and an empty
        // mac as not yet chosen.
        mIfttt = new IFTTT();
        mWeeksDay = getResources().getStringArray(R.array.week_array);

        mBlNetworkDataParse = new BLNetworkDataParse();
        mBlEairDataParse = new BLEairDataParse();

        findView();
        setListener();
    }

    private void findView() {
        mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
        mSetTimerLayout = (LinearLayout) findViewById(R.id.set_time_layout);
        mSetOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);

        mEnviromentText = (TextView) findViewById(R.id.environment_value);
        mExectueTimeText = (TextView) findViewById(R.id.exectue_time);

        mExectueWeekText = (TextView) findViewById(R.id.exectue_week);

        mOrderText = (TextView) findViewById(R.id.command);

        mArrowEnviromentText = (TextView) findViewById(R.id.arrow_environment);
        mArrowTimeText = (TextView) findViewById(R.id.arrow_time);
        mArrowOrderText = (TextView) findViewById(R.id.arrow_order);

    }

    private void setListener() {
        mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // The current rule goes along so the sub-screen can edit it and return it under
                // the same key.
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(S1AddIFTTTActivity.this, S1SelectTriggerActivity.class);
                // Request code 0; onActivityResult ignores the code, so any RESULT_OK reply from
                // either sub-screen replaces mIfttt.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mSetTimerLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(S1AddIFTTTActivity.this, A1SetTimeActivity.class);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mSetOrderLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.setClass(S1AddIFTTTActivity.this, A1SelectDeviceAvtivity.class);
                // Started without asking for a result, so this screen's choice is not seen by
                // onActivityResult; getIntentData reads the device extras when onNewIntent
                // delivers them.
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        // The save button stays clickable even when initSaveButton greys it; saveIfttt does the
        // real checks.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveIfttt();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The returned rule replaces everything, including any command fields set earlier in
            // getIntentData.
            mIfttt = (IFTTT) data.getSerializableExtra("INTENT_ACTION");
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }

    private void getIntentData(Intent intent) {

        ManageDevice mSelectDevice = (ManageDevice) intent.getSerializableExtra("INTENT_DEVICE");
        
        if (mSelectDevice != null) {
        		mArrowOrderText.setText(mSelectDevice.getDeviceName());
            mIfttt.id = mSelectDevice.getTerminalId();
            mIfttt.mac = mSelectDevice.getDeviceMac();
            mIfttt.publicKey = mSelectDevice.getPublicKey();
            
            // Device type 0x2712: the stored IR code is wrapped into RM2 send bytes, and the
            // command text comes from INTENT_NAME.
            if (mSelectDevice.getDeviceType() == 0x2712) {
                mIfttt.deviceVersion = 0;
                // The same INTENT_CODE_DATA key holds a CodeData here but a byte array in the
                // other branches, so its type depends on the device type.
                CodeData selectCode = (CodeData) intent.getSerializableExtra("INTENT_CODE_DATA");
                BLRM2Irda blrm2Irda = new BLRM2Irda();
                blrm2Irda.irda = selectCode.getIrCode();
                mIfttt.data = mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda);
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                
            } else if (mSelectDevice.getDeviceType() == 0x2711 || mSelectDevice.getDeviceType() == 0x2720 
            		|| mSelectDevice.getDeviceType() == 0x2719 || mSelectDevice.getDeviceType() == 0x271A) {
                mIfttt.deviceVersion = 0;
                // The device's current switch state is encoded as the command. Only states 0 and 1
                // relabel the command text; any other value leaves the old text, which later
                // becomes itemName.
                mIfttt.data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSelectDevice.getSwitchState());
                switch (mSelectDevice.getSwitchState()) {
                case 0:
                    mOrderText.setText(getString(R.string.format_device_close, mSelectDevice.getDeviceName()));
                    break;
                case 1:
                    mOrderText.setText(getString(R.string.format_device_open, mSelectDevice.getDeviceName()));
                    break;
                }
            } else if (mSelectDevice.getDeviceType() == 0x271F || mSelectDevice.getDeviceType() == 0x271C) {
            	mIfttt.deviceVersion = 0;
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                // For these types the caller has already built the command bytes, so they are
                // stored unchanged.
                mIfttt.data = intent.getByteArrayExtra("INTENT_CODE_DATA");
            } else if (mSelectDevice.getDeviceType() == 0x271B) {
            	BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
            	mIfttt.deviceVersion = 0;
            	mIfttt.data = blHoneyWellDataParse.honyWellSwitchControl(0, mSelectDevice.getSwitchState());
                switch (mSelectDevice.getSwitchState()) {
                case 0:
                    mOrderText.setText(getString(R.string.format_device_close, mSelectDevice.getDeviceName()));
                    break;
                case 1:
                    mOrderText.setText(getString(R.string.format_device_open, mSelectDevice.getDeviceName()));
                    break;
                } 
            } else if (mSelectDevice.getDeviceType() < 0x2710) {
                // Version 1 devices get their control data wrapped for transparent sending
                mIfttt.deviceVersion = 1;
                byte[] controlData = intent.getByteArrayExtra("INTENT_CODE_DATA");
                mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
                
                BLEairDataParse blEairDataParse = new BLEairDataParse();
                // The raw control bytes are wrapped with the device password, type and MAC. Types
                // that match no branch (for example 0x2710, or above 0x2720 apart from those
                // listed) still get id, mac and publicKey, but keep the previous data.
                mIfttt.data = blEairDataParse.sendV1Device(mSelectDevice.getDevicePassword(),
                		101,  mSelectDevice.getDeviceType(), mSelectDevice.getDeviceMac(), controlData);
            } 
            
        } 
        
        // This runs after the device fields are written, so a rule passed under INTENT_ACTION
        // replaces mIfttt. Its own id, mac and data then apply, not the ones just set.
        IFTTT ifttt = (IFTTT)intent.getSerializableExtra("INTENT_ACTION");
        if(ifttt != null){
            mIfttt = ifttt;
        }
        // initView refreshes only the trigger and time rows; the command row text was already set
        // above.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both onActivityResult and onNewIntent come before onResume, so the button colour
        // reflects the updated rule.
        initSaveButton();
    }

    private void initSaveButton() {
        // Only the trigger and the target MAC decide the colour. A rule with no command bytes
        // still looks savable, and saveIfttt rejects it.
        if (mIfttt.eairSensorType == -1 || TextUtils.isEmpty(mIfttt.mac)) {
            setRightButtonTextColor(getResources().getColor(R.color.eair_text_gray));
        } else {
            setRightButtonTextColor(getResources().getColor(R.color.title_btn_text_selector));
        }
    }

    private void initView() {
        // Only sensor type 0 has a label; other values leave the trigger text unchanged.
        if (mIfttt.eairSensorType != -1) {
            switch (mIfttt.eairSensorType) {
            case 0:
                mEnviromentText.setText(R.string.ir_trigger);

                break;
            }
        }
        if (mIfttt.timeEnable == 1) {
            mExectueTimeText.setVisibility(View.VISIBLE);
            mExectueWeekText.setVisibility(View.VISIBLE);

            // Hours and minutes come from both the start and end time infos, but the weekday
            // summary below uses the start's weeks only.
            mExectueTimeText.setText(formatTime(mIfttt.mStartEairTimeInfo.hour, mIfttt.mStartEairTimeInfo.minute,
                    mIfttt.mEndEairTimeInfo.hour, mIfttt.mEndEairTimeInfo.minute));

            mExectueWeekText.setText(getweeks(mIfttt.mStartEairTimeInfo.weeks));
            mArrowTimeText.setText(R.string.open);
        } else {
            mExectueTimeText.setVisibility(View.GONE);
            mExectueWeekText.setVisibility(View.GONE);
            mArrowTimeText.setText(R.string.close);
        }
    }

    private String getweeks(int[] weeks) {
        StringBuffer weekDay = new StringBuffer();
        boolean all = true;
        // For weeks {1,0,1,0,0,0,0} the result is mWeeksDay[0] + "," + mWeeksDay[2] + ",", keeping
        // the trailing comma. All ones gives every_day. All zeros, or an empty array, leaves the
        // buffer empty, and run_one_time wins because it is tested first.
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                weekDay.append(mWeeksDay[i]).append(",");
            } else {
                all = false;
            }
        }
        return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day)
                : weekDay.toString();
    }

    private String formatTime(int startHour, int startMin, int endHour, int endMin) {
        // For example formatTime(7, 5, 22, 30) gives "07:05 - 22:30".
        return String.format("%02d:%02d - %02d:%02d", startHour, startMin, endHour, endMin);

    }

    private void saveIfttt() {
        // Checks run in order (trigger, target device, command bytes), and only the first failure
        // is shown.
        if (mIfttt.eairSensorType == -1) {
            CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_select_enviromental_param);
        } else if (TextUtils.isEmpty(mIfttt.mac)) {
            CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.please_contorl_device);
        } else if (mIfttt.data == null ||mIfttt.data.length == 0) {
            CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.hint_select_order);
        } else {

            try {
                // The visible command text becomes the stored item name. Java platforms must
                // support UTF-8, so the catch does not fire in practice.
                mIfttt.itemName = mOrderText.getText().toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            // Only the start time info gets a date, taken from the current clock; the end time
            // info keeps whatever date it had.
            mIfttt.mStartEairTimeInfo.year = CommonUnit.getYearByMill(System.currentTimeMillis());
            mIfttt.mStartEairTimeInfo.month = CommonUnit.getMonthByMill(System.currentTimeMillis());
            mIfttt.mStartEairTimeInfo.day = CommonUnit.getDayByMill(System.currentTimeMillis());
            
            new EditIftttTask().execute();
        }
    }

    /**
     * Sends the serialized rule and, on success, takes the device's full rule list from the reply.
     */
    class EditIftttTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        MyProgressDialog myProgressDialog;

        @Override
        public void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(S1AddIFTTTActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            // The whole rule, including the command for mIfttt.mac, is serialized into one
            // payload.
            byte[] addIftttData = mBlEairDataParse.setIFTTT(mIfttt);
            // The payload goes to the control device's MAC, not to mIfttt.mac; the control device
            // stores the rule, and the rule's target gets the command.
            SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit.sendData(RmtApplaction.mControlDevice.getDeviceMac(), addIftttData, 1,3,3);
            return resultData;
        }

        @Override
        public void onPostExecute(SendDataResultInfo resultData) {
            myProgressDialog.dismiss();
            // A null result means no reply arrived and is reported as a network error; a reply
            // with a nonzero code is turned into a message instead.
            if (resultData != null) {
                if(resultData.resultCode == 0){
                    // A zero result code means the reply holds the updated rule list, which
                    // replaces the cached list before back() leaves this screen.
                    IFTTTResult iftttResult = mBlEairDataParse.parseIFTTTList(resultData.data);
                    RmtApplaction.mControlDevice.setIftttList(iftttResult.iftttList);
                    back();
                }else{
                    CommonUnit.toastShow(S1AddIFTTTActivity.this, ErrCodeParseUnit.parser(S1AddIFTTTActivity.this, resultData.resultCode));
                }
            } else {
                CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
            }
        }
    }
}
