/*
 * Builds and sends hex-encoded UDP packets and reads the replies. Each getSendData variant fills a
 * NetHead, with the device magic and MAC or with the local IP and port, and appends the order hex.
 * checkSum then turns that hex string into bytes with a checksum at bytes 32 and 33. sendAccesser
 * sends one packet to each listed server, and getResult reads replies on the same socket for about
 * five seconds.
 */
package com.norvidor.commonapp.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.norvidor.commonapp.db.data.ManageDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class UDPAccesser {

    private Context mContext;
    
    public UDPAccesser(Context mContext) {
        super();
        this.mContext = mContext;
    }
    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv6, or
     * null when none is found or the enumeration throws.
     */
    private String getLocalIpAddress(){
       try
       {       
          for (Enumeration<NetworkInterface> en = 
          NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
          {
             NetworkInterface intf = en.nextElement();
             for (Enumeration<InetAddress> enumIpAddr = 
          intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
             {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress())
                {
                   return inetAddress.getHostAddress().toString() ;
                }
             }
          }
       }
       catch (SocketException ex)
       {
          Log.e("WifiPreference IpAddress", ex.toString());
       } 
       return null;
    }
    /**
     * Takes the WiFi DHCP address in dotted form, falling back to an interface scan when it is all
     * zeros, then passes each decimal segment through Other.tenTo16 and joins the pieces in order.
     * A segment that fails to parse stops the loop, keeping what was built so far; an IPv6
     * fallback has no dots and gives "".
     */
    private String ipString(){
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String ipS = String.valueOf(Formatter
               .formatIpAddress(dhcpInfo.ipAddress));
        
        if(ipS.contains("0.0.0.0")){
            ipS = getLocalIpAddress();
            if(ipS == null)
                return "";
        }
        String[] ipSArray=ipS.split("[.]");
        String result="";
        try{
            for(String ip:ipSArray){
                result += Other.tenTo16(Integer.parseInt(ip));
            }
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Device packet: magic comes from the password and mac from the device MAC, both reordered by
     * Other.Hexbackrow; a null device leaves the NetHead defaults.
     */
    public SocketSendData getSendData(ManageDevice manageDevice,String orderTpye,String order) {
        NetHead head = new NetHead();
        if (manageDevice != null) {
            head.magic = Other.Hexbackrow(String.valueOf(manageDevice.getDevicePassword()));
            head.mac = Other.Hexbackrow(manageDevice.getDeviceMac());
        }
        head.msg_type = orderTpye;
        if (order == null) {
            order = "";
        }
        return checkSum(head.getNetHeadString() + order);
    }

    /**
     * Local-endpoint packet: the header carries this host's IP and the socket's bound port, and an
     * empty IP leaves the header default.
     */
    public SocketSendData getSendData(DatagramSocket socket, String orderTpye, String order) {
        NetHead head = new NetHead();
        String ip = ipString();
        if (ip != null && ip.length() > 0)
            head.localIp = ip;
        head.localPort = Other.Hexbackrow(Other.tenTo16(socket.getLocalPort()));
        head.msg_type = orderTpye;
        if (order == null)
            order = "";
        return checkSum(head.getNetHeadString() + order);
    }

    /**
     * Builds exactly the same header and packet as the socket variant of getSendData.
     */
    public SocketSendData getRemoteSendData(DatagramSocket socket, String orderTpye, String order) {

        NetHead head = new NetHead();
        String ip = ipString();
        if (ip != null && ip.length() > 0)
            head.localIp = ip;
        head.localPort = Other.Hexbackrow(Other.tenTo16(socket.getLocalPort()));
        head.msg_type = orderTpye;
        if (order == null)
            order = "";
        return checkSum(head.getNetHeadString() + order);
    }

    /**
     * Sends the same bytes to every server in order. The first exception stops the remaining sends
     * and is only printed; an empty list sends nothing.
     */
    public void sendAccesser(DatagramSocket socket,SocketSendData data,ManageDevice device, List<ServerInfo> serverList) {

            try {
                if (!serverList.isEmpty()) {
                    for (ServerInfo serverInfo : serverList) {
                        InetAddress local = InetAddress.getByName(serverInfo.getServerIp());
                        DatagramPacket sendSocket = new DatagramPacket(data.getSendDta(),
                                data.getLength(), local, serverInfo.getServerPort());
                        socket.send(sendSocket);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Each receive waits at most one second. The loop stops after about five seconds, on a reply
     * whose status is not -3, or when the pass count equals the number of servers after a rejected
     * reply. With two servers, a timeout then a -3 reply stops at count 2, and that reply is still
     * returned; null means nothing arrived.
     */
    public String getResult(DatagramSocket socket, ManageDevice device, List<ServerInfo> serverList) {
        String result = null;
        try {
            socket.setSoTimeout(1000);
            long nowTime = System.currentTimeMillis();
            int count = 0; 
            while (true) {
                count++;
                // Elapsed time is checked before each receive, so with the one-second timeout a
                // call can last close to six seconds.
                if (System.currentTimeMillis() - nowTime > 5000l)
                    break;
                // A fresh 1024-byte buffer each pass; longer datagrams are cut to fit by
                // DatagramSocket.receive.
                byte[] buff = new byte[1024];
                DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
                try {
                    socket.receive(receivePacket);

                    byte[] receiverDate = receivePacket.getData();
                    long receiverLength = receivePacket.getLength();
                    result = parseData(receiverDate, receiverLength);
                    if (!Other.isNull(result) && ParseDataUnit.getStatus(result) != -3) {
                        break;
                    }else{
                        if(count == serverList.size())
                            break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Only the first receiverLength bytes are converted, so stale buffer bytes past the datagram
     * are ignored.
     */
    public String parseData(byte[] receiverDate, long receiverLength) {
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < receiverLength; i++) {
            re.append(Other.to16(receiverDate[i]));
        }
        return re.toString();
    }

    /**
     * Reads pairs of hex characters: "0aff" gives {0x0A, (byte) 0xFF}. An odd trailing character
     * is dropped, and non-hex text throws NumberFormatException.
     */
    public byte[] parseStringToByte(String dataString) {
        int byteLenght = dataString.length() / 2;
        byte[] result = new byte[byteLenght];
        int subPosition = 0;
        for (int i = 0; i < byteLenght; i++) {
            result[i] = (byte) Integer.parseInt(dataString.substring(subPosition, subPosition + 2),
                    16);
            subPosition += 2;
        }
        return result;
    }

    /**
     * Input must be an even-length hex string of at least 34 bytes, or writing bytes 32 and 33
     * throws ArrayIndexOutOfBoundsException; the returned length equals the byte count.
     */
    public SocketSendData checkSum(String cfgData) {

        int b_leng = 0;
        int cfgData_x = 0;
        int cfgData_t = cfgData.length() / 2 + b_leng;
        byte[] b = new byte[cfgData_t];
        char[] c = new char[cfgData_t];
        for (int x = b_leng; x < cfgData_t; x++) {
            String s = cfgData.substring(cfgData_x, cfgData_x + 2);
            b[x] = (byte) Integer.parseInt(s, 16);
            c[x] = (char) Integer.parseInt(s, 16);
            cfgData_x = cfgData_x + 2;
            b_leng++;
        }
        // checksum seed plus the sum of all bytes, stored little-endian at offset 32
        int sub_basc = 48815;
        // c holds each byte as 0 to 255, so the sum adds unsigned values, and bytes 32 and 33 are
        // counted as they stood in the input before being overwritten.
        for (int m = 0; m < b_leng; m++)
            sub_basc = sub_basc + c[m];
        // The seed keeps the hex at four digits or more; after Other.Hexbackrow, only its first
        // four characters become the two stored bytes.
        String checksum_2 = Other.Hexbackrow(Integer.toHexString(sub_basc));
        b[32] = (byte) Integer.parseInt(checksum_2.substring(0, 2), 16);
        b[33] = (byte) Integer.parseInt(checksum_2.substring(2, 4), 16);
        SocketSendData data = new SocketSendData();
        data.setSendDta(b);
        data.setLength(b_leng);
        return data;
    }

}
