/*
 * Plain holder of one camera rule. It holds the camera's mac and an index, start and end times as
 * hour and minute pairs, and mainClass, subClass and value ints. It also holds a device type, a
 * command string, a message type and a byte payload. There is no logic, and every int is 0 until
 * set.
 */
package com.norvidor.commonapp.net.data;

/**
 * 摄像头联动规则
 */
public class CameraIFTTT {

    private String mac;

    private int index;

    /**
     * Start and end times are separate hour and minute ints whose setters take any value, so
     * callers must pass valid clock values themselves.
     */
    private int startHour;

    private int startMin;

    private int endHour;

    private int endMin;

    private int mainClass;

    private int subClass;

    private int value;

    private int deviceType;

    private String cmd;

    private int msgType;

    private byte[] data;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public int getMainClass() {
        return mainClass;
    }

    public void setMainClass(int mainClass) {
        this.mainClass = mainClass;
    }

    public int getSubClass() {
        return subClass;
    }

    public void setSubClass(int subClass) {
        this.subClass = subClass;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the caller's array, so later changes to it show here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
