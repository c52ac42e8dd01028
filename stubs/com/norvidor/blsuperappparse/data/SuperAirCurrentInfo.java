// Stand-in for the vendor's super-app (AC / air purifier) parse library: current purifier state (toggles 0/1, others
// indexes; hum and tem -1 when not reported).
package com.norvidor.blsuperappparse.data;

import java.io.Serializable;

public class SuperAirCurrentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int airSwitch;

	private int mode;

	private int wind;

	private int pan;

	private int anoion;

	private int humodify;

	private int uv;

	private int chidLock;

	private int sleep;

	private int air;

	private int hum = -1;

	private int tem = -1;

	public SuperAirCurrentInfo() {
	}

	public SuperAirCurrentInfo(int[] values) {
		airSwitch = values[0];
		mode = values[1];
		wind = values[2];
		pan = values[3];
		anoion = values[4];
		humodify = values[5];
		uv = values[6];
		chidLock = values[7];
		sleep = values[8];
		air = values[9];
		hum = values[10];
		tem = values[11];
	}

	public int getAirSwitch() {
		return airSwitch;
	}

	public void setAirSwitch(int airSwitch) {
		this.airSwitch = airSwitch;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getWind() {
		return wind;
	}

	public void setWind(int wind) {
		this.wind = wind;
	}

	public int getPan() {
		return pan;
	}

	public void setPan(int pan) {
		this.pan = pan;
	}

	public int getAnoion() {
		return anoion;
	}

	public void setAnoion(int anoion) {
		this.anoion = anoion;
	}

	public int getHumodify() {
		return humodify;
	}

	public void setHumodify(int humodify) {
		this.humodify = humodify;
	}

	public int getUv() {
		return uv;
	}

	public void setUv(int uv) {
		this.uv = uv;
	}

	public int getChidLock() {
		return chidLock;
	}

	public void setChidLock(int chidLock) {
		this.chidLock = chidLock;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getAir() {
		return air;
	}

	public int getHum() {
		return hum;
	}

	public int getTem() {
		return tem;
	}
}
