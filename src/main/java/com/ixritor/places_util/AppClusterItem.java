/*
 * Wraps a LocationObject so the map clustering library can place it: getPosition builds a new
 * LatLng from the object's latitude and longitude on each call, and getLocationObject hands the
 * wrapped object back.
 */
package com.ixritor.places_util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One parking location on the map.
 */
public class AppClusterItem implements ClusterItem {
    private final LocationObject locationObject;

    public AppClusterItem(LocationObject locationObject) {
        this.locationObject = locationObject;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(locationObject.getLatitude(), locationObject.getLongitude());
    }

    public LocationObject getLocationObject() {
        return locationObject;
    }
}
