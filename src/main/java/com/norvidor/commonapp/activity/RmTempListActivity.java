/*
 * Lists the stored sub-remotes of one RM device and opens either a remote's panel or the screen
 * that adds a remote. onCreate binds mRmTempAdapter to mSubIRTableList once. Every onResume
 * refills that same list object from SubIRTableDataDao and notifies the adapter, so the reference
 * the adapter holds is never replaced. The RM comes from the static RmtApplaction.mControlDevice,
 * which must be set before this screen starts.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.adapter.RmTempAdapter;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The remotes of the RM in RmtApplaction.mControlDevice. A tap opens the remote's panel in
 * RmMenuActivity; the add button opens AddRMTempActivity for this RM. The list is reread on every
 * resume.
 */
public class RmTempListActivity extends TitleActivity {

    /**
     * Read once in onCreate. The add button writes it back to the static field, so the add screen
     * gets this RM even if the static field was reassigned after onCreate.
     */
    private ManageDevice         mControlDevice;
    private ListView             mRmListView;
    private RmTempAdapter        mRmTempAdapter;
    /**
     * Shared with mRmTempAdapter. Only its contents change, through clear and addAll in onResume.
     */
    private List<SubIRTableData> mSubIRTableList = new ArrayList<SubIRTableData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_subdevice_layout);
        setBackVisible();
        mControlDevice = RmtApplaction.mControlDevice;
        // RmtApplaction.mControlDevice must be non-null at launch, since getDeviceName is called
        // on it without a check.
        setTitle(mControlDevice.getDeviceName());
        mRmListView = (ListView) findViewById(R.id.rm_lsit);
        // The list is still empty here; rows appear only after the query in onResume.
        mRmTempAdapter = new RmTempAdapter(this, mSubIRTableList, getHelper());
        mRmListView.setAdapter(mRmTempAdapter);
        setListener();
    }

    private void setListener() {
        mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mSubIRTableList directly, which lines up with the adapter's
                // rows because both use the same list.
                intent.putExtra("INTENT_SUB_RM", (Serializable) mSubIRTableList.get(position));
                intent.setClass(RmTempListActivity.this, RmMenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        setRightAddButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // AddRMTempActivity reads the RM from RmtApplaction.mControlDevice.
                RmtApplaction.mControlDevice = mControlDevice;
                Intent intent = new Intent();
                intent.setClass(RmTempListActivity.this, AddRMTempActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
            // Clearing first keeps rows from doubling when the screen resumes again and again. If
            // the query throws, the list stays cleared and the failure is only printed.
            mSubIRTableList.clear();
            mSubIRTableList.addAll(dao.queryRmSubDeviceByDeviceId(mControlDevice.getId()));
            mRmTempAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
