/*
 * Lists the sub-entries stored for one managed device and, when one is tapped, forwards that
 * entry, the device and three flags to SelectRmMenuActivity. onCreate reads the flags and the
 * device from the starting intent and wires the click handler. It then loads mSubIRTableList from
 * the database, and only after that builds the adapter over the same list, so the positions the
 * click handler sees match the list the adapter was given.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.adapter.RmTempAdapter;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectSubRmListActivity extends TitleActivity {
    
    private ManageDevice mControlDevice;
    
    private RmTempAdapter mRm2Adapter;
    
    private ListView mRmListView;
    
    /**
     * Shared by the adapter and the click handler; the adapter is built on this instance, so it
     * has to be refilled in place rather than replaced.
     */
    private List<SubIRTableData> mSubIRTableList = new ArrayList<SubIRTableData>();
    
    private boolean mEditGroupButton;
    
    private boolean mAddRmTimer;
    
    private boolean mFromEair;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_subdevice_layout);
        setBackVisible();
        
        // None of the three flags is used on this screen; each is passed on unchanged to the next
        // one.
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        // The device extra is required, because its name sets the title and its id selects the
        // rows to load.
        mControlDevice = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        setTitle(mControlDevice.getDeviceName());
        
        findView();
        setListener();
        queryAllData();
        mRm2Adapter = new RmTempAdapter(this, mSubIRTableList, getHelper());
        mRmListView.setAdapter(mRm2Adapter);
    }
    
    private void findView() {
        mRmListView = (ListView)findViewById(R.id.rm_lsit);
    }
    
    private void setListener() {
        mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped row is taken from mSubIRTableList by position, which is the list the
                // adapter was built on.
                intent.putExtra("INTENT_SUB_RM", (Serializable)mSubIRTableList.get(position));
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
                intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                intent.putExtra("INTENT_FROM_EAIR", mFromEair);
                intent.setClass(SelectSubRmListActivity.this, SelectRmMenuActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }
    
    private void queryAllData() {
        try {
            // Cleared first so that a repeated call replaces the rows instead of adding
            // duplicates; if the query throws, the list stays empty.
            mSubIRTableList.clear();
            SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
            mSubIRTableList.addAll(dao.queryRmSubDeviceByDeviceId(mControlDevice.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
