/*
 * Callbacks run before and after an asynchronous task that yields a send result.
 */
package com.norvidor.commonapp.udp;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public interface AsyncTaskCallBack {
    public void onPreExecute();
    public void onPostExecute(SendDataResultInfo resultData);
}
