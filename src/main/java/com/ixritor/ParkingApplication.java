package com.ixritor;

import android.app.Application;

import com.ixritor.places_util.ParkingUtils;

/**
 * Sets ParkingUtils.mContext before any activity or service reads it.
 */
public class ParkingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ParkingUtils.mContext = getApplicationContext();
    }
}
