// Stand-in for Google's place database: the places of places.json, shared by the Places
// stand-in and the Maps web services stand-in.
package com.google.maps.stub;

import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Loads places.json once, on first use, then scans that list: find matches an id exactly, and
 * nearest takes the least haversine distance; find gives null for an unknown id, nearest for an
 * empty list.
 */
public final class PlaceData {
    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            places = Arrays.asList(new Gson().fromJson(new InputStreamReader(
                    PlaceData.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8), Place[].class));
        }
        return places;
    }

    public static Place find(String id) {
        for (Place place : all()) {
            if (place.getId().equals(id)) {
                return place;
            }
        }
        return null;
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestMetres = Double.MAX_VALUE;
        for (Place place : all()) {
            double m = metres(lat, lng, place.getLatLng().latitude, place.getLatLng().longitude);
            if (m < bestMetres) {
                best = place;
                bestMetres = m;
            }
        }
        return best;
    }

    /** Great-circle distance in metres (haversine, Earth radius 6371 km). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
