// Stand-in for the vendor's RF wall-switch library: the pairing frame and key codes of one new
// one-gang RF wall switch (each key code goes to BLRFSwitch.getBLRFTC1SwtichControlBytes).
package cn.com.broadlink.broadlinkrfswitch;

public class BLRFTC1Switch1Code {

	public byte[] RFFrame;

	public byte[] firstON, firstOFF;
}
