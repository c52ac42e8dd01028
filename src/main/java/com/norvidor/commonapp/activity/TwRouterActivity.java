/*
 * Lists the stored scenes. When one is tapped, it builds an add-scene command from the scene's
 * stored steps and sends it to the current control device on a background task. mSceneList is
 * filled once in onCreate and shown by an ArrayAdapter through each SceneData's toString. For each
 * step the task looks up the target device and fills a code entry and a status entry with the same
 * sub-index, choosing the payload by device type. The command is serialized with
 * AddSceneParam.getByte and passed to RmtApplaction.mBlNetworkUnit.
 */
package com.norvidor.commonapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SceneContentDataDao;
import com.norvidor.commonapp.db.dao.SceneDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.net.data.AddSceneCodeInfo;
import com.norvidor.commonapp.net.data.AddSceneParam;
import com.norvidor.commonapp.net.data.AddSceneStatusInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TwRouterActivity extends TitleActivity {

    private ListView mSceneListView;
    /**
     * The adapter is given this same list, so list positions and row positions match.
     */
    private ArrayList<SceneData> mSceneList = new ArrayList<SceneData>();
    

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_router_layout);
        setBackVisible();
        findView();
        setListener();
        // Runs before the adapter is attached; if the query fails, the list stays empty and
        // nothing can be tapped.
        querAllScene();
        mSceneListView.setAdapter(new ArrayAdapter<SceneData>(TwRouterActivity.this, android.R.layout.simple_list_item_1, mSceneList));
    }

    private void findView() {
        mSceneListView = (ListView)findViewById(R.id.listview);
    }

    private void setListener() {
        mSceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each tap starts a new task for the scene at that position.
                new UploadSceneTask().execute(mSceneList.get(position));
            }
        });
    }
    
    /**
     * On SQLException the trace is printed and mSceneList keeps whatever it held before.
     */
    private void querAllScene(){
        try {
            SceneDataDao sceneDataDao= new SceneDataDao(getHelper());
            mSceneList.addAll(sceneDataDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs the database lookups and the send off the UI thread; the result is not reported back to
     * the screen.
     */
    class UploadSceneTask extends AsyncTask<SceneData, Void, Void>{

        @Override
        protected Void doInBackground(SceneData... params) {
            BLNetworkDataParse mBlNetworkDataParse = new BLNetworkDataParse();
            AddSceneParam addSceneParam = new AddSceneParam();
            addSceneParam.setCommand("addscene");
            // Every scene is sent with index 0, and each code entry copies this index.
            addSceneParam.setIndex(0);
            addSceneParam.setName(params[0].getName());

            List<AddSceneStatusInfo> status = new ArrayList<AddSceneStatusInfo>();
            try {
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                SceneContentDataDao sceneDataDao = new SceneContentDataDao(getHelper());
                List<SceneContentData> list = sceneDataDao.querySceneContentBySceneId(params[0].getId());
               
                List<AddSceneCodeInfo> codeList = new ArrayList<AddSceneCodeInfo>();
                
                // A scene with more than 10 steps is not sent: the task returns before building or
                // sending anything.
                if (list.size()>10) {
                    return null;
                }
                
                for (int i = 0; i < list.size(); i++) {
                    
                    // Each step names its device by id; the device's type and MAC decide how the
                    // step is encoded and addressed.
                    ManageDevice manageDevice = manageDeviceDao.queryForId(list.get(i).getDeviceId());
                    AddSceneCodeInfo addSceneCodeInfo = new AddSceneCodeInfo();
                    addSceneCodeInfo.setIndex(addSceneParam.getIndex());
                    // Sub-index i ties code entry i to status entry i; for example, the third step
                    // gets sub-index 2 in both lists.
                    addSceneCodeInfo.setSubindex(i);
                    addSceneCodeInfo.setDataType(1);
                    
                    AddSceneStatusInfo addSceneStatusInfo = new AddSceneStatusInfo();
                    addSceneStatusInfo.setSubindex(i);
                    addSceneStatusInfo.setDelaytime(list.get(i).getDelay());
                    addSceneStatusInfo.setMac(manageDevice.getDeviceMac());
                    addSceneStatusInfo.setCmd(list.get(i).getName());
                    addSceneStatusInfo.setDev_type(manageDevice.getDeviceType());
                    
                    
                    // Payload by device type: 0 and 10001 pass the step's action, cast to int, to
                    // BLSP1SwitchControlBytes or BLSP2SwitchControlBytes; 10000 sends the stored
                    // IR code of the button whose id equals the action; 10002 wraps that IR code
                    // with BLRM2IrdaSendBytes. Only types 0 and 10000 set a message type, and
                    // other types leave the data unset.
                    if (manageDevice.getDeviceType()==0) {
                        addSceneCodeInfo.setData(mBlNetworkDataParse.BLSP1SwitchControlBytes((int)list.get(i).getAction()));
                        addSceneStatusInfo.setMsg_type(102);
                        
                    }else if (manageDevice.getDeviceType()==10000) {
                        addSceneStatusInfo.setMsg_type(101);
                        // Only the first code returned for that button id is used.
                        addSceneCodeInfo.setData(codeDataDao.queryCodeByButtonId(list.get(i).getAction()).get(0).getIrCode());
                    }else if (manageDevice.getDeviceType()==10001) {
                        addSceneCodeInfo.setData(mBlNetworkDataParse.BLSP2SwitchControlBytes((int)list.get(i).getAction()));
                    }else if (manageDevice.getDeviceType()==10002) {
                        BLRM2Irda blrm2Irda = new BLRM2Irda();
                        blrm2Irda.irda = codeDataDao.queryCodeByButtonId(list.get(i).getAction()).get(0).getIrCode();
                        addSceneCodeInfo.setData(mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda));
                    }
                    
                    codeList.add(addSceneCodeInfo);
                    status.add(addSceneStatusInfo);
                }
                // The code list is attached only after every step is built; if a query throws, no
                // code list is attached, while the status entries collected before the failure are
                // still sent below.
                addSceneParam.setCodeList(codeList);
                
            } catch (SQLException e) {
                e.printStackTrace();
            }

            addSceneParam.setStatus(status);
            // Addresses the command to the MAC of the application-wide control device; the task's
            // return value is always null.
            RmtApplaction.mBlNetworkUnit.sendData(RmtApplaction.mControlDevice.getDeviceMac(), addSceneParam.getByte(addSceneParam), 1, 3, 3);
            return null;
        }
        
    }
}
