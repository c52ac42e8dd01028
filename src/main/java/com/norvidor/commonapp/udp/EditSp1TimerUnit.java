/*
 * Sends a list of periodic timer tasks to a device in the background. editTimer starts a task that
 * first calls the callback's onPreExecute. The task then builds a timer configuration from the
 * device's lock, its name and the given list, and sends it through the application's network unit
 * with this class's timeout and repeat settings. Finally it hands the send result to the
 * callback's onPostExecute on the UI thread.
 */
package com.norvidor.commonapp.udp;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP1TimerConfig;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp1TimerUnit {
    /**
     * These three values are passed to oldSendData as the local timeout, remote timeout and repeat
     * count.
     */
    public static final int REMOTE_TIME_OUT = 3;
    public static final int REPEAT_COUNT = 2;
    public static final int LOCAL_TIME_OUT = 1;
    private BLNetworkDataParse mBroadLinkNetworkData = new BLNetworkDataParse();

    /**
     * The context is not kept.
     */
    public EditSp1TimerUnit(Context context) {

    }

    public void editTimer(ManageDevice manageDevice, ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList,
            AsyncTaskCallBack taskCallBack) {
        new EditSp1TimerTask(sP1TimerList, taskCallBack).execute(manageDevice);
    }

    class EditSp1TimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {
        private ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList; 
        private AsyncTaskCallBack taskCallBack;

        public EditSp1TimerTask(ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList,AsyncTaskCallBack taskCallBack) {
            this.taskCallBack = taskCallBack;
            this.sP1TimerList = sP1TimerList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskCallBack.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params) {
            BLSP1TimerConfig blsp1TimerConfig = new BLSP1TimerConfig();
            blsp1TimerConfig.deviceLock = params[0].getDeviceLock();
            // The caller's list object itself is placed in the configuration, so it should not
            // change while the task runs.
            blsp1TimerConfig.periodicTaskList = sP1TimerList;
            try {
                // The name is encoded as GB2312; if that charset is unsupported, the exception is
                // printed and the configuration is sent without a name.
                blsp1TimerConfig.deviceName = params[0].getDeviceName().getBytes(
                        "gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] data = mBroadLinkNetworkData.BLSP1SetTimerBytes(blsp1TimerConfig);
            // The send runs on the background thread, and its result is passed unchanged to the
            // callback, which must handle a failed send itself.
            return RmtApplaction.mBlNetworkUnit.oldSendData(params[0].getDeviceMac(), data,
                    (short) 104, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            taskCallBack.onPostExecute(result);
        }

    }
}
