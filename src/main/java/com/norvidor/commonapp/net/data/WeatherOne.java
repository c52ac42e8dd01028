/*
 * Maps the live-weather reply, whose single weatherinfo object holds wind direction, wind force,
 * humidity and temperature as strings. The outer class only wraps that object, and getWeatherinfo
 * returns null until it is set.
 */
package com.norvidor.commonapp.net.data;

/**
 * 实时天气 (data/sk/<城市代码>.html)
 */
public class WeatherOne {

    private Weatherinfo weatherinfo;

    public Weatherinfo getWeatherinfo() {
        return weatherinfo;
    }

    public void setWeatherinfo(Weatherinfo weatherinfo) {
        this.weatherinfo = weatherinfo;
    }

    /**
     * This is a different type from WeatherTwo.Weatherinfo despite the same simple name, so
     * imports must pick the right one.
     */
    public static class Weatherinfo {

        /**
         * 风向
         */
        private String WD;

        /**
         * 风力
         */
        private String WS;

        /**
         * 湿度
         */
        private String SD;

        /**
         * 温度
         */
        private String temp;

        public String getWD() {
            return WD;
        }

        public void setWD(String wD) {
            WD = wD;
        }

        public String getWS() {
            return WS;
        }

        public void setWS(String wS) {
            WS = wS;
        }

        public String getSD() {
            return SD;
        }

        public void setSD(String sD) {
            SD = sD;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }
    }
}
