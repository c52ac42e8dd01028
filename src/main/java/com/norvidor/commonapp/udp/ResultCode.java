package com.norvidor.commonapp.udp;

//返回码
public class ResultCode {
    /**
     * @category 操作成功
     */
    public static final int SUCCESS = 0;

    /**
     * @category 超时
     */
    public static final int TIME_OUT = -100;

    /**
     * @category 没有设备
     */
    public static final int NOT_EXIST = -101;
    /**
     * @category 不能申请子设备内存
     */
    public static final int NO_MEMORY = -102;
    /**
     * @category 设备还没有初始化
     */
    public static final int NOT_INIT = -103;
    /**
     * @category 设备在网络暂停
     */
    public static final int NETWORK_PAUSE = -104;

    /**
     * @category 设备列表已满
     */
    public static final int DEVICE_FULL = -5;
    /**
     * @category 结构问题
     */
    public static final int STRUCT_FAIL = -6;

    /**
     * @category 认证失败
     */
    public static final int AUTH_FAIL = -1;
    /**
     * @category 未授权
     */
    public static final int NOT_AUTH = -2;
    /**
     * @category 秘钥错误
     */
    public static final int NOT_ACCESS = -3;
    /**
     * @category 没有记录 或 不支持
     */
    public static final int NOT_SUPPORT = -4;
    /**
     * @category 设备重置
     */
    public static final int DEVICE_RESET = -7;

    /**
     * 设备未初始化
     */
    public static final int DEVICE_NOT_INIT = 0;
    /**
     * 设备已上线
     */
    public static final int DEVICE_ON_LINE = 7;
    /**
     * 设备已下线
     */
    public static final int DEVICE_OFF_LINE = 8;
}
