/*
 * Holds the numeric command codes used as order types on the old-protocol send path, along with
 * module-state, lock-flag, device-type and HTTP-server message constants.
 */
package com.norvidor.commonapp.udp;

//命令
public class OrderUnit {

    public static final int MODULE_LOCAL = 1 ;
    public static final int MODULE_REMOTE = 2;
    public static final int MODULE_OFFLINE = 3 ;



    public static final String DEVICE_TYPE_REMOTE = "01000000" ;

    /**
     * @Field DEVICE_LOCK_ON //控制锁 0 解锁 1 上锁
     */
    public static final int DEVICE_LOCK_ON = 1;
    public static final int DEVICE_LOCK_OFF = 0;

    /**
     * 设备命令
     * */
    public static final short RM1_SEND_CODE = 101;   //学习的发送
    /**
     * SP1_SWITCH_CONTROL and RM1_INTO_STUDY are both 102, so a switch over order types cannot have
     * case labels for both.
     */
    public static final short SP1_SWITCH_CONTROL = 102;
    public static final short OLD_EDIT_NAME = 8;
    public static final short RM1_INTO_STUDY = 102;
    public static final short RM1_QUERY_STUDY_CODE = 103;
    public static final short SP1_EDIT_TIMER = 104;


    /**
     * @Field GET_HTTP_SERVER("1200") 获取http服务器数据
     */
    public static final String GET_HTTP_SERVER = "1200";

    /**
     * @Field GET_HTTP_SERVER_RES("1300")  获取http服务器数据返回
     */
    public static final String GET_HTTP_SERVER_RES = "1300";



}
