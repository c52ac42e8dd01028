/*
 * Holds one device step of a scene: the target device's mac, the cmd to send, a delaytime, a
 * subindex and two int type codes. Every field is read and written only through its getter and
 * setter, and nothing here checks or converts values.
 */
package com.norvidor.commonapp.net.data;

public class AddSceneStatusInfo {
    
    private int subindex;
    
    private int delaytime;
    
    private String mac;
    
    private String cmd;
    
    private int dev_type;
    
    private int msg_type;
    


    public int getSubindex() {
        return subindex;
    }

    public void setSubindex(int subindex) {
        this.subindex = subindex;
    }

    public int getDelaytime() {
        return delaytime;
    }

    /**
     * No unit is fixed here; the int is stored exactly as given.
     */
    public void setDelaytime(int delaytime) {
        this.delaytime = delaytime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }
    
}
