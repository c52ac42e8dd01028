/*
 * Carries the preset command alarm-query, so a new instance needs no setter call.
 */
package com.norvidor.commonapp.net.data;

public class M1QueryAlarmParam {
	
	
	private String command = "alarm-query";

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
	

}
