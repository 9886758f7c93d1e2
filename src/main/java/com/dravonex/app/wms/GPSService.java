package com.dravonex.app.wms;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known position (GPS, then network) and turns it into an address.
 * getLocationAddress also fills session.AddressText1..3, which the photo stamps print.
 */
public class GPSService {
    private final Activity activity;
    private final LocationManager locationManager;
    private Location location;
    /**
     * Set only by getLocation; stays false until a last known location is found.
     */
    public boolean isLocationAvailable = false;

    // Asks once for a fresh fix when none is known yet, so a later try can find one.
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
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

    public GPSService(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Sets isLocationAvailable from the last known location of the enabled providers. */
    public void getLocation() {
        // Cleared first so a call that finds nothing does not keep an old position.
        location = null;
        isLocationAvailable = false;
        // GPS is tried before network; the first enabled provider with a last known fix wins.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                    isLocationAvailable = true;
                    return;
                }
            }
        }
        // Reached only when no provider had a fix. The listener keeps nothing, so the fix can only
        // show up as the last known location on a later call.
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                // A null looper means the calling thread's looper, so this must run on a thread
                // that has one.
                locationManager.requestSingleUpdate(provider, listener, null);
            }
        }
    }

    /**
     * 0.0 when no position is known, which is also a valid coordinate; check isLocationAvailable.
     */
    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /**
     * Looks the position up with Geocoder and returns the address lines joined. AddressText3 gets
     * the first address line, AddressText2 the locality and area, AddressText1 the country.
     */
    public String getLocationAddress() {
        // Reset first, so a failed lookup shows the not-found text and never a previous address.
        session.AddressText1 = "";
        session.AddressText2 = "";
        session.AddressText3 = "Address not found";
        if (location == null) {
            return "";
        }
        try {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            // Runs synchronously and may use the network; asks for one result at most.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address a = addresses.get(0);
            String all = "";
            // The max index is -1 for an address without lines, so the loop then does not run.
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                all = join(all, a.getAddressLine(i));
            }
            session.AddressText3 = a.getMaxAddressLineIndex() >= 0 ? nonNull(a.getAddressLine(0)) : nonNull(a.getFeatureName());
            // Example: locality "A", no sub-admin area, admin area "B" gives "A, B".
            session.AddressText2 = join(join(nonNull(a.getLocality()), a.getSubAdminArea()), a.getAdminArea());
            session.AddressText1 = join(nonNull(a.getCountryName()), a.getPostalCode());
            return all;
        } catch (Exception e) {
            // No geocoder service or no network.
            return "";
        }
    }

    /** Stops the pending location request. */
    public void closeGPS() {
        // Only matters after getLocation asked for an update.
        locationManager.removeUpdates(listener);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Skips a null or empty b; a must not be null.
     */
    private static String join(String a, String b) {
        if (b == null || b.length() == 0) return a;
        return a.length() == 0 ? b : a + ", " + b;
    }
}
