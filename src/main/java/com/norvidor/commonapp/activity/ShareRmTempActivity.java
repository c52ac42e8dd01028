/*
 * Collects a description of one IR table and shares it as a template. The table arrives as a
 * SubIRTableData under "INTENT_SUB_RM" from the list screen, and its name becomes the title. The
 * title bar's share button builds an UploadTemParam from the logged-in user and the form fields.
 * It then looks up the owning ManageDevice by the table's device id and passes all three to
 * ShareTempUnit.startShareTemp.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.ShareTempUnit;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.net.data.UploadTemParam;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class ShareRmTempActivity extends TitleActivity
{
    private EditText factory;
    
    private EditText model;
    
    private EditText type;
    
    private EditText desc;
    
    private SubIRTableData mIrTableData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_temp_layout);
        setBackVisible();
        // The extra is required: without it mIrTableData is null and the next line throws.
        mIrTableData = (SubIRTableData)getIntent().getSerializableExtra("INTENT_SUB_RM");
        setTitle(mIrTableData.getName());
        findView();
        setListener();
    }
    
    private void findView()
    {
        factory = (EditText)findViewById(R.id.factory);
        model = (EditText)findViewById(R.id.model);
        type = (EditText)findViewById(R.id.type);
        desc = (EditText)findViewById(R.id.desc);
    }
    
    private void setListener()
    {
        setRightButtonOnClick(R.string.share, new OnSingleClickListener()
        {
            
            @Override
            public void doOnClick(View v)
            {
                // Only the type field is mandatory; factory, model and description may go up as
                // empty strings.
                if(!TextUtils.isEmpty(type.getText().toString()))
                {
                    try
                    {
                        UploadTemParam uploadTemParam = new UploadTemParam();
                        // The id is the user type followed by the user id as a string. For
                        // example, type 0 and id "123" give "0123".
                        uploadTemParam.setId(mApplication.mUserInfoUnit.getUserType() + mApplication.mUserInfoUnit.getUserId());
                        uploadTemParam.setUser(mApplication.mUserInfoUnit.getUserName());
                        uploadTemParam.setDesc(desc.getText().toString());
                        uploadTemParam.setFactory(factory.getText().toString());
                        uploadTemParam.setType(type.getText().toString());
                        uploadTemParam.setModel(model.getText().toString());
                        
                        ShareTempUnit shareTempUnit = new ShareTempUnit(ShareRmTempActivity.this, getHelper());
                        
                        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                        // The device that owns this table is found by the table's stored device
                        // id. It is then sent along with the upload parameters and the table id.
                        ManageDevice manageDevice = manageDeviceDao.queryForId(mIrTableData.getDeviceId());
                        shareTempUnit.startShareTemp(manageDevice, uploadTemParam, mIrTableData.getId());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    CommonUnit.toastShow(ShareRmTempActivity.this, R.string.input_share_type);
                }
            }
        });
    }
}
