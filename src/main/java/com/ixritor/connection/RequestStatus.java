/*
 * Holds the backend base URL and the endpoint prefixes built from it. Each prefix ends in "?" so
 * callers append query parameters directly.
 */
package com.ixritor.connection;

public class RequestStatus {

    /**
     * Not final, so it is not a compile-time constant. APIService reads it once, when that class
     * is first initialised.
     */
    public static String HOST_URL = "http://api.server.example";

    public enum Environment {
        DEV, QA, PROD
    }
    /**
     * Each case also writes the value it returns into HOST_URL. A null environment throws in the
     * switch rather than reaching default.
     */
    public static String getHostUrl(Environment environment){
        switch (environment){
            case DEV:
                return HOST_URL= "http://api.server.example";
            case QA:
                return HOST_URL= "http://api.server.example";
            case PROD:
                return HOST_URL = "http://api.server.example";
            default:
                return null;
        }
    }

    /**
     * These values are fixed when APIService initialises, so a later getHostUrl call does not
     * change them.
     */
    public static class APIService {
        public static final String ACTIVATE_USER = HOST_URL + "/api/activateuser?";
        public static final String REGISTER_USER = HOST_URL + "/api/user?";
        public static final String REQUEST_TOKEN = HOST_URL + "/api/requesttoken?";
        public static final String REQUEST_LOCATION = HOST_URL + "/api/location?";
        public static final String NEARBY_LOCATION_REQUEST = HOST_URL + "/api/nearbylocation?";
        public static final String VALID_AUTH = HOST_URL + "/api/validatetoken?";

        public static final String APP_UPDATE = HOST_URL + "/api/appinformation?";
        public static final String APP_ERROR = HOST_URL + "/api/userapperror?";
        public static final String APP_EVENT_CITY = HOST_URL + "/api/city?";

        public static final String APP_VERSION_UPDATE = HOST_URL + "/api/appversion?";
        public static final String APP_FIRBASE_TOKEN_UPDATE = HOST_URL + "/api/devicetoken?";

        public static final String APP_LOCATION_ALBUM = HOST_URL + "/api/LocationMedia?";


        public static final String APP_BOOK_PARKING = HOST_URL + "/api/initiatebooking?";
        public static final String APP_CANCEL_BOOKING = HOST_URL + "/api/cancelbooking?";
    }
}
