/*
 * Wraps one private SharedPreferences file, "rm_position", that holds the last remote position for
 * each device MAC plus a set of one-time flags. Every flag getter defaults to true and its
 * matching put writes false, so a flag reads true until its put is called once; nothing here sets
 * it back. Ints and booleans share the file's single key space, so a MAC string must never equal a
 * flag key.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedFileUnit {
    private SharedPreferences mRmPositionShared;

    public SharedFileUnit(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        mRmPositionShared = context.getSharedPreferences("rm_position", 0);
    }

    public int getRmPosition(String mac) {
        // Returns 0 for a MAC that was never stored.
        return mRmPositionShared.getInt(mac, 0);
    }

    public void putRmPostion(String mac, int positon) {
        Editor editor = mRmPositionShared.edit();
        editor.putInt(mac, positon);
        // commit() writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }
    
    public boolean getCustom2FisrtIn(long subId){
        // The key is the bare id string, so sub id 5 is stored under "5".
        return mRmPositionShared.getBoolean(String.valueOf(subId), true);
    }
    public void putCustom2FisrtIn(long subId){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean(String.valueOf(subId), false);
        editor.commit();
    }
    public boolean getCustom2EditFisrtIn(long customId){
        // The "edit_" prefix keeps these keys apart from the sub-id keys: custom id 5 becomes
        // "edit_5", not "5".
        return mRmPositionShared.getBoolean("edit_"+customId, true);
    }
    public void putCustom2EditFisrtIn(long customId){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("edit_"+customId, false);
        editor.commit();
    }
    public boolean getFirstInAddRmTemp(){
        return mRmPositionShared.getBoolean("add_Rm_temp", true);
    }
    public void putFirstInAddRmTemp(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("add_Rm_temp", false);
        editor.commit();
    }
    
    public boolean getTVFirstIn(){
        return mRmPositionShared.getBoolean("temp_tv", true);
    }
    public void putTvFirstIn(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("temp_tv", false);
        editor.commit();
    }
    
    public boolean getCloudAcFirstIn(){
        return mRmPositionShared.getBoolean("cloud_ac", true);
    }
    public void putCloudAcFirstIn(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("cloud_ac", false);
        editor.commit();
    }

    public boolean getHomeFisrtIn(){
        return mRmPositionShared.getBoolean("home", true);
    }
    public void putHomeFisrtIn(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("home", false);
        editor.commit();
    }
    public boolean getDeviceListFisrtIn(){
        return mRmPositionShared.getBoolean("DeviceList", true);
    }
    public void putDeviceListFisrtIn(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("DeviceList", false);
        editor.commit();
    }
    
    public boolean getCustomAc(){
        return mRmPositionShared.getBoolean("customAc", true);
    }
    public void putCustomAcIn(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("customAc", false);
        editor.commit();
    }
    
    public boolean getCustomAcGuideSuccess(){
        return mRmPositionShared.getBoolean("customAcSuccess", true);
    }
    public void putCustomAcGuideSuccess(){
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("customAcSuccess", false);
        editor.commit();
    }
}
