// Stand-in for the vendor's wall-switch parse library: line states read at login (1 on).
package com.example.bljnitest;

import java.io.Serializable;

public class HoneyWellSwitchResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lineOneState;

	public int lineTwoState;
}
