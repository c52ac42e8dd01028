/*
 * Runs a remote's learn and send operations as AsyncTasks, picking an Rm1 or Rm2 task from the
 * device type. Learning shows a study dialog, sends an enter-study command, then polls for a
 * learned code every 500 ms. The poll stops when a code arrives, the user closes or cancels the
 * dialog, or a 50000 ms timer fires. Sending runs one code or a delayed list, with an optional
 * vibration, and reports failures as toasts. All tasks share the device, the context, the parser
 * and the instance-wide mInStudyCodeTask flag, which stops a second study task from starting.
 */
package com.norvidor.commonapp.udp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLStudyAlert;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RmUnit {

    /**
     * Every send and poll in this class passes the same three values (local time-out, remote
     * time-out, repeat count) to the network unit.
     */
    public static final int LOCAL_TIME_OUT = 1;
    public static final int REMOTE_TIME_OUT = 3;
    public static final int REPEAT_COUNT = 2;
    /**
     * Message type a reply must carry for Rm1 study mode to count as entered; RM1_QUERY_MSGTYPE is
     * the type that marks a finished poll.
     */
    public static final int RM1_INTO_MSGTYPE = 1002;
    public static final int RM1_QUERY_MSGTYPE = 1003;
    /**
     * True from a study task's onPreExecute until its dialog button, cancel or onPostExecute
     * clears it; while true, intoRmStudy starts nothing.
     */
    private boolean         mInStudyCodeTask = false;
    /**
     * Shared builder of the command bytes and parser of the study results for every task below.
     */
    private BLNetworkDataParse    mBroadLinkNetworkData;
    private ManageDevice    mRmDevice;
    private Context         mContext;
    private SettingUnit     mSettingUnit;
    /**
     * Text for the study dialog; set it before intoRmStudy, because onPreExecute reads it when the
     * dialog is built.
     */
    private String          mStudyDialogMessage;
    /**
     * When non-null, the study dialog shows a right button; pressing it ends the study and then
     * calls this listener.
     */
    private View.OnClickListener mRightOnClickListener;

    /**
     * Only stores the device and context and builds the helpers; it sends nothing until a public
     * method is called.
     */
    public RmUnit(ManageDevice rmDevice, Context context) {
        mRmDevice = rmDevice;
        mContext = context;
        mBroadLinkNetworkData = new BLNetworkDataParse();
        mSettingUnit = new SettingUnit(context);


    }

    /**
     * Takes effect only for study tasks started after this call.
     */
    public void setStudyMessage(String message) {
        this.mStudyDialogMessage = message;
    }

    /**
     * Must be set before intoRmStudy, since the dialog decides whether to show the right button
     * only when it is built.
     */
    public void showRightButton(View.OnClickListener onClickListener) {
        mRightOnClickListener = onClickListener;
    }


    /**
     * execute() runs onPreExecute at once on the calling UI thread, and that sets
     * mInStudyCodeTask. A second call made straight after the first is therefore ignored.
     */
    public void intoRmStudy(AsyncTaskCallBack callBack) {
        if (!mInStudyCodeTask) {
            // Type 10000 uses the Rm1 task and type 10002 the Rm2 task. Any other type starts no
            // task, and the callback is never called.
            if (mRmDevice.getDeviceType() == 10000) {
                new Rm1StudyTask(callBack).execute();
            } else if (mRmDevice.getDeviceType() == 10002) {
                new Rm2StudyCodeTask(callBack).execute();
            }
        }
    }




    /**
     * Sends each CodeData in order, waiting for that entry's delay before it; the callback's
     * onPostExecute gets null when the run ends.
     */
    public void sendRmCode(List<CodeData> codeList, AsyncTaskCallBack callBack) {
        if (mRmDevice.getDeviceType() == 10000) {
            new Rm1SendCodeListTask(codeList, callBack).execute();
        } else if (mRmDevice.getDeviceType() == 10002) {
            new Rm2SendCodeListTask(codeList, callBack).execute();
        }
    }

    /**
     * Sends one raw code. The array becomes params[0] of the chosen task.
     */
    public void sendRmCode(byte[] code, AsyncTaskCallBack callBack) {
        if (mRmDevice.getDeviceType() == 10000) {
            new Rm1SendCodeTask(callBack).execute(code);
        } else if (mRmDevice.getDeviceType() == 10002) {
            new Rm2SendCodeTask(callBack).execute(code);
        }
    }

    //Rm1 into study mode
    class Rm1StudyTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        /**
         * Cleared by the buttons, by cancel or by the timer; doInBackground's poll loop checks it
         * on each pass and onPostExecute checks it again, so a stopped study ends quietly.
         */
        private boolean mStudy   = false;
        private AsyncTaskCallBack taskCallBack;
        private Dialog progressDialog;
        /**
         * Non-null only while a time-out is pending; closeStudyTimer cancels it and sets it back
         * to null.
         */
        private Timer mStudyTimer;

        public Rm1StudyTask(AsyncTaskCallBack callBack) {
            taskCallBack = callBack;
        }

        /**
         * The null check means one timer per task. After 50000 ms it dismisses the dialog and
         * clears mStudy, which ends the poll loop at its next check.
         */
        private void startStudyTimer(final Dialog progressDialog) {
            if (mStudyTimer == null) {
                mStudyTimer = new Timer();
                TimerTask studyTask = new TimerTask() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        mStudy = false;
                    }
                };
                mStudyTimer.schedule(studyTask, 50000);
            }
        }

        /**
         * Called from every path that ends the study, so the timer cannot fire later against a
         * dialog that is already closed.
         */
        private void closeStudyTimer() {
            if (mStudyTimer != null) {
                mStudyTimer.cancel();
                mStudyTimer = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here, on the UI thread, before any background work, so that both intoRmStudy and
            // doInBackground see it.
            mInStudyCodeTask = true;
            mStudy = true;

            // The left button only aborts the study. The right button aborts it and then forwards
            // the click; the last argument says whether the right button is shown.
            progressDialog = BLStudyAlert.showAlert(mContext, mStudyDialogMessage,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mInStudyCodeTask = false;
                            progressDialog.dismiss();
                            mStudy = false;
                            closeStudyTimer();
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInStudyCodeTask = false;
                    progressDialog.dismiss();
                    mStudy = false;
                    closeStudyTimer();
                    mRightOnClickListener.onClick(v);
                }
            }, mRightOnClickListener != null);
            // Cancelling the dialog (for example with Back) ends the study the same way as the
            // buttons, except that it does not dismiss the dialog again.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mInStudyCodeTask = false;
                    mStudy = false;
                    closeStudyTimer();
                }
            });
            progressDialog.show();
            // The timer starts only after show(), so the 50000 ms counts from when the dialog
            // appears.
            startStudyTimer(progressDialog);
            taskCallBack.onPreExecute();
        }

        /**
         * If the user closed the dialog before this runs, mStudy is already false and the method
         * returns null at once, without contacting the device.
         */
        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            if (mStudy) {
                byte[] data = mBroadLinkNetworkData.BLRM1EnterStudyModeBytes();
                SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), data, (short)
                        102, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                // Polling starts only when the enter command succeeds with RM1_INTO_MSGTYPE. Any
                // other non-null reply is returned as it is, and onPostExecute takes it as an
                // error.
                if (resultInfo != null && resultInfo.resultCode == 0 && resultInfo.msgType == RM1_INTO_MSGTYPE) {
                    byte[] checkData = mBroadLinkNetworkData.BLRM1CheckStudyResultBytes();
                    // Each pass sends the check command and waits 500 ms. About 100 passes fit
                    // into the 50000 ms limit, minus the time each send takes.
                    while (mStudy) {
                        resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), checkData, (short) 103,
                                LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                        if (resultInfo != null && resultInfo.resultCode == 0 && resultInfo.msgType == RM1_QUERY_MSGTYPE) {
                            return resultInfo;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only after mStudy went false, when onPostExecute will show nothing.
                    return null;
                }
                return resultInfo;
            }
            return null;
        }

        /**
         * Clears the busy flag whatever the result is. With mStudy false the dialog has already
         * closed, so nothing is shown.
         */
        @Override
        protected void onPostExecute(SendDataResultInfo resultInfo) {
            super.onPostExecute(resultInfo);
            mInStudyCodeTask = false;
            if (mStudy) {
                progressDialog.dismiss();
                closeStudyTimer();
                if (resultInfo != null) {
                    // Only a reply with code 0 and RM1_QUERY_MSGTYPE reaches the callback. Any
                    // other reply is turned into error text by ErrCodeParseUnit from its result
                    // code.
                    if (resultInfo.getResultCode() == 0 && resultInfo.msgType == RM1_QUERY_MSGTYPE) {
                        taskCallBack.onPostExecute(resultInfo);
                    } else {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultInfo.getResultCode()));
                    }
                } else {
                    // A null result while mStudy is still true means the enter command got no
                    // reply.
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
            }
        }
    }

    /**
     * Same dialog, timer and flag handling as Rm1StudyTask. Here the Rm2 commands use sendData
     * without a message type, and a result is accepted on code 0 alone.
     */
    class Rm2StudyCodeTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        private boolean mStudy   = false;
        private AsyncTaskCallBack taskCallBack;
        private Dialog progressDialog;
        private Timer mStudyTimer;

        public Rm2StudyCodeTask(AsyncTaskCallBack callBack) {
            taskCallBack = callBack;
        }

        private void startStudyTimer(final Dialog progressDialog) {
            if (mStudyTimer == null) {
                mStudyTimer = new Timer();
                TimerTask studyTask = new TimerTask() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        mStudy = false;
                    }
                };
                mStudyTimer.schedule(studyTask, 50000);
            }
        }

        private void closeStudyTimer() {
            if (mStudyTimer != null) {
                mStudyTimer.cancel();
                mStudyTimer = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mInStudyCodeTask = true;
            mStudy = true;

            progressDialog = BLStudyAlert.showAlert(mContext, mStudyDialogMessage,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mInStudyCodeTask = false;
                            progressDialog.dismiss();
                            mStudy = false;
                            closeStudyTimer();
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInStudyCodeTask = false;
                    progressDialog.dismiss();
                    mStudy = false;
                    closeStudyTimer();
                    mRightOnClickListener.onClick(v);
                }
            }, mRightOnClickListener != null);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i(">>>>>rm unit", " dialog on cancel listener");
                    mInStudyCodeTask = false;
                    mStudy = false;
                    closeStudyTimer();
                }
            });
            progressDialog.show();
            startStudyTimer(progressDialog);
            taskCallBack.onPreExecute();
        }

        /**
         * Enter study mode once, then poll with the check command every 500 ms until a reply with
         * code 0 arrives or mStudy is cleared.
         */
        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            if (mStudy) {
                byte[] data = mBroadLinkNetworkData.BLRM2EnterStudyModeBytes();
                SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(), data,  LOCAL_TIME_OUT,
                        REMOTE_TIME_OUT, REPEAT_COUNT);
                // A failed enter command returns that reply, so onPostExecute can toast its error
                // code.
                if (resultInfo != null && resultInfo.resultCode == 0) {
                    byte[] checkData = mBroadLinkNetworkData.BLRM2CheckStudyResultBytes();
                    while (mStudy) {
                        resultInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(), checkData, LOCAL_TIME_OUT,
                                REMOTE_TIME_OUT, REPEAT_COUNT);
                        // Unlike Rm1, the message type is not checked; any reply with code 0 ends
                        // the poll.
                        if (resultInfo != null && resultInfo.resultCode == 0) {
                            return resultInfo;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
                return resultInfo;
            }
            return null;
        }

        /**
         * On success the reply's data is replaced by the parsed irda bytes before the callback, so
         * the caller gets the code in the same form the send tasks take.
         */
        @Override
        protected void onPostExecute(SendDataResultInfo resultInfo) {
            super.onPostExecute(resultInfo);
            mInStudyCodeTask = false;
            if (mStudy) {
                progressDialog.dismiss();
                closeStudyTimer();
                if (resultInfo != null) {
                    if (resultInfo.getResultCode() == 0) {
                        // If the reply cannot be parsed, neither the callback nor a toast runs,
                        // and the dialog simply closes.
                        BLRM2Irda blrm2Ird = mBroadLinkNetworkData.BLRM2StudyResultParse(resultInfo.data);
                        if (blrm2Ird != null) {
                            resultInfo.data = mBroadLinkNetworkData
                                    .BLRM2StudyResultParse(resultInfo.data).irda;
                            taskCallBack.onPostExecute(resultInfo);
                            // Debug logging of the learned code. Each byte becomes two lowercase
                            // hex digits, so {0x26, -1} logs as "26ff".
                            if (RmtApplaction.INFO) {
                                Log.w("code legth", resultInfo.data.length + "");
                                StringBuffer buffer = new StringBuffer();
                                for (byte keyByte : resultInfo.data) {
                                    buffer.append(String.format("%02x", keyByte));
                                }
                                Log.i("study_code", "" + buffer);
                            }
                        }
                    } else {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultInfo.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
            }
        }
    }

    /**
     * Sends a list of Rm1 codes one after another, stopping at the first failure; it returns 0, a
     * device result code, or ERR_NET_CODE.
     */
    class Rm1SendCodeListTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Marks "no reply at all", apart from the device's own result codes; onPostExecute shows
         * the network error string for it.
         */
        private final int ERR_NET_CODE = -1;
        private List<CodeData> codeList;
        private AsyncTaskCallBack taskCallBack;
        private Vibrator mVibrator;

        public Rm1SendCodeListTask(List<CodeData> codeList, AsyncTaskCallBack callBack) {
            this.codeList = codeList;
            this.taskCallBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An optional 50 ms vibration that follows the user setting; the mVibrator reference
            // is kept so onPostExecute can cancel it.
            if (mSettingUnit.sendCodeVibrate()) {
                mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(50);
            }
            taskCallBack.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Worked case: delays {0, 300} send the first code at once and the second 300 ms after
            // the first send returns. Thread.sleep throws IllegalArgumentException for a negative
            // delay, so delays must be non-negative.
            for (int i = 0; i < codeList.size(); i++) {
                try {
                    Thread.sleep(codeList.get(i).getDelay());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                byte[] data = codeList.get(i).getIrCode();
                // A null code ends the loop. The codes sent before it stand, and the task reports
                // 0.
                if (data == null) {
                    break;
                }
                if (RmtApplaction.INFO) {
                    StringBuffer buffer = new StringBuffer();
                    for (byte keyByte : data) {
                        buffer.append(String.format("%02x", keyByte));
                    }
                    Log.i("send_code", "" + buffer);
                }
                // Rm1 sends the raw code bytes directly, using the old send call with message type
                // 101.
                SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), data, (short)
                        101, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                // The first null reply or non-zero code aborts the rest of the list.
                if (resultInfo == null)
                    return ERR_NET_CODE;
                else if (resultInfo.resultCode != 0) {
                    return resultInfo.resultCode;
                }
            }
            return 0;
        }

        /**
         * The callback always gets null here, even after a failure; the result is given to the
         * user only as a toast.
         */
        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if (mVibrator != null) {
                mVibrator.cancel();
            }
            taskCallBack.onPostExecute(null);
            // 0 shows nothing, -1 shows the network error, and any other code, for example 5,
            // shows the text ErrCodeParseUnit gives for it.
            if (ERR_NET_CODE != code) {
                if (code != 0) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, code));
                }
            } else {
                CommonUnit.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Single-code Rm1 send; execute() must get at least one array, since only params[0] is used.
     */
    class Rm1SendCodeTask extends AsyncTask<byte[], Void, Integer> {
        private final int ERR_NET_CODE = -1;
        private AsyncTaskCallBack taskCallBack;
        private Vibrator mVibrator;

        public Rm1SendCodeTask(AsyncTaskCallBack callBack) {
            this.taskCallBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSettingUnit.sendCodeVibrate()) {
                mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(50);
            }
            taskCallBack.onPreExecute();
        }

        @Override
        protected Integer doInBackground(byte[]... params) {
            if (RmtApplaction.INFO) {
                StringBuffer buffer = new StringBuffer();
                // Builds the same two-hex-digits-per-byte debug line as the study task.
                for (byte keyByte : params[0]) {
                    buffer.append(String.format("%02x", keyByte));
                }
                Log.i("send_code", "" + buffer);
            }
            SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), params[0], (short)
                    101, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
            if (resultInfo == null)
                return ERR_NET_CODE;
            else if (resultInfo.resultCode != 0) {
                return resultInfo.resultCode;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if (mVibrator != null) {
                mVibrator.cancel();
            }
            taskCallBack.onPostExecute(null);
            if (ERR_NET_CODE != code) {
                if (code != 0) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, code));
                }
            } else {
                CommonUnit.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Same flow as Rm1SendCodeListTask, except that each code is wrapped for the Rm2 protocol
     * before it is sent.
     */
    class Rm2SendCodeListTask extends AsyncTask<Void, Void, Integer> {
        private final int ERR_NET_CODE = -1;
        private List<CodeData> codeList;
        private AsyncTaskCallBack taskCallBack;
        private Vibrator mVibrator;

        public Rm2SendCodeListTask(List<CodeData> codeList, AsyncTaskCallBack callBack) {
            this.codeList = codeList;
            this.taskCallBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSettingUnit.sendCodeVibrate()) {
                mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(50);
            }
            taskCallBack.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            for (int i = 0; i < codeList.size(); i++) {
                try {
                    Thread.sleep(codeList.get(i).getDelay());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                byte[] data = codeList.get(i).getIrCode();
                if (data == null) {
                    break;
                }
                if (RmtApplaction.INFO) {
                    StringBuffer buffer = new StringBuffer();
                    for (byte keyByte : data) {
                        buffer.append(String.format("%02x", keyByte));
                    }
                    Log.i("send_code", "" + buffer);
                }
                // Rm2 does not take raw bytes; the code is put into a BLRM2Irda and encoded by the
                // parser into the send command.
                BLRM2Irda blrm2Irda = new BLRM2Irda();
                blrm2Irda.irda = data;
                SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(),
                        mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda), LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                if (resultInfo == null)
                    return ERR_NET_CODE;
                else if (resultInfo.resultCode != 0) {
                    return resultInfo.resultCode;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if (mVibrator != null) {
                mVibrator.cancel();
            }
            taskCallBack.onPostExecute(null);
            if (ERR_NET_CODE != code) {
                if (code != 0) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, code));
                }
            } else {
                CommonUnit.toastShow(mContext, R.string.err_network);
            }
        }
    }

    /**
     * Single-code Rm2 send: params[0] is wrapped as in the list task and sent once.
     */
    class Rm2SendCodeTask extends AsyncTask<byte[], Void, Integer> {
        private final int ERR_NET_CODE = -1;
        private AsyncTaskCallBack taskCallBack;
        private Vibrator mVibrator;

        public Rm2SendCodeTask(AsyncTaskCallBack callBack) {
            this.taskCallBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSettingUnit.sendCodeVibrate()) {
                mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(50);
            }
            taskCallBack.onPreExecute();
        }

        @Override
        protected Integer doInBackground(byte[]... params) {
            if (RmtApplaction.INFO) {
                StringBuffer buffer = new StringBuffer();
                for (byte keyByte : params[0]) {
                    buffer.append(String.format("%02x", keyByte));
                }
                Log.i("send_code", "" + buffer);
            }
            // Wrapping here matches the form Rm2StudyCodeTask gives to its callback, so a learned
            // code can be sent back unchanged.
            BLRM2Irda blrm2Irda = new BLRM2Irda();
            blrm2Irda.irda = params[0];
            SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(),
                    mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda), LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);

            if (resultInfo == null)
                return ERR_NET_CODE;
            else if (resultInfo.resultCode != 0) {
                return resultInfo.resultCode;
            }
            return 0;
        }

        /**
         * Same outcome handling as the other send tasks: cancel the vibration, call the callback
         * with null, then toast any error.
         */
        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if (mVibrator != null) {
                mVibrator.cancel();
            }
            taskCallBack.onPostExecute(null);
            if (ERR_NET_CODE != code) {
                if (code != 0) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, code));
                }
            } else {
                CommonUnit.toastShow(mContext, R.string.err_network);
            }
        }
    }

}
