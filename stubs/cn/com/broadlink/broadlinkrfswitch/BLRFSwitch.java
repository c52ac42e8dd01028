// Stand-in for the vendor's RF wall-switch library (codes sent through an RM2). Each call for a switch
// makes a new random 24-bit switch address, as a new wall switch has; the pairing frame and every key
// code carry that address and the key number, so codes differ per key and per switch.
package cn.com.broadlink.broadlinkrfswitch;

import java.util.Random;

public class BLRFSwitch {

	private static final Random sRandom = new Random();

	private static final int KEY_PAIR = 0x0F;

	public BLRFSwitch() {
	}

	public BLRFTC1SwitchLearningCode getBLRFTC1SwtichLearningCode(int repeatCount) {
		byte[] address = newAddress();
		BLRFTC1SwitchLearningCode code = new BLRFTC1SwitchLearningCode();
		code.RFFrame = rfFrame(key(address, KEY_PAIR), repeatCount);
		code.firstON = key(address, 1);
		code.firstOFF = key(address, 2);
		code.secondON = key(address, 3);
		code.secondOFF = key(address, 4);
		code.allON = key(address, 7);
		code.allOFF = key(address, 8);
		return code;
	}

	public BLRFTC1Switch3Code getBlrftc1Switch3Code(int repeatCount) {
		byte[] address = newAddress();
		BLRFTC1Switch3Code code = new BLRFTC1Switch3Code();
		code.RFFrame = rfFrame(key(address, KEY_PAIR), repeatCount);
		code.firstON = key(address, 1);
		code.firstOFF = key(address, 2);
		code.secondON = key(address, 3);
		code.secondOFF = key(address, 4);
		code.threeON = key(address, 5);
		code.threeOFF = key(address, 6);
		code.allON = key(address, 7);
		code.allOFF = key(address, 8);
		return code;
	}

	public BLRFTC1Switch1Code getBlrftc1Switch1Code(int repeatCount) {
		byte[] address = newAddress();
		BLRFTC1Switch1Code code = new BLRFTC1Switch1Code();
		code.RFFrame = rfFrame(key(address, KEY_PAIR), repeatCount);
		code.firstON = key(address, 1);
		code.firstOFF = key(address, 2);
		return code;
	}

	public byte[] getBLRFTC1SwtichControlBytes(byte[] key, int repeatCount) {
		return rfFrame(key, repeatCount);
	}

	private static byte[] newAddress() {
		byte[] address = new byte[3];
		synchronized (sRandom) {
			sRandom.nextBytes(address);
		}
		return address;
	}

	private static byte[] key(byte[] address, int key) {
		return new byte[] {address[0], address[1], address[2], (byte) key};
	}

	/** 315 MHz RF frame (0xD7, repeat, length, pulses, end): a sync pair, then one pair per bit. */
	private static byte[] rfFrame(byte[] key, int repeatCount) {
		int pulses = 2 + key.length * 16;
		byte[] frame = new byte[4 + pulses + 2];
		frame[0] = (byte) 0xD7;
		frame[1] = (byte) repeatCount;
		frame[2] = (byte) pulses;
		frame[3] = (byte) (pulses >> 8);
		int p = 4;
		frame[p++] = 0x0C;
		frame[p++] = 0x7A;
		for (byte b : key) {
			for (int bit = 7; bit >= 0; bit--) {
				boolean one = ((b >> bit) & 1) == 1;
				frame[p++] = (byte) (one ? 0x24 : 0x0C);
				frame[p++] = (byte) (one ? 0x0C : 0x24);
			}
		}
		frame[p++] = 0x0D;
		frame[p] = 0x05;
		return frame;
	}
}
