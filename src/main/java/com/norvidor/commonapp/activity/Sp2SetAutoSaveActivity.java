/*
 * Lets the user read, edit and save the device's standby power value and its on/off switch, and
 * can fill the value by sampling live power. At creation a query to RmtApplaction.mControlDevice
 * fills the text field and switch from the parsed reply, and Save sends the truncated value and
 * the flag back. Tapping the progress circle starts a one-second Timer that sends ten
 * current-power queries, and each reply updates a running average in the field. mInScanePower,
 * mGetPowerList, mTotalPower and mSacenStep are shared by the click handler, the timer thread and
 * the reply callbacks.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2AutoSaveInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.CircleProgress;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置sp2待机功率的页面
 */
public class Sp2SetAutoSaveActivity extends TitleActivity{

    private Button mAutoSaveEnableButton;                           // 待机功率使能开关按钮

    private EditText mAutoSaveValue;                                // 显示待机功率值

    private BLNetworkDataParse mBlNetworkDataParse;                 // 数据解析对象

    private NewModuleNetUnit mNewModuleNetUnit;                     // 新的发送数据单元

    /**
     * Mirrors the switch image; initView sets it from the device and saveAutoSave sends it as 1 or
     * 0.
     */
    private boolean mAutoSaveEnable = false;                        // 待机功率是否使能

    private TextView mScaneHitView;                                 // 扫描提示text

    private CircleProgress mScenProgress;                           // 扫描的圆形进度条

    /**
     * Non-null only while a scan runs; the click handler uses null to decide whether to start a
     * new timer.
     */
    private Timer mScanTimer;                                       // 扫描用的定时器

    private MyProgressDialog mProgressDialog;

    /**
     * Scaled readings of the current scan; its size is the divisor of the average, and it is the
     * lock object in satrtScanPower.
     */
    private ArrayList<Float> mGetPowerList = new ArrayList<Float>();// 存放所有的值

    /**
     * Sum of the values in mGetPowerList, kept separately so each reply can average without
     * re-summing the list.
     */
    private float mTotalPower;                                      // 保存扫描时总的电量

    /**
     * Set when a scan starts and cleared when the timer ends it; it blocks the back key and makes
     * late replies be ignored.
     */
    private boolean mInScanePower = false;                          // 标记当前是不是在扫描功率

    /**
     * Number of queries sent in the current scan, 0 to 10; also shown as the circle's progress.
     */
    private int mSacenStep = 0;                                     // 扫描步骤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_set_auto_save_layout);

        setBackVisible();
        setTitle(R.string.auto_power);

        mProgressDialog = MyProgressDialog.createNoContentDialog(this);
        // Not cancelable, so the dialog shown at scan start stays up until the timer dismisses it
        // at step 10.
        mProgressDialog.setCancelable(false);

        mBlNetworkDataParse = new BLNetworkDataParse();
        mNewModuleNetUnit = new NewModuleNetUnit();

        findView();
        setListener();
        // Sent once at creation; the field and switch keep their layout defaults until the reply
        // arrives.
        queryAutoSaveValue();
    }

    @Override
    public void onBackPressed() {
        // While a scan runs the back key does nothing; it works again once the timer clears
        // mInScanePower after the tenth query.
        if (!mInScanePower) {
            super.onBackPressed();
        }
    }

    /** 绑定控件id **/
    private void findView(){
        mAutoSaveEnableButton = (Button)findViewById(R.id.btn_auto_save_enable);
        mAutoSaveValue = (EditText)findViewById(R.id.auto_save_value);
        mScaneHitView = (TextView)findViewById(R.id.scan_hint_view);
        mScenProgress = (CircleProgress)findViewById(R.id.scan_power_view);
    }

    /** 设置控件监听 **/
    private void setListener(){

        mScenProgress.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Each tap restarts the average from zero; if a timer is already running, only
                // these counters and the list are reset and it keeps its schedule.
                mTotalPower = 0;
                mSacenStep = 0;
                mProgressDialog.show();
                mGetPowerList.clear();
                mScaneHitView.setText(R.string.scaning);
                if (mScanTimer == null) {
                    mInScanePower = true;
                    mScanTimer = new Timer();
                    // Runs on the Timer's own thread, first at once and then every 1000 ms, so
                    // view changes go through runOnUiThread.
                    mScanTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // Ticks at steps 0 to 9 each send one query, ten in all over about
                            // nine seconds; the eleventh tick, at step 10, ends the scan.
                            if (mSacenStep < 10) {
                                satrtScanPower();
                                mSacenStep++;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Reads the field when the Runnable runs, after the
                                        // increment, so the circle shows 1 through 10.
                                        mScenProgress.setMainProgress(mSacenStep);
                                    }
                                });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScenProgress.setMainProgress(0);
                                        mProgressDialog.dismiss();
                                        mScaneHitView.setText(R.string.scan);
                                    }
                                });
                                // Cleared before the cancel so replies still in flight after this
                                // point are not added to the average.
                                mInScanePower = false;
                                mScanTimer.cancel();
                                // Set to null so the next tap passes the null check and creates a
                                // fresh Timer, since a cancelled Timer cannot take new tasks.
                                mScanTimer = null;
                            }

                        }
                    }, 0, 1000);
                }
            }
        });

        mAutoSaveEnableButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Only flips the local flag and image; nothing reaches the device until Save.
                if (mAutoSaveEnable) {
                    mAutoSaveEnable = false;
                    mAutoSaveEnableButton.setBackgroundResource(R.drawable.switch_off);
                }else {
                    mAutoSaveEnable = true;
                    mAutoSaveEnableButton.setBackgroundResource(R.drawable.switch_on);
                }
            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveAutoSave();
            }
        });
    }

    /**
     * @Function 获取该设备的待机功率
     */
    private void queryAutoSaveValue(){
        byte[] data = mBlNetworkDataParse.BLSP2GetStandbyPowerBytes();
        mNewModuleNetUnit.sendData(RmtApplaction.mControlDevice, data, new AsyncTaskCallBack(){

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                if (null!=resultData){
                    // A result code of 0 is success; any other code is turned into a message by
                    // ErrCodeParseUnit and shown as a toast.
                    if (0==resultData.resultCode){
                        BLSP2AutoSaveInfo bLSP2AutoSaveInfo = mBlNetworkDataParse.BLSP2GetStandbyPowerResultParse(resultData.data);
                        initView(bLSP2AutoSaveInfo);
                    }else {
                        // 操作失败时解析错误信息,并显示
                        CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, ErrCodeParseUnit.parser(Sp2SetAutoSaveActivity.this, resultData.resultCode));
                    }
                }else {
                    // A null result is reported as a network error.
                    CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * @Function 根据设备返回的待机功率信息初始化页面，显示待机功率值和使能开关状态
     */
    private void initView(BLSP2AutoSaveInfo sp2AutoSave){
        if(null!=sp2AutoSave){
            mAutoSaveValue.setText(String.valueOf(sp2AutoSave.standbyPower));
            // Only 1 turns the switch on; any other value shows it off.
            if (sp2AutoSave.standbyEnable==1) {
                mAutoSaveEnable = true;
                mAutoSaveEnableButton.setBackgroundResource(R.drawable.switch_on);
            }else {
                mAutoSaveEnable = false;
                mAutoSaveEnableButton.setBackgroundResource(R.drawable.switch_off);
            }
        }
    }

    /**
     * @Function 保存待机功率的值
     */
    private void saveAutoSave(){
        int value;
        try{
            // Parsed as a float then truncated toward zero, so "12.9" gives 12 and "-0.5" gives 0;
            // empty or non-numeric text falls to 0 in the catch.
            value = (int)Float.parseFloat(mAutoSaveValue.getText().toString());
        }catch (Exception e){
            value = 0;
        }
         // An enabled switch needs a non-zero value; with the switch off, 0 is sent as is.
         if (mAutoSaveEnable&&(value==0)) {
            CommonUnit.toastShow(this, R.string.err_auto_power);
        }else {
            byte[] data = mBlNetworkDataParse.BLSP2SetStandbyPowerBytes(value, mAutoSaveEnable?1:0);
            mNewModuleNetUnit.sendData(RmtApplaction.mControlDevice, data, new AsyncTaskCallBack(){

                MyProgressDialog myProgressDialog;

                @Override
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(Sp2SetAutoSaveActivity.this);
                    myProgressDialog.show();
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    // Dismissed before the result is checked, so the dialog closes on success,
                    // error and null alike.
                    myProgressDialog.dismiss();
                    if (null!=resultData){
                        if (0==resultData.resultCode){
                            CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, R.string.save_success);
                            // The page closes only after the device confirms the save.
                            back();
                        }else {
                            // 操作失败时解析错误信息,并显示
                            CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, ErrCodeParseUnit.parser(Sp2SetAutoSaveActivity.this, resultData.resultCode));
                        }
                    }else {
                        CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, R.string.err_network);
                    }
                }
            });
        }
    }

    /**
     *  @Function 扫描时由定时器每隔1s调用一次，查询当前功率，
     *  计算扫描所得的平均功率，作为待机功率填入待机功率文本框中
     */
    private void satrtScanPower(){
        byte[] queryPowerData = mBlNetworkDataParse.BLSP2GetCurrentPowerBytes();
        mNewModuleNetUnit.sendData(RmtApplaction.mControlDevice, queryPowerData, new AsyncTaskCallBack(){

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                if (null!=resultData){
                    if (0==resultData.resultCode){
                        BLSP2CurrentPower sp2Power = mBlNetworkDataParse.BLSP2GetCurrentPowerResultParse(resultData.data);
                        if(RmtApplaction.INFO){
                            Log.i("============power===========", sp2Power.power+"");
                        }
                        // Guards the total and the list together so the sum and count used for the
                        // average match.
                        synchronized (mGetPowerList) {

                            // The raw reading is divided by 1000 and formatted to three decimals,
                            // e.g. 12345 becomes 12.345; Locale.US fixes the decimal point so
                            // Float.parseFloat can read the formatted text back.
                            float power = ((float)sp2Power.power/1000);
                            DecimalFormat df = new DecimalFormat("###.000", new DecimalFormatSymbols(Locale.US));
                            power = Float.parseFloat(df.format(power));

                            // Replies that arrive after the scan has ended are dropped.
                            if (mInScanePower) {
                                mTotalPower+=power;
                                mGetPowerList.add(power);
                                // Shows the mean rounded to a whole number: readings 1.5 and 2.5
                                // give a total of 4.0 over 2 values, so 2 is shown.
                                mAutoSaveValue.setText(String.valueOf(Math.round(mTotalPower/mGetPowerList.size())));
                            }
                        }
                    }
                }
            }
        });
    }

}
