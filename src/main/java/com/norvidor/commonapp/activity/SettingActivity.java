/*
 * Settings screen that toggles a send-code vibration flag and an app gesture lock, opens the about
 * and lock-setup screens, logs the user out, and checks for updates. onCreate binds the buttons
 * and their listeners. initView redraws the switch icons and the logout button from SettingUnit
 * and mApplication.mUserInfoUnit; it runs on each onResume and after each in-place toggle or
 * logout, so changes made in SetAppLockActivity appear when the user returns. The update check
 * fetches an UpdateInfo on a background AsyncTask, then on the UI thread compares its version to a
 * fixed number and either offers the update or shows a toast.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.data.UpdateInfo;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.tencent.connect.auth.QQAuth;

public class SettingActivity extends TitleActivity
{
    private Button  mShakeButton;
    
    private Button  mAboutButton;
    
    private Button  mCheckUpdateButton;
    
    private Button  mLoginOutButton;
    
    private Button  mGesturePasswordButton;
    
    /**
     * Reads and writes the vibration flag. It is created in onCreate, which runs before onResume,
     * so initView and the listeners never see it unset.
     */
    private SettingUnit mSettingUnit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setBackVisible();
        setTitle(R.string.more_set);
        mSettingUnit = new SettingUnit(this);
        // findView must run before setListener, because setListener dereferences every button
        // field.
        findView();
        setListener();
    }
    
    private void findView()
    {
        mShakeButton = (Button) findViewById(R.id.btn_shake);
        mAboutButton = (Button) findViewById(R.id.btn_about);
        mLoginOutButton = (Button) findViewById(R.id.btn_login_out);
        mCheckUpdateButton = (Button) findViewById(R.id.btn_check_update);
        mGesturePasswordButton = (Button) findViewById(R.id.btn_gestures_password);
    }
    
    private void setListener()
    {
        mShakeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVibrate();
            }
        });
        
        mAboutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        mGesturePasswordButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                // An empty or null user id means nobody is logged in, so the lock cannot be
                // toggled and only a hint is shown.
                if (TextUtils.isEmpty(mApplication.mUserInfoUnit.getUserId()))
                {
                    CommonUnit.toastShow(SettingActivity.this, R.string.no_login_hint);
                }
                else
                {
                    // Turning the lock off happens in place and is redrawn at once. Turning it on
                    // opens SetAppLockActivity instead, and the switch is then refreshed by
                    // onResume when that screen closes.
                    if (mApplication.mUserInfoUnit.appLockEnable())
                    {
                        mApplication.mUserInfoUnit.setAppPasswordLockEnable(false, mApplication.mUserInfoUnit.getUserId(), null);
                        initView();
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, SetAppLockActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        
        mCheckUpdateButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                // A new task is built on each click, because one AsyncTask instance can execute
                // only once.
                new CheckUpdateTask().execute();
            }
        });
        
        mLoginOutButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                BLAlert.showAlert(SettingActivity.this, R.string.login_out_hint, new BLAlert.OnAlertSelectId()
                {
                    @Override
                    public void onClick(int whichButton)
                    {
                        // Only button index 0 acts; any other index leaves the login state
                        // unchanged.
                        switch (whichButton)
                        {
                            case 0:
                                // QQ accounts also need to be logged out of the QQ SDK
                                if (mApplication.mUserInfoUnit.getUserType() == 0)
                                {
                                    QQAuth mTencent = QQAuth.createInstance(
                                        "YOUR_QQ_APP_ID",
                                        getApplicationContext());
                                    mTencent.logout(SettingActivity.this);
                                }
                                // Local login state is cleared for every user type; the QQ SDK
                                // logout above runs only for type 0.
                                mApplication.mUserInfoUnit.loginOut();
                                // Redraws the screen so the logout button and the lock switch
                                // reflect the state after loginOut.
                                initView();
                                break;
                        }
                            
                    }
                });
            }
        });
    }
    
    /**
     * Flips the stored flag and the right-hand switch icon together. If vibration is on, the icon
     * becomes switch_off and false is saved; if it is off, the icon becomes switch_on and true is
     * saved.
     */
    public void setVibrate()
    {
        if (mSettingUnit.sendCodeVibrate())
        {
            mShakeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shock, 0, R.drawable.switch_off, 0);
            mSettingUnit.setSendCodeVibrate(false);
        }
        else
        {
            mShakeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shock, 0, R.drawable.switch_on, 0);
            mSettingUnit.setSendCodeVibrate(true);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        initView();
    }
    
    /**
     * Only reads stored state and sets views, so it can be called any number of times without
     * changing a setting.
     */
    private void initView()
    {
        if (mSettingUnit.sendCodeVibrate())
        {
            mShakeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shock, 0, R.drawable.switch_on, 0);
        }
        else
        {
            mShakeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shock, 0, R.drawable.switch_off, 0);
        }
        
        if (mApplication.mUserInfoUnit.appLockEnable())
        {
            mGesturePasswordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hand_password, 0, R.drawable.switch_on, 0);
        }
        else
        {
            mGesturePasswordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hand_password, 0, R.drawable.switch_off, 0);
        }
        
        // The logout button is shown only when a user id exists. GONE also removes the button's
        // layout space, so a logged-out screen closes up the gap.
        if (TextUtils.isEmpty(mApplication.mUserInfoUnit.getUserId()))
        {
            mLoginOutButton.setVisibility(View.GONE);
        }
        else
        {
            mLoginOutButton.setVisibility(View.VISIBLE);
        }
    }
    
    private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo>
    {
        
        /**
         * Kept so that onPostExecute can cancel the long checking toast as soon as a result
         * arrives.
         */
        Toast mToast;
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mToast = Toast.makeText(SettingActivity.this, R.string.checking_app_version, Toast.LENGTH_LONG);
            mToast.show();
        }
        
        @Override
        protected UpdateInfo doInBackground(Void... params)
        {
            // Runs off the UI thread; a null return is handled in onPostExecute as a network
            // error.
            JSONAccessor mJsonAccessor = new JSONAccessor(SettingActivity.this, 2);
            mJsonAccessor.enableJsonLog(true);
            UpdateInfo updateInfo = mJsonAccessor.execute("https://update.vendor.example/soft/BLCommon/versionV2.html", null, UpdateInfo.class);
            return updateInfo;
        }
        
        @Override
        protected void onPostExecute(final UpdateInfo result)
        {
            super.onPostExecute(result);
            mToast.cancel();
            // Three outcomes: no result gives the network error toast, a version equal to the
            // built-in one gives the up-to-date toast, and any other version shows the update
            // prompt.
            if (result != null)
            {
                // 6 is the version of this build
                if (6 != result.getVersion())
                {
                    // Any version other than the built-in one prompts, whether it is higher or
                    // lower. For example, a server version of 7 or 5 shows result.getUpdates(),
                    // while 6 shows the up-to-date toast. The returned alert is made
                    // non-cancelable.
                    BLAlert.showAlert(
                        SettingActivity.this,
                        result.getUpdates(),
                        new BLAlert.OnAlertSelectId()
                        {
                            
                            @Override
                            public void onClick(int whichButton)
                            {
                                switch (whichButton)
                                {
                                    case 0:
                                        // Button 0 passes the result's download URL to the
                                        // application's updateApk; any other button does nothing.
                                        mApplication.updateApk(result.getUrl());
                                        break;
                                }
                            }
                        }).setCancelable(false);
                }
                else
                {
                    CommonUnit.toastShow(SettingActivity.this, R.string.is_new_app_version);
                }
            }
            else
            {
                CommonUnit.toastShow(SettingActivity.this, R.string.err_network);
            }
        }
    }
    
}
