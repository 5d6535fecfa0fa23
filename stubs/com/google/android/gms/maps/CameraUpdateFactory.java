// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map is drawn by the
// Google Play services engine that a Robolectric host has not got. Plain stand-in: a map without tiles
// that keeps its markers, draws each as its icon placed in the camera bounds (clicks go to the
// marker listener), and reports the device location (LocationManager) as "my location".
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
