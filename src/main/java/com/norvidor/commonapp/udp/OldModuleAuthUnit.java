/*
 * Authenticates a device's old-protocol module by MAC and password off the UI thread, retrying
 * while the device reports NOT_INIT. startModunleAuth creates an AuthTask per call and, from API
 * 11, runs it on a cached thread pool so several authentications can run at once. The callback's
 * onPreExecute fires before the first attempt, and onPostExecute receives the result of the last
 * attempt.
 */
package com.norvidor.commonapp.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @category 旧模块认证
 *
 */
@SuppressLint("NewApi")
public class OldModuleAuthUnit {
    public static final int LOCAL_TIME_OUT = 1;
    public static final int REMOTE_TIME_OUT = 3;
    public static final int REPEAT_COUNT = 2;
    /**
     * Static but reassigned by every constructor, so tasks run on the pool created by the most
     * recent instance.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    public OldModuleAuthUnit() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    /**
     * @category 启动授权
     * @param device
     * @param onAuthLisnter
     */
    public void startModunleAuth(ManageDevice device, AsyncTaskCallBack onAuthLisnter) {
        AuthTask authTask = new AuthTask(onAuthLisnter);
        // executeOnExecutor exists only from API 11; older versions fall back to plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            authTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        } else {
            authTask.execute(device);
        }
    }


    /**
     * 模块授权网络任务
     */
    class AuthTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

        private AsyncTaskCallBack mOnAuthLisnter;

        public AuthTask(AsyncTaskCallBack onAuthLisnter) {
            mOnAuthLisnter = onAuthLisnter;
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
            Log.i("device_info", manageDevice.getDeviceName() + "");
            SendDataResultInfo resultInfo = null;
            // Makes up to 5 attempts and loops again only on a NOT_INIT reply; a null reply,
            // success or any other code breaks out at once. If all 5 attempts return NOT_INIT, the
            // loop sleeps after each one, about 5 seconds in total, and the last NOT_INIT result
            // is returned.
            for (int i = 0; i < 5; i++) {
                resultInfo = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(), manageDevice.getDevicePassword(),
                        LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                if(resultInfo != null && resultInfo.resultCode ==  ResultCode.NOT_INIT){

                }else{
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            return resultInfo;
        }
    }


}
