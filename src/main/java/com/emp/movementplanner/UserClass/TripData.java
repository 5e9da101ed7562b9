/*
 * Holds one trip's start and end points, total time, distance, fuel and date as unparsed strings,
 * plus a list of RoutesData entries. All fields are private and reached only through getter and
 * setter pairs, and no value is validated.
 */
package com.emp.movementplanner.UserClass;

import java.util.List;

public class TripData {

    private String trip_startpoint;
    private String trip_endpoint;
    private String trip_totlatime;
    private String trip_totaldistance;
    private String trip_totalfuel;
    private String trip_date;
    /**
     * The constructor and setList store the caller's list reference, not a copy, so later changes
     * to that list show up here.
     */
    private List<RoutesData> list;


    /**
     * Leaves every field null, including list, so getList returns null until setList or the full
     * constructor supplies one.
     */
    public TripData(){
        //Default Constructor
    }

    /**
     * Six string parameters share one type, so arguments must follow this order; swapped values
     * compile without error.
     */
    public TripData(String trip_startpoint, String trip_endpoint, String trip_totlatime, String trip_totaldistance, String trip_totalfuel, String trip_date, List<RoutesData> list) {
        this.trip_startpoint = trip_startpoint;
        this.trip_endpoint = trip_endpoint;
        this.trip_totlatime = trip_totlatime;
        this.trip_totaldistance = trip_totaldistance;
        this.trip_totalfuel = trip_totalfuel;
        this.trip_date = trip_date;
        this.list = list;
    }

    public String getTrip_startpoint() {
        return trip_startpoint;
    }

    public void setTrip_startpoint(String trip_startpoint) {
        this.trip_startpoint = trip_startpoint;
    }

    public String getTrip_endpoint() {
        return trip_endpoint;
    }

    public void setTrip_endpoint(String trip_endpoint) {
        this.trip_endpoint = trip_endpoint;
    }

    /**
     * The accessor keeps the field's spelling, so callers must use getTrip_totlatime.
     */
    public String getTrip_totlatime() {
        return trip_totlatime;
    }

    public void setTrip_totlatime(String trip_totlatime) {
        this.trip_totlatime = trip_totlatime;
    }

    public String getTrip_totaldistance() {
        return trip_totaldistance;
    }

    public void setTrip_totaldistance(String trip_totaldistance) {
        this.trip_totaldistance = trip_totaldistance;
    }

    public String getTrip_totalfuel() {
        return trip_totalfuel;
    }

    public void setTrip_totalfuel(String trip_totalfuel) {
        this.trip_totalfuel = trip_totalfuel;
    }

    public String getTrip_date() {
        return trip_date;
    }

    public void setTrip_date(String trip_date) {
        this.trip_date = trip_date;
    }

    /**
     * Hands back the stored list itself, so adding or removing entries changes this trip's routes.
     */
    public List<RoutesData> getList() {
        return list;
    }

    public void setList(List<RoutesData> list) {
        this.list = list;
    }
}
