/*
 * Static helpers used across the app: a toast, network and GPS checks, weekend detection for a
 * date string, the app's version name and code with fallbacks, two-decimal rounding and a
 * time-text conversion. None of them keeps state.
 */
package com.ixritor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utility {

    public static void customToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Takes a "dd-MMM-yyyy" date and tells whether it falls on a Saturday or a Sunday.
     */
    public static boolean CheckWeekend(String date) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("dd-MMM-yyyy").parse(date));
        } catch (ParseException e) {
            // A date that does not parse counts as a weekday.
            return false;
        }
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallbacks when the package lookup fails: an empty name here, and 1 as the version
            // code below.
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public static double roundOff(double value) {
        // Scales by 100, rounds half up, then scales back: 3.456 becomes 345.6, rounds to 346, and
        // gives 3.46.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Reads the "14:05 PM" text of the booking form, whose hour is already 24-hour, and gives
     * "14:05:00".
     */
    public static String timeFormatConversion(String time) {
        // trim removes spaces at the ends before the split. Text with no space is kept whole, so
        // "09:30" gives "09:30:00".
        return time.trim().split(" ")[0] + ":00";
    }
}
