/*
 * Backs up the app's data to the cloud and opens the list of cloud backups, and both need a
 * logged-in user. backupCloud asks for confirmation, then checks the login, then starts
 * UploadAddDataTask. That task shows a non-cancelable progress dialog and builds a zip through
 * PutOutDataUnit on a background thread. It then uploads the zip with the user's identity and ends
 * with either the server's message or a network-error toast. The list button applies the same
 * login check before it opens AppDataBackUpListActivity.
 */
package com.norvidor.commonapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.datashare.PutOutDataUnit;
import com.norvidor.commonapp.net.HttpMultipartEntity;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.net.data.AppDataBackupFileParam;
import com.norvidor.commonapp.net.data.AppDataBackupParam;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.view.BLAlert;

import java.io.File;

public class AppDataBackUpActivity extends TitleActivity {

    private Button mBackupListButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_data_backups_layout);
        setTitle(R.string.more_backups);
        setBackVisible();

        mBackupListButton = (Button)findViewById(R.id.btn_backup_list);

        setListener();
    }

    // 备份到云
    public void backupCloud(View v){
        // Only button index 0 of the confirmation goes on. The login check runs inside this
        // callback, so an empty user id shows a login hint and no upload starts.
        BLAlert.showAlert(this, R.string.backup_cloud_hint, new BLAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if(whichButton == 0){
                    if(TextUtils.isEmpty(mApplication.mUserInfoUnit.getUserId())){
                        CommonUnit.toastShow(AppDataBackUpActivity.this, R.string.no_login_hint);
                    }else{
                        new UploadAddDataTask().execute();
                    }
                }
            }
        });
    }

    private void setListener(){
        // 云列表
        mBackupListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mApplication.mUserInfoUnit.getUserId())){
                    CommonUnit.toastShow(AppDataBackUpActivity.this, R.string.no_login_hint);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(AppDataBackUpActivity.this, AppDataBackUpListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs one backup. onPreExecute and onPostExecute run on the UI thread around doInBackground,
     * so the dialog made in onPreExecute already exists when progress arrives and when it is
     * dismissed.
     */
    class UploadAddDataTask extends AsyncTask<Void, Integer, HttpBaseResult>{
        ProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = new ProgressDialog(AppDataBackUpActivity.this);
            myProgressDialog.setMessage(getString(R.string.data_compressing));
            myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Because the dialog can't be cancelled, it stays up until onPostExecute dismisses it.
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(Void... params) {
            // 压缩数据
            PutOutDataUnit putOutDataUnit = new PutOutDataUnit(AppDataBackUpActivity.this);
            // The zip is written to PutOutDataUnit.ZIP_PATH, which is read back just below.
            putOutDataUnit.creatZipFile();
            // 上传app数据
            HttpBaseResult httpBaseResult = null;
            File appDatafile = new File(PutOutDataUnit.ZIP_PATH);
            // If no zip exists, the result stays null and onPostExecute shows the network error
            // toast.
            if(appDatafile.exists()){
                AppDataBackupFileParam fileParam = new com.norvidor.commonapp.net.data.AppDataBackupFileParam();
                fileParam.setAppData(appDatafile);

                AppDataBackupParam param = new com.norvidor.commonapp.net.data.AppDataBackupParam();
                // ID为用户类型+用户ID号
                param.setTimestamp(System.currentTimeMillis());
                // The ID joins the user type and the user id as text, e.g. type 1 and id "abc"
                // give "1abc".
                param.setID(mApplication.mUserInfoUnit.getUserType() + mApplication.mUserInfoUnit.getUserId());
                param.setUser(mApplication.mUserInfoUnit.getUserName());
                JSONAccessor accessor = new JSONAccessor(AppDataBackUpActivity.this, 3);
                accessor.enableJsonLog(true);
                accessor.setUpLoadProgressListener(new HttpMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // The transferred count is cast to int and published. onProgressUpdate
                        // then applies it to the dialog on the UI thread, because the dialog must
                        // not be touched from this background thread.
                        publishProgress((int)num);
                    }
                });
                // Sends the URL built from param with the zip in fileParam as the upload body, and
                // parses the reply into HttpBaseResult. Whether this is null decides the final
                // toast.
                httpBaseResult = accessor.execute(param.toUrlString(), fileParam, HttpBaseResult.class);    // 上传文件
            }

            return httpBaseResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            myProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Any non-null result shows the server's message, whatever its content; only a null
            // result is reported as a network error.
            if(result != null){
                CommonUnit.toastShow(AppDataBackUpActivity.this, result.getMsg());
            }else{
                CommonUnit.toastShow(AppDataBackUpActivity.this, R.string.err_network);
            }
        }
    }
}
