/*
 * Searches cloud remote templates by keyword, lists them, and imports the one tapped into the
 * local database before opening the remote's menu screen. Each edit in the search box schedules a
 * delayed request whose result replaces mTemList, which TempAdapter renders. A tap hands that list
 * entry to DownLoadTempTask, which downloads a gzip file when the template value is 0 and a zip
 * file otherwise, then starts CloudAcSaveTask or ParseTempTask on it. Both tasks store a new
 * SubIRTableData with an id one past the last stored one, place an icon under the controlled
 * device's MAC folder, add a shortcut and open RmMenuActivity with the record. ParseTempTask also
 * unzips the archive and has parseButtonJsonToDB store its buttons and IR codes, with coordinates
 * scaled to this screen.
 */
package com.norvidor.commonapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.datashare.JsonFileUnit;
import com.norvidor.commonapp.datashare.ZipUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CloudCodeDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CloudCodeData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.net.DownLoadAccessser;
import com.norvidor.commonapp.net.DownloadParameter;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.net.data.DownLoadTempParam;
import com.norvidor.commonapp.net.data.SearchRmTemResult;
import com.norvidor.commonapp.net.data.SearchRmTemResult.CloudRmTempInfo;
import com.norvidor.commonapp.net.data.SearchRmTempParam;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects RmtApplaction.mControlDevice to be set before launch, since its id and MAC decide which
 * records and folders the imports use.
 */
public class CheckOutRmTempActivity extends BaseActivity {

    /**
     * Captured once in onCreate; the import tasks use it for the device folder, the shortcut and
     * the new record's device id.
     */
    private ManageDevice               mDevice;
    /**
     * One parameter object serves every search: only the keyword changes per request, while the
     * timestamp stays as set in onCreate.
     */
    private SearchRmTempParam          mSearchRmTempParam;
    private JSONAccessor               mJsonAccessor;

    private TempAdapter                mTempAdapter;
    /**
     * Shared by the search callback, the adapter and the click handler, so a list position maps
     * directly to the tapped row.
     */
    private List<CloudRmTempInfo>      mTemList = new ArrayList<CloudRmTempInfo>();
    private EditText                    mKeyView;
    private Button                      mCancelButton;
    private ListView                    mSearchListView;
    
    
    /**
     * Each new keystroke reschedules the search, so only the last edit within the delay reaches
     * the server.
     */
    Handler mCheckOutHandler = new Handler();
    /**
     * One shared instance, so removeCallbacks can find and cancel the search that is still
     * waiting.
     */
    Runnable mCheckOutRunnable = new Runnable() {
        
        @Override
        public void run() {
            checkTempByCloud();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_out_temp_layout);
        
        mDevice = RmtApplaction.mControlDevice;
        mJsonAccessor = new JSONAccessor(this, 2);
        mJsonAccessor.enableJsonLog(true);
        mSearchRmTempParam = new SearchRmTempParam();
        mSearchRmTempParam.setTimestamp(System.currentTimeMillis());
        
        findView();
        setListener();
        mTempAdapter = new TempAdapter();
        mSearchListView.setAdapter(mTempAdapter);
    }
    
    private void findView(){
        mKeyView = (EditText) findViewById(R.id.search_view);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mSearchListView = (ListView) findViewById(R.id.temp_list);
    }
    private void setListener(){
        
        mCancelButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                CheckOutRmTempActivity.this.finish();
            }
        });
        
        mKeyView.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box schedules nothing and leaves the current list on screen.
                if(mKeyView.getText().toString().length()>0){
                    mCheckOutHandler.removeCallbacks(mCheckOutRunnable);
                    // Example: typing "t" at 0 ms and "v" at 200 ms cancels the first post and
                    // schedules one run at 700 ms, which searches for "tv".
                    mCheckOutHandler.postDelayed(mCheckOutRunnable, 500);
                }
            }
        });
        
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                DownLoadTempTask task = new DownLoadTempTask();
                // The position indexes mTemList as it is at tap time, which is the list the
                // adapter last drew.
                task.execute(mTemList.get(position));
            }
        });
    }
    
    private void checkTempByCloud(){
        // The keyword is read when the delayed run fires, so it is the latest text rather than the
        // text at scheduling time.
        mSearchRmTempParam.setKeyword(mKeyView.getText().toString());
        mJsonAccessor.enableJsonLog(true);
        // The request runs off the UI thread; the list is replaced back on it.
        new AsyncTask<String, Void, SearchRmTemResult>() {
            @Override
            protected SearchRmTemResult doInBackground(String... params) {
                return mJsonAccessor.execute(params[0], null, SearchRmTemResult.class);
            }

            @Override
            protected void onPostExecute(SearchRmTemResult lnRemResult) {
                // A null result or any code other than 200 leaves the old list in place and shows
                // no message.
                if (lnRemResult != null && lnRemResult.getCode() == 200) {
                    mTemList.clear();
                    mTemList.addAll(lnRemResult.getList());
                    mTempAdapter.notifyDataSetChanged();
                }
            }
        }.execute(mSearchRmTempParam.getUrlString());
    }
    
    
    
    /**
     * Reads the source screen size from phone_dpi and the buttons from jsonButton, gives each
     * button an id after the last stored one, copies its background image and reads its IR codes
     * from a per-button file. Codes and buttons are inserted only after the whole file is parsed.
     * Any exception is printed and swallowed here, so nothing is thrown to the caller.
     */
    public void parseButtonJsonToDB(String path, SubIRTableData subIRTableData){
        try {
            int dpi_width = 0;
            int dpi_height = 0;
            String joson = FileUtils.getStringByFile(path + File.separator + "phone_dpi");
            JSONArray jsonArray = new JSONArray(joson);
            // If the array holds several entries, the last one wins. If it is empty, both sizes
            // stay 0 and the float divisions below give infinite scale factors instead of
            // throwing.
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject json = jsonArray.getJSONObject(i);
                dpi_height = json.getInt("window_h");
                dpi_width = json.getInt("window_w");
            }
            // Example: a layout saved on a 720-wide screen and shown on a 1080-wide one gives
            // x_percent 1.5, so a stored x of 100 becomes 150.
            float x_percent = (float)Settings.P_WIDTH/(float)dpi_width;
            float y_percent = (float)Settings.P_HEIGHT/(float)dpi_height;
            
            String data = FileUtils.getStringByFile(path + File.separator + "jsonButton");
            if(data!=null){
                ButtonDataDao buttonDao = new ButtonDataDao(getHelper());
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                JSONArray buttonArray = new JSONArray(data);
                List<ButtonData> insertList = new ArrayList<ButtonData>();
                List<CodeData> insertCodeList = new ArrayList<CodeData>();
                
                List<ButtonData> buttonList = buttonDao.queryForAll();
                // Example: if the last row queryForAll returns has id 41, three new buttons get
                // ids 42, 43 and 44.
                long _baseId = 1;
                if(!buttonList.isEmpty()){
                    _baseId = buttonList.get(buttonList.size()-1).getId()+1;
                }
                
                for (int i = 0; i < buttonArray.length(); i++) {
                    JSONObject buttonJsonObject = buttonArray.getJSONObject(i);
                    ButtonData button = new ButtonData();
                    button.setSubIRId(subIRTableData.getId());
                    button.setIndex(buttonJsonObject.getInt(JsonFileUnit.INDEX));
                    button.setName(buttonJsonObject.getString(JsonFileUnit.NAME));
                    button.setX(Float.parseFloat(buttonJsonObject.getString(JsonFileUnit.X))*x_percent);
                    button.setY(Float.parseFloat(buttonJsonObject.getString(JsonFileUnit.Y))*y_percent);
                    button.setType(buttonJsonObject.getInt(JsonFileUnit.TYPE));
                    button.setOrder(buttonJsonObject.getInt(JsonFileUnit.ORDER));
                    button.setBackground(buttonJsonObject.getString(JsonFileUnit.BACK_GROUND));
                    // The id is set before the codes are read because each CodeData takes its
                    // buttonId from it.
                    button.setId(i+_baseId);
                    insertList.add(button);

                    // Both paths go through fileInFolder, so a background name cannot leave the
                    // images folder or the device folder. A button without a picture has none to copy.
                    if (button.getBackground().length() > 0) {
                        File src = fileInFolder(path + File.separator + "images",
                                button.getBackground());
                        File dist = fileInFolder(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac(),
                                button.getBackground());
                        FileUtils.copyFile(src, dist);
                    }

                    // The code file is named after the button's id inside the JSON, not the new
                    // local id assigned above.
                    String codeJoson = FileUtils.getStringByFile(path + File.separator + "jsonIrCode"+buttonJsonObject.getLong(JsonFileUnit.ID));
                    JSONArray codeJsonArray = new JSONArray(codeJoson);
                    for(int j=0; j<codeJsonArray.length(); j++){
                        JSONObject irJsonObject = codeJsonArray.getJSONObject(j);
                        CodeData codeData = new CodeData();
                        codeData.setName(irJsonObject.getString(JsonFileUnit.NAME));
                        codeData.setOrder(irJsonObject.getInt(JsonFileUnit.ORDER));
                        codeData.setDelay(irJsonObject.getInt(JsonFileUnit.DELAY));
                        codeData.setButtonId(button.getId());
                        JSONArray codeArray = irJsonObject.getJSONArray(JsonFileUnit.CODE);
                        byte [] codes = new byte [codeArray.length()];
                        for(int x=0; x<codeArray.length(); x++){
                            // Each value is parsed as an int and narrowed to a byte, so 200 is
                            // stored as -56.
                            codes[x] = (byte) Integer.parseInt(codeArray.get(x).toString());
                        }
                        codeData.setIrCode(codes);
                        insertCodeList.add(codeData);
                    }
                }
                // Both lists are filled before either insert, so a parse error in any button
                // leaves both tables unchanged.
                codeDataDao.insertData(insertCodeList);
                buttonDao.insertData(insertList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Both paths are resolved canonically before the prefix test. Example: folder "/a/images" with
     * name "../b.png" resolves to "/a/b.png", which fails the test and throws. The appended
     * separator also rejects a sibling such as "/a/images2/x" and the folder itself.
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        File file = new File(folder + File.separator + name);
        String folderPath = new File(folder).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(folderPath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
    
    /**
     * Links the controlled device to the new sub-remote. A SQLException is printed and otherwise
     * ignored.
     */
    private void createShort(SubIRTableData irDevice){
        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            shortcutDataDao.createShortcut(mDevice.getId(), irDevice.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads mTemList directly, so whoever changes that list must call notifyDataSetChanged
     * afterwards.
     */
    class TempAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mTemList.size();
        }

        @Override
        public CloudRmTempInfo getItem(int position) {
            return mTemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled, with the holder kept in the view tag so
            // findViewById is not repeated.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.check_out_temp_item_layout, null);
                holder.factory = (TextView) convertView.findViewById(R.id.factory);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.user = (TextView) convertView.findViewById(R.id.user);
                holder.downCount = (TextView) convertView.findViewById(R.id.down_count);
                
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.downCount.setText(getItem(position).getNum_download());
            holder.user.setText(getItem(position).getUser());
            // Factory and type are joined without a separator, and the model is shown in the view
            // held as "type".
            holder.factory.setText(getItem(position).getFactory()+getItem(position).getType());
            holder.type.setText(getItem(position).getModel());
            return convertView;
        }
        
        class ViewHolder{
            TextView factory;
            TextView type;
            TextView user;
            TextView downCount;
        }
    }
    
    class DownLoadTempTask extends  AsyncTask<CloudRmTempInfo, Integer, Boolean>{
        private ProgressDialog progressDialog;
        private CloudRmTempInfo cloudRmTempInfo;
        private DownLoadAccessser mDownLoadAccessser;
        
        @Override
        protected void onPreExecute() {
            mDownLoadAccessser = new DownLoadAccessser(CheckOutRmTempActivity.this);
            progressDialog = new ProgressDialog(CheckOutRmTempActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.down_data));
            progressDialog.setMax(100);
            progressDialog.show();
            super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(CloudRmTempInfo... params) {
            Boolean result = false;
            cloudRmTempInfo = params[0];
            DownloadParameter downloadParameter= new DownloadParameter();
            // getTemplate must hold an integer string. The same test is repeated in onPostExecute,
            // so the next task opens the file this branch wrote.
            if(Integer.parseInt(cloudRmTempInfo.getTemplate())==0){
                // The file names are fixed, so each download overwrites the previous one.
                downloadParameter.setSaveFilePath(Settings.CACHE_PATH+File.separator+"temp.gz");
                downloadParameter.setTempFilePath(Settings.TEMP_PATH+File.separator+"temp.gz");
            }else{
                downloadParameter.setSaveFilePath(Settings.CACHE_PATH+File.separator+"temp.zip");
                downloadParameter.setTempFilePath(Settings.TEMP_PATH+File.separator+"temp.zip");
            }
            
            mDownLoadAccessser.setOnProgressListener(new DownLoadAccessser.OnProgressListener() {
                
                @Override
                public void onProgress(long value, long max) {
                    // Converts bytes to a percentage. Example: 300 of 1200 bytes gives 25.
                    publishProgress((int) (value*100/max));
                }
            }, 300);
            DownLoadTempParam downLoadTempParam = new DownLoadTempParam();
            downLoadTempParam.setPath(params[0].getPath());
            downLoadTempParam.setTimestamp(System.currentTimeMillis());
            result =  mDownLoadAccessser.execute(downLoadTempParam.getUrlString(), downloadParameter);
            // Fills the bar whether the download succeeded or not, just before the dialog closes.
            publishProgress(100);
            // A null result from the accessor counts as a failed download.
            return result == null?false:result;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if(result){
                if(Integer.parseInt(cloudRmTempInfo.getTemplate())==0){
                    CloudAcSaveTask task = new CloudAcSaveTask();
                    task.execute(Settings.CACHE_PATH+File.separator+"temp.gz");
                }else{
                    ParseTempTask t = new ParseTempTask();
                    t.execute(Settings.CACHE_PATH+File.separator+"temp.zip");
                }
               
            }else{
                CommonUnit.toastShow(CheckOutRmTempActivity.this, R.string.err_get_data_fial);
            }
            super.onPostExecute(result);
        }
    }
    
    
    /**
     * 解析模板，写入数据库
     */
    
    class ParseTempTask extends AsyncTask<String, Void, Void>{
        MyProgressDialog progressDialog;
        /**
         * Also serves as the success flag: it is set to null when the import fails, and
         * onPostExecute checks it.
         */
        SubIRTableData mIrDevice;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyProgressDialog.createDialog(CheckOutRmTempActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.parse_data));
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            try {
                // The archive is unpacked into TEMP_PATH, and everything below reads from its
                // shareTemp folder.
                ZipUnit.upZipFile(params[0], Settings.TEMP_PATH);
                String path = new StringBuilder().append(Settings.TEMP_PATH).append(File.separator)
                        .append("shareTemp").toString();
                String tempJoson = FileUtils.getStringByFile(path + File.separator + "jsonSubIr");
                JSONObject subIrJsonObject = new JSONObject(tempJoson);
                mIrDevice = new SubIRTableData();
                
                SubIRTableDataDao irTableDao = new SubIRTableDataDao(getHelper());

                List<SubIRTableData> subRminfoList = new ArrayList<SubIRTableData>();
                subRminfoList.addAll(irTableDao.queryAllorderById());
                mIrDevice = new SubIRTableData();
                mIrDevice.setDeviceId(RmtApplaction.mControlDevice.getId());

                mIrDevice.setName(subIrJsonObject.getString(JsonFileUnit.NAME));
                mIrDevice.setType(subIrJsonObject.getInt(JsonFileUnit.TYPE));
                
                // Example: if the last stored id is 7, the new record gets 8 and the icon name
                // "device_8.png".
                if (subRminfoList.isEmpty()) {
                    mIrDevice.setId(1);
                } else {
                    mIrDevice.setId(subRminfoList.get(subRminfoList.size() - 1).getId() + 1);
                }
                mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");
                // The record is saved before the icon and buttons are copied, so a later failure
                // nulls mIrDevice but leaves this row stored.
                irTableDao.createOrUpdate(mIrDevice);

                // 拷贝图标到指定目录
                File src = fileInFolder(path + File.separator + "images", subIrJsonObject.getString(JsonFileUnit.ICON));
                String dist = Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac()
                        + File.separator + mIrDevice.getIcon();
                FileUtils.copyFile(src, new File(dist));
                
                // Buttons go to mIrDevice's id. A failure caught below keeps this screen open
                // with an error message.
                parseButtonJsonToDB(path, mIrDevice);
                createShort(mIrDevice);
            } catch (Exception e) {
                e.printStackTrace();
                // Marks failure so onPostExecute shows the error message instead of opening the
                // menu.
                mIrDevice = null;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (mIrDevice == null) {
                CommonUnit.toastShow(CheckOutRmTempActivity.this, R.string.err_get_data_fial);
                return;
            }
            Intent intent = new Intent();
            // The record travels as an intent extra, so SubIRTableData must be Serializable or
            // Parcelable.
            intent.putExtra("INTENT_SUB_RM", mIrDevice);
            intent.setClass(CheckOutRmTempActivity.this, RmMenuActivity.class);
            startActivity(intent);
            // Closing this screen means going back from the menu skips the search.
            finish();
        }
    }
    
    /**
     * 解析空调模板，写入数据库
     */
    class CloudAcSaveTask extends AsyncTask<String, Void, Void>{
        private MyProgressDialog progressDialog;
        private SubIRTableData mIrDevice;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyProgressDialog.createDialog(CheckOutRmTempActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.parse_data));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // The per-device folder is created, along with a ".nomedia" entry, before any image is
            // written into it.
            String macPath = Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac();
            File icon = new File(macPath);
            if (!icon.exists()) {
                icon.mkdirs();
                File nomedia = new File(macPath, ".nomedia");
                nomedia.mkdirs();
            }
            try {
                SubIRTableDataDao irDataSourceDao = new SubIRTableDataDao(getHelper());
                List<SubIRTableData> subIrList = new ArrayList<SubIRTableData>();
                subIrList.addAll(irDataSourceDao.queryAllorderById());
                mIrDevice = new SubIRTableData();
                mIrDevice.setDeviceId(mDevice.getId());
                // The name comes from the first entry of ir_array, and the type is 0.
                mIrDevice.setName(getResources().getStringArray(R.array.ir_array)[0]);
                mIrDevice.setType(0);
                if (subIrList.isEmpty()) {
                    mIrDevice.setId(1);
                } else {
                    mIrDevice.setId(subIrList.get(subIrList.size() - 1).getId() + 1);
                }
                mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");
                
                CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(getHelper());
                CloudCodeData cloudCodeData = new CloudCodeData();
                // The code file name uses the new id, which matches the copy destination below.
                cloudCodeData.setCodeName(mIrDevice.getId()+".gz");
                cloudCodeData.setSubIRId(mIrDevice.getId());
                cloudCodeDataDao.createOrUpdate(cloudCodeData);
                
                irDataSourceDao.createOrUpdate(mIrDevice);
                
                //拷贝空调码到指定目录
                FileUtils.copyFile(new File(params[0]),  new File(Settings.CON_CODE+File.separator+mIrDevice.getId()+".gz"));
                //保存图标到指定目录
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ac);
                FileUtils.saveBitmapToFile(bitmap, macPath + File.separator
                        + mIrDevice.getIcon());
                createShort(mIrDevice);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Unlike ParseTempTask, this opens the menu without checking whether the save
            // succeeded.
            super.onPostExecute(result);
            progressDialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("INTENT_SUB_RM", mIrDevice);
            intent.setClass(CheckOutRmTempActivity.this, RmMenuActivity.class);
            startActivity(intent);
            finish();
        }
        
    }
}
