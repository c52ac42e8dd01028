/*
 * Holds one weather summary as display strings: city, temperature, humidity, conditions and wind,
 * all null until set.
 */
package com.norvidor.commonapp.net.data;

public class WeatherInfo {

    private String city;

    private String temp;

    /**
     * 湿度
     */
    private String hum;

    private String weather;

    /**
     * 风向 + 风力
     */
    private String wind;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getHum() {
        return hum;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * wind keeps direction and force in one string, where WeatherOne.Weatherinfo holds them apart
     * as WD and WS.
     */
    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
