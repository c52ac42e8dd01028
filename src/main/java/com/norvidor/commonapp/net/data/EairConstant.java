/*
 * Defines the int codes for sensor kinds and their level scales. Each nested class is its own
 * scale, so a number only has meaning together with its sensor type: 2 is LIGHT_NORMAL under Light
 * but AIR_NORMAL under Air.
 */
package com.norvidor.commonapp.net.data;

public class EairConstant {

    /**
     * Each entry equals its own index and the SensorType constant with that number, so EAIRS[3] ==
     * SensorType.EAIR_AIR == 3.
     */
    public static int[] EAIRS = new int[]{0, 1, 2, 3, 4}; //0：温度、1：湿度、2：灯光、3：空气质量、4：声音

    public static class Air {
        public static final int AIR_BEST = 0;   //空气质量极好
        public static final int AIR_GOOD = 1;   //空气质量良好
        public static final int AIR_NORMAL = 2; //空气质量一般
        public static final int AIR_BAD = 3;    //空气质量较差
    }

    public static class Light {
        public static final int LIGHT_BLACK = 0;    //光线很暗
        public static final int LIGHT_LOW = 1;      //光线较暗
        public static final int LIGHT_NORMAL = 2;   //光线理想
        public static final int LIGHT_HIGH = 3;     //光线极强
    }

    public static class Trigger {
        public static final int CONDITION_UP = 0;
        public static final int CONDITION_DOWN = 1;
    }

    public static class SensorType {
        public static final int EAIR_TEMP       = 0;    //温度传感器
        public static final int EAIR_HUMIDITY   = 1;    //湿度传感器
        public static final int EAIR_LIGHT      = 2;    //光线传感器
        public static final int EAIR_AIR        = 3;    //空气质量传感器
        public static final int EAIR_VOICE      = 4;    //声音传感器
    }

    /**
     * IR is 0x00, the same value as SensorType.EAIR_TEMP, so a code cannot be told apart by its
     * number alone.
     */
    public static class S1SensorType {
        public static final int IR  = 0x00;    //红外传感器
    }

    public static class Voice {
        public static final int VOICE_SILENT = 0;       //极度安静
        public static final int VOICE_NORMAL = 1;       //正常状态
        public static final int VOICE_HIGH   = 2;       //声音分贝较高
    }
}
