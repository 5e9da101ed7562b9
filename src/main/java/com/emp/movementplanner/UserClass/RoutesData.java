/*
 * A plain holder of six String fields, filled by the all-argument constructor or by the setters.
 * The no-argument constructor and the getter/setter pairs let the Firebase Realtime Database write
 * it and read it back, as the trip records under "Routes" do.
 */
package com.emp.movementplanner.UserClass;

/**
 * One leg of a trip. Time, distance and fuel are kept as Strings, as the trip screens parse them.
 */
public class RoutesData {

    private String time;
    private String startpoint;
    private String endpoint;
    private String distance;
    private String fuel;
    private String date;

    /**
     * Required by Firebase to build the object from a record before calling the setters.
     */
    public RoutesData() {
        //Default Constructor
    }

    /**
     * Time comes first, before the start and end; for example CarsTest passes ("9", "Cubbon Park",
     * "Lalbagh Botanical Garden", "2.8511", "0.1584", date).
     */
    public RoutesData(String time, String startpoint, String endpoint, String distance, String fuel, String date) {
        this.time = time;
        this.startpoint = startpoint;
        this.endpoint = endpoint;
        this.distance = distance;
        this.fuel = fuel;
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
