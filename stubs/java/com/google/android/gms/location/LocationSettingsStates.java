// Stand-in for Google Play services' LocationSettingsStates.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    /**
     * Only GPS state kept here.
     */
    private final boolean gpsUsable;

    public LocationSettingsStates(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }
}
