/*
 * Wraps a server reply carrying a single booking as its Result object, along with StatusCode and
 * Message, all filled by Gson from those JSON keys.
 */
package com.ixritor.online_booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingResponse {

    @SerializedName("StatusCode")
    @Expose
    private Integer statusCode;
    /**
     * Message has no getter, so it is visible only through toString.
     */
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Result")
    @Expose
    private Booking result;

    /**
     * 
     * @return
     *     The statusCode
     */
    public Integer getStatusCode() {
        return statusCode;
    }



    /**
     *
     * @return
     *     The result
     */
    public Booking getResult() {
        return result;
    }

    /**
     * Nests the Booking's own toString, so the whole reply, booking fields included, prints on one
     * line.
     */
    @Override
    public String toString() {
        return "BookingResponse{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}
