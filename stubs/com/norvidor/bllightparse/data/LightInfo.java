// Stand-in for the vendor's smart-light parse library: the state of a smart light.
package com.norvidor.bllightparse.data;

import java.io.Serializable;

public class LightInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int power1;

	private int luminance1;

	private int[] lights = new int[8];

	public LightInfo() {
	}

	public int getPower1() {
		return power1;
	}

	public void setPower1(int power1) {
		this.power1 = power1;
	}

	public int getLuminance1() {
		return luminance1;
	}

	public void setLuminance1(int luminance1) {
		this.luminance1 = luminance1;
	}

	public void setLights(int[] lights) {
		this.lights = lights;
	}
}
