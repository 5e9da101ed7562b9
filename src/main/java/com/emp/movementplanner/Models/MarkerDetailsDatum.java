/*
 * Wraps one markerDetail and forwards its destination, title, date and time, adding the row's own
 * icon resource, note and tick state. Only the note and the tick can change after construction;
 * the icon and the marker are fixed by the constructor.
 */
package com.emp.movementplanner.Models;

/**
 * One row of the destinations dialog: an icon, the destination, a note and whether it is ticked.
 */
public class MarkerDetailsDatum {

    private int img;
    private markerDetail marker;
    /**
     * Starts as "" rather than null, so getNote returns null only after setNote(null).
     */
    private String note = "";
    private boolean checkselection;

    /**
     * The forwarding getters read marker on every call, so a null marker here makes each of them
     * throw later.
     */
    public MarkerDetailsDatum(int img, markerDetail marker, boolean checkselection) {
        this.img = img;
        this.marker = marker;
        this.checkselection = checkselection;
    }

    public int getImg() {
        return img;
    }

    /**
     * The row's name is the marker's destination text; there is no separate name field.
     */
    public String getMarkername() {
        return marker.getDestination();
    }

    public String getTitle() {
        return marker.getTitle();
    }

    public String getTimedate() {
        return marker.getTimedate();
    }

    public String getTime() {
        return marker.getTime();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getCheckselection() {
        return checkselection;
    }

    public void setCheckselection(boolean checkselection) {
        this.checkselection = checkselection;
    }
}
