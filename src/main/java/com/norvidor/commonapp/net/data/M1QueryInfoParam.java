/*
 * Carries the preset command request-dev; the setter may replace it.
 */
package com.norvidor.commonapp.net.data;

public class M1QueryInfoParam {
	
	
	private String command = "request-dev";

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
	

}
