/*
 * Turns a button number into a byte frame ready to send: it checks the range, builds the NEC frame
 * on the box address through DishUnit.necFrame, and decodes the hex with
 * CommonUnit.parseStringToByte.
 */
package com.norvidor.commonapp.common;

/**
 * IR codes of the 11 buttons of the Mi box panel, seeded into the database the first time the
 * panel opens. NEC frames built like DishUnit's, on the box's own address.
 */
public class MiUnit {

	/** NEC address of the box. */
	private static final int ADDRESS = 0x6d;

	private static final int BUTTON_COUNT = 11;

	/**
	 * The IR frame of button index (0 to 10) as bytes.
	 */
	public static byte[] getMiCode(int index) {
		if (index < 0 || index >= BUTTON_COUNT) {
			throw new IllegalArgumentException("no Mi button " + index);
		}
		return CommonUnit.parseStringToByte(DishUnit.necFrame(ADDRESS, index));
	}

}
