package com.elsarel.transitapis.model;

/**
 * A saved stop or station, as stored by DatabaseHelper. The agency is kept as text: "wmata", "1"
 * (ART) or "dc-circulator"; a null agency is an older WMATA favorite.
 */
public final class Favorite {

    private int id;
    private String providerName;
    private String customName;
    private String providerId;
    private double latitude;
    private double longitude;
    private int sortOrder;
    private int taps;
    private String type;
    private String routeList;
    private String agency;
    private String displayStopNumber;

    /**
     * Builds an unsaved BUS favorite from a stop. The stop's agency code becomes the agency and
     * its stop number the displayed stop number.
     */
    public static Favorite createFavoriteFromBusStop(Stop stop) {
        Favorite favorite = new Favorite();
        favorite.setProviderId(stop.getId());
        favorite.setProviderName(stop.getName());
        favorite.setLatitude(stop.getLatitude());
        favorite.setLongitude(stop.getLongitude());
        favorite.setType("BUS");
        favorite.setRouteList(stop.getRouteList());
        favorite.setAgency(stop.getAgencyApiCode());
        favorite.setDisplayStopNumber(stop.getStopNumber());
        return favorite;
    }

    /**
     * The stop this favorite points to, with the agency set both as agency and as agency code.
     */
    public Stop toStop() {
        Stop stop = new Stop();
        stop.setId(providerId);
        stop.setName(providerName);
        stop.setLatitude(latitude);
        stop.setLongitude(longitude);
        stop.setType(type);
        stop.setRouteList(routeList);
        stop.setAgency(agency);
        stop.setAgencyApiCode(agency);
        stop.setStopNumber(displayStopNumber);
        return stop;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getTaps() {
        return taps;
    }

    public void setTaps(int taps) {
        this.taps = taps;
    }

    /**
     * "BUS" or "RAIL".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRouteList() {
        return routeList;
    }

    public void setRouteList(String routeList) {
        this.routeList = routeList;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    /**
     * The legacy numeric agency, derived from the agency text with the same mapping the database
     * upgrade used: 0 for "wmata" (or no agency), 1 for "1" (ART), 2 for "dc-circulator", and -1
     * for any other agency.
     */
    public int getAgencyId() {
        if (agency == null || agency.equalsIgnoreCase("wmata")) {
            return 0;
        } else if (agency.equals("1")) {
            return 1;
        } else if (agency.equalsIgnoreCase("dc-circulator")) {
            return 2;
        }
        return -1;
    }

    public String getDisplayStopNumber() {
        return displayStopNumber;
    }

    public void setDisplayStopNumber(String displayStopNumber) {
        this.displayStopNumber = displayStopNumber;
    }

    @Override
    public String toString() {
        return "Favorite{" +
                "id=" + id +
                ", providerName='" + providerName + '\'' +
                ", customName='" + customName + '\'' +
                ", providerId='" + providerId + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", sortOrder=" + sortOrder +
                ", taps=" + taps +
                ", type='" + type + '\'' +
                ", routeList='" + routeList + '\'' +
                ", agency='" + agency + '\'' +
                ", displayStopNumber='" + displayStopNumber + '\'' +
                '}';
    }
}
