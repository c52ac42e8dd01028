/*
 * Moves app data to or from another device over Wi-Fi, or opens cloud template sharing. Import
 * hands off to PutInDataUnit to search for a device. Export first compresses the data on a
 * background thread through PutOutDataUnit, then starts its HTTP service. A dialog naming the
 * Wi-Fi network stays open until the user stops that service. Cloud sharing needs a logged-in user
 * and opens the list of shareable templates.
 */
package com.norvidor.commonapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.datashare.PutInDataUnit;
import com.norvidor.commonapp.datashare.PutOutDataUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class ShareAppDataActivity extends TitleActivity
{
    
    private Button            mPutInButton;
    
    private Button            mPutOutButton;
    
    private Button            mShareCloudButton;
    
    /**
     * Owns both the zip creation and the HTTP service for export. One instance is shared by every
     * export run on this screen.
     */
    private PutOutDataUnit    mPutOutDataUnit;
    
    private PutInDataUnit     mPutInDataUnit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app_data_layout);
        setBackVisible();
        setTitle(R.string.more_share);
        mPutOutDataUnit = new PutOutDataUnit(this);
        mPutInDataUnit = new PutInDataUnit(this);
        findView();
        setListener();
    }
    
    private void findView()
    {
        mPutInButton = (Button) findViewById(R.id.btn_input);
        mPutOutButton = (Button) findViewById(R.id.btn_share);
        mShareCloudButton = (Button)findViewById(R.id.btn_cloud_share);
    }
    
    private void setListener()
    {
        mPutInButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                // Both local transfer directions require a Wi-Fi connection; without one only a
                // toast is shown.
                if (CommonUnit.isWifiConnect(ShareAppDataActivity.this))
                {
                    mPutInDataUnit.searchDevice();
                }
                else
                {
                    CommonUnit.toastShow(ShareAppDataActivity.this, R.string.err_network_ont_wifi);
                }
            }
        });
        
        mPutOutButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (CommonUnit.isWifiConnect(ShareAppDataActivity.this))
                {
                    new ZipPackTask().execute();
                }
                else
                {
                    CommonUnit.toastShow(ShareAppDataActivity.this, R.string.err_network_ont_wifi);
                }
            }
        });
        
        mShareCloudButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                // An empty user id means no login, so cloud sharing is refused with a hint.
                if (TextUtils.isEmpty(mApplication.mUserInfoUnit.getUserId()))
                {
                    CommonUnit.toastShow(ShareAppDataActivity.this, R.string.no_login_hint);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(ShareAppDataActivity.this, ShareRmTempListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    
    /**
     * The result is appended to the Wi-Fi label in the export dialog title. The leading space
     * separates the label from the network name.
     */
    private String getWifiSSID()
    {
        WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        return " " + wifiinfo.getSSID().toString();
    }
    
    class ZipPackTask extends AsyncTask<Void, Void, Void>
    {
        MyProgressDialog myProgressDialog;
        
        /**
         * Set by the progress dialog's cancel listener and read in onPostExecute, both on the UI
         * thread. It does not stop creatZipFile; it only skips starting the service afterwards.
         */
        boolean         cancel = false;
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(ShareAppDataActivity.this);
            myProgressDialog.setMessage(R.string.data_compressing);
            myProgressDialog.show();
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    cancel = true;
                }
            });
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            // The compression runs off the UI thread while the progress dialog is showing.
            mPutOutDataUnit.creatZipFile();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            
            // The HTTP service starts only when compression finished without the user cancelling
            // the progress dialog.
            if (!cancel)
            {
                mPutOutDataUnit.startHttpService();
                
                AlertDialog.Builder dialog = new AlertDialog.Builder(ShareAppDataActivity.this);
                dialog.setTitle(getString(R.string.wifi) + getWifiSSID());
                dialog.setMessage(R.string.put_out_dataing);
                // Because the dialog cannot be dismissed by back or an outside tap, its button is
                // the only way out. That button always stops the HTTP service, so the service
                // lasts exactly as long as the dialog.
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mPutOutDataUnit.stopHttpService();
                    }
                }).show();
            }
        }
    }
}
