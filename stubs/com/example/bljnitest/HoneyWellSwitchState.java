// Stand-in for the vendor's wall-switch parse library: line states answered to a control (1 on).
package com.example.bljnitest;

import java.io.Serializable;

public class HoneyWellSwitchState implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lineOneState;

	public int lineTwoState;
}
