/*
 * Generates the receiver's IR frames on demand instead of storing them. init fills a lazy table of
 * pulse codes, one per command number, and getSendCond adds the frame head. necFrame lets other
 * remotes reuse the same encoder with another address.
 */
package com.norvidor.commonapp.common;

import com.norvidor.commonapp.udp.Other;

/**
 * IR codes of the 49 buttons of the satellite receiver remote. Each frame has the shape of
 * AppleTvUnit's: "2600", the code length in 2 bytes (low byte first), then the code, a pulse
 * train in units of 2^-15 s (a pulse longer than 255 units is written as 00 and 2 bytes high
 * byte first) ending in 00 0d 05. The codes are NEC frames: a 9 ms mark and 4.5 ms space, then
 * address, inverted address, command and inverted command, low bit first.
 */
public class DishUnit {

	/** NEC address of the receiver. */
	private static final int ADDRESS = 0x40;

	private static final int BUTTON_COUNT = 49;

	private static final String HZ = "2600";

	private static String[] mCodes;

	/**
	 * Builds the code table; command i is button i.
	 */
	public static void init() {
		// The table is built once, and mCodes is assigned only after it is full.
		if (mCodes != null) {
			return;
		}
		String[] codes = new String[BUTTON_COUNT];
		for (int i = 0; i < BUTTON_COUNT; i++) {
			codes[i] = necCode(ADDRESS, i);
		}
		mCodes = codes;
	}

	/**
	 * The hex IR frame of button index (0 to 48).
	 */
	public static String getSendCond(int index) {
		init();
		// An index outside 0 to 48 throws ArrayIndexOutOfBoundsException.
		String code = mCodes[index];
		// Every NEC code here is 72 bytes: 4 for the leading mark and space, 2 per bit for 32
		// bits, and 4 for the stop mark and end.
		return HZ + Other.sendToSize(Other.tenTo16(code.length() / 2), 2) + code;
	}

	/**
	 * A whole IR frame for one NEC address and command, the same shape as getSendCond.
	 */
	static String necFrame(int address, int command) {
		String code = necCode(address, command);
		return HZ + Other.sendToSize(Other.tenTo16(code.length() / 2), 2) + code;
	}

	/** The pulse train of an NEC address and command, without the frame head. */
	private static String necCode(int address, int command) {
		StringBuilder code = new StringBuilder();
		// 9 ms mark (295 units, written long), 4.5 ms space
		code.append("000127").append("93");
		// Sends each byte along with its inverse, as NEC does; masking keeps each value to one
		// byte.
		int[] bytes = { address & 0xff, ~address & 0xff, command & 0xff, ~command & 0xff };
		for (int value : bytes) {
			for (int bit = 0; bit < 8; bit++) {
				// 560 us mark, then 560 us space for 0 or 1690 us space for 1
				code.append("12");
				code.append(((value >> bit) & 1) == 1 ? "37" : "12");
			}
		}
		// stop mark and the frame end
		code.append("12").append("000d05");
		return code.toString();
	}

}
