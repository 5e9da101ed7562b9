// Stand-in for Google Play services' map UI settings.
package com.google.android.gms.maps;

public class UiSettings {
    boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
