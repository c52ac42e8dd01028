/*
 * Loads the native library BLEairDataParse when the class is first initialized, and declares
 * native methods that take IFTTT records, ids or command fields and return byte arrays or a parsed
 * IFTTTResult.
 */
package com.norvidor.eair;

public class BLEairDataParse {
    static {
        System.loadLibrary("BLEairDataParse");
    }
    public native byte[] setIFTTT(IFTTT info);
    public native byte[] getIFTTT();
    public native byte[] parseSwitchSate(int switchNumber);
    public native IFTTTResult parseIFTTTList(byte[] value);
    public native byte[] deleteIFTTT(int id);
    public native byte[] sendV1Device(int command,int key,int os, String str, byte[] data);
}
