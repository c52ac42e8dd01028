package com.norvidor.commonapp.udp;

/**
 * Header fields are kept as hex strings, two characters per byte. Each default is zero digits of
 * that field's full width.
 */
public class NetHead {

    /**
     * @Field DEFAULT_STATUS("0000") 模块状态
     */
    public static final String DEFAULT_STATUS = "0000";
    /**
     * @Field DEFAULT_DEVICE_TYPE("0000") 设备类型
     */
    public static final String DEFAULT_DEVICE_TYPE = "0000";
    /**
     * @Field DEFAULT_MSG_TYPE("0000") 报文类型
     */
    public static final String DEFAULT_MSG_TYPE = "0000";
    /**
     * @Field DEFAULT_SUB_DEVICE("0000") 子设备类型
     */
    public static final String DEFAULT_SUB_DEVICE = "0000";
    /**
     * @Field DEFAULT_MAC("000000000000") macaddress
     */
    public static final String DEFAULT_MAC = "000000000000";
    /**
     * @Field DEFAULT_MAGIC("0000000000000000") ic版标示
     */
    public static final String DEFAULT_MAGIC = "0000000000000000";
    /**
     * @Field DEFAULT_CHECKSUM("0000") 校验和
     */
    public static final String DEFAULT_CHECKSUM = "0000";
    /**
     * @Field DEFAULT_CLIENT("00000000000000000000000000000000") 厂家标识
     */
    public static final String DEFAULT_CLIENT = "00000000000000000000000000000000";
    /**
     * @Field DEFAULT_IP("00000000") ip地址
     */
    public static final String DEFAULT_IP = "00000000";
    /**
     * @Field DEFAULT_PORT("0000") 端口
     */
    public static final String DEFAULT_PORT = "0000";
    /**
     * @Field DEFAULT_PORT_UN_USERRD("0000") 无用
     */
    public static final String DEFAULT_PORT_UN_USERRD = "0000";

    /**
     * @Field magic ic版标示
     */
    public String magic = DEFAULT_MAGIC;

    /**
     * @Field client 厂家标识
     */
    public String client = DEFAULT_CLIENT;

    /**
     * @Field localIp ip地址
     */
    public String localIp = DEFAULT_IP;

    /**
     * @Field localPort 端口
     */
    public String localPort = DEFAULT_PORT;

    /**
     * @Field portUnUser 无用
     */
    public String portUnUser = DEFAULT_PORT_UN_USERRD;

    /**
     * @Field checksum 校验和
     */
    public String checksum = DEFAULT_CHECKSUM;

    /**
     * @Field status 模块状态
     */
    public String status = DEFAULT_STATUS;

    /**
     * @Field device_type 设备类型
     */
    public String device_type = DEFAULT_DEVICE_TYPE;

    /**
     * @Field msg_type 报文类型
     */
    public String msg_type = DEFAULT_MSG_TYPE;

    /**
     * @Field sub_device 子设备类型
     */
    public String sub_device = DEFAULT_SUB_DEVICE;

    /**
     * @Field mac macaddress
     */
    public String mac = DEFAULT_MAC;


    /**
     * Concatenation order is the header layout, 96 hex characters in all: magic 0-16, client
     * 16-48, ip 48-56, port 56-60, unused 60-64, checksum 64-68, status 68-72, device_type 72-76,
     * msg_type 76-80, sub_device 80-84, mac 84-96. ParseDataUnit reads these offsets, so no field
     * may change width.
     */
    public String getNetHeadString(){
        return  magic+
                client+
                localIp+
                localPort+
                portUnUser+
                checksum+
                status+
                device_type+
                msg_type+
                sub_device+
                mac;
    }
}
