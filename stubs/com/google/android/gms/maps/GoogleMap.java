// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose map is drawn by the
// Google Play services engine that a Robolectric host has not got. Plain stand-in: a map without tiles
// that keeps its markers, draws each as its icon placed in the camera bounds (clicks go to the
// marker listener), and reports the device location (LocationManager) as "my location".
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Enabling my location draws no dot here, unlike the Play services map.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final FrameLayout view;
    private final LocationManager locationManager;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private LatLngBounds bounds;
    private int padding;
    private boolean myLocationEnabled;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                placeMarkers();
            }
        };
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        // Without an icon, the Play services map draws its default pin, but here the ImageView
        // stays empty.
        if (options.getIcon() != null) icon.setImageResource(options.getIcon().resourceId);
        final Marker marker = new Marker(options.getPosition());
        icon.setOnClickListener(v -> {
            // The return value is ignored, whereas the Play services map centres on the marker and
            // opens its info window when it is false.
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        icon.setTag(marker);
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        placeMarkers();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Needs a location permission, as the real map does; updates come from every enabled provider.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        } else {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Unlike Play services, a bounds update before layout does not throw, and the bounds are
     * stretched to fill the view rather than kept at its aspect ratio.
     */
    public void moveCamera(CameraUpdate update) {
        bounds = update.bounds;
        padding = update.padding;
        placeMarkers();
    }

    /**
     * Places each marker's icon by a flat projection of the camera bounds onto the view.
     */
    private void placeMarkers() {
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        for (int i = 0; i < view.getChildCount(); i++) {
            LatLng position = ((Marker) view.getChildAt(i).getTag()).getPosition();
            boolean shown = bounds != null && bounds.contains(position) && width > 0 && height > 0;
            view.getChildAt(i).setVisibility(shown || bounds == null ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            if (!shown) continue;
            double x = (position.longitude - bounds.southwest.longitude) / Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            double y = (bounds.northeast.latitude - position.latitude) / Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
            // Puts the icon's top-left corner, not its bottom centre, on the position.
            view.getChildAt(i).setTranslationX((float) (padding + x * width));
            view.getChildAt(i).setTranslationY((float) (padding + y * height));
        }
    }
}
