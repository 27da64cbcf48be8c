/*
 * A plain mutable holder: setters fill in the device token, the alert switches, night mode and
 * three per-agency subscription sets, and toString prints every field, including null ones.
 */
package com.elsarel.transitapis.model.AppSettings;

import java.util.Set;

/**
 * The user's alert settings as sent to and returned by the settings server. The id is assigned
 * by the server.
 */
public final class AppSettings {

    /**
     * Has no setter here, so it keeps whatever value the object was created with, null for a new
     * instance.
     */
    private String id;
    private String deviceToken;
    private boolean busAlerts;
    private boolean railAlerts;
    /**
     * Has no getter, so within this class only toString reads it.
     */
    private boolean nightMode;
    /**
     * The three subscription sets are stored by reference, not copied, and stay null until their
     * setters are called.
     */
    private Set<String> wmatabusSubscriptions;
    private Set<String> artbusSubscriptions;
    private Set<String> metroSubscriptions;

    public String getId() {
        return id;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isBusAlerts() {
        return busAlerts;
    }

    public void setBusAlerts(boolean busAlerts) {
        this.busAlerts = busAlerts;
    }

    public boolean isRailAlerts() {
        return railAlerts;
    }

    public void setRailAlerts(boolean railAlerts) {
        this.railAlerts = railAlerts;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setWmatabusSubscriptions(Set<String> wmatabusSubscriptions) {
        this.wmatabusSubscriptions = wmatabusSubscriptions;
    }

    public void setArtbusSubscriptions(Set<String> artbusSubscriptions) {
        this.artbusSubscriptions = artbusSubscriptions;
    }

    public void setMetroSubscriptions(Set<String> metroSubscriptions) {
        this.metroSubscriptions = metroSubscriptions;
    }

    @Override
    public String toString() {
        // Each set prints through its own toString, and a set that was never given prints as
        // "null".
        return "AppSettings{" +
                "id='" + id + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", busAlerts=" + busAlerts +
                ", railAlerts=" + railAlerts +
                ", nightMode=" + nightMode +
                ", wmatabusSubscriptions=" + wmatabusSubscriptions +
                ", artbusSubscriptions=" + artbusSubscriptions +
                ", metroSubscriptions=" + metroSubscriptions +
                '}';
    }
}
