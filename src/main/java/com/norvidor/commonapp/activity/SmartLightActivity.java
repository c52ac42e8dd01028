/*
 * Shows a smart light's on/off state and brightness step, and sends the user's changes to the
 * device. User input on the touch ring or the power button updates the shared mLightInfo, then
 * queues one control send on a dedicated handler thread. A successful reply replaces mLightInfo
 * and redraws the screen. While the activity is resumed, a separate thread polls the device every
 * 3 seconds and feeds replies through the same mLightInfo and initView path. onPause stops
 * polling, and onDestroy stops the control thread.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.bllightparse.BLLightParse;
import com.norvidor.bllightparse.data.LightInfo;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.LightTouchView;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.commonapp.view.TrapezoidImageButton;

/**
 * 智能灯
 *
 */
public class SmartLightActivity extends TitleActivity {

    // 光感触控view
    private LightTouchView  mLightTouchView;
    // 光感开关
    private ImageView       mIvMark;
    // 电源开关按钮
    private TrapezoidImageButton mIvPowerSwitch;
    // 智能灯实例
    private BLLightParse    mBLLightParse;
    /**
     * State sent on every control command and replaced by the device's parsed replies; the UI
     * thread, the control handler thread and the polling thread all read and assign it.
     */
    private LightInfo       mLightInfo;
    // 是否运行刷新状态
    private volatile boolean mInRefreshIng  = false;
    // 刷新线程
    private Thread          mRefreshEairThread;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_light_layout);
        setBackVisible();
        mBLLightParse = BLLightParse.getInstance();
        // Taken from RmtApplaction.mControlDevice, which must be set before this activity opens,
        // because initView dereferences this value straight away.
        mLightInfo = RmtApplaction.mControlDevice.getLightInfo();
        findView();
        initView();
        setListener();

    }

    /**
     * <p>
     * Description: 查找控件
     * </p>
     */
    private void findView() {
        mLightTouchView = (LightTouchView) findViewById(R.id.light_position_view);
        mIvMark = (ImageView) findViewById(R.id.iv_mark);
        mIvPowerSwitch = (TrapezoidImageButton) findViewById(R.id.iv_power_switch);
    }

    /**
     * <p>
     * Description: 初始化界面
     * </p>
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // 根据power判断是否有光，根据光照度显示整个rl的背景
        if(mLightInfo.getPower1() == 0) {
            // Power off takes priority over luminance: level 0 and mark 0 are shown whatever
            // luminance1 holds.
            mLightTouchView.getBackground().setLevel(0);
            mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_0));
        } else {
            // Only the six luminance steps 10, 20, 40, 60, 80 and 100 map to levels 1 to 6. Any
            // other value, such as 50, falls to default and leaves the previous background and
            // mark in place.
            switch (mLightInfo.getLuminance1()) {
                case 10:
                    mLightTouchView.getBackground().setLevel(1);
                    mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_1));
                    break;
                case 20:
                    mLightTouchView.getBackground().setLevel(2);
                    mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_2));
                    break;
                case 40:
                    mLightTouchView.getBackground().setLevel(3);
                    mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_3));
                    break;
                case 60:
                    mLightTouchView.getBackground().setLevel(4);
                    mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_4));
                    break;
                case 80:
                    mLightTouchView.getBackground().setLevel(5);
                    mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_5));
                    break;
                case 100:
                    mLightTouchView.getBackground().setLevel(6);
                    mIvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_mark_6));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * <p>
     * Description: 设置监听器
     * </p>
     */
    private void setListener() {
        mLightTouchView.setOnLightTouchister(new LightTouchView.OnRoundListener() {
            @Override
            public void onRoundListener(int position) {
                // This is the inverse of the mapping in initView. Position 0 turns power off but
                // keeps luminance1, so switching back on with the power button restores the last
                // brightness step.
                switch (position) {
                    case 0:
                        mLightInfo.setPower1(0);
                        break;
                    case 1:
                        mLightInfo.setPower1(1);
                        mLightInfo.setLuminance1(10);
                        break;
                    case 2:
                        mLightInfo.setPower1(1);
                        mLightInfo.setLuminance1(20);
                        break;
                    case 3:
                        mLightInfo.setPower1(1);
                        mLightInfo.setLuminance1(40);
                        break;
                    case 4:
                        mLightInfo.setPower1(1);
                        mLightInfo.setLuminance1(60);
                        break;
                    case 5:
                        mLightInfo.setPower1(1);
                        mLightInfo.setLuminance1(80);
                        break;
                    case 6:
                        mLightInfo.setPower1(1);
                        mLightInfo.setLuminance1(100);
                        break;
                    default:
                        break;
                }
                // Runs for every position, including unknown ones, which resend the unchanged
                // state.
                controlSmartLight();
            }
        });
        mIvPowerSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles power only; luminance1 is kept, so the light comes back at its previous
                // step.
                if(mLightInfo.getPower1() == 0) {
                    mLightInfo.setPower1(1);
                    controlSmartLight();
                } else {
                    mLightInfo.setPower1(0);
                    controlSmartLight();
                }
            }
            
        });
    }

    /**
     * 
     * <p>Description: 取消未执行的控制, 发送最新的控制命令</p>
     */
    HandlerThread mControlLightThread = new HandlerThread("SmartLightControl");
    {
        // Instance initializers run in textual order: the thread object exists here and is started
        // before the Handler field on the next line asks for its looper. If the start came after
        // that field, getLooper would get no looper to return.
        mControlLightThread.start();
    }
    Handler  mControlLightHandler = new Handler(mControlLightThread.getLooper());
    private void controlSmartLight() {
        // Removing pending posts collapses rapid input into at most one queued send. Because run
        // reads mLightInfo when it executes rather than when it is posted, that send carries the
        // newest state. A send that is already running is not cancelled.
        mControlLightHandler.removeCallbacks(runnable);
        mControlLightHandler.post(runnable);
    }
    
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
                // oldSendData blocks this handler thread until it returns, so control sends run
                // one at a time in posting order.
                final SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.
                        oldSendData(RmtApplaction.mControlDevice.getDeviceMac(), mBLLightParse.setLightInfo(mLightInfo),
                                (short) 101,
                                1, 3,
                                2);
                if (resultInfo != null) {
                    if (resultInfo.resultCode == 0) {
                        // The reply is parsed as the device's actual state. If parsing yields
                        // null, the locally set state stays and the screen is not redrawn.
                        final LightInfo lightInfo = mBLLightParse.parseLightInfo(resultInfo.data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(lightInfo != null) {
                                    // Swapped and redrawn on the UI thread, so the views are
                                    // touched only there.
                                    mLightInfo = lightInfo;
                                    initView();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                CommonUnit.toastShow(SmartLightActivity.this,
                                        ErrCodeParseUnit.parser(SmartLightActivity.this, resultInfo.getResultCode()));
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CommonUnit.toastShow(SmartLightActivity.this, R.string.err_network);
                        }
                    });
                
            }
        
        }
    };
    
    /*
     * 状态循环刷新线程
     */
        class RefreshAirThread extends Thread {
            @Override
            public void run() {
                super.run();
                // The query bytes are built once before the loop and reused by every poll.
                byte[] sendData = mBLLightParse.queryLightInfo();
                while (mInRefreshIng) {
                    try {
                        // Sleeping before the first query puts the first poll 3 seconds after
                        // onResume. An interrupt from onPause during this sleep ends the thread
                        // here.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(RmtApplaction.mControlDevice.getDeviceMac(),
                            sendData, (short) 101, 1, 3,
                            2);
                    if (resultInfo != null && resultInfo.resultCode == 0) {
                        LightInfo lightInfo = mBLLightParse.parseLightInfo(resultInfo.data);
                        if (lightInfo != null) {
                            // Unlike the control path, this assignment happens on the polling
                            // thread itself; only the redraw is posted.
                            mLightInfo = lightInfo;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because onPause may run between posting this
                                // runnable and its execution, and the paused screen should not be
                                // redrawn.
                                if (mInRefreshIng) {
                                    initView();
                                }
                            }
                        });
                    }
                }
    
            }
        }
        @Override
        protected void onResume() {
            super.onResume();
            initView();
            mInRefreshIng = true;
            // The null check stops a second poller from starting on repeated resumes. onPause
            // clears the field, so the next resume creates a fresh thread.
            if (mRefreshEairThread == null) {
                mRefreshEairThread = new RefreshAirThread();
                mRefreshEairThread.start();
            }
        }
    
        @Override
        protected void onPause() {
            super.onPause();
            // The flag is cleared before the interrupt, so a thread caught mid-send leaves at its
            // next loop check even if the interrupt arrives outside sleep.
            mInRefreshIng = false;
            if (mRefreshEairThread != null) {
                mRefreshEairThread.interrupt();
                mRefreshEairThread = null;
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // quit drops a send that is still queued.
            mControlLightThread.quit();
        }
}
