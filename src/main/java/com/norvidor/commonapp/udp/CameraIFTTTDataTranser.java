/*
 * Builds and parses the messages exchanged with a camera for its "ifttt" rules. Requests are JSON
 * commands framed as "LEN:<length>\n<json>" bytes. Rule data is framed as "SLEN:<length>\n", then
 * an index byte, then the raw bytes. Replies are trimmed text parsed with Gson or org.json into
 * result, count or rule objects. All methods are static and keep no state.
 */
package com.norvidor.commonapp.udp;

import com.norvidor.commonapp.net.data.CameraIFTTT;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.net.data.IFTTTCount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraIFTTTDataTranser {
    // 请求正常参数
    public static byte[] setIFTTTNormal(CameraIFTTT cameraIFTTT) {
        // The same class, subclass and value go into both the trigger and the status objects, and
        // the status is always marked valid with 1.
        JSONObject jAddIFTTT = new JSONObject();
        try {
            jAddIFTTT.put("command", "addifttt");
            jAddIFTTT.put("mac", cameraIFTTT.getMac());
            jAddIFTTT.put("index", cameraIFTTT.getIndex());
            jAddIFTTT.put("name", String.valueOf(cameraIFTTT.getIndex()));
            // Times are zero-padded with seconds fixed at zero, so start hour 7 and minute 5
            // become "07:05:00".
            jAddIFTTT.put("starttime", String.format("%02d:%02d:00", cameraIFTTT.getStartHour(), cameraIFTTT.getStartMin()));
            jAddIFTTT.put("endtime", String.format("%02d:%02d:00", cameraIFTTT.getEndHour(), cameraIFTTT.getEndMin()));
            
            JSONObject jTrigger = new JSONObject();
            jTrigger.put("mainclass", cameraIFTTT.getMainClass());
            jTrigger.put("subclass", cameraIFTTT.getSubClass());
            jTrigger.put("value", cameraIFTTT.getValue());
            jAddIFTTT.put("trigger", jTrigger);
            
            JSONObject jStatus = new JSONObject();
            jStatus.put("valid", 1);
            jStatus.put("mainclass", cameraIFTTT.getMainClass());
            jStatus.put("subclass", cameraIFTTT.getSubClass());
            jStatus.put("value", cameraIFTTT.getValue());
            jStatus.put("dev_type", cameraIFTTT.getDeviceType());
            jStatus.put("cmd", cameraIFTTT.getCmd());
            jStatus.put("msg_type", cameraIFTTT.getMsgType());
            jAddIFTTT.put("status", jStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the JSONException is only printed, and the fields added before it are
        // still framed and returned.
        String sAddIFTTT = jAddIFTTT.toString();
        // The length is the byte count in the platform default charset, the same charset used to
        // encode the message below, so non-ASCII text is counted as its encoded bytes.
        String normal = "LEN:" + sAddIFTTT.getBytes().length + "\n" + sAddIFTTT;
        return normal.getBytes();
    }

    public static byte[] setIFTTTData(CameraIFTTT cameraIFTTT) {
        // Only the low 8 bits of the index survive the cast to a single byte.
        byte index = (byte) cameraIFTTT.getIndex();
        byte[] dataBuf = cameraIFTTT.getData();
        // The declared length covers the index byte plus the data: 10 data bytes give "SLEN:11\n",
        // an 8-byte header.
        byte[] headBuf = ("SLEN:" + (dataBuf.length + 1) + "\n").getBytes();
        byte[] sendBuf = new byte[headBuf.length + 5 + dataBuf.length];
        int startPosition = 0;
        // In that example the header fills offsets 0 to 7, the index byte goes at offset 8, and
        // the data starts at offset 9.
        System.arraycopy(headBuf, 0, sendBuf, startPosition, headBuf.length);
        startPosition += headBuf.length;
        sendBuf[startPosition] = index;
        startPosition += 1;
        System.arraycopy(dataBuf, 0, sendBuf, startPosition, dataBuf.length);
        return sendBuf;
    }
    
    /**
     * Trimming removes characters up to space, including NUL padding left in a receive buffer,
     * before Gson parses the generic result; returns null if parsing throws.
     */
    public static HttpBaseResult getCode(byte[] dataRec) {
        String jsonData = new String(dataRec).trim();
        Gson gson = new Gson();
        HttpBaseResult device = null;
        try {
            device = gson.fromJson(jsonData, HttpBaseResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }
    
    public static byte[] getIftttCount() {
        JsonObject jGetIftttCount = new JsonObject();
        jGetIftttCount.addProperty("command", "getifttt_count");
        // The length is the string's character count; for {"command":"getifttt_count"} it is 28,
        // giving "LEN:28\n" followed by the JSON.
        String send = "LEN:" + jGetIftttCount.toString().length() + "\n" + jGetIftttCount.toString();
        byte[] b = send.getBytes();
        return b;
    }

    /**
     * Produces the same bytes as deleteIftttItem.
     */
    public static byte[] deleteIfttt(int index) {
        JsonObject jDeleteIfttt = new JsonObject();
        jDeleteIfttt.addProperty("command", "delifttt");
        jDeleteIfttt.addProperty("index", index);
        String send = "LEN:" + jDeleteIfttt.toString().length() + "\n" + jDeleteIfttt.toString();
        byte[] b = send.getBytes();
        return b;
    }
    
    /**
     * Same trim-then-Gson parse as getCode, for the rule-count reply, with null if parsing throws.
     */
    public static IFTTTCount getIftttCountObj(byte[] dataRec) {
        String jsonData = new String(dataRec).trim();
        Gson gson = new Gson();
        IFTTTCount iftttCount = null;
        try {
            iftttCount = gson.fromJson(jsonData, IFTTTCount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iftttCount;
    }
    
    public static byte[] deleteIftttItem(int index) {
        JsonObject in = new JsonObject();
        in.addProperty("command", "delifttt");
        in.addProperty("index", index);
        String send = "LEN:" + in.toString().length() + "\n" + in.toString();
        byte[] b = send.getBytes();
        return b;
    }
    
    /**
     * Requests one rule by index; the reply is read by the byte-array overload below.
     */
    public static byte[] getIftttItem(int index) {
        JsonObject in = new JsonObject();
        in.addProperty("command", "getifttt_item");
        in.addProperty("index", index);
        String send = "LEN:" + in.toString().length() + "\n" + in.toString();
        byte[] b = send.getBytes();
        return b;
    }
    
    /**
     * Never returns null: if a field is missing or mistyped, the JSONException is printed and the
     * rule comes back with only the fields read before it.
     */
    public static CameraIFTTT getIftttItem(byte[] dataRec) {
        String jsonData = new String(dataRec).trim();
        CameraIFTTT ifttt = new CameraIFTTT();
        try {
            JSONObject jIFTTT = new JSONObject(jsonData);
            ifttt.setMac(jIFTTT.getString("mac"));
            ifttt.setIndex(jIFTTT.getInt("index"));
            // Only the first two parts are used, so "07:05:00" gives hour 7 and minute 5, and the
            // seconds are dropped.
            String[] startTime = jIFTTT.getString("starttime").split(":");
            ifttt.setStartHour(Integer.parseInt(startTime[0]));
            ifttt.setStartMin(Integer.parseInt(startTime[1]));
            String[] endTime = jIFTTT.getString("endtime").split(":");
            ifttt.setEndHour(Integer.parseInt(endTime[0]));
            ifttt.setEndMin(Integer.parseInt(endTime[1]));
            // Class, subclass, type, command and value are read from the status object, not from
            // the trigger object that setIFTTTNormal also writes.
            JSONObject jstatus = jIFTTT.getJSONObject("status");
            ifttt.setMainClass(jstatus.getInt("mainclass"));
            ifttt.setSubClass(jstatus.getInt("subclass"));
            ifttt.setDeviceType(jstatus.getInt("dev_type"));
            ifttt.setCmd(jstatus.getString("cmd"));
            ifttt.setValue(jstatus.getInt("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ifttt;
    }

}
