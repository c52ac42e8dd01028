/*
 * Shared integer codes for update modes, on and off states, line selectors and the switch actions
 * that ServiceSceneSendUnit maps to per-line commands.
 */
package com.norvidor.commonapp.udp;

public class SwitchState {

    public static final int ANTO_UPDATE = 0;

    public static final int UNANTO_UPDATE = 1;

    public static final int ON = 1;

    public static final int OFF = 0;

    // 设备状态
    public static final int LINE_ONE = 0;

    public static final int LINE_TWO = 1;

    public static final int LINE_ALL = 2;

    public final static int ACTION_HY_ONE_OFF = 0;

    public final static int ACTION_HY_ONE_ON = 1;

    public final static int ACTION_HY_TWO_OFF = 2;

    public final static int ACTION_HY_TWO_ON = 3;

    public final static int ACTION_HY_ALL_OFF = 4;

    public final static int ACTION_HY_ALL_ON = 5;

}
