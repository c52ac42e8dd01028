/*
 * Shows a non-cancelable dialog listing a scene's steps and runs the steps one after another in an
 * AsyncTask. For each step the task marks the step running, sleeps for its delay while a Timer
 * counts the shown delay down, then looks up the device and sends a command built for its device
 * type. It records execution 3 when the send returns result code 0 and 2 otherwise. The cancel
 * button sets mExist, which the task checks before and after every delay. A partial wake lock is
 * held from executeScene until the dialog is dismissed. executeScene needs an Activity context,
 * because the background code posts list refreshes through runOnUiThread.
 */
package com.norvidor.commonapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.data.M1Constat;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.net.data.M1KeyParam;
import com.norvidor.commonapp.net.data.M1PlaySourceParam;
import com.norvidor.commonapp.udp.JSONScoketAccessor;
import com.example.bljnitest.BLHoneyWellDataParse;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class BLSceneExecutAlert {
    private TextView mSceneExecutSate;
    private Button mCancelButton;
    private ListView mListView;
    private Dialog dlg;
    private SceneContentAdapter mSceneContentAdapter;
    private Context context;
    /**
     * The stop flag: it is written by the cancel button on the UI thread and read by the task
     * between steps.
     */
    private boolean mExist = false;
    /**
     * At most one countdown timer exists at a time; it belongs to the step that is currently
     * sleeping.
     */
    private Timer mDelaTimer;
    private PowerManager.WakeLock wakeLock = null;

    private BLNetworkDataParse mBroadLinkNetworkData;

    private JSONScoketAccessor mJsonScoketAccessor;

    private DatabaseHelper         mDatabaseHelper;
    
    /**
     * Builds and shows the dialog, then starts the task. The returned dialog lets the caller
     * dismiss it, which also releases the wake lock.
     */
    public Dialog executeScene(Context context, String title, List<SceneContentData> sceneContentDataList, DatabaseHelper databaseHelper) {
        this.context = context;
        mDatabaseHelper = databaseHelper;
        mBroadLinkNetworkData = new BLNetworkDataParse();
        mJsonScoketAccessor = new JSONScoketAccessor(context);
        dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_scene_execut_layout, null);
        // A huge minimum width makes the content stretch to the full width the dialog window
        // allows.
        layout.setMinimumWidth(10000);
        TextView mSceneTextView = (TextView) layout.findViewById(R.id.scene_text);
        mSceneExecutSate = (TextView) layout.findViewById(R.id.scene_execute_state);
        mListView = (ListView) layout.findViewById(R.id.content_list);
        mCancelButton = (Button) layout.findViewById(R.id.alert_cancle_button);
        mSceneExecutSate.setText(R.string.scene_executing);

        // The adapter shares the step objects with the task, so state and delay changes made by
        // the task appear on the next notifyDataSetChanged.
        mSceneContentAdapter = new SceneContentAdapter(context, sceneContentDataList);
        mListView.setAdapter(mSceneContentAdapter);
        mSceneTextView.setText(title);
        mCancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mExist = true;
                // Stopping the countdown here means no further ticks change the step shown while
                // the task is still asleep.
                closeDelayTimer();
                dlg.dismiss();
            }
        });

        // 保持CPU唤醒直到对话框关闭
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock");
        // Released only in the dismiss listener below, so every path that closes the dialog also
        // ends the wake lock.
        wakeLock.acquire();

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity anchors the dialog to the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        // Back presses and outside touches are ignored, so the dialog closes only through the
        // cancel button, the auto-dismiss in onPostExecute, or the caller.
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(">>>>>>>>>>>>>>>", "scene execult alert dismiss");
                if (BLSceneExecutAlert.this.wakeLock != null) {
                    BLSceneExecutAlert.this.wakeLock.release();
                }
            }
        });
        dlg.show();
        new ExecuteSceneTask(sceneContentDataList).execute();// 执行场景
        return dlg;
    }

    /**
     * Lowers the step's own delay field by 500 every 500 ms, starting after 100 ms, so the list
     * shows the time left. Example: a delay of 2000 reads 1500, 1000, 500 and 0 at 100, 600, 1100
     * and 1600 ms, and the task stops the timer when its 2000 ms sleep ends. The stored delay of
     * the step object is therefore changed after the scene runs.
     */
    private void startDelayTimer(final SceneContentData sceneContentData) {
        // Does nothing if a timer already exists, so closeDelayTimer must run between steps or
        // later steps get no countdown.
        if (mDelaTimer == null) {
            mDelaTimer = new Timer();
            mDelaTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    sceneContentData.setDelay(sceneContentData.getDelay() - 500);
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSceneContentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }, 100, 500);
        }
    }

    private void closeDelayTimer() {
        if (mDelaTimer != null) {
            // Setting the field to null lets the next step create a fresh timer, because a
            // cancelled Timer cannot be scheduled again.
            mDelaTimer.cancel();
            mDelaTimer = null;
        }
    }

    /**
     * Runs all the sending off the UI thread. Every change to the shared step objects is followed
     * by a notifyDataSetChanged posted to the UI thread.
     */
    final class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {
        private List<SceneContentData> sceneList;

        public ExecuteSceneTask(List<SceneContentData> sceneList) {
            this.sceneList = sceneList;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {

            try {
                CodeDataDao codeDataDao = new CodeDataDao(mDatabaseHelper);
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                for (int i = 0; i < sceneList.size(); i++) {
                    final int item = i;
                    final SceneContentData sceneContentData = sceneList.get(i);
                    // A cancel before this step starts ends the task without touching the
                    // remaining steps.
                    if (mExist) {
                        return null;
                    }
                    // Execution 1 marks the step as running, and the list scrolls to that row.
                    sceneContentData.setExecution(1);
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSceneContentAdapter.notifyDataSetChanged();
                            mListView.setSelection(item);
                        }
                    });
                    // The delay is read before startDelayTimer begins lowering it, so the sleep
                    // uses the full value.
                    int delayTime = sceneContentData.getDelay();
                    startDelayTimer(sceneContentData);
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    closeDelayTimer();
                    // Checking again after the sleep means a cancel during the delay skips the
                    // send.
                    if (mExist) {
                        return null;
                    }
                    ManageDevice manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceId());
                    // A step whose device no longer exists is marked as failed with execution 2.
                    if (manageDevice == null) {
                        sceneContentData.setExecution(2);
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mSceneContentAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Each branch below sets execution only after a send attempt. A device
                        // type that no branch handles, or a branch whose send is skipped, leaves
                        // the step at 1.
                        if (manageDevice.getDeviceType() == 10001 || manageDevice.getDeviceType() == 10009
                            || manageDevice.getDeviceType() == 10010 || manageDevice.getDeviceType() == 10016) {
                            // The action is cast to int and used as the switch state for these
                            // device types.
                            byte[] sendBytes = mBroadLinkNetworkData.BLSP2SwitchControlBytes((int) sceneContentData.getAction());
                            SendDataResultInfo sendResult;
                            // If no network unit exists, nothing is sent and the step stays at
                            // execution 1.
                            if (RmtApplaction.mBlNetworkUnit != null) {
                                sendResult = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), sendBytes, 1, 3, 2);
                                if (sendResult != null && sendResult.resultCode == 0) {
                                    sceneContentData.setExecution(3);
                                } else {
                                    sceneContentData.setExecution(2);
                                }
                            }

                        } else if (manageDevice.getDeviceType() == 10002) {
                            // Each stored code has its own pause before it is sent. A null code
                            // stops the rest. The step's final state comes from the last code
                            // sent, so a later success overwrites an earlier failure, and an empty
                            // list leaves the step at 1.
                            List<CodeData> allCodeDatas = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
                            for (int j = 0; j < allCodeDatas.size(); j++) {
                                try {
                                    Thread.sleep(allCodeDatas.get(j).getDelay());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                byte[] irCodebyte = allCodeDatas.get(j).getIrCode();
                                if (irCodebyte == null) {
                                    break;
                                }
                                BLRM2Irda rm2edaStudy = new BLRM2Irda();
                                rm2edaStudy.irda = irCodebyte;
                                SendDataResultInfo sendResult;
                                if (RmtApplaction.mBlNetworkUnit != null) {
                                    sendResult = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), mBroadLinkNetworkData.BLRM2IrdaSendBytes(rm2edaStudy), 1, 3, 2);
                                    if (sendResult != null && sendResult.resultCode == 0) {
                                        sceneContentData.setExecution(3);
                                    } else {
                                        sceneContentData.setExecution(2);
                                    }
                                }

                            }

                        } else if (manageDevice.getDeviceType() == 0) {

                            // These devices need oldModuleAuth to succeed first; a failed
                            // authentication marks the step 2 without sending.
                            SendDataResultInfo authResult = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
                            if (authResult != null && authResult.resultCode == 0) {
                                byte[] sendBytes = mBroadLinkNetworkData.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
                                SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), sendBytes, (short) 102, 1, 3, 2);
                                if (resultData != null && resultData.resultCode == 0) {
                                    sceneContentData.setExecution(3);
                                } else {
                                    sceneContentData.setExecution(2);
                                }
                            } else {
                                sceneContentData.setExecution(2);
                            }

                        } else if (manageDevice.getDeviceType() == 10000) {
                            SendDataResultInfo authResult = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
                            if (authResult != null && authResult.resultCode == 0) {
                                // This branch repeats the IR sequence above, but after
                                // authentication and through oldSendData instead of sendData.
                                List<CodeData> allCodeDatas = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());

                                for (int j = 0; j < allCodeDatas.size(); j++) {
                                    try {
                                        Thread.sleep(allCodeDatas.get(j).getDelay());
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    byte[] irCodebyte = allCodeDatas.get(j).getIrCode();
                                    if (irCodebyte == null) {
                                        break;
                                    }
                                    SendDataResultInfo sendResult;
                                    if (RmtApplaction.mBlNetworkUnit != null) {
                                        sendResult = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), irCodebyte, (short) 101, 1, 3, 2);
                                        if (sendResult != null && sendResult.resultCode == 0) {
                                            sceneContentData.setExecution(3);
                                        } else {
                                            sceneContentData.setExecution(2);
                                        }
                                    }
                                }
                            } else {
                                sceneContentData.setExecution(2);
                            }

                        } else if (manageDevice.getDeviceType() == 45) {// 杜亚窗帘
                            byte[] sendBytes;
                            // Action 1 sends the up command and any other action sends the down
                            // command.
                            if (sceneContentData.getAction() == 1) {
                                sendBytes = CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_UP);
                            } else {
                                sendBytes = CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_DOWN);
                            }
                            SendDataResultInfo sendResult = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), sendBytes, (short) 101, 1, 3, 2);
                            if (sendResult != null && sendResult.resultCode == 0) {
                                sceneContentData.setExecution(3);
                            } else {
                                sceneContentData.setExecution(2);
                            }
                        } else if (manageDevice.getDeviceType() == 10011 || manageDevice.getDeviceType() == 10012) {
                            BLHoneyWellDataParse mBLHoneyWellDataParse = new BLHoneyWellDataParse();
                            byte[] sendBytes;
                            // Actions 0 to 4 map to the argument pair (action / 2, action % 2).
                            // For example, action 3 gives (1, 1). Every other action, including
                            // negative values, falls to (2, 1).
                            if (sceneContentData.getAction() == 0) {
                                sendBytes = mBLHoneyWellDataParse.honyWellSwitchControl(0, 0);
                            } else if (sceneContentData.getAction() == 1) {
                                sendBytes = mBLHoneyWellDataParse.honyWellSwitchControl(0, 1);
                            } else if (sceneContentData.getAction() == 2) {
                                sendBytes = mBLHoneyWellDataParse.honyWellSwitchControl(1, 0);
                            } else if (sceneContentData.getAction() == 3) {
                                sendBytes = mBLHoneyWellDataParse.honyWellSwitchControl(1, 1);
                            } else if (sceneContentData.getAction() == 4) {
                                sendBytes = mBLHoneyWellDataParse.honyWellSwitchControl(2, 0);
                            } else {
                                sendBytes = mBLHoneyWellDataParse.honyWellSwitchControl(2, 1);
                            }
                            SendDataResultInfo sendResult = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), sendBytes, 1, 3, 2);
                            if (sendResult != null && sendResult.resultCode == 0) {
                                sceneContentData.setExecution(3);
                            } else {
                                sceneContentData.setExecution(2);
                            }
                        }else if (manageDevice.getDeviceType() == 10015){//Music
                            byte[] sendBytes  = null;
                            // A non-negative action is sent as a play-source value, and a negative
                            // one sends the pause key instead.
                            if (sceneContentData.getAction() >=0){
                                M1PlaySourceParam playSourceParam = new M1PlaySourceParam();
                                playSourceParam.setValue((int) sceneContentData.getAction());
                                sendBytes  = mJsonScoketAccessor.getSendByte(playSourceParam);
                            }else{
                                M1KeyParam m1KeyParam = new M1KeyParam();
                                m1KeyParam.setValue(M1Constat.KEY.PAUSE);
                                sendBytes = mJsonScoketAccessor.getSendByte(m1KeyParam);
                            }
                           
                            SendDataResultInfo sendResult;
                            if (RmtApplaction.mBlNetworkUnit != null) {
                                sendResult = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), sendBytes, 1, 3, 2);
                                if (sendResult != null && sendResult.resultCode == 0) {
                                    sceneContentData.setExecution(3);
                                } else {
                                    sceneContentData.setExecution(2);
                                }
                            }
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mSceneContentAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mCancelButton.setText(R.string.yes);
            mCancelButton.setTextColor(context.getResources().getColor(R.color.timer_enable_color));
            mSceneExecutSate.setText(R.string.scene_execute_finish);
            // Closes the dialog one second after the finished state is shown, which also releases
            // the wake lock.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
            }, 1000);
        }

    }

}
