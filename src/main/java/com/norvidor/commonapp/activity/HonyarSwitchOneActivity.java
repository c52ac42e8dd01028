package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.example.bljnitest.HoneyWellSwitchState;

public class HonyarSwitchOneActivity extends TitleActivity {

    /**
     * Taken from RmtApplaction.mControlDevice, which must be set before this screen starts. Its
     * switch result info holds the state shown and is updated in place.
     */
    private ManageDevice        mDevice;
    private BLHoneyWellDataParse mBlHoneyWellDataParse;
    private NewModuleNetUnit     mNewModuleNetUnit;
    private Button              mSwitchButton;
    /**
     * Set when a send begins and cleared when its result arrives, so only one command is
     * outstanding at a time.
     */
    private boolean             mInSwitchControl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honyar_switch_one_layout);
        setBackVisible();
        mDevice = RmtApplaction.mControlDevice;
        mBlHoneyWellDataParse = new BLHoneyWellDataParse();
        mNewModuleNetUnit = new NewModuleNetUnit();
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mSwitchButton = (Button) findViewById(R.id.btn_switch);
    }

    private void setListener() {

        mSwitchButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    // The target is the opposite of the stored state: a stored 1 sends 0, and any
                    // other value sends 1.
                    if (mDevice.getHoneyWellSwitchResultInfo().lineOneState == 1) {
                        controlDevice(0);
                    } else {
                        controlDevice(1);
                    }

                }
            }
        });
    }

    private void controlDevice(int switchState) {
        mNewModuleNetUnit.sendData(mDevice, mBlHoneyWellDataParse.honyWellSwitchControl(0, switchState),
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {
                        mInSwitchControl = true;
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        mInSwitchControl = false;
                        // On result code 0 the reply is parsed and both line states are copied. A
                        // nonzero code shows its parsed error text, and a null result shows a
                        // network error.
                        if (resultData != null) {
                            if (resultData.getResultCode() == 0) {
                                HoneyWellSwitchState honeyWellSwitchState = mBlHoneyWellDataParse
                                        .parseControlHonyWellSwitchResult(resultData.data);
                                if (honeyWellSwitchState != null) {
                                    mDevice.getHoneyWellSwitchResultInfo().lineOneState = honeyWellSwitchState.lineOneState;
                                    mDevice.getHoneyWellSwitchResultInfo().lineTwoState = honeyWellSwitchState.lineTwoState;
                                }
                            } else {
                                CommonUnit.toastShow(HonyarSwitchOneActivity.this,
                                        ErrCodeParseUnit.parser(HonyarSwitchOneActivity.this, resultData.getResultCode()));
                            }
                        } else {
                            CommonUnit.toastShow(HonyarSwitchOneActivity.this, R.string.err_network);
                        }
                        // The screen is redrawn from the stored state on every outcome, so after a
                        // failure the button keeps its old look rather than the requested one.
                        initView();
                    }
                });

    }

    private void initView() {
        setTitle(mDevice.getDeviceName());
        if (mDevice.getHoneyWellSwitchResultInfo().lineOneState == 1) {
            mSwitchButton.setBackgroundResource(R.drawable.btn_honya_single_on);
        } else {
            mSwitchButton.setBackgroundResource(R.drawable.btn_honya_single_off);
        }
    }
}
