/*
 * Persists app settings and user details in one private SharedPreferences file through a single
 * shared instance. Getters return a fixed default (null, 0 or false) when a key was never written.
 * Every setter writes one key and calls commit(), which saves synchronously on the calling thread
 * before returning. The instance is built while the class initializes, so ParkingUtils.mContext
 * has to be set before any code first touches AppPreference.
 */
package com.ixritor.data_storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixritor.places_util.ParkingUtils;

public class AppPreference {
    /**
     * Created eagerly during class initialization, so the constructor below runs on first
     * reference to the class; if ParkingUtils.mContext is still null then, the dereference throws
     * and class initialization fails.
     */
    private static AppPreference mStorageManager = new AppPreference();
    private SharedPreferences accountPreference;

    public static AppPreference getInstance() {
        return mStorageManager;
    }

    /**
     * Constructor
     */
    private AppPreference() {
        // MODE_PRIVATE keeps the file readable only by this app; every accessor reads and writes
        // this same file, so keys must stay unique across methods.
        accountPreference = ParkingUtils.mContext.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    /**
     * get user mobile number
     */
    public String getUserMobileNumber() {
        // Null until storeUserMobileNumber has run at least once.
        return accountPreference.getString("pref_user_mobile_no", null);
    }
    /**
     * store user mobile number
     */
    public void storeUserMobileNumber(String uMobileNumber) {
        // Passing null to putString removes the key, after which the getter again returns null.
        accountPreference.edit().putString("pref_user_mobile_no", uMobileNumber).commit();
    }



    /**
     * get user email id
     */
    public String getUserEmailId() {
        return accountPreference.getString("pref_user_mail", null);
    }
    /**
     * store user email id
     */
    public void storeUserEmailId(String emailId) {
        accountPreference.edit().putString("pref_user_mail", emailId).commit();
    }



    /**
     * get user name
     */
    public String getUserName() {
        return accountPreference.getString("pref_user_name", null);
    }
    /**
     * store user name
     */
    public void storeUserName(String uName) {
        accountPreference.edit().putString("pref_user_name", uName).commit();
    }



    /**
     * store Auth Token
     */
    public void storeAuthToken(String authToken) {
        accountPreference.edit().putString("app_auth_token", authToken).commit();
    }


    /**
     * get Parking Range
     */
    public int getParkingRange() {
        // Returns 0 when no range has been stored, so callers cannot tell an unset range from a
        // stored 0.
        return accountPreference.getInt("app_parking_range", 0);
    }
    /**
     * store Parking Range
     */
    public void storeParkingRange(int range) {
        accountPreference.edit().putInt("app_parking_range", range).commit();
    }



    /**
     * store device id
     */
    public void storeDeviceID(String id) {
        accountPreference.edit().putString("app_device_id", id).commit();
    }

    /**
     * set token refresh status
     */
    public void setTokenrefreshStatus(boolean id) {
        accountPreference.edit().putBoolean("app_token_refresh", id).commit();
    }

    /**
     * is week end
     */
    public boolean isWeekEnd() {
        // Returns false until setWeekEnd(true) has been committed; the other boolean getters below
        // default to false the same way.
        return accountPreference.getBoolean("app_week_end", false);
    }


    /**
     * set week end
     */
    public void setWeekEnd(boolean id) {
        accountPreference.edit().putBoolean("app_week_end", id).commit();

    }


    /**
     * is help Help View
     */
    public boolean isHelpViewShow() {
        return accountPreference.getBoolean("app_help_view", false);
    }

    /**
     * set help Help View status
     */
    public void setHelpViewShow(boolean id) {
        accountPreference.edit().putBoolean("app_help_view", id).commit();
    }

    /**
     * is SMS Permission
     */
    public boolean isSMSPermission() {
        return accountPreference.getBoolean("app_SMS_permission", false);
    }

    /**
     * set SMS Permission status
     */
    public void setSMSPermission(boolean id) {
        accountPreference.edit().putBoolean("app_SMS_permission", id).commit();
    }


    /**
     * isRead Phone Permission
     */
    public boolean isReadPhonePermission() {
        return accountPreference.getBoolean("app_read_phone_permission", false);
    }

    /**
     * setRead Phone Permission status
     */
    public void setReadPhonePermission(boolean id) {
        accountPreference.edit().putBoolean("app_read_phone_permission", id).commit();
    }

    /**
     * isAccount Permission
     */
    public boolean isAccountPermission() {
        return accountPreference.getBoolean("app_account_permission", false);
    }

    /**
     * setAccount Permission status
     */
    public void setAccountPermission(boolean id) {
        accountPreference.edit().putBoolean("app_account_permission", id).commit();
    }

    /**
     * setAccount Location Permission status
     */
    public void setLocationPermission(boolean id) {
        accountPreference.edit().putBoolean("app_location_permission", id).commit();
    }


    /**
     * get the app event city
     */
    public String getAppEventCity() {
        return accountPreference.getString("app_event_city", null);
    }

    /**
     * store the app event city
     */
    public void setAppEventCity(String city) {
        // Storing null clears the city, and getAppEventCity then returns null again.
        accountPreference.edit().putString("app_event_city", city).commit();
    }


    /**
     * set App Version Code
     */
    public void setAppVersionCode(int appVersionCode) {
        accountPreference.edit().putInt("app_version_code", appVersionCode).commit();
    }

    public void setFirBaseCurrentDeviceRegToken(String currentToken) {
        // The key text is used exactly as written; changing it would leave a previously stored
        // token unreachable.
        accountPreference.edit().putString("firbase_current_device_registration_toke",currentToken).commit();
    }


}
