/*
 * Download accessor that, after the base class's exception handling, shows a short error toast
 * chosen by the exception type, unless toasting has been switched off.
 */
package com.norvidor.commonapp.udp;

import android.content.Context;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.net.DownLoadAccessser;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessor extends DownLoadAccessser {
    /**
     * Defaults to true, so errors are toasted until setToastError(false) is called.
     */
    private boolean mToastError = true;

    public ApkAccessor(Context context) {
        super(context);
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);
        if (mToastError) {
            int errorMsgId;
            // Socket, interrupted-I/O (which includes socket timeouts), unknown-host and
            // unknown-service failures count as network errors; every other exception is reported
            // as a system error.
            if (e instanceof SocketException || e instanceof InterruptedIOException
                    || e instanceof UnknownHostException || e instanceof UnknownServiceException) {
                errorMsgId = R.string.err_network;
            } else {
                errorMsgId = R.string.err_system;
            }
            // The toast is posted through the inherited handler and shown with the inherited
            // context, not created on the calling thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, errorMsgId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * @return the toastError
     */
    public boolean isToastError() {
        return mToastError;
    }

    /**
     * @param toastError the toastError to set
     */
    public void setToastError(boolean toastError) {
        this.mToastError = toastError;
    }

}
