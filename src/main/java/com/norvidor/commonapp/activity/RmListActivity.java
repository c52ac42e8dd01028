/*
 * Loads the RM devices once in onCreate into the list DeviceListAdapter shows, then logs in to the
 * device that is tapped. The device type decides which LoginUnit method runs. On success the
 * callback stores the device in RmtApplaction.mControlDevice, which the next screens read, and
 * opens the add-remote screen. The callback here handles only success.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.adapter.DeviceListAdapter;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.LoginUnit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the RM a new remote is added to, when there is more than one. A tap logs in to it as
 * HomePageActivity.loginRm does, makes it the control device and opens AddRMTempActivity.
 */
public class RmListActivity extends TitleActivity {

    private ListView          mRmListView;
    private DeviceListAdapter mRmAdapter;
    private List<ManageDevice> mRmList = new ArrayList<ManageDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_list_layout);
        setBackVisible();
        setTitle(R.string.add_remote);
        mRmListView = (ListView) findViewById(R.id.rm_list);
        // Filled before the adapter is created; a query error leaves the list empty.
        queryRm();
        mRmAdapter = new DeviceListAdapter(this, mRmList);
        mRmListView.setAdapter(mRmAdapter);
        setListener();
    }

    private void queryRm() {
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            mRmList.clear();
            mRmList.addAll(manageDeviceDao.queryRm());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loginRm(mRmList.get(position));
            }
        });
    }

    private void loginRm(final ManageDevice manageDevice) {
        LoginUnit loginUnit = new LoginUnit(this, getHelper());
        LoginUnit.LoginCallBack loginCallBack = new LoginUnit.LoginCallBack() {

            @Override
            public void success(ManageDevice manageDevice) {
                // Stores the device given to the callback; this parameter hides the tapped one of
                // the same name.
                RmtApplaction.mControlDevice = manageDevice;
                Intent intent = new Intent();
                intent.setClass(RmListActivity.this, AddRMTempActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        };
        // Type 10000 uses rm1Login; every other type uses rm2LoginMoth.
        if (manageDevice.getDeviceType() == 10000) {
            loginUnit.rm1Login(manageDevice, loginCallBack);
        } else {
            loginUnit.rm2LoginMoth(manageDevice, loginCallBack);
        }
    }
}
