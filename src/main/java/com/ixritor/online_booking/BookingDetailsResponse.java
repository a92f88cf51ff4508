/*
 * Wraps a server reply whose Result is a JSON array of bookings, together with its StatusCode;
 * Gson fills both from those keys.
 */
package com.ixritor.online_booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookingDetailsResponse {
    @SerializedName("StatusCode")
    @Expose
    private Integer statusCode;
    /**
     * Remains null when the reply has no Result key, so callers must check before iterating.
     */
    @SerializedName("Result")
    @Expose
    private List<Booking> result = null;

    /**
    *
    * @return
    *     The statusCode
    */
    public Integer getStatusCode() {
        return statusCode;
    }

    public List<Booking> getResult() {

        return result;

    }

}
