/*
 * Shows a two-button menu for cloud scenes: one button opens the upload screen and the other opens
 * the cloud scene list. onCreate inflates the layout and sets the title and back control, then
 * looks up both buttons before wiring their listeners, since setListener uses the fields that
 * findView fills. Both listeners route through toActivity.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class CloudSceneActivity extends TitleActivity{

	private Button mUploadSceneButton;
	private Button mSceneListButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cloud_scene_layout);
        
        setTitle(R.string.cloud_scene);
        setBackVisible();
        
        findView();
   
        setListener();
        
    }

    private void findView(){
    	
    	mUploadSceneButton =(Button) findViewById(R.id.btn_upload_scene);
    	mSceneListButton =(Button) findViewById(R.id.btn_scene_list);
    	
    }
    
    private void setListener(){
    	
    	mUploadSceneButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(UpLoadSceneToCloudActivity.class);
			}
		});
    	
    	mSceneListButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(CloudSceneListActivity.class);
			}
		});
    	
    }
    
   
    /**
     * Starts the given activity by class with no extras and replaces the default transition with
     * the roll_up and roll animations. It does not finish this screen, so back returns here.
     */
    private <T> void toActivity(Class<T> clazz){
    	Intent intent = new Intent();
    	intent.setClass(CloudSceneActivity.this, clazz);
    	startActivity(intent);
    	overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
}
