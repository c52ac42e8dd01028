package com.norvidor.commonapp.common;

import android.content.Context;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.ParseDataUnit;
import com.norvidor.commonapp.udp.ServerInfo;
import com.norvidor.commonapp.udp.SettingTime;
import com.norvidor.commonapp.udp.SocketSendData;
import com.norvidor.commonapp.udp.UDPAccesser;

import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取设备与服务器的时间差
 * 
 */
public class CheckSerDataUnit {
	
	/**
	 * These fields are static, so each new instance clears and refills the one shared server list.
	 */
	static Context mContext;
	public static List<ServerInfo> mServerList = new ArrayList<ServerInfo>();
	
	public CheckSerDataUnit(Context context){
		mContext = context;
		mServerList.clear();
		// "timeserver.address" (host:port), when set, replaces both time servers
		String[] timeServer = System.getProperty("timeserver.address", "").split(":");
		ServerInfo serverInfo1 = new ServerInfo();
		serverInfo1.setServerIp(timeServer.length == 2 ? timeServer[0] : "203.0.113.1");
		serverInfo1.setServerPort(timeServer.length == 2 ? Integer.parseInt(timeServer[1]) : 80);
		mServerList.add(serverInfo1);
		ServerInfo serverInfo2 = new ServerInfo();
		serverInfo2.setServerIp(timeServer.length == 2 ? timeServer[0] : "203.0.113.2");
		serverInfo2.setServerPort(timeServer.length == 2 ? Integer.parseInt(timeServer[1]) : 8080);
		mServerList.add(serverInfo2);
	}
	
	public void getSerDateDiff(){
		UDPAccesser udpAccesser = new UDPAccesser(mContext);
		try {
			ManageDevice manageDevice  = new ManageDevice();
			DatagramSocket socket = new DatagramSocket();
			// A request that asks the server for its time.
			SocketSendData sendDa = udpAccesser.getSendData(socket, "0" + "c" + "00", null);  //查询时间
			udpAccesser.sendAccesser(socket, sendDa,
			manageDevice, mServerList);
			
			String requestStatus = udpAccesser.getResult(socket, manageDevice,
			mServerList);
			socket.close();
			// Replies of 96 characters or fewer are ignored, and mTimeDiff keeps its previous
			// value.
			if (requestStatus != null && requestStatus.length() > 96) {
				SettingTime settingTime = ParseDataUnit
						.paserSerTime(requestStatus);
				// The fields are not zero-padded. The numeric pattern below still parses them.
				String data = String.format(
						"%d-%d-%d %d:%d:%d",
						settingTime.getYear(),
						settingTime.getMonth(),
						settingTime.getDay(),
						settingTime.getHour(),
						settingTime.getMinute(),
						settingTime.getSecond());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date sd = df.parse(data);
				// A positive value means the server clock is ahead of the device. The date is read
				// in the device's default time zone. It is kept in whole minutes: task times are
				// hours and minutes, and a part minute would shift each of them by one.
				RmtApplaction.mTimeDiff = Math.round((sd.getTime() - System.currentTimeMillis()) / 60000.0) * 60000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
