/*
 * Uploads a scene to the cloud as a plain text file. For each device action in the scene it
 * derives a command string from the device type and the stored action, and writes it to the file
 * after header lines holding the user's openid and the scene's id and name. The file is saved
 * under the cache directory and then posted. uploadScene starts an AsyncTask that shows a progress
 * dialog, runs access on a background thread, then dismisses the dialog and toasts the server's
 * message. Every upload from one instance shares the database helper, openid and context given to
 * the constructor.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.data.M1Constat;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SceneContentDataDao;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.net.BroadLinkAccessor;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.net.data.M1KeyParam;
import com.norvidor.commonapp.net.data.M1PlaySourceParam;
import com.norvidor.commonapp.net.data.UploadSceneFileParam;
import com.norvidor.commonapp.net.data.UploadSceneParam;
import com.norvidor.commonapp.udp.JSONScoketAccessor;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.example.bljnitest.BLHoneyWellDataParse;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * 上传场景执行逻辑
 * 
 */
public class UpLoadSceneUnit {

    /**
     * Performs the HTTP upload of the finished scene file at the end of access.
     */
    private BroadLinkAccessor mBroadLinkAccessor;

    /**
     * Builds BroadLink byte commands for the switch and RM2 infrared device types;
     * CommonUnit.parseData turns those bytes into text.
     */
    private BLNetworkDataParse   mBlNetworkDataParse;

    /**
     * Used only to serialize the M1 play-source and key parameters into bytes for device type
     * 10015.
     */
    private JSONScoketAccessor   mJsonScoketAccessor;

    private DatabaseHelper       mHelper;
    
    /**
     * Written as the first header line of every scene file.
     */
    private String               mOpenId;
    
    private Context              mContext;

    public UpLoadSceneUnit(Context context, String openid, DatabaseHelper dbHelper) {
        mContext = context;
        mHelper = dbHelper;
        mOpenId = openid;
        mBlNetworkDataParse = new BLNetworkDataParse();
        mJsonScoketAccessor = new JSONScoketAccessor(context);
        mBroadLinkAccessor = new BroadLinkAccessor(context, 3);
    }

    /**
     * Returns at once and reports the outcome only through the dialog and toast. A new task is
     * created per call because an AsyncTask instance can be executed only once.
     */
    public void uploadScene(SceneData sceneData) {
        new UploadSceneTask().execute(sceneData);
    }

    /**
     * 上传场景文件
     */
    private HttpBaseResult access(SceneData sceneData) {
        // Builds the scene file line by line, then uploads it. An SQLException from any DAO query
        // is printed and the method returns null, which the task treats as nothing to show.
        try {
            // Holds the scene id as text and names the cache file, so scene 7 is written to
            // CACHE_PATH/7.
            String deviceName = String.valueOf(sceneData.getId());
            SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(mHelper);
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mHelper);
            CodeDataDao codeDataDao = new CodeDataDao(mHelper);
            UploadSceneParam uploadSceneParam = new UploadSceneParam();
            // The timestamp is taken before the queries and file write. It travels with the
            // request as a parameter separate from the file.
            uploadSceneParam.setTimestamp(System.currentTimeMillis());
            List<SceneContentData> scontent = sceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
            StringBuffer stringBuffer = new StringBuffer();
            // Header lines are key=value pairs, each ended by a newline. For openid X and scene 7
            // named Home, the file starts with openid=X, sceneid=7 and scenename=Home on three
            // lines.
            stringBuffer.append("openid=").append(mOpenId).append("\n");
            stringBuffer.append("sceneid=").append(sceneData.getId()).append("\n");
            stringBuffer.append("scenename=").append(sceneData.getName()).append("\n");
            for (SceneContentData scontentData : scontent) {
                ManageDevice device = manageDeviceDao.queryForId(scontentData.getDeviceId());
                
                // An entry whose device row is not found is left out of the file rather than
                // failing the whole upload.
                if (device == null) {
                    continue;
                }
                // Stays null for device types not matched below and for code lookups that find
                // nothing. StringBuffer then appends the text null after command=.
                String command = null;
                if (device.getDeviceType() == 0) {
                    command = CommonUnit.parseData(mBlNetworkDataParse.BLSP1SwitchControlBytes((int) scontentData
                            .getAction()));
                }
                else if (device.getDeviceType() == 10001 || device.getDeviceType() == 10009
                        || device.getDeviceType() == 10010 || device.getDeviceType() == 10016) {
                    command = CommonUnit.parseData(mBlNetworkDataParse.BLSP2SwitchControlBytes((int) scontentData
                            .getAction()));
                }
                else if (device.getDeviceType() == 10000) {
                    // For this infrared type the stored action is a button id, and only the first
                    // code found for it is used.
                    List<CodeData> list = codeDataDao.queryCodeByButtonId(scontentData.getAction());
                    if (!list.isEmpty()) {
                        command = CommonUnit.parseData(list.get(0).getIrCode());
                    }
                }
                else if (device.getDeviceType() == 10002) {
                    List<CodeData> list = codeDataDao.queryCodeByButtonId(scontentData.getAction());
                    if (!list.isEmpty()) {
                        BLRM2Irda blIrda = new BLRM2Irda();
                        blIrda.irda = list.get(0).getIrCode();
                        // Unlike type 10000, the stored code is wrapped in an RM2 send packet
                        // before being converted to text.
                        command = CommonUnit.parseData(mBlNetworkDataParse.BLRM2IrdaSendBytes(blIrda));
                    }
                }
                else if (device.getDeviceType() == 45) {
                    // Action 1 means up; every other action value, including 0, sends down.
                    if (scontentData.getAction() == 1) {
                        command = DooyaCurtainContants.CONTROL_UP;
                    }
                    else {
                        command = DooyaCurtainContants.CONTROL_DOWN;
                    }
                }
                else if (device.getDeviceType() == 10011
                        || device.getDeviceType() == 10012) {
                    BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
                    // Actions 0 to 4 map to (action / 2, action % 2), so action 3 gives (1, 1).
                    // Any other value, including negatives, falls through to (2, 1).
                    if (scontentData.getAction() == 0) {
                        command = CommonUnit.parseData(blHoneyWellDataParse.honyWellSwitchControl(0, 0));
                    } else if (scontentData.getAction() == 1) {
                        command = CommonUnit.parseData(blHoneyWellDataParse.honyWellSwitchControl(0, 1));
                    } else if (scontentData.getAction() == 2) {
                        command = CommonUnit.parseData(blHoneyWellDataParse.honyWellSwitchControl(1, 0));
                    } else if (scontentData.getAction() == 3) {
                        command = CommonUnit.parseData(blHoneyWellDataParse.honyWellSwitchControl(1, 1));
                    } else if (scontentData.getAction() == 4) {
                        command = CommonUnit.parseData(blHoneyWellDataParse.honyWellSwitchControl(2, 0));
                    } else {
                        command = CommonUnit.parseData(blHoneyWellDataParse.honyWellSwitchControl(2, 1));
                    }
                }else if (device.getDeviceType() == 10015) {
                    // A non-negative action is sent as the play source value cast to int; a
                    // negative action sends the pause key instead.
                    if(scontentData.getAction() >= 0) {
                        M1PlaySourceParam param = new M1PlaySourceParam();
                        param.setValue((int)scontentData.getAction());
                        command = CommonUnit.parseData(mJsonScoketAccessor.getSendByte(param));
                    }else {
                        M1KeyParam param = new M1KeyParam();
                        param.setValue(M1Constat.KEY.PAUSE);
                        command = CommonUnit.parseData(mJsonScoketAccessor.getSendByte(param));
                    }
                }
                // Writes one line per device action, with its fields joined by &:
                // mac=M&time=D&command=C&devicetype=T. Here time is the entry's delay.
                stringBuffer.append("mac=").append(device.getDeviceMac()).append("&time=")
                        .append(scontentData.getDelay()).append("&command=").append(command).append("&devicetype=")
                        .append(device.getDeviceType()).append("\n");
            }
            // The file is written before the request is built, and the File handed to the request
            // points at the same path.
            String path = Settings.CACHE_PATH + File.separator + deviceName;
            FileUtils.saveStringToFile(stringBuffer.toString(), path);
            UploadSceneFileParam uploadSceneFileParam = new UploadSceneFileParam();
            uploadSceneFileParam.setSceneFile(new File(path));
            return mBroadLinkAccessor.execute("http://clouddb.example/scene/upload", uploadSceneParam, uploadSceneFileParam, HttpBaseResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a progress dialog on the UI thread, runs access off it, and dismisses the dialog when
     * the result arrives.
     */
    class UploadSceneTask extends AsyncTask<SceneData, Void, HttpBaseResult> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.upload_cloud);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(SceneData... params) {
            // Only the first scene passed to execute is uploaded.
            return access(params[0]);
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A null result, such as after an SQLException, closes the dialog with no toast;
            // otherwise the server's message is shown.
            if (result != null) {
                CommonUnit.toastShow(mContext, result.getMsg());
            }
        }
    }

}
