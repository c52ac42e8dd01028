/*
 * Lists the locally stored IR tables returned by queryShareTemp and lets the user choose one to
 * share. The list is loaded once in onCreate and handed to a RmTempAdapter. Tapping a row passes
 * that SubIRTableData to ShareRmTempActivity under the same "INTENT_SUB_RM" key that the form
 * reads.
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
import com.norvidor.commonapp.db.data.SubIRTableData;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShareRmTempListActivity extends TitleActivity
{

    /**
     * Created up front so that it is never null. The adapter receives this same list instance, and
     * rows are looked up by position in it.
     */
    private List<SubIRTableData> mRmTempList = new ArrayList<SubIRTableData>();
    
    private ListView mRmTempListView;
    
    private RmTempAdapter mRmTempAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_share);
        setBackVisible();
        setContentView(R.layout.share_rm_temp_layout);
        // Data is loaded before the adapter is built, and findView must run before setListener and
        // setAdapter, which use the list view.
        loadData();
        findView();
        setListener();
        mRmTempAdapter = new RmTempAdapter(this, mRmTempList, getHelper());
        mRmTempListView.setAdapter(mRmTempAdapter);
    }
    
    private void findView()
    {
        mRmTempListView = (ListView) findViewById(R.id.rm_temp_lsit);
    }

    
    private void setListener()
    {
        mRmTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The cast lets the row travel as a Serializable extra; ShareRmTempActivity reads
                // it back with getSerializableExtra.
                intent.putExtra("INTENT_SUB_RM", (Serializable) mRmTempList.get(position));
                intent.setClass(ShareRmTempListActivity.this, ShareRmTempActivity.class);
                startActivity(intent);
            }
        });
    }
    
    private void loadData()
    {
        SubIRTableDataDao subIRTableDataDao;
        try
        {
            subIRTableDataDao = new SubIRTableDataDao(getHelper());
            // Only the rows that queryShareTemp returns are shown, added to the existing list.
            mRmTempList.addAll(subIRTableDataDao.queryShareTemp());
        }
        catch (SQLException e)
        {
            // If the query fails, the list stays empty and the screen shows no rows.
            e.printStackTrace();
        }
    }
}
