/*
 * Holds one packet's bytes and its byte count, as built by UDPAccesser.checkSum and sent by
 * sendAccesser.
 */
package com.norvidor.commonapp.udp;

public class SocketSendData {
	byte[] sendDta;
	int length;
	public byte[] getSendDta() {
		return sendDta;
	}

	public void setSendDta(byte[] sendDta) {
		this.sendDta = sendDta;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
