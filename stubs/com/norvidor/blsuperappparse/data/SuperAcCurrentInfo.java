// Stand-in for the vendor's super-app (AC / air purifier) parse library: current AC state, as indexes into the
// value arrays of SuperAcInfo.
package com.norvidor.blsuperappparse.data;

import java.io.Serializable;

public class SuperAcCurrentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int acSwitch;

	private int mode;

	private int wind;

	private int windDirection;

	private int tem;

	public SuperAcCurrentInfo() {
	}

	public int getAcSwitch() {
		return acSwitch;
	}

	public void setAcSwitch(int acSwitch) {
		this.acSwitch = acSwitch;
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

	public int getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(int windDirection) {
		this.windDirection = windDirection;
	}

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}
}
