/*
 * Holds a device's reported state: status, battery, aux, mute, wifi, sd and devname as strings,
 * and vol and adapter as ints. The values are only stored; no parsing or range checks happen here.
 */
package com.norvidor.commonapp.net.data;

import java.io.Serializable;

public class M1QueryDeviceInfoResult implements Serializable {
	/**
	 * Fixed so serialized instances stay compatible while the fields keep their names and types.
	 */
	private static final long serialVersionUID = 406246451985539383L;
	private String status;

	// 电池电量
	private String battery;

	// aux打开或关闭
	private String aux;

	// 静音开关
	private String mute;

	// 音量
	private int vol;

	// 信号强度
	private String wifi;

	private String sd;
	// 设备名称
	private String devname;
	/**
	 * An unset adapter or vol reads as 0, which looks the same as a reported 0.
	 */
	private int adapter;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public int getAdapter() {
		return adapter;
	}

	public void setAdapter(int adapter) {
		this.adapter = adapter;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getAux() {
		return aux;
	}

	public void setAux(String aux) {
		this.aux = aux;
	}

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}

	public int getVol() {
		return vol;
	}

	public void setVol(int vol) {
		this.vol = vol;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getSd() {
		return sd;
	}
	public void setSd(String sd) {
		this.sd = sd;
	}

}
