/*
 * Request for adding a scene: a command string, the scene's index and name, its status entries and
 * the matching byte payloads. getByte frames any object as a length-prefixed JSON message.
 */
package com.norvidor.commonapp.net.data;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class AddSceneParam {
    
    private String command;
    
    /**
     * 场景序号
     */
    private int index;
    
    private String name;
    
    /**
     * Both lists start empty, so the getters return an empty list rather than null unless a setter
     * passed null.
     */
    private List<AddSceneStatusInfo> status = new ArrayList<AddSceneStatusInfo>();

    /** Each step's switch or IR bytes, matched to its status entry by subindex. */
    private List<AddSceneCodeInfo> codeList = new ArrayList<AddSceneCodeInfo>();
    
    /**
     * Frames obj as "LEN:<byte count>\n<json>", as JSONScoketAccessor.getSendByte does.
     */
    public byte[] getByte(Object obj) {
        String order = JSON.toJSONString(obj);
        // The count is in bytes of the platform default charset, the same one used for the
        // payload, so a multi-byte character counts more than once. E.g. {"index":1} is 11 bytes
        // and frames as LEN:11, a newline, then the JSON.
        return ("LEN:" + order.getBytes().length + "\n" + order).getBytes();
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AddSceneStatusInfo> getStatus() {
        return status;
    }

    public void setStatus(List<AddSceneStatusInfo> status) {
        this.status = status;
    }
    
    public List<AddSceneCodeInfo> getCodeList() {
        return codeList;
    }

    public void setCodeList(List<AddSceneCodeInfo> codeList) {
        this.codeList = codeList;
    }

}
