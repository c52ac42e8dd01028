/*
 * Shows newly found devices and, once one is picked, logs into it and opens the matching control
 * screen. onCreate filters RmtApplaction.allDeviceList into mNewDeviceList, binds it to an adapter
 * and logs in without a tap when exactly one device qualifies. loginDevice chooses a LoginUnit
 * login call by device type; two of the types continue into studyCode, which asks CheckCloudAcUint
 * for a cloud template and falls back to SaveCustomAcTask. Each navigation method sets
 * RmtApplaction.mControlDevice, starts the next activity and finishes this one.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.adapter.DeviceListAdapter;
import com.norvidor.commonapp.common.CheckCloudAcUint;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.LoginUnit;
import com.norvidor.commonapp.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConfigNewDeviceListActivity extends TitleActivity {

    private List<ManageDevice> mNewDeviceList =new ArrayList<ManageDevice>();
    private ListView mDeviceListView;
    private DeviceListAdapter mDeviceListAdapter;
    private LoginUnit mLoginUnit;
    /**
     * True between onPause and onResume; the failure callback in studyCode reads it so the custom
     * entry is only created while this screen is in front.
     */
    private boolean mExistActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config_device_list_layout);
        setBackVisible();
        setTitle(R.string.configSuc);

        mLoginUnit = new LoginUnit(this, getHelper());

        // screenDevice must run before the size check below, which reads the filtered list.
        screenDevice();

        findView();

        setListener();

        mDeviceListAdapter = new DeviceListAdapter(this, mNewDeviceList);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        // With exactly one candidate the login starts at once; with none or several the user
        // chooses from the list.
        if (mNewDeviceList.size() == 1) {
            loginDevice(mNewDeviceList.get(0));
        }
    }

    private void findView(){
        mDeviceListView = (ListView) findViewById(R.id.device_lsit);
    }

    private void setListener(){
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                loginDevice(mNewDeviceList.get(position));
            }
        });

    }

    private void loginDevice(final ManageDevice manageDevice) {

        // Each branch pairs a device type code with its LoginUnit method and its next screen; a
        // type matching no branch does nothing, so tapping such a row has no effect.
        if(manageDevice.getDeviceType() == 0){

            mLoginUnit.sp1Login(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    toSp1Activity(manageDevice);
                }
            });

        }else if(manageDevice.getDeviceType() == 10001){

            mLoginUnit.Sp2Login(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    toSp2Activity(manageDevice);
                }
            });

        }else if(manageDevice.getDeviceType() == 10004){

            mLoginUnit.a1Login(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    toA1Activity(manageDevice);
                }
            });

        }else if(manageDevice.getDeviceType() == 10000){

            // The two branches that call studyCode do not open a control screen directly; after
            // login they go through the cloud template check.
            mLoginUnit.rm1Login(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    studyCode(manageDevice);

                }
            });

        }else if (manageDevice.getDeviceType() == 10002) {

            mLoginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    studyCode(manageDevice);
                }
            });
        }

    }

    /**
     * Gives CheckCloudAcUint.checkCloudAcTemp three outcomes: the click listener opens
     * AddRMTempActivity, success saves the downloaded SubIRTableData and navigates, and fail falls
     * back to SaveCustomAcTask.
     */
    private void studyCode(final ManageDevice manageDevice) {

        CheckCloudAcUint checkCloudAcUint = new CheckCloudAcUint(ConfigNewDeviceListActivity.this, getHelper());
        checkCloudAcUint.checkCloudAcTemp(manageDevice, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toAdddRmTempActivity(manageDevice);
            }
        }, new CheckCloudAcUint.DownLoadCloudListener() {

            @Override
            public void success(SubIRTableData irDevice) {
                saveDeviceSuccess(manageDevice,irDevice);
            }

            @Override
            public void fail() {
                // If the activity is paused when the failure arrives, nothing is created and the
                // screen stays as it is.
                if (!mExistActivity) {
                    //创建自定义空调
                    new SaveCustomAcTask().execute(manageDevice);
                }
            }
        });
    }

    /**
     * The shortcut is written before navigating because toActivity finishes this activity.
     */
    private void saveDeviceSuccess(ManageDevice manageDevice,SubIRTableData irDevice){

        createShort(manageDevice,irDevice);
        toActivity(manageDevice,irDevice);
    }

    private void createShort(ManageDevice manageDevice,SubIRTableData irDevice){

        ShortcutDataDao shortcutDataDao;
        try {
            shortcutDataDao = new ShortcutDataDao(getHelper());
            // A false result from createShortcut gives the is_exist toast; a SQLException is only
            // logged, and saveDeviceSuccess still navigates afterwards.
            if(shortcutDataDao.createShortcut(manageDevice.getId(),irDevice.getId())){
                Toast.makeText(ConfigNewDeviceListActivity.this,R.string.create_success,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ConfigNewDeviceListActivity.this,R.string.is_exist,Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void toActivity(ManageDevice manageDevice,SubIRTableData irDevice){
        // The chosen device is handed over through the static RmtApplaction.mControlDevice rather
        // than an extra; the SubIRTableData goes as the INTENT_SUB_RM extra.
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(ConfigNewDeviceListActivity.this, RmMenuActivity.class);
        intent.putExtra("INTENT_SUB_RM", irDevice);
        // FLAG_ACTIVITY_CLEAR_TOP makes an RmMenuActivity already in the task come to the front,
        // with the activities above it cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Only an exit animation, roll_down, is applied; the 0 means no enter animation.
        overridePendingTransition(0, R.anim.roll_down);
    }
    /**
     * toA1Activity, toSp1Activity, toSp2Activity and toAdddRmTempActivity share one pattern: set
     * mControlDevice, start the target with no extras and finish, using the default transition.
     */
    private void toA1Activity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(ConfigNewDeviceListActivity.this, A1Activity.class);
        startActivity(intent);
        finish();
    }
    private void toSp1Activity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(ConfigNewDeviceListActivity.this, Sp1ControlActivity.class);
        startActivity(intent);
        finish();
    }
    private void toSp2Activity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(ConfigNewDeviceListActivity.this, Sp2ControlActivity.class);
        startActivity(intent);
        finish();
    }
    private void toAdddRmTempActivity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(ConfigNewDeviceListActivity.this, AddRMTempActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mExistActivity = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        mExistActivity = true;
    }

    /**
     * A device qualifies when isNews() is true and the network unit reports a state other than 3
     * for its MAC. The list is cleared first so a repeat call does not duplicate rows.
     */
    private void screenDevice(){
        mNewDeviceList.clear();
        for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
            if (manageDevice.isNews() &&
                    RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) != 3) {
                mNewDeviceList.add(manageDevice);
            }
        }
    }

    /**
     * Creates a local custom entry when no cloud template was obtained. In the background it
     * prepares the device's IR data folder, writes a SubIRTableData row of type 5 plus two
     * ButtonData rows and saves an icon image; onPostExecute then follows the same path as a cloud
     * download.
     */
    class SaveCustomAcTask extends AsyncTask<ManageDevice, Void, Void>
    {
        MyProgressDialog mMyProgressDialog;
        ManageDevice manageDevice;
        SubIRTableData mIrDevice;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog = MyProgressDialog.createDialog(ConfigNewDeviceListActivity.this);
            mMyProgressDialog.setMessage(R.string.saving);
            mMyProgressDialog.show();
        }

        @Override
        protected Void doInBackground(ManageDevice... params) {
            // The device is kept on the task so onPostExecute can pass it to saveDeviceSuccess.
            manageDevice = params[0];

            // Each device gets its own folder under Settings.IR_DATA_PATH, named after its MAC;
            // the icon saved at the end goes there.
            String macFilePath = Settings.IR_DATA_PATH + File.separator + manageDevice.getDeviceMac();
            File fileMac = new File(macFilePath);
            // The folder and a .nomedia entry inside it are made only when the folder is missing,
            // and the .nomedia entry is created as a directory.
            if(!fileMac.exists()){
                fileMac.mkdirs();
                File destDir = new File( macFilePath, ".nomedia" );
                destDir.mkdirs();
            }

            try {

                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
                List<SubIRTableData> list = new ArrayList<SubIRTableData>();
                list.addAll(subIRTableDataDao.queryAllorderById());

                //创建空调
                mIrDevice = new SubIRTableData();
                mIrDevice.setDeviceId(manageDevice.getId());
                mIrDevice.setName(getString(R.string.custom_ac));
                mIrDevice.setType(5);
                // The new ID is one past the last row returned by queryAllorderById, or 1 for an
                // empty table; with a last ID of 7 the entry gets ID 8 and the icon name
                // device_8.png.
                if(list.isEmpty()){
                    mIrDevice.setId(1);
                }else{
                    mIrDevice.setId(list.get(list.size()-1).getId()+1);
                }
                mIrDevice.setIcon("device_"+mIrDevice.getId()+".png");

                ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                List<ButtonData> alList = buttonDataDao.queryForAll();

                ButtonData buttonData = new ButtonData();
                buttonData.setType(0);
                buttonData.setSubIRId(mIrDevice.getId());
                buttonData.setIndex(100);
                // Both ButtonData IDs come from the last element of queryForAll: with a last ID of
                // 12 they become 13 and 14, and with no rows they become 1 and 2. Both buttons
                // point at the new entry's ID.
                if(alList == null || alList.isEmpty()){
                    buttonData.setId(1);
                }else{
                    buttonData.setId(alList.get(alList.size()-1).getId()+1);
                }
                buttonDataDao.createOrUpdate(buttonData);

                buttonData = new ButtonData();
                buttonData.setType(1);
                buttonData.setSubIRId(mIrDevice.getId());
                buttonData.setIndex(101);
                if(alList == null || alList.isEmpty()){
                    buttonData.setId(2);
                }else{
                    buttonData.setId(alList.get(alList.size()-1).getId()+2);
                }
                buttonDataDao.createOrUpdate(buttonData);

                // The SubIRTableData row is written after its buttons, all inside one try, so a
                // SQLException at any of these steps lands in the catch.
                subIRTableDataDao.createOrUpdate(mIrDevice);

            } catch (SQLException e) {
                e.printStackTrace();
                // Setting mIrDevice to null is the failure signal that onPostExecute checks.
                mIrDevice = null;
                return null;
            }

            // The icon image is written after the database work, outside the try, under the file
            // name stored in the entry's icon field.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_customac);
            FileUtils.saveBitmapToFile(bitmap, macFilePath + File.separator +mIrDevice.getIcon());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null entry means the save failed; the dialog closes and the user stays on this
            // screen.
            if (mIrDevice == null) {
                mMyProgressDialog.dismiss();
                return;
            }

            // Success reuses saveDeviceSuccess, so the custom entry gets a shortcut and opens
            // RmMenuActivity just as a downloaded one does.
            saveDeviceSuccess(manageDevice,mIrDevice);

            mMyProgressDialog.dismiss();

        }
    }

}
