/*
 * Value object pairing two index numbers and a data type code with a byte payload; it has no
 * logic.
 */
package com.norvidor.commonapp.net.data;

public class AddSceneCodeInfo {
    
    private int index;
    
    private int subindex;
    
    /**
     * 数据类型
     */
    private int dataType;
    
    /**
     * 开关或红外码数据
     */
    private byte[] data;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSubindex() {
        return subindex;
    }

    public void setSubindex(int subindex) {
        this.subindex = subindex;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller show here too.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
    
}
