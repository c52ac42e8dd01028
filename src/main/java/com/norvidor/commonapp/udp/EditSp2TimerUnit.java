/*
 * Builds an SP2 timer configuration and sends it to one device off the UI thread. The
 * configuration holds the device's lock flag and name plus the caller's periodic and one-shot
 * timer lists. editTimerTask starts a new EditSp2TimerTask on every call, because an AsyncTask
 * instance can be executed only once. The callback's onPreExecute runs before the background send,
 * and its onPostExecute receives the SendDataResultInfo that the network unit returns.
 */
package com.norvidor.commonapp.udp;

import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp2TimerUnit {
    /**
     * These three values are passed positionally to sendData as the local timeout, remote timeout
     * and repeat count, in that order.
     */
    public static final int LOCAL_TIME_OUT = 1;
    public static final int REMOTE_TIME_OUT = 3;
    public static final int REPEAT_COUNT = 2;
    /**
     * One parser per EditSp2TimerUnit, shared by every task this instance starts.
     */
    private BLNetworkDataParse mBroadLinkNetworkData = new BLNetworkDataParse();


    public void editTimerTask(ManageDevice manageDevice, ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList, ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList, AsyncTaskCallBack taskCallBack) {
        EditSp2TimerTask task = new EditSp2TimerTask(sp2PeriodicTaskList, sp2TimerTaskInfoList, taskCallBack);
        task.execute(manageDevice);
    }

    class EditSp2TimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {
        private AsyncTaskCallBack taskCallBack;
        private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList;
        private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList;

        public EditSp2TimerTask(ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList, ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList, AsyncTaskCallBack taskCallBack) {
            this.taskCallBack = taskCallBack;
            this.sp2PeriodicTaskList = sp2PeriodicTaskList;
            this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskCallBack.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params) {
            BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
            // Only params[0] is read; any extra devices passed to execute are ignored.
            blsp2TimerConfig.deviceLock = params[0].getDeviceLock();
            try {
                blsp2TimerConfig.deviceName = params[0].getDeviceName().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, deviceName keeps whatever default BLSP2TimerConfig gives it
                // and the send still goes ahead, though "utf-8" is a charset every Java runtime
                // must support.
                e.printStackTrace();
            }

            // The caller's lists are stored by reference, so changes made to them before
            // doInBackground serialises them end up in the sent bytes.
            blsp2TimerConfig.periodicTaskList = sp2PeriodicTaskList;
            blsp2TimerConfig.timerTaskList = sp2TimerTaskInfoList;

            byte[] data = mBroadLinkNetworkData.BLSP2SetTimerBytes(blsp2TimerConfig);

            // The device is addressed by MAC through the application-wide network unit, and the
            // call blocks this worker thread until it returns.
            SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.sendData(params[0].getDeviceMac(), data, LOCAL_TIME_OUT,
                    REMOTE_TIME_OUT, REPEAT_COUNT);
            return sendDataResultInfo;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            taskCallBack.onPostExecute(result);
        }
    }


}
