package com.norvidor.commonapp.net.data;

/**
 * "getifttt_count" 的回复
 */
public class IFTTTCount {

}
