/*
 * Edits peak and off-peak electricity prices and the off-peak time window for the device in
 * RmtApplaction.mControlDevice. At creation the fields are filled from SettingUnit; tapping the
 * window opens SelectHourActivity, whose result replaces the two time texts. Save first checks
 * that both prices are filled in, then sends the window's start and end hours and minutes to the
 * device. Only after a result code of 0 are the prices and the window written to SettingUnit and
 * the page closed.
 */
package com.norvidor.commonapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

/**
 * 设置当前sp2设备的电费，并设置谷值电量时间的Activity
 */
public class Sp2SetPowerInfoActivity extends TitleActivity{

    private EditText mPeakMoneyText;                    // 显示高峰时电费

    private EditText mLowMoneyText;                     // 显示低谷时电费

    private TextView mLowStartTimeText;                 // 显示低谷时段开始时间

    private TextView mLowEndTimeText;                   // 显示低谷时段结束时间

    private RelativeLayout mSetTimeLayout;              // 封装低谷时段文本的layout

    private NewModuleNetUnit mNewModuleNetUnit;

    private BLNetworkDataParse mBlNetworkDataParse;

    private SettingUnit mSettingUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_set_power_info_layout);

        setBackVisible();
        setTitle(R.string.electrovalence);

        mNewModuleNetUnit = new NewModuleNetUnit();
        mBlNetworkDataParse = new BLNetworkDataParse();
        mSettingUnit = new SettingUnit(this);
        findView();
        setListener();
        initView();
    }

    /** 绑定控件id **/
    private void findView(){

        mSetTimeLayout = (RelativeLayout)findViewById(R.id.time_layout);
        mLowStartTimeText = (TextView)findViewById(R.id.low_start_time);
        mLowEndTimeText = (TextView)findViewById(R.id.low_end_time);

        mPeakMoneyText = (EditText)findViewById(R.id.peak_money);
        mLowMoneyText = (EditText)findViewById(R.id.low_money);

    }

    /** 设置控件监听 **/
    private void setListener(){

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Only emptiness is checked here; the price texts are parsed with Float.parseFloat
                // after the device accepts the time window.
                if (TextUtils.isEmpty(mPeakMoneyText.getText().toString())||TextUtils.isEmpty(mLowMoneyText.getText().toString())) {
                    CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, R.string.please_input_price);
                }else {
                    saveSetPower();
                }
            }
        });

        mSetTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Sp2SetPowerInfoActivity.this, SelectHourActivity.class);
                // The current window is passed so the picker opens on it; request code 1 is
                // matched in onActivityResult.
                intent.putExtra("INTENT_ACTION", 1);
                intent.putExtra("INTENT_START_TIME", mLowStartTimeText.getText().toString());
                intent.putExtra("INTENT_END_TIME", mLowEndTimeText.getText().toString());
                startActivityForResult(intent, 1);
            }
        });

    }

    /** 获得时间段选择Activity选中的时间段并显示 **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1 replaces the texts; the extras are read under the same
        // keys that were sent in the intent.
        if (Activity.RESULT_OK==resultCode && 1==requestCode) {
            String startTime = data.getStringExtra("INTENT_START_TIME");
            String endTime = data.getStringExtra("INTENT_END_TIME");
            mLowStartTimeText.setText(startTime);
            mLowEndTimeText.setText(endTime);
        }
    }

    /**
     * @Function 进入该页面对视图进行初始化，进入页面之前保存过电费和时间，
     * 这时就对该值进行显示
     */
    private void initView(){
        mPeakMoneyText.setText(String.valueOf(mSettingUnit.getElectricityPeak()));
        mLowMoneyText.setText(String.valueOf(mSettingUnit.getElectricityLow()));
        // Expects at least two entries, the start at index 0 and the end at index 1, in the
        // "hours:minutes" form that saveSetPower splits.
        String[] timeIntervalStrings = mSettingUnit.getLowElectricityTime();
        mLowStartTimeText.setText(timeIntervalStrings[0]);
        mLowEndTimeText.setText(timeIntervalStrings[1]);
    }

    /**
     * @Function 保存高低峰的电费，并设置计算高低峰电量的时间
     */
    private void saveSetPower(){

        // Despite the names, the first array is the off-peak start and the second its end; each
        // text must be "hours:minutes" with integer parts, e.g. "23:30" gives 23 and 30.
        String[] peakTimeStrings = mLowStartTimeText.getText().toString().split(":");
        String[] lowTimeStrings = mLowEndTimeText.getText().toString().split(":");

        // Only the time window goes to the device; the prices are kept locally.
        byte[] sendData = mBlNetworkDataParse.BLSP2SetPeakTimeBytes(Integer.parseInt(peakTimeStrings[0]), Integer.parseInt(peakTimeStrings[1]), Integer.parseInt(lowTimeStrings[0]), Integer.parseInt(lowTimeStrings[1]));
        mNewModuleNetUnit.sendData(RmtApplaction.mControlDevice, sendData, new AsyncTaskCallBack(){

            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2SetPowerInfoActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Dismissed first so the dialog closes whatever the result.
                myProgressDialog.dismiss();
                if (null!=resultData){
                    // Settings are written only after the device accepts the window, so a failed
                    // send leaves the stored prices and times unchanged.
                    if (0==resultData.resultCode){
                        /** 保存电费价格数据 **/
                        mSettingUnit.putElectricity(Float.parseFloat(mPeakMoneyText.getText().toString()),
                                Float.parseFloat(mLowMoneyText.getText().toString()));

                        /** 保存低谷电量时间 **/
                        mSettingUnit.putLowElectricityTime(mLowStartTimeText.getText().toString(),mLowEndTimeText.getText().toString());
                        CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, R.string.save_success);
                        back();
                    }else {
                        // 操作失败时解析错误信息,并显示
                        CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, ErrCodeParseUnit.parser(Sp2SetPowerInfoActivity.this, resultData.resultCode));
                    }
                }else {
                    // A null result is reported as a network error.
                    CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, R.string.err_network);
                }
            }
        });
    }
}
