/*
 * Lists the user's cloud backups, lets one be selected for restore, and lets any be deleted by a
 * long press. GetCloudTask fetches the list once at creation and appends it to mBackUpInfoList,
 * which BackupAdapter renders. mSelectBackUpPosition marks the chosen row, or -1 for none. The
 * Restore title button uses it to build the download URL handed to PutInDataUnit. DeleteCloudTask
 * removes a backup on the server and, on success, drops it from the list while keeping the
 * selection on the same entry; the list and the index are only changed on the UI thread.
 */
package com.norvidor.commonapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.datashare.PutInDataUnit;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.net.data.BackUpDataDeleteParam;
import com.norvidor.commonapp.net.data.DownLoadAppBackUpDataParam;
import com.norvidor.commonapp.net.data.GetAppDataBackupParam;
import com.norvidor.commonapp.net.data.GetAppDataBackupResult;
import com.norvidor.commonapp.net.data.GetAppDataBackupResult.BackUpInfo;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class AppDataBackUpListActivity extends TitleActivity {

    /**
     * Backing data for the adapter. GetCloudTask fills it and DeleteCloudTask shrinks it.
     */
    private List<BackUpInfo> mBackUpInfoList = new ArrayList<BackUpInfo>();
    /**
     * Index into mBackUpInfoList of the row chosen for restore. -1 means no row is chosen, and
     * then Restore does nothing.
     */
    private int mSelectBackUpPosition = -1;

    private ListView mBackUpListView;

    private BackupAdapter mBackupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_backup_list_layout);
        setBackVisible();
        setTitle(R.string.backup_cloud_list);

        findView();
        setListener();

        mBackupAdapter = new BackupAdapter();
        mBackUpListView.setAdapter(mBackupAdapter);
        // The list stays empty until this task's result arrives.
        new GetCloudTask().execute();
    }

    private void findView(){
        mBackUpListView = (ListView)findViewById(R.id.backup_list);
    }

    private void setListener(){
        mBackUpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the selection. Redrawing lets getView move the check mark to
                // this row.
                mSelectBackUpPosition = position;
                mBackupAdapter.notifyDataSetChanged();
            }
        });

        mBackUpListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                BLAlert.showAlert(AppDataBackUpListActivity.this, R.string.delete_backup_cloud_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if(whichButton == 0){
                            // Deletes the entry at the long-pressed position once the user
                            // confirms with button 0.
                            new DeleteCloudTask().execute(mBackUpInfoList.get(position));
                        }
                    }
                });
                // Returning true consumes the long press, so it doesn't also fire the item click
                // that would change the selection.
                return true;
            }
        });

        setRightButtonOnClick(R.string.restore, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // With no selection the Restore button does nothing.
                if(mSelectBackUpPosition != -1){
                    // 恢复数据
                    DownLoadAppBackUpDataParam param = new DownLoadAppBackUpDataParam();
                    param.setPathname(mBackUpInfoList.get(mSelectBackUpPosition).getPathname());
                    param.setTimestamp(System.currentTimeMillis());

                    PutInDataUnit putInDataUnit = new PutInDataUnit(AppDataBackUpListActivity.this);
                    // The URL is built from the selected backup's pathname and a fresh timestamp.
                    // It is handed to PutInDataUnit, and this screen doesn't follow the download
                    // any further.
                    putInDataUnit.startDownLoadAppDataFile(param.getUrlString());
                }
            }
        });
    }

    // 获取云列表
    class GetCloudTask extends AsyncTask<Void, Void, GetAppDataBackupResult>{

        @Override
        protected GetAppDataBackupResult doInBackground(Void... params) {
            GetAppDataBackupParam param = new GetAppDataBackupParam();
            // Same identity as the upload: user type then user id, joined into one string.
            param.setId(mApplication.mUserInfoUnit.getUserType() + mApplication.mUserInfoUnit.getUserId());
            param.setUser(mApplication.mUserInfoUnit.getUserName());
            param.setTimestamp(System.currentTimeMillis());
            JSONAccessor accessor = new JSONAccessor(AppDataBackUpListActivity.this, 2);

            accessor.enableJsonLog(true);
            // No file body is sent (null), and the reply is parsed into GetAppDataBackupResult.
            GetAppDataBackupResult httpBaseResult = accessor.execute(param.getUrlSting(), null, GetAppDataBackupResult.class);
            return httpBaseResult;
        }

        @Override
        protected void onPostExecute(GetAppDataBackupResult result) {
            super.onPostExecute(result);
            // Only a non-null result carrying this code counts as success. Anything else,
            // including null from the network call, shows the network error toast.
            if(result != null && result.getCode() == 0x00c8){
                // addAll appends to the list. The list ends up holding exactly the fetched entries
                // because it starts empty and this task is only started from onCreate.
                mBackUpInfoList.addAll(result.getList());
                mBackupAdapter.notifyDataSetChanged();
            }else{
                CommonUnit.toastShow(AppDataBackUpListActivity.this, R.string.err_network);
            }
        }
    }

    // 删除列表
    class DeleteCloudTask extends AsyncTask<BackUpInfo, Void, HttpBaseResult>{
        private MyProgressDialog myProgressDialog;
        /**
         * Kept from doInBackground so that onPostExecute removes this same object from the list.
         */
        private BackUpInfo backUpInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(AppDataBackUpListActivity.this);
            // Shown on the UI thread before the request; onPostExecute dismisses it whatever the
            // result.
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(BackUpInfo... params) {
            backUpInfo = params[0];
            BackUpDataDeleteParam param = new BackUpDataDeleteParam();
            param.setOpenid(mApplication.mUserInfoUnit.getUserType() + mApplication.mUserInfoUnit.getUserId());
            param.setPathname(backUpInfo.getPathname());
            param.setTimestamp(System.currentTimeMillis());
            JSONAccessor accessor = new JSONAccessor(AppDataBackUpListActivity.this, 2);
            accessor.enableJsonLog(true);
            HttpBaseResult httpBaseResult = accessor.execute(param.getUrlString(), null, HttpBaseResult.class);
            return httpBaseResult;
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if(result != null && result.getCode() == 0x00c8){
                // The index must be read before remove, because once the entry is gone indexOf
                // would return -1.
                int removedIndex = mBackUpInfoList.indexOf(backUpInfo);
                mBackUpInfoList.remove(backUpInfo);
                // Keeps the selection on the same entry. With rows A, B, C and C selected (2),
                // deleting A (index 0) moves the selection to 1. Deleting C resets it to -1. With
                // nothing selected (-1), no index is below it, so it stays -1.
                if(removedIndex == mSelectBackUpPosition){
                    mSelectBackUpPosition = -1;
                }else if(removedIndex != -1 && removedIndex < mSelectBackUpPosition){
                    mSelectBackUpPosition--;
                }
                mBackupAdapter.notifyDataSetChanged();
            }else{
                CommonUnit.toastShow(AppDataBackUpListActivity.this, R.string.err_network);
            }

        }
    }

    class BackupAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mBackUpInfoList.size();
        }

        @Override
        public BackUpInfo getItem(int position) {
            return mBackUpInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is given, and caches its child views in a
            // ViewHolder tag so that recycled rows skip findViewById.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.backup_list_item_layout, null);
                viewHolder.fileName = (TextView)convertView.findViewById(R.id.file_name);
                viewHolder.fileSize = (TextView)convertView.findViewById(R.id.file_size);
                viewHolder.selectView = (ImageView)convertView.findViewById(R.id.select);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.fileSize.setText(getItem(position).getSize());
            // Shows the fourth segment of the pathname split on "/". For example, "/a/b/name.zip"
            // splits into "", "a", "b", "name.zip", and the row shows "name.zip".
            viewHolder.fileName.setText(getItem(position).getPathname().split("/")[3]);

            // Visibility is set in both branches because a recycled row may still show another
            // row's check mark.
            if(mSelectBackUpPosition == position){
                viewHolder.selectView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.selectView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's child views and is stored as that row's tag.
     */
    class ViewHolder{
        TextView fileName;
        TextView fileSize;
        ImageView selectView;
    }
}
