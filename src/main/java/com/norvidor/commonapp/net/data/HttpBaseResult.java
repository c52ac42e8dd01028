/*
 * Holds the status code and message shared by every reply class that extends it; code is 0 until
 * set.
 */
package com.norvidor.commonapp.net.data;

/**
 * Common reply of the cloud: code 200 is success, msg is a readable text.
 */
public class HttpBaseResult {

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
