/*
 * Shows a titled screen with a back control and two buttons, which open the cloud backup screen
 * and the cloud scene screen.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class CloudActivity extends TitleActivity{

    private Button        mCloudBackUpButton;
    private Button        mCloudSceneButton;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_layout);
        setTitle(R.string.cloud);
        setBackVisible();
        findView();
        setListener();
    }
    
    
    private void findView(){
        mCloudBackUpButton = (Button) findViewById(R.id.btn_cloud_backup);
        mCloudSceneButton = (Button) findViewById(R.id.btn_cloud_scene);
    }
    
    private void setListener(){
        
        mCloudBackUpButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toActivity(AppDataBackUpActivity.class);
            }
        });
        
        mCloudSceneButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toActivity(CloudSceneActivity.class);
            }
        });
    }
    
    
    /**
     * Starts the given activity class with the roll_up and roll animations.
     * overridePendingTransition must follow startActivity directly to apply to this transition.
     */
    private <T> void toActivity(Class<T> clazz){
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    
}
