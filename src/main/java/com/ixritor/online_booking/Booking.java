/*
 * Holds one parking booking as exchanged with the server through Gson: each field maps to the
 * capitalised JSON key named in its SerializedName, and Serializable lets a whole Booking go
 * through Java serialization. Getters expose what was received. Setters for location, vehicle
 * number, email, mobile, slot and time let a caller change those fields on an existing object.
 * toString prints every field, including those without accessors, which makes it the only way here
 * to see values such as userId or parkingInfoId.
 */
package com.ixritor.online_booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Booking implements Serializable 
{

    /**
     * Boxed Integer rather than int, so a missing or null JSON Id leaves the field null instead of
     * turning it into 0; the other Integer and Double fields behave the same way.
     */
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("OrderId")
    @Expose
    private String orderId;
    @SerializedName("ProviderId")
    @Expose
    private Integer providerId;
    @SerializedName("LocationId")
    @Expose
    private Integer locationId;
    @SerializedName("LocationName")
    @Expose
    private String locationName;
    @SerializedName("LocationAddress")
    @Expose
    private String locationAddress;
    /**
     * Latitude and longitude are boxed Doubles, so any code that unboxes them into double
     * arithmetic must first check for null when the reply left them out.
     */
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;
    @SerializedName("UserId")
    @Expose
    private Integer userId;
    @SerializedName("VehicleNumber")
    @Expose
    private String vehicleNumber;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Mobile")
    @Expose
    private String mobile;
    @SerializedName("BookingSlot")
    @Expose
    private String bookingSlot;
    @SerializedName("BookingTime")
    @Expose
    private String bookingTime;
    @SerializedName("ParkingInfoId")
    @Expose
    private Integer parkingInfoId;
    @SerializedName("Status")
    @Expose
    private String status;
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives: null stays null, a string
     * becomes a String, a number a Double and a JSON object a Map; code reading it must check the
     * runtime type before casting.
     */
    @SerializedName("ExpiredTime")
    @Expose
    private Object expiredTime;
    @SerializedName("CancelledTime")
    @Expose
    private Object cancelledTime;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }


    /**
     * 
     * @return
     *     The orderId
     */
    public String getOrderId() {
        return orderId;
    }


    /**
     * 
     * @return
     *     The locationId
     */
    public Integer getLocationId() {
        return locationId;
    }

    /**
     * Setters write straight into the field with no validation, so a null passed here replaces any
     * value Gson filled in.
     */
    public void setLocationId(Integer locationId){this.locationId = locationId;}

    /**
     * 
     * @return
     *     The locationName
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * 
     * @return
     *     The locationAddress
     */
    public String getLocationAddress() {
        return locationAddress;
    }

    /**
     * 
     * @return
     *     The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * 
     * @return
     *     The longitude
     */
    public Double getLongitude() {
        return longitude;
    }



    /**
     * 
     * @return
     *     The vehicleNumber
     */
    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber){
        this.vehicleNumber = vehicleNumber;
    }

    public void setEmail(String email){this.email = email;}


    /**
     * 
     * @return
     *     The mobile
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile){
        this.mobile = mobile;
    }

    /**
     * 
     * @return
     *     The bookingSlot
     */
    public String getBookingSlot() {
        return bookingSlot;
    }


    public void setBookingSlot(String bookingSlot){
        this.bookingSlot = bookingSlot;
    }

    /**
     * 
     * @return
     *     The bookingTime
     */
    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return status;
    }


    /**
     * String concatenation prints null fields as the text null rather than throwing, so this works
     * on a partly filled booking, for example one built by hand with only a few setters called.
     */
    @Override
    public String toString() {
        return "Booking{" +
                "id=" + id +
                ", orderId='" + orderId + '\'' +
                ", providerId=" + providerId +
                ", locationId=" + locationId +
                ", locationName='" + locationName + '\'' +
                ", locationAddress='" + locationAddress + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", userId=" + userId +
                ", vehicleNumber='" + vehicleNumber + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", bookingSlot='" + bookingSlot + '\'' +
                ", bookingTime='" + bookingTime + '\'' +
                ", parkingInfoId=" + parkingInfoId +
                ", status='" + status + '\'' +
                ", expiredTime=" + expiredTime +
                ", cancelledTime=" + cancelledTime +
                '}';
    }
}
