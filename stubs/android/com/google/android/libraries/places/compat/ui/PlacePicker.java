/*
 * Stand-in for com.google.android.libraries.places.compat.ui.PlacePicker (a device service that
 * is not served). build() makes the intent for the device's picker screen, which the host (a
 * test) answers; getPlace() reads the place from that answer's double extras "lat" and "lng".
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlacePicker {
    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }

    /**
     * Null when the intent carries no coordinates, as a picker that returned no place.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("lat") || !intent.hasExtra("lng")) {
            return null;
        }
        return new Place(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)));
    }
}
