// Stand-in for the Places SDK's Place: a place of the stand-in's data file (places.json).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public final class Place implements Serializable {
    public enum Field { ID, NAME, LAT_LNG, ADDRESS, OPENING_HOURS, PHONE_NUMBER, TYPES }

    /**
     * Only these fields exist here, and the other Field values have no getters.
     */
    private String id;
    private String name;
    private String address;
    private double lat;
    private double lng;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + "}";
    }
}
