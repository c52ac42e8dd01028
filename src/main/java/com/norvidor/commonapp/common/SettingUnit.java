/*
 * Wraps one private SharedPreferences file. Each getter supplies its default when the key was
 * never written, and each setter commits its keys together in one synchronous write. Prices and
 * tariff times are stored in pairs so both halves always change together, and the update prompt
 * pairs a flag with the declined version distance.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the "setting_file" preferences: send vibration, SP timer countdown,
 * electricity prices and low tariff period, and the app update prompt.
 */
public class SettingUnit {

	private SharedPreferences mSettingShared;

	public SettingUnit(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mSettingShared = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
	}

	/** Buzz on each code send. */
	public boolean sendCodeVibrate() {
		return mSettingShared.getBoolean("send_code_vibrate", true);
	}

	public void setSendCodeVibrate(boolean vibrate) {
		SharedPreferences.Editor edit = mSettingShared.edit();
		edit.putBoolean("send_code_vibrate", vibrate);
		// commit writes to disk before returning; its boolean result is not checked.
		edit.commit();
	}

	/** Show the countdown to the next SP timer. */
	public boolean sp2ShowState() {
		return mSettingShared.getBoolean("sp2_show_state", true);
	}

	public void putSp2ShowState(boolean show) {
		SharedPreferences.Editor edit = mSettingShared.edit();
		edit.putBoolean("sp2_show_state", show);
		edit.commit();
	}

	public float getElectricityPeak() {
		// 0 until putElectricity runs.
		return mSettingShared.getFloat("electricity_peak", 0f);
	}

	public float getElectricityLow() {
		return mSettingShared.getFloat("electricity_low", 0f);
	}

	public void putElectricity(float peak, float low) {
		SharedPreferences.Editor edit = mSettingShared.edit();
		edit.putFloat("electricity_peak", peak);
		edit.putFloat("electricity_low", low);
		edit.commit();
	}

	/**
	 * The low tariff period as {start, end}, each "H:mm". Before anything is saved it is
	 * 22:00 to 8:00.
	 */
	public String[] getLowElectricityTime() {
		// The defaults have a one-digit hour, unlike the HH:mm of CommonUnit.toTime, so code that
		// parses these must accept both forms.
		return new String[] { mSettingShared.getString("low_start_time", "22:00"),
				mSettingShared.getString("low_end_time", "8:00") };
	}

	public void putLowElectricityTime(String start, String end) {
		SharedPreferences.Editor edit = mSettingShared.edit();
		edit.putString("low_start_time", start);
		edit.putString("low_end_time", end);
		edit.commit();
	}

	/** True while a newer app version should be prompted whatever its distance. */
	public boolean getAppVersionHint() {
		return mSettingShared.getBoolean("app_version_hint", true);
	}

	/** The version distance the user last declined; only a larger one prompts again. */
	public int getAppVersionDiff() {
		return mSettingShared.getInt("app_version_diff", 0);
	}

	/**
	 * The flag and the distance are committed together, so the prompt rule never sees one without
	 * the other.
	 */
	public void setAppVersionHint(boolean hint, int diff) {
		SharedPreferences.Editor edit = mSettingShared.edit();
		edit.putBoolean("app_version_hint", hint);
		edit.putInt("app_version_diff", diff);
		edit.commit();
	}

}
