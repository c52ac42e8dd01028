/*
 * Formats numbers as hex text for the UDP header. tenTo16 writes a value high byte first,
 * Hexbackrow reverses the byte order, and sendToSize joins the two into a fixed-width field with
 * the low byte first.
 */
package com.norvidor.commonapp.udp;

/**
 * Hex text helpers for the UDP header; two characters a byte.
 */
public class Other {

	/**
	 * Reverses the byte order of the hex text: "3412" gives "1234". An odd length is padded
	 * with a leading 0 first.
	 */
	public static String Hexbackrow(String hex) {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		StringBuilder result = new StringBuilder();
		// Steps back two characters at a time so each byte keeps its digit order: "0a1b" gives
		// "1b0a", not "b1a0".
		for (int i = hex.length(); i > 0; i -= 2) {
			result.append(hex.substring(i - 2, i));
		}
		return result.toString();
	}

	/**
	 * Hex of the value with an even number of digits: 10 gives "0a", 300 gives "012c".
	 */
	public static String tenTo16(int value) {
		// A negative value gives the eight digits of its two's complement: -1 gives "ffffffff".
		String hex = Integer.toHexString(value);
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		return hex;
	}

	/** Two hex digits of the unsigned byte. */
	public static String to16(byte b) {
		// Masking gives the unsigned value: byte -1 becomes 255, written "ff".
		return String.format("%02x", b & 0xff);
	}

	public static boolean isNull(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The hex value (high byte first, as tenTo16 gives it) as a field of size bytes, low byte
	 * first: sendToSize("50", 2) gives "5000", sendToSize("012c", 2) gives "2c01".
	 */
	public static String sendToSize(String hex, int size) {
		// A value longer than size bytes keeps only its low bytes: sendToSize("012c", 1) gives
		// "2c". A null hex throws from the StringBuilder constructor.
		StringBuilder result = new StringBuilder(Hexbackrow(hex));
		while (result.length() < size * 2) {
			result.append("00");
		}
		return result.substring(0, size * 2);
	}

}
