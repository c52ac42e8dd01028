/*
 * Sends a payload with a numeric order type to an old-protocol device through oldSendData, off the
 * UI thread. The two-argument sendData defaults the order type to RM1_SEND_CODE (101) and
 * delegates to the main overload. The main overload starts a new OldModleSendDataTask per call,
 * using the same executor choice as OldModuleAuthUnit. The callback's onPreExecute runs before the
 * send, and onPostExecute receives the result.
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
 * @category  老的UDP数据通道 发送数据帮助类 , 使用前要先认证
 *
 */
public class OldModuleNetUnit {
    /**
     * Passed to oldSendData after the order type as sec1, sec2 and repeatCount. The values 1, 3
     * and 2 equal the local timeout, remote timeout and repeat count that OldModuleAuthUnit uses.
     */
    private int repeatCount = 2;
    private int sec1 = 1;
    private int sec2 = 3;

    /**
     * Static and replaced by every constructor, so all instances share the pool created most
     * recently.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    public OldModuleNetUnit() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    /**
     * @category 发送101命令
     * @param device
     * @param sendData
     * @param callBackLisnter
     */
    @SuppressLint("NewApi")
    public void sendData(ManageDevice device, byte[] sendData, AsyncTaskCallBack callBackLisnter) {
        sendData(device, OrderUnit.RM1_SEND_CODE, sendData, callBackLisnter);
    }

    /**
     * @category 发送命令主方法
     * @param device
     * @param ordType
     * @param sendData
     * @param callBackLisnter
     */
    @SuppressLint("NewApi")
    public void sendData(ManageDevice device, short ordType, byte[] sendData, AsyncTaskCallBack callBackLisnter) {
        OldModleSendDataTask oldModleSendDataTask = new OldModleSendDataTask(callBackLisnter, ordType, sendData);
        if (Build.VERSION.SDK_INT >= 11) {
            oldModleSendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        } else {
            oldModleSendDataTask.execute(device);
        }
    }


    /**
     * UDP 网络发送数据任务
     */
    class OldModleSendDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

        private AsyncTaskCallBack mOnAuthLisnter;
        private byte[] data;
        private short ordType;

        public OldModleSendDataTask(AsyncTaskCallBack onAuthLisnter, short ordType, byte[] data) {
            mOnAuthLisnter = onAuthLisnter;
            this.data = data;
            this.ordType = ordType;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            mOnAuthLisnter.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOnAuthLisnter.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params) {
            ManageDevice manageDevice = params[0];
            // A single call with no retry loop of its own; any repetition comes only from the
            // repeatCount handed to the network unit.
            SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), data,ordType, sec1, sec2, repeatCount);
            return resultInfo;
        }
    }
}
