// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map is drawn by the
// Google Play services engine that a Robolectric host has not got. Plain stand-in: a map without tiles
// that keeps its markers, draws each as its icon placed in the camera bounds (clicks go to the
// marker listener), and reports the device location (LocationManager) as "my location".
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
