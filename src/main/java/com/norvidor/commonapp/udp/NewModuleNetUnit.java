/*
 * Sends a byte command to a managed device over the UDP channel off the UI thread. sendData wraps
 * the bytes and a callback in an AsyncTask. The callback's onPreExecute runs on the UI thread; the
 * worker then passes the device MAC, the bytes, the current timeouts and the repeat count to
 * RmtApplaction.mBlNetworkUnit; its SendDataResultInfo goes to the callback's onPostExecute on the
 * UI thread.
 */
package com.norvidor.commonapp.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @category  新的UDP数据通道 (V2 模块) 发送数据帮助类, the twin of OldModuleNetUnit
 *
 */
public class NewModuleNetUnit {
    /**
     * The same values as REPEAT_COUNT, LOCAL_TIME_OUT and REMOTE_TIME_OUT in the other units.
     */
    private int repeatCount = 2;
    private int localTimeOut = 1;
    private int remoteTimeOut = 3;

    /**
     * Static, so every instance submits to whichever pool was created last.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    public NewModuleNetUnit() {
        // A cached pool starts a new thread for a send when none is idle, so sends run side by
        // side.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    /**
     * Timeouts of the following sends, local and remote.
     */
    public void setTimeOut(int localTimeOut, int remoteTimeOut) {
        // The task reads these fields when it runs in the background, so a change also reaches
        // sends that are queued but not yet started.
        this.localTimeOut = localTimeOut;
        this.remoteTimeOut = remoteTimeOut;
    }

    /**
     * @category 发送命令主方法. The callback runs on the UI thread.
     * @param device
     * @param sendData
     * @param callBackLisnter
     */
    @SuppressLint("NewApi")
    public void sendData(ManageDevice device, byte[] sendData, AsyncTaskCallBack callBackLisnter) {
        NewModuleSendDataTask sendDataTask = new NewModuleSendDataTask(callBackLisnter, sendData);
        if (Build.VERSION.SDK_INT >= 11) {
            sendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        } else {
            sendDataTask.execute(device);
        }
    }

    /**
     * UDP 网络发送数据任务
     */
    class NewModuleSendDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

        private AsyncTaskCallBack mCallBackLisnter;
        private byte[] data;

        /**
         * callBackLisnter must not be null, because both hooks call it without a check.
         */
        public NewModuleSendDataTask(AsyncTaskCallBack callBackLisnter, byte[] data) {
            mCallBackLisnter = callBackLisnter;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCallBackLisnter.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params) {
            // Only the first device is used; sendData always passes exactly one.
            ManageDevice manageDevice = params[0];
            return RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), data, localTimeOut,
                    remoteTimeOut, repeatCount);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            mCallBackLisnter.onPostExecute(result);
        }
    }
}
