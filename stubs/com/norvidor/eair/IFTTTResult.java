// Stand-in for the vendor's IFTTT library classes: the rule list of a host, as the native
// BLEairDataParse.parseIFTTTList reads it.
package com.norvidor.eair;

import java.util.ArrayList;

public class IFTTTResult {

	public ArrayList<IFTTT> iftttList = new ArrayList<IFTTT>();

	public IFTTTResult() {
	}
}
