/*
 * Holds app-wide mutable state in public static fields: a context, the searched and current map
 * positions, two token validity flags and a selected event, all shared by any code that imports
 * this class.
 */
package com.ixritor.places_util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.ixritor.event.model.Event;

public class ParkingUtils {
    public static Context mContext;

    public static LatLng searchedPosition = null;
    public static LatLng myLocation = null;

    public static boolean validToken = false;
    public static boolean profileValidTokenCheck = false;


    public static Event mEvent = null;
}
