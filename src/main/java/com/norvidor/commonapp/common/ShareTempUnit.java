/*
 * Packages one stored remote-control template (a SubIRTableData row, its buttons and each button's
 * IR codes) into a staging folder, zips it and uploads the zip. startShareTemp stores the device
 * and upload parameters in fields and starts ZipCompressTask, whose background step reads those
 * fields. The task shows a progress dialog, writes JSON files and copied images under
 * Settings.SHARE_RM_PATH, zips that folder to Settings.CACHE_PATH/temp.zip and posts it. It then
 * reports the server message, or a share-failure toast when no result comes back.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.os.AsyncTask;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.datashare.JsonFileUnit;
import com.norvidor.commonapp.datashare.ZipUnit;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.net.data.UploadTemFileParam;
import com.norvidor.commonapp.net.data.UploadTemParam;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享遥控器模版
 */
public class ShareTempUnit {
    /**
     * Used on the UI thread for the dialog and toasts, and handed to JSONAccessor for the upload.
     */
    private Context          mContext;
    /**
     * Set by startShareTemp and read later on the background thread, so a second call before the
     * first task ends replaces the values the running task still reads.
     */
    private ManageDevice     mDevice;
    private UploadTemParam   mUploadTemParam;
    private DatabaseHelper   mHelper;

    public ShareTempUnit(Context context, DatabaseHelper helper) {
        mContext = context;
        mHelper = helper;
    }

    /**
     * id is the SubIRTableData primary key; it is passed to the task as params[0] and used both to
     * load the row and to query its buttons.
     */
    public void startShareTemp(ManageDevice device, UploadTemParam param, long id) {
        mDevice = device;
        mUploadTemParam = param;
        new ZipCompressTask().execute(id);
    }

    /**
     * 压缩文件并上传
     */
    class ZipCompressTask extends AsyncTask<Long, Void, HttpBaseResult> {
        MyProgressDialog myProgressDialog;

        /**
         * Runs on the UI thread before doInBackground; the dialog created here is dismissed in
         * onPostExecute whatever the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.data_compressing);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(Long... params) {
            // Clears the staging folder first so files from an earlier share are not zipped with
            // this one, then recreates it together with its images subfolder.
            FileUtils.deleteFile(new File(Settings.SHARE_RM_PATH));
            String shareImageName = Settings.SHARE_RM_PATH + File.separator + "images";
            File file = new File(shareImageName);
            file.mkdirs();
            try {
                ButtonDataDao buttonDataDao = new ButtonDataDao(mHelper);
                CodeDataDao codeDataDao = new CodeDataDao(mHelper);
                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(mHelper);
                SubIRTableData subIrData = subIRTableDataDao.queryForId(params[0]);
                // An unknown id returns null, so no zip is built or uploaded and onPostExecute
                // shows the share_fail toast.
                if (null == subIrData) {
                    return null;
                }
                File subIrDataSrcFile = new File(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator
                        + subIrData.getIcon());
                File subIrDataTargetFile = new File(shareImageName + File.separator + subIrData.getIcon());
                FileUtils.copyFile(subIrDataSrcFile, subIrDataTargetFile);
                JSONObject jsonSubIr = new JSONObject();
                jsonSubIr.put(JsonFileUnit.ID, subIrData.getId());
                jsonSubIr.put(JsonFileUnit.DEVICE_ID, subIrData.getDeviceId());
                jsonSubIr.put(JsonFileUnit.NAME, subIrData.getName());
                jsonSubIr.put(JsonFileUnit.TYPE, subIrData.getType());
                jsonSubIr.put(JsonFileUnit.ICON, subIrData.getIcon());
                jsonSubIr.put(JsonFileUnit.ORDER, subIrData.getOrder());
                FileUtils.saveStringToFile(jsonSubIr.toString(), Settings.SHARE_RM_PATH + File.separator + "jsonSubIr");

                List<ButtonData> listButton = buttonDataDao.queryButtonBySubId(params[0]);
                if (null != listButton) {
                    JSONArray jsonArrButton = new JSONArray();
                    JSONObject jsonButton;
                    JSONArray jsonArrCode;
                    JSONObject jsonCode;
                    for (ButtonData button : listButton) {
                        jsonButton = new JSONObject();
                        jsonButton.put(JsonFileUnit.ID, button.getId());
                        jsonButton.put(JsonFileUnit.SUB_IR_ID, button.getSubIRId());
                        // org.json drops a key whose value is null, so a null name or background
                        // becomes "" to keep every key present in the output.
                        jsonButton.put(JsonFileUnit.NAME, button.getName() == null ? "" : button.getName());
                        jsonButton.put(JsonFileUnit.INDEX, button.getIndex());
                        jsonButton.put(JsonFileUnit.X, button.getX());
                        jsonButton.put(JsonFileUnit.Y, button.getY());
                        jsonButton.put(JsonFileUnit.TYPE, button.getType());
                        jsonButton.put(JsonFileUnit.ORDER, button.getOrder());
                        jsonButton.put(JsonFileUnit.BACK_GROUND, button.getBackground() == null ? "" : button.getBackground());
                        jsonArrButton.put(jsonButton);

                        jsonArrCode = new JSONArray();
                        // Codes are queried per button; a button with an empty list still gets a
                        // file holding "[]".
                        List<CodeData> listCode = codeDataDao.queryCodeByButtonId(button.getId());
                        if (null != listCode) {
                            for (CodeData code : listCode) {
                                jsonCode = new JSONObject();
                                jsonCode.put(JsonFileUnit.ID, code.getId());
                                jsonCode.put(JsonFileUnit.BUTTON_ID, code.getButtonId());
                                jsonCode.put(JsonFileUnit.NAME, code.getName() == null ? "" : code.getName());
                                jsonCode.put(JsonFileUnit.ORDER, code.getOrder());
                                jsonCode.put(JsonFileUnit.DELAY, code.getDelay());
                                JSONArray jsonArray = new JSONArray();
                                // Each byte widens to a signed int, so a byte 0xC8 is written as
                                // -56 and the JSON array keeps the raw code order.
                                for (byte b : code.getIrCode()) {
                                    jsonArray.put(b);
                                }
                                jsonCode.put(JsonFileUnit.CODE, jsonArray);
                                jsonArrCode.put(jsonCode);
                            }
                            // One file per button, named after its id: buttons 12 and 13 give
                            // jsonIrCode12 and jsonIrCode13. No file is written when the query
                            // returns null.
                            FileUtils.saveStringToFile(jsonArrCode.toString(), Settings.SHARE_RM_PATH + File.separator + "jsonIrCode"
                                    + button.getId());
                        }
                        File buttonSrcFile = new File(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator
                                + button.getBackground());
                        File buttonTargetFile = new File(shareImageName + File.separator + button.getBackground());
                        FileUtils.copyFile(buttonSrcFile, buttonTargetFile);
                    }
                    FileUtils.saveStringToFile(jsonArrButton.toString(), Settings.SHARE_RM_PATH + File.separator + "jsonButton");
                    // Built with Gson rather than org.json: a one-element array holding window_h
                    // and window_w from Settings. It is written only when the button list is
                    // non-null, and then after jsonButton.
                    JsonArray array = new JsonArray(); 
                    JsonObject object = new JsonObject();
                    object.addProperty("window_h", Settings.P_HEIGHT);
                    object.addProperty("window_w", Settings.P_WIDTH);
                    array.add(object);
                    String content = array.toString();
                    FileUtils.saveStringToFile(content, Settings.SHARE_RM_PATH + File.separator + "phone_dpi");
                }
                // Zips the whole staging folder (JSON files plus images/) and sends it as the file
                // part of UploadTemFileParam to the URL built from mUploadTemParam.
                String targetfilePath = Settings.CACHE_PATH + File.separator + "temp.zip";
                ZipUnit.ZipFolder(Settings.SHARE_RM_PATH, targetfilePath);
                UploadTemFileParam tempParam = new UploadTemFileParam();
                tempParam.setmTemlFile(new File(targetfilePath));
                JSONAccessor accessor = new JSONAccessor(mContext, 3);
                accessor.enableJsonLog(true);
                return accessor.execute(mUploadTemParam.toUrlString(), tempParam, HttpBaseResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (null != result) {
                // A non-null result shows the server's own message, whether it reports success or
                // not.
                CommonUnit.toastShow(mContext, result.getMsg());
            } else {
                CommonUnit.toastShow(mContext, R.string.share_fail);
            }
        }
    }
}
