/*
 * Holds one count with a getter only; it stays 0 until filled.
 */
package com.norvidor.commonapp.net.data;

/**
 * "getifttt_count" 的回复: how many IFTTT rules the camera holds.
 */
public class IFTTTCount {

    private int count;

    public int getCount() {
        return count;
    }
}
