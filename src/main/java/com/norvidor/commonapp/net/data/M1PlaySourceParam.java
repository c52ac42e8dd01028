/*
 * Pairs a command name, preset to "source-play", with an int source number, so a new instance
 * needs only setValue.
 */
package com.norvidor.commonapp.net.data;

public class M1PlaySourceParam {
	
	
	private String command = "source-play";
	
	/**
	 * 播放源编号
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
