/*
 * Pairs a command name, preset to "key-ctrl", with an int key value, so a new instance needs only
 * setValue.
 */
package com.norvidor.commonapp.net.data;

public class M1KeyParam {
	
	
	private String command = "key-ctrl";
	
	/**
	 * 按键值
	 */
	private int value;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
