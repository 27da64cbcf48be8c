/*
 * Plain bean for one rail station read from the Firebase database: name, code, coordinates, a
 * sequence number, an abbreviation, a second station code and up to five line codes. Firebase maps
 * each database key to the getter and setter of the same name, so renaming a property changes
 * which key is read. Keys the database omits leave object fields null and the coordinates at 0.0.
 */
package com.elsarel.transitapis.model.wmata;

/**
 * A rail station as stored in the Firebase database, read with DataSnapshot.getValue, so it has a
 * public no-argument constructor and a getter and setter per key.
 */
public final class WmataStation {

    private String name;
    private String code;
    /**
     * Primitive doubles: a station stored without coordinates reads as 0.0, 0.0 rather than null,
     * so a missing position cannot be told apart from that point.
     */
    private double lat;
    private double lon;
    private String stationTogether1;
    /**
     * Boxed Integer, unlike lat and lon, so a missing sequence number reads as null instead of 0;
     * callers that unbox it must check for null first.
     */
    private Integer sequenceNum;
    private String abbreviation;
    /**
     * Five fixed slots rather than a list; any slot the database omits stays null, so a reader
     * must check each of the five.
     */
    private String lineCode1;
    private String lineCode2;
    private String lineCode3;
    private String lineCode4;
    private String lineCode5;

    /**
     * Firebase builds the object through this constructor before calling the setters; without it
     * DataSnapshot.getValue cannot create a WmataStation.
     */
    public WmataStation() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getStationTogether1() {
        return stationTogether1;
    }

    public void setStationTogether1(String stationTogether1) {
        this.stationTogether1 = stationTogether1;
    }

    public Integer getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(Integer sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getLineCode1() {
        return lineCode1;
    }

    public void setLineCode1(String lineCode1) {
        this.lineCode1 = lineCode1;
    }

    public String getLineCode2() {
        return lineCode2;
    }

    public void setLineCode2(String lineCode2) {
        this.lineCode2 = lineCode2;
    }

    public String getLineCode3() {
        return lineCode3;
    }

    public void setLineCode3(String lineCode3) {
        this.lineCode3 = lineCode3;
    }

    public String getLineCode4() {
        return lineCode4;
    }

    public void setLineCode4(String lineCode4) {
        this.lineCode4 = lineCode4;
    }

    public String getLineCode5() {
        return lineCode5;
    }

    public void setLineCode5(String lineCode5) {
        this.lineCode5 = lineCode5;
    }
}
