// Stand-in (host, test scope) for the device's geocoder service: a Robolectric shadow of
// android.location.Geocoder.getFromLocation that answers from the named places of stubs/resources/places.csv.
package com.talmetec.follow.follower.for_.instagram.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registered for the start and the tests by robolectric.properties' shadows key. The nearest named
 * place within {@link #NEAR_KM} gives the address's locality; farther away the address has none.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    static final double NEAR_KM = 50;
    /** The table's rows (locality, latitude, longitude), read once; the first line names the columns. */
    private static final String[] PLACES = HttpForms.readResource("places.csv").split("\n");

    /**
     * maxResults is ignored and coordinates go unchecked; the platform Geocoder throws
     * IllegalArgumentException for a latitude or longitude out of range.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // the table's names are English
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        double nearest = NEAR_KM;
        for (int i = 1; i < PLACES.length; i++) {
            String[] place = PLACES[i].trim().split(",");
            double km = distanceKm(latitude, longitude, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (km <= nearest) {
                nearest = km;
                address.setLocality(place[0]);
            }
        }
        return Collections.singletonList(address);
    }

    /** Great-circle distance (haversine, mean Earth radius). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
