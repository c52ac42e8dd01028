/*
 * Screen for a two-line switch: left and right buttons toggle one line each, and all-on and
 * all-off buttons drive both lines. Every button sends one command, built by
 * honyWellSwitchControl, through NewModuleNetUnit. The callback stores the switch's reported line
 * states on the shared control device before redrawing. mInSwitchControl drops taps while a
 * command is in flight, and all four button images are derived from the two stored states.
 */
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

public class HonyarSwitchTwoActivity extends TitleActivity {

    /**
     * Read from RmtApplaction.mControlDevice at creation. Both line states live in its switch
     * result info and are changed in place by each successful reply.
     */
    private ManageDevice        mDevice;
    private BLHoneyWellDataParse mBlHoneyWellDataParse;
    private NewModuleNetUnit     mNewModuleNetUnit;
    private Button              mLeftSwitchButton;
    private Button              mRightSwitchButton;
    private Button              mAllOnButton;
    private Button              mAllOffButton;

    /**
     * True from onPreExecute to onPostExecute of a send. Every click handler checks it, so
     * overlapping taps are ignored rather than queued.
     */
    private boolean             mInSwitchControl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honyar_switch_two_layout);
        setBackVisible();
        mDevice = RmtApplaction.mControlDevice;
        mBlHoneyWellDataParse = new BLHoneyWellDataParse();
        mNewModuleNetUnit = new NewModuleNetUnit();
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mLeftSwitchButton = (Button) findViewById(R.id.btn_left);
        mRightSwitchButton = (Button) findViewById(R.id.btn_right);
        mAllOnButton = (Button) findViewById(R.id.btn_allon);
        mAllOffButton = (Button) findViewById(R.id.btn_alloff);
    }

    private void setListener() {
        mLeftSwitchButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    if (mDevice.getHoneyWellSwitchResultInfo().lineOneState == 1) {
                        controlDevice(0, 0);
                    } else {
                        controlDevice(0, 1);
                    }

                }
            }
        });
        mRightSwitchButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    if (mDevice.getHoneyWellSwitchResultInfo().lineTwoState == 1) {
                        controlDevice(1, 0);
                    } else {
                        controlDevice(1, 1);
                    }

                }
            }
        });

        mAllOnButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    controlDevice(2, 1);
                }
            }
        });

        mAllOffButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    controlDevice(2, 0);
                }
            }
        });
    }

    // switchLine: 0 left, 1 right, 2 both
    private void controlDevice(int switchLine, int switchState) {
        mNewModuleNetUnit.sendData(mDevice, mBlHoneyWellDataParse.honyWellSwitchControl(switchLine, switchState),
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {
                        mInSwitchControl = true;
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        mInSwitchControl = false;
                        if (resultData != null) {
                            // Both states are copied from the parsed reply even when only one line
                            // was switched, so the screen follows what the device reports. A null
                            // parse leaves both states unchanged.
                            if (resultData.getResultCode() == 0) {
                                HoneyWellSwitchState honeyWellSwitchState = mBlHoneyWellDataParse
                                        .parseControlHonyWellSwitchResult(resultData.data);
                                if (honeyWellSwitchState != null) {
                                    mDevice.getHoneyWellSwitchResultInfo().lineOneState = honeyWellSwitchState.lineOneState;
                                    mDevice.getHoneyWellSwitchResultInfo().lineTwoState = honeyWellSwitchState.lineTwoState;
                                }
                            } else {
                                // ErrCodeParseUnit turns a nonzero result code into a message; a
                                // null result counts as a network error.
                                CommonUnit.toastShow(HonyarSwitchTwoActivity.this,
                                        ErrCodeParseUnit.parser(HonyarSwitchTwoActivity.this, resultData.getResultCode()));
                            }
                        } else {
                            CommonUnit.toastShow(HonyarSwitchTwoActivity.this, R.string.err_network);
                        }
                        // Runs on every outcome, after the busy flag has been cleared.
                        initView();
                    }
                });
    }

    private void initView() {
        setTitle(mDevice.getDeviceName());
        if (mDevice.getHoneyWellSwitchResultInfo().lineOneState == 1) {
            mLeftSwitchButton.setBackgroundResource(R.drawable.btn_honya_left_on);
        } else {
            mLeftSwitchButton.setBackgroundResource(R.drawable.btn_honyar_left_off);
        }

        if (mDevice.getHoneyWellSwitchResultInfo().lineTwoState == 1) {
            mRightSwitchButton.setBackgroundResource(R.drawable.btn_honya_right_on);
        } else {
            mRightSwitchButton.setBackgroundResource(R.drawable.btn_honya_right_off);
        }

        // The all buttons show as selected only for matching states. Example: with line one at 1
        // and line two at 0, left shows on, right shows off, and neither all-on nor all-off is
        // selected.
        if ((mDevice.getHoneyWellSwitchResultInfo().lineOneState == 1)
                && (mDevice.getHoneyWellSwitchResultInfo().lineTwoState == 1)) {
            mAllOnButton.setBackgroundResource(R.drawable.btn_honyar_all_on_sel);
        } else {
            mAllOnButton.setBackgroundResource(R.drawable.btn_honyar_all_on_nor);
        }

        if ((mDevice.getHoneyWellSwitchResultInfo().lineOneState == 0)
                && (mDevice.getHoneyWellSwitchResultInfo().lineTwoState == 0)) {
            mAllOffButton.setBackgroundResource(R.drawable.btn_honyar_all_off_sel);
        } else {
            mAllOffButton.setBackgroundResource(R.drawable.btn_honyar_all_off_nor);
        }
    }
}
