/*
 * Sends a JSON-serialised object to a device and turns the reply back into a typed object with
 * Gson. Outgoing text is framed as "LEN:<byte count>\n<json>". For replies, everything up to the
 * first newline is stripped before parsing. access blocks the calling thread and returns the
 * parsed object or null. execute passes the same bytes to the inherited sendData and hands the
 * parsed object to an AccessListener. Both show failures as toasts, and the dialog and logging
 * flags set through the setters are read each time a request runs.
 */
package com.norvidor.commonapp.udp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.alibaba.fastjson.JSON;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.google.gson.Gson;

public class JSONScoketAccessor extends NewModuleNetUnit { //UDP网络数据访问器
    private Context mContext;
    private Gson mGson;
    private String mProgressDialogMessage;
    /**
     * The dialog is off by default; either setProgressDialogMessage overload switches it on, and
     * setsetProgressDialog can switch it off again.
     */
    private boolean mShowProgressDialog = false;
    private boolean mShowLog = true;

    public JSONScoketAccessor(Context context) {  //Constructor.
        mContext = context;
        mGson = new Gson();
        // Default dialog text until a caller supplies another.
        mProgressDialogMessage = context.getString(R.string.querying);
    }

    public void setProgressDialogMessage(String progressDialogMessage) {
        this.mShowProgressDialog = true;
        this.mProgressDialogMessage = progressDialogMessage;
    }

    public void setsetProgressDialog(boolean isShowProgressDialog) {
        this.mShowProgressDialog = isShowProgressDialog;
    }

    public void setProgressDialogMessage(int progressDialogMessage) {
        this.mShowProgressDialog = true;
        this.mProgressDialogMessage = mContext.getString(progressDialogMessage);
    }

    public void showLog(boolean isShow) {
        this.mShowLog = isShow;
    }

    /**
     * Sends synchronously on the calling thread with local timeout 1, remote timeout 3 and repeat
     * count 3, and returns null when there is no reply or the code is not SUCCESS. Error toasts go
     * through runOnUiThread, so mContext must be an Activity or the cast throws
     * ClassCastException.
     */
    public <T> T access(final ManageDevice device, Object json,
                        final Class<T> classType) {  //Accesse record

        //Send data
        final SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit.sendData(device.getDeviceMac(),
                calculateDataLenght(json).getBytes(), 1, 3, 3);

        //Response content is null without receiving response.
        if (resultData == null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.err_network,
                            Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        } else {

            //Result response status.
            if (resultData.resultCode != ResultCode.SUCCESS) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                ErrCodeParseUnit.parser(mContext, resultData.resultCode),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            } else {
                String result = new String(resultData.data).trim();
                // Strips the LEN header: for "LEN:7\n{\"a\":1}" the newline is at index 5, so
                // substring(6) leaves {"a":1}. With no newline, indexOf gives -1 and substring(0)
                // keeps the whole string.
                result = result.substring(result.indexOf(0x0A) + 1);

                if(mShowLog){
                    Log.i("------------result-----------", result + "");
                }

                //Return json object.
                return mGson.fromJson(result, classType);
            }
        }
    }

    public <T> void execute(final ManageDevice device, Object json,
                            final Class<T> classType,final AccessListener accessListener) {  //Accesse record

        sendData(device, calculateDataLenght(json).getBytes(), new AsyncTaskCallBack() {

            // Each request's anonymous callback holds its own dialog reference, so overlapping
            // requests each dismiss only their own dialog.
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                // These callbacks create a dialog and show toasts without posting to the UI
                // thread, so sendData must invoke them on the main thread.
                if (mShowProgressDialog) {
                    myProgressDialog = MyProgressDialog.createDialog(mContext);
                    myProgressDialog.setMessage(mProgressDialogMessage);
                    myProgressDialog.show();
                }
            }

            @Override
            public void onPostExecute(SendDataResultInfo result) {
                if(myProgressDialog != null){
                    myProgressDialog.dismiss();
                }

                if (result == null) {
                    Toast.makeText(mContext, R.string.err_network,
                            Toast.LENGTH_SHORT).show();

                } else {

                    //Result response status.
                    if (result.resultCode != ResultCode.SUCCESS) {
                        Toast.makeText(mContext,
                                        ErrCodeParseUnit.parser(mContext, result.resultCode),
                                        Toast.LENGTH_SHORT).show();

                    } else {
                        String resultString = new String(result.data).trim();
                        resultString = resultString.substring(resultString.indexOf(0x0A) + 1);

                        if(mShowLog){
                            Log.i("------------result-----------", resultString + "");
                        }

                        // The listener is called only on success with both classType and listener
                        // non-null; failures produce a toast but no listener call.
                        if(classType != null && accessListener != null){
                            T json = mGson.fromJson(resultString, classType);
                            accessListener.complete(json);
                        }

                    }
                }
            }
        });
    }

    /**
     * Returns the same framed bytes that access and execute send, without sending anything.
     */
    public byte[] getSendByte(Object json){
        return calculateDataLenght(json).getBytes();
    }

    private String calculateDataLenght(Object json) {
        String order = JSON.toJSONString(json);

        if(mShowLog){
            Log.i("------------send date-----------", order + "");
        }

        // LEN counts encoded bytes, not characters. For example, {"n":"é"} is 9 characters but 10
        // bytes in UTF-8, giving "LEN:10\n{"n":"é"}". The body is encoded with the same getBytes()
        // call later, so the count matches.
        return "LEN:" + order.getBytes().length + "\n" + order;
    }

    public static interface AccessListener {
        <T> void complete(T json);
    }

}
