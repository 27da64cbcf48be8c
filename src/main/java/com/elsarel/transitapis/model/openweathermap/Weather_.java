package com.elsarel.transitapis.model.openweathermap;

/**
 * One weather condition: main is the group name, e.g. "Clouds", and icon is the icon code, e.g.
 * "04d".
 */
public final class Weather_ {

    private String main;
    private String icon;

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "Weather_{main='" + main + "', icon='" + icon + "'}";
    }
}
