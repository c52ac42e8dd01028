// Stand-in for the vendor's RF wall-switch library: the pairing frame and key codes of one new
// three-gang RF wall switch (each key code goes to BLRFSwitch.getBLRFTC1SwtichControlBytes).
package cn.com.broadlink.broadlinkrfswitch;

public class BLRFTC1Switch3Code {

	public byte[] RFFrame;

	public byte[] firstON, firstOFF, secondON, secondOFF, threeON, threeOFF, allON, allOFF;
}
