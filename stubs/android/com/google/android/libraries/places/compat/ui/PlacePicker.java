/*
 * Stand-in for com.google.android.libraries.places.compat.ui.PlacePicker (a device service that
 * is not served). There is no picker screen to start: build() reports Play services as missing,
 * the path the caller already handles, and getPlace() reads the place from the result intent,
 * which the host (a test) supplies with the double extras "lat" and "lng".
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlacePicker {
    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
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
