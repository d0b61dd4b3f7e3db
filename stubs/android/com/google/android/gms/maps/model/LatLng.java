/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Play services maps, not in this build):
 * the coordinate pair that the place-picker stand-in's Place returns.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
