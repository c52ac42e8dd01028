/*
 * Drives a two-leaf curtain from two mirrored seek bars and open, stop and close buttons, sending
 * each command to the device in RmtApplaction.mControlDevice through an OldModuleNetUnit. The bars
 * are kept complementary, so left plus right is 100, and each change redraws both leaf views;
 * releasing either bar sends a position command built from the left value. Open and close also
 * start a RefreshThread that queries the device status every second and, on the UI thread, stores
 * the reported position and redraws through initView. Polling ends when the position reaches 0 or
 * 100, when stop is pressed, or in onPause, all through stopRefreshThread.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.OldModuleNetUnit;
import com.norvidor.commonapp.view.CurtainLeafView;
import com.norvidor.commonapp.view.CurtainLeafViewRight;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class DooyaCurtainActivity extends TitleActivity {

    private Button mCloseButton;
    private Button mStopButton;
    private Button mOpenButton;
    private SeekBar mCurtainSeekBarLeft;
    private SeekBar mCurtainSeekBarRight;
    private CurtainLeafView mCurtainLeafViewLeft;
    private CurtainLeafViewRight mCurtainLeafViewRight;
    private ManageDevice mControlDevice;
    private OldModuleNetUnit mOldModuleAuthUnit;
    // 正在进行控制
    private boolean mInControl = false;
    private RefreshThread mRefreshThread;
    // 标记正在刷新进度
    private volatile boolean mInRefreshIng;

    /**
     * Position of the left leaf on the bars' scale; every assignment in this class keeps
     * rightProgress equal to 100 minus it.
     */
    private int leftProgress;
    private int rightProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dooya_curtain_layout);
        this.setBackVisible();
        mControlDevice = RmtApplaction.mControlDevice;
        mOldModuleAuthUnit = new OldModuleNetUnit();
        findView();
        setListener();
        initView();
        this.setTitle(mControlDevice.getDeviceName());
    }

    private void findView() {
        mCloseButton = (Button) findViewById(R.id.btn_close);
        mStopButton = (Button) findViewById(R.id.btn_stop);
        mOpenButton = (Button) findViewById(R.id.btn_open);
        mCurtainSeekBarLeft = (SeekBar) findViewById(R.id.seek_bar_left);
        mCurtainSeekBarRight = (SeekBar) findViewById(R.id.seek_bar_right);
        mCurtainLeafViewLeft = (CurtainLeafView) findViewById(R.id.curtain_leaf_view_left);
        mCurtainLeafViewRight = (CurtainLeafViewRight) findViewById(R.id.curtain_leaf_view_right);
    }

    private void initView() {
    	// Redraws both sides from the stored position, e.g. a stored 30 gives the left bar 30 and
    	// leaf 0.3, and the right bar 70 and leaf 0.7. Called from onCreate and again after each
    	// successful status poll.
    	leftProgress = mControlDevice.getDooyaProgress();
    	rightProgress = 100 - leftProgress;
        mCurtainSeekBarLeft.setProgress(leftProgress);
        mCurtainLeafViewLeft.setProgress(leftProgress / 100f);
        mCurtainSeekBarRight.setProgress(rightProgress);
        mCurtainLeafViewRight.setProgress(rightProgress / 100f);

    }

    private void setListener() {
        mCurtainSeekBarLeft.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	leftProgress = seekBar.getProgress();
            	rightProgress = 100 - leftProgress;
                // Only the left position goes to the device; the right side follows from it.
                controlCurtain(DooyaCurtainContants.setDooyaProgress(leftProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic setProgress alike. Setting the right
                // bar fires its own listener, which sets this bar to 100 - (100 - progress), the
                // value it already holds.
                mCurtainLeafViewLeft.setProgress(progress / 100f);
                mCurtainLeafViewRight.setProgress((100 - progress) / 100f);
                mCurtainSeekBarRight.setProgress(100 - progress);
            }
        });
        mCurtainSeekBarRight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	rightProgress = seekBar.getProgress();
            	leftProgress = 100 - rightProgress;
                // The command is still built from the left value, e.g. releasing the right bar at
                // 70 sends setDooyaProgress(30).
                controlCurtain(DooyaCurtainContants.setDooyaProgress(leftProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurtainLeafViewRight.setProgress(progress / 100f);
                mCurtainLeafViewLeft.setProgress((100 - progress) / 100f);
                mCurtainSeekBarLeft.setProgress(100 - progress);

            }
        });
        mOpenButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                controlCurtain(CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_UP));
                // 刷新窗帘进度
                mInRefreshIng = true;
                // Keeps a single polling thread; a second press while it runs only resends the
                // command.
                if (mRefreshThread == null) {
                    mRefreshThread = new RefreshThread();
                    mRefreshThread.start();
                }
            }
        });
        mStopButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                controlCurtain(CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_STOP));
                // 结束刷新
                mInRefreshIng = false;
                stopRefreshThread();
            }
        });
        mCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                controlCurtain(CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_DOWN));
                // 刷新窗帘进度
                mInRefreshIng = true;
                if (mRefreshThread == null) {
                    mRefreshThread = new RefreshThread();
                    mRefreshThread.start();
                }
            }
        });
    }

    private void controlCurtain(final byte[] data) {
        if (!mInControl) {
            this.mInControl = true;
            this.mOldModuleAuthUnit.sendData(mControlDevice, data, new AsyncTaskCallBack() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    // A null result means no reply arrived and is shown as a network error; a
                    // non-zero resultCode is turned into a message by ErrCodeParseUnit; zero shows
                    // nothing.
                    if (resultData != null) {
                        if (resultData.resultCode != 0) {
                            CommonUnit.toastShow(DooyaCurtainActivity.this, ErrCodeParseUnit.parser(DooyaCurtainActivity.this,
                                    resultData.getResultCode()));
                        }
                    } else {
                        CommonUnit.toastShow(DooyaCurtainActivity.this, R.string.err_network);
                    }
                }
            });
            mInControl = false;
        }
    }

    private void stopRefreshThread() {
        // The flag is cleared before the interrupt so the loop also stops if the interrupt lands
        // while the thread is outside sleep; the field is nulled so the next open or close starts
        // a fresh thread.
        mInRefreshIng = false;
        if (mRefreshThread != null) {
            mRefreshThread.interrupt();
            mRefreshThread = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling when the screen leaves the foreground; pressing open or close again
        // restarts it.
        stopRefreshThread();
    }

    class RefreshThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Built once and reused for every poll.
            byte[] querInfoData = CommonUnit.parseStringToByte(DooyaCurtainContants.QUERY_STATUS);
            while (mInRefreshIng) {
                try {
                    // The one-second wait comes before each query, so the first status request
                    // goes out about a second after the button press.
                    Thread.sleep(1000);
                    final SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mControlDevice.getDeviceMac(), querInfoData,
                            (short) 101, 1, 3, 3);
                    if (resultInfo != null && resultInfo.resultCode == 0) {
                        // The reply is applied on the UI thread because initView touches views and
                        // leftProgress is also written there by the bar listeners.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mControlDevice.setDooyaProgress(DooyaCurtainContants.parseDooyaProgress(resultInfo.data));
                                initView();
                                // A fully open or fully closed position ends polling, e.g. a
                                // reported 100 stops it after the views show 100.
                                if (leftProgress <= 0 || leftProgress >= 100) {
                                    stopRefreshThread();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt from stopRefreshThread ends the thread here.
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
