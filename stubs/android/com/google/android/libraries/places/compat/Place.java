/*
 * Stand-in for com.google.android.libraries.places.compat.Place (the place-picker device service,
 * not served): holds only the picked coordinates, which is all the app reads.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
