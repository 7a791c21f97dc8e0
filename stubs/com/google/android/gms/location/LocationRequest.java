// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (default
// request only).
package com.google.android.gms.location;

public final class LocationRequest {

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
