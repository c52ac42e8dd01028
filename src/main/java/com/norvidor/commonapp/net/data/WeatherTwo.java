/*
 * Maps the city-weather reply: one weatherinfo object holding the city, the conditions, and a high
 * and a low temperature, all as strings and null until set.
 */
package com.norvidor.commonapp.net.data;

/**
 * 城市天气 (data/cityinfo/<城市代码>.html)
 */
public class WeatherTwo {

    private Weatherinfo weatherinfo;

    public Weatherinfo getWeatherinfo() {
        return weatherinfo;
    }

    public void setWeatherinfo(Weatherinfo weatherinfo) {
        this.weatherinfo = weatherinfo;
    }

    /**
     * Separate from WeatherOne.Weatherinfo despite the shared simple name, so code using both must
     * qualify each by its outer class.
     */
    public static class Weatherinfo {

        private String city;

        /**
         * 天气状况
         */
        private String weather;

        /**
         * 最高温度
         */
        private String temp1;

        /**
         * 最低温度
         */
        private String temp2;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }

        /**
         * temp1 is the high and temp2 the low; the names alone don't say which.
         */
        public String getTemp1() {
            return temp1;
        }

        public void setTemp1(String temp1) {
            this.temp1 = temp1;
        }

        public String getTemp2() {
            return temp2;
        }

        public void setTemp2(String temp2) {
            this.temp2 = temp2;
        }
    }
}
