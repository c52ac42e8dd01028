/*
 * Activates the app from a code that is either typed in or returned by the scan screen. Both paths
 * hand the code to DownLoadCompanyInfoTask, which downloads a zip into the cache directory and
 * unpacks it there. It then copies three images into the company-info directory and saves the JSON
 * company record through CompanyInfoDao. On success it opens the home page and closes this screen.
 * A progress dialog stays up from before the download until the result is handled, and any failure
 * ends with a download-fail toast.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.datashare.ZipUnit;
import com.norvidor.commonapp.db.dao.CompanyInfoDao;
import com.norvidor.commonapp.db.data.CompanyInfo;
import com.norvidor.commonapp.net.DownLoadAccessser;
import com.norvidor.commonapp.net.DownloadParameter;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.google.gson.Gson;

import java.io.File;

public class StartScanQrActivity extends TitleActivity{
	private Button mScanQrButton;
	private Button mActivationButton;
	private EditText mVerificationCodeView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_scan_qr_layout);
		findView();
		setListener();
	}
	
	private void findView(){

		mScanQrButton = (Button) this.findViewById(R.id.scan_activation);
		mActivationButton = (Button) this.findViewById(R.id.btn_activation);
		mVerificationCodeView = (EditText) this.findViewById(R.id.verification_code);
	}
	
	private void setListener(){
		
		mScanQrButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StartScanQrActivity.this, QRCaptureActivity.class);
				// Request code 0 is never checked in onActivityResult, so any OK result that comes
				// back to this screen is treated as a scanned code.
				startActivityForResult(intent, 0);
			}
		});
		
		mActivationButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String code = mVerificationCodeView.getText().toString();
				// An empty field never starts a download; the user gets a toast asking for the
				// code instead.
				if (!TextUtils.isEmpty(code)){
					new DownLoadCompanyInfoTask().execute(code);
				}
				else{
					CommonUnit.toastShow(StartScanQrActivity.this, R.string.input_verification_code_activation);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			// The scanned text is read from the "INTENT_ACTION" extra; a result other than
			// RESULT_OK, such as a cancelled scan, does nothing.
			new DownLoadCompanyInfoTask().execute(data.getStringExtra("INTENT_ACTION"));
        }
	}
	
	/**
	 * The code is the only parameter and the Boolean result is the download outcome. The dialog is
	 * created in onPreExecute and dismissed on every path of onPostExecute, both of which run on
	 * the UI thread.
	 */
	class DownLoadCompanyInfoTask extends AsyncTask<String, Void, Boolean>{  
		private String code;
		MyProgressDialog myProgressDialog;
		@Override  
        protected void onPreExecute() {  
            super.onPreExecute();  
            myProgressDialog = MyProgressDialog.createDialog(StartScanQrActivity.this);
    		myProgressDialog.setMessage(R.string.downloading);
    		myProgressDialog.show();
        }
		
		@Override  
        protected Boolean doInBackground(String... params) {
			// Only the first parameter is used; it is kept in a field alongside the dialog.
			code = params[0];
			
			DownloadParameter downloadManager = new DownloadParameter();
			
			// The finished file goes to CACHE_PATH/temp.zip, which is the exact path onPostExecute
			// unzips. A path with the same file name under TEMP_PATH is also supplied.
			downloadManager.setSaveFilePath(Settings.CACHE_PATH+File.separator+"temp.zip");
			downloadManager.setTempFilePath(Settings.TEMP_PATH+File.separator+"temp.zip");
			DownLoadAccessser downLoadAccessser = new DownLoadAccessser(StartScanQrActivity.this);
			// The code is put into the query string unchanged through String.format, and the
			// accessor's boolean becomes the task result.
			return downLoadAccessser.execute(String.format("http://cloud.vendor.example:8000/soft/normal.html?code=%s", code),null, downloadManager);
		}
		@Override  
        protected void onPostExecute(Boolean result){
			super.onPostExecute(result); 
			
			// A null result is handled the same way as false.
			if (result != null && result){
				try {
					// Unzipping has to come first, because the copies and the JSON read below all
					// open files extracted into CACHE_PATH.
					ZipUnit.upZipFile(Settings.CACHE_PATH + File.separator+"temp.zip", Settings.CACHE_PATH);
					//copy base file
					FileUtils.copyFile(new File(Settings.CACHE_PATH+File.separator+"aboutIcon.png"), new File(Settings.COMPANY_INFO+File.separator+"aboutIcon.png"));
					FileUtils.copyFile(new File(Settings.CACHE_PATH+File.separator+"loading_640x960.png"), new File(Settings.COMPANY_INFO+File.separator+"loading_640x960.png"));
					FileUtils.copyFile(new File(Settings.CACHE_PATH+File.separator+"back_640x960.png"), new File(Settings.COMPANY_INFO+File.separator+"back_640x960.png"));
					
					String json =FileUtils.getStringByFile(Settings.CACHE_PATH+File.separator+"companyinfo.txt");
					Gson gson = new Gson();
					// Gson returns null for empty content; in that case nothing is saved, but
					// activation still goes on to the home page.
					CompanyInfo companyInfo = gson.fromJson(json, CompanyInfo.class);
					if (companyInfo != null){
						CompanyInfoDao companyInfoDao = new CompanyInfoDao(getHelper());
						companyInfoDao.createOrUpdate(companyInfo);
					}
					
					Intent intent = new Intent();
					intent.setClass(StartScanQrActivity.this, HomePageActivity.class);
					startActivity(intent);
					// The home page is started and this screen finished before the success toast
					// is shown.
					StartScanQrActivity.this.finish();
					
					CommonUnit.toastShow(StartScanQrActivity.this, R.string.activation_success);
				} catch (Exception e) {
					Log.e("--------vendor err--------", e.getMessage(), e);
					CommonUnit.toastShow(StartScanQrActivity.this, R.string.download_fail);
				}
				myProgressDialog.dismiss();
			}
			else{
				myProgressDialog.dismiss();
				CommonUnit.toastShow(StartScanQrActivity.this, R.string.download_fail);
			}
        }
	}
}
