/*
 * Stores one integer state per scene in a private preferences file, keyed by the scene id as a
 * decimal string. autoState returns DEFAULT (0) for an id that has never been written.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoUnit {
	
	private SharedPreferences mAutoHomeUnit;
	public static final int DEFAULT = 0;
	public static final int AUTO_HOME = 1;
	public static final int AUTO_AWAY = 2;
	
	public AutoUnit(Context context) {
		mAutoHomeUnit = context.getSharedPreferences("auto", Context.MODE_PRIVATE);
	}
	
	public int autoState(long secenId){
		return mAutoHomeUnit.getInt(String.valueOf(secenId), DEFAULT);
	}
	
	/**
	 * commit writes synchronously, so the value is persisted before this method returns.
	 */
	public void putAutoState(long secenId , int value){
		SharedPreferences.Editor edit = mAutoHomeUnit.edit();
		edit.putInt(String.valueOf(secenId), value);
		edit.commit();
	}

}
