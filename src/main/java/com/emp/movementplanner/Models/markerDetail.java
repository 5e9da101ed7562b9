package com.emp.movementplanner.Models;

/**
 * One planned destination: its position, the map marker's id, the distance from the user when it
 * was added (start_ride sorts by it), its address, name and the date and time it was added.
 */
public class markerDetail {

    private double lat;
    private double lng;
    private String marker_id;
    private float distance;
    private String destination;
    private String timedate;
    private String time;
    private String title;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMarker_id(String marker_id) {
        this.marker_id = marker_id;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTimedate() {
        return timedate;
    }

    public void setTimedate(String timedate) {
        this.timedate = timedate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
