package com.elsarel.transitapis.model.openweathermap;

import java.util.List;

/**
 * Body of the OpenWeatherMap current weather call:
 * {"weather":[{"main":"Clouds","icon":"04d"}],"main":{"temp":71.3}}. The conditions are the
 * Weather_ items; the temperature is in the units the request asked for.
 */
public final class Weather {

    private List<Weather_> weather;
    private Main main;

    public List<Weather_> getWeather() {
        return weather;
    }

    public void setWeather(List<Weather_> weather) {
        this.weather = weather;
    }

    public Main getMain() {
        return main;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    @Override
    public String toString() {
        return "Weather{weather=" + weather + ", main=" + main + '}';
    }

    /**
     * The measured values; only the temperature is read.
     */
    public static final class Main {

        private Double temp;

        public Double getTemp() {
            return temp;
        }

        public void setTemp(Double temp) {
            this.temp = temp;
        }

        @Override
        public String toString() {
            return "Main{temp=" + temp + '}';
        }
    }
}
