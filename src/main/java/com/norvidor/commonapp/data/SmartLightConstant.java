package com.norvidor.commonapp.data;

/**
 * Values offered when picking a light brightness or a curtain opening.
 */
public class SmartLightConstant {

	/** Percent steps; BRIGHTS[2] is the default brightness. */
	public static final int[] BRIGHTS = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };

}
