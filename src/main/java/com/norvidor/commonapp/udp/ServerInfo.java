/*
 * Holds a UDP server address: the IP as text, null until set, and the port, 0 until set, with no
 * range check.
 */
package com.norvidor.commonapp.udp;

/**
 * Address of a UDP server.
 */
public class ServerInfo {

	private String serverIp;

	private int serverPort;

	public ServerInfo() {
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

}
