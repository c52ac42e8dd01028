// Stand-in for the vendor's wall-switch parse library (one- and two-gang switches): builds the control
// command and reads the replies in the SimFrame encoding that the simulated switch understands. The
// login query itself is BLNetworkDataParse.BLSP2RefreshBytes().
package com.example.bljnitest;

import cn.com.broadlink.blnetworkunit.SimFrame;

public class BLHoneyWellDataParse {

	public BLHoneyWellDataParse() {
	}

	/** line 0 first, 1 second, 2 both; state 0 off, 1 on. */
	public byte[] honyWellSwitchControl(int line, int state) {
		return SimFrame.build(SimFrame.HONEYWELL_CONTROL, line, state);
	}

	public HoneyWellSwitchState parseControlHonyWellSwitchResult(byte[] data) {
		return SimFrame.parseReply(data, HoneyWellSwitchState.class);
	}

	public HoneyWellSwitchResultInfo honeywell_refresh_result_parse(byte[] data) {
		return SimFrame.parseReply(data, HoneyWellSwitchResultInfo.class);
	}
}
