/*
 * Learns a remote code on a device, looks up matching codes in the cloud, and downloads a chosen
 * code file. checkOutCloudCode puts the device into learning mode through RmUnit. When learning
 * finishes, the captured bytes go to a background task that queries a server over UDP and reports
 * a match result or a failure to the caller's listener. downLoadCloudCode runs a separate task
 * that saves a file from a URL. Both tasks share one progress dialog: they show it while working,
 * dismiss it with a toast on failure, and leave it showing on success.
 */
package com.norvidor.commonapp.udp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.net.DownLoadAccessser;
import com.norvidor.commonapp.net.DownloadParameter;
import com.norvidor.commonapp.view.MyProgressDialog;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CloudCodeCheckoutUnit {
    /**
     * Result codes of the lookup task; GET_NONE covers both no reply at all and a short reply with
     * an unrecognised status.
     */
    public static final int GET_NONE = 0;
    public static final int GET_SUCCESS = 1;
    public static final int GET_FIAL_NO_AC = 2;
    public static final int GET_FIAL_BY_DOWNLOAD = 3;
    /**
     * A status-only reply carrying this value is reported as GET_FIAL_NO_AC instead of GET_NONE.
     */
    private final int ERR_ON_CODE = -100;
    private Context mContext;
    private MyProgressDialog mMyProgressDialog;
    private RmUnit mRmUnit;

    public CloudCodeCheckoutUnit(Context context, MyProgressDialog myProgressDialog,
            ManageDevice mCurrentDevice) {
        super();
        this.mContext = context;
        // The RmUnit is bound to the device passed here, so one instance learns only on that
        // device.
        mRmUnit = new RmUnit(mCurrentDevice, context);
        this.mMyProgressDialog = myProgressDialog;
    }

    public interface CheckOutListener {
        void success(BLIrdaConMatchClass result);

        void fail();
    }

    public interface DownLoaderListener {
        void success();
    }

    /**
     * Variant that shows the hint message and a right-hand button with the caller's click listener
     * while learning.
     */
    public void checkOutCloudCode(final CheckOutListener checkOutListener,
            View.OnClickListener onRigButtOnClickListener) {
        mRmUnit.setStudyMessage(mContext.getString(R.string.study_ac_hint));
        mRmUnit.showRightButton(onRigButtOnClickListener);
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Each learning result starts its own new lookup task with the captured bytes.
                new CheckOutCouldTask(checkOutListener).execute(resultData.data);
            }
        });
    }

    /**
     * Variant with the plain study message and no extra button.
     */
    public void checkOutCloudCode(final CheckOutListener checkOutListener) {
        mRmUnit.setStudyMessage(mContext.getString(R.string.study_ac_msg));
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                new CheckOutCouldTask(checkOutListener).execute(resultData.data);
            }
        });
    }

    public void downLoadCloudCode(String url, DownLoaderListener deDownLoaderListener) {
        new DownLoadCodeTask(deDownLoaderListener).execute(url);
    }

    class CheckOutCouldTask extends AsyncTask<byte[], Void, Integer> {
        /**
         * A reply longer than this is split: the text after the first 96 characters is the code
         * data passed to the matcher. A reply of exactly this length carries only a status.
         */
        private final int RESULT_LENGTH = 96;
        private final String HOST = "cloud-code.example";
        private final int PORT = 8081;
        private CheckOutListener checkOutListener;
        private BLIrdaConMatchClass blIrdaConMatchClass = null;

        public CheckOutCouldTask(CheckOutListener checkOutListener) {
            this.checkOutListener = checkOutListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any exception while setting or showing the dialog is logged so it does not stop
                // the lookup.
                mMyProgressDialog.setMessage(mContext.getResources().getString(
                        R.string.msg_get_cloud_code));
                if (!mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.show();
                }
            } catch (Exception e) {
                Log.e("broadlink checkout err", e.getMessage(), e);
            }
        }

        @Override
        protected Integer doInBackground(byte[]... params) {
            BLNetworkDataParse blNetworkDataParse = new BLNetworkDataParse();
            UDPAccesser udpAccesser = new UDPAccesser(mContext);
            byte[] buf = params[0];
            try {
                // The learned bytes are wrapped into a cloud query; if this or socket creation
                // throws, the outer catch returns GET_NONE.
                byte[] sendData = blNetworkDataParse.CheckCloudConditionBytes(buf);
                // Up to three attempts to query the cloud for matching codes
                for (int i = 0; i < 3; i++) {
                    // A fresh socket is used for each attempt and closed in finally, so a failed
                    // attempt leaves no socket open.
                    DatagramSocket ds = new DatagramSocket();
                    String result = null;
                    try {
                        InetAddress local = InetAddress.getByName(HOST);
                        DatagramPacket sendSocket = new DatagramPacket(sendData, sendData.length,
                                local, PORT);
                        ds.send(sendSocket);
                        // The timeout is set before receive, so each attempt waits at most two
                        // seconds for a reply.
                        ds.setSoTimeout(2000);
                        buf = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                        ds.receive(receivePacket);
                        result = udpAccesser
                                .parseData(receivePacket.getData(), receivePacket.getLength());
                    } catch (Exception e) {
                    } finally {
                        ds.close();
                    }
                    // Any send, receive or parse error leaves result null. A null or too-short
                    // reply falls through to the next attempt, so three such attempts end in
                    // GET_NONE.
                    if (result != null && result.length() > RESULT_LENGTH) {
                        BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
                        // A match count above zero is success; zero matches is reported as no code
                        // found, without another attempt.
                        blIrdaConMatchClass = blIrdaConLib.irda_con_match(udpAccesser
                                .parseStringToByte(result.substring(RESULT_LENGTH)));
                        if (blIrdaConMatchClass.count > 0) {
                            return GET_SUCCESS;
                        } else {
                            return GET_FIAL_NO_AC;
                        }
                    } else if (result != null && result.length() == RESULT_LENGTH) {
                        // With RESULT_LENGTH 96, a 96-character reply whose status equals
                        // ERR_ON_CODE (-100) gives GET_FIAL_NO_AC, and any other status gives
                        // GET_NONE.
                        int status = ParseDataUnit.getStatus(result);
                        if (status == ERR_ON_CODE) {
                            return GET_FIAL_NO_AC;
                        } else {
                            return GET_NONE;
                        }
                    }
                }
            } catch (Exception e) {

            }
            return GET_NONE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.i("get cloud ac", "end");

            switch (result) {
                // The dialog is not dismissed on success; the listener receives the match result
                // while it is still showing.
                case GET_SUCCESS:
                    checkOutListener.success(blIrdaConMatchClass);
                    break;
                case GET_FIAL_NO_AC:
                    mMyProgressDialog.dismiss();
                    CommonUnit.toastShow(mContext, R.string.err_get_cloud_fail);
                    checkOutListener.fail();
                    break;
                // GET_NONE lands here, so both no reply and an unrecognised status show the
                // network error.
                default:
                    mMyProgressDialog.dismiss();
                    CommonUnit.toastShow(mContext, R.string.err_network);
                    checkOutListener.fail();
                    break;
            }
        }

    }

    class DownLoadCodeTask extends AsyncTask<String, Void, Boolean> {
        DownLoaderListener downLoaderListener;

        public DownLoadCodeTask(DownLoaderListener downLoaderListener) {

            this.downLoaderListener = downLoaderListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog.setMessage(mContext.getResources().getString(
                    R.string.msg_download_cloud_code));
            if (!mMyProgressDialog.isShowing()) {
                mMyProgressDialog.show();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The saved file and its temporary file share the file name taken from the URL, in the
            // code directory and the cache directory respectively.
            String FileName = FileUtils.getFileNameByUrl(params[0]);
            DownloadParameter downloadParameter = new DownloadParameter();
            downloadParameter.setSaveFilePath(Settings.CON_CODE + File.separator + FileName);
            downloadParameter.setTempFilePath(Settings.CACHE_PATH + File.separator + FileName);
            DownLoadAccessser downLoadAccessser = new DownLoadAccessser(mContext);
            Boolean b = false;
            try {
                // Any exception from the download leaves the result false.
                b = downLoadAccessser.execute(params[0], downloadParameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the listener is never called; only the dialog is dismissed and an error
            // toast is shown.
            if (result) {
                downLoaderListener.success();
            } else {
                mMyProgressDialog.dismiss();
                CommonUnit.toastShow(mContext, R.string.err_download_cloud_fail);
            }
        }

    }

}
