/*
 * Remembers across launches whether the app's first-start page has been shown, as one boolean in a
 * private preferences file. It reads true until putLoadFirst writes false.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStartUnit {
	
	private SharedPreferences mAppFirstStart;
	
	public AppStartUnit(Context context) {
		mAppFirstStart = context.getSharedPreferences("app_first_file", Context.MODE_PRIVATE);
	}
	
	public boolean loadFirst(){
		return mAppFirstStart.getBoolean("load_page", true);
	}
	
	public void putLoadFirst(){
		SharedPreferences.Editor edit = mAppFirstStart.edit();
    	edit.putBoolean("load_page", false);
    	edit.commit();
	}

}
