// Stand-in for Google Play services' fused location provider: passes on the device's GPS fixes
// from Android's LocationManager, no faster than the request's fastest interval.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener fixes = listener::onLocationChanged;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0, fixes, Looper.getMainLooper());
        client.runOnDisconnect(() -> manager.removeUpdates(fixes));
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
