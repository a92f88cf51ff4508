/*
 * Gson model for one location in an event response, with each field bound to a JSON key through
 * @SerializedName. Every field is a boxed or reference type, so a key missing from the JSON leaves
 * null rather than 0 or false. Only vehicleType has a setter; the rest is read-only after parsing,
 * and EventUtil.getObject copies the fields into a LocationObject.
 */
package com.ixritor.event.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON value: a string stays a
     * String, a number becomes a Double, an array a list and an object a map.
     */
    @SerializedName("VehicleType")
    @Expose
    private Object vehicleType;
    @SerializedName("CarCapacity")
    @Expose
    private Integer carCapacity;
    @SerializedName("BikeCapacity")
    @Expose
    private Integer bikeCapacity;
    /**
     * Hourly rates are kept separately for cars and bikes and for weekdays and weekends; none has
     * a default, so each may be null.
     */
    @SerializedName("CarWeekdaysHourlyRate")
    @Expose
    private Double carWeekdaysHourlyRate;
    @SerializedName("CarWeekendHourlyRate")
    @Expose
    private Double carWeekendHourlyRate;
    @SerializedName("BikeWeekdaysHourlyRate")
    @Expose
    private Double bikeWeekdaysHourlyRate;
    @SerializedName("BikeWeekendHourlyRate")
    @Expose
    private Double bikeWeekendHourlyRate;
    /**
     * Each amenity flag is a Boolean with three states: true, false, or null when the key was
     * absent.
     */
    @SerializedName("FreeParking")
    @Expose
    private Boolean freeParking;
    @SerializedName("ValetParking")
    @Expose
    private Boolean valetParking;
    @SerializedName("CoveredParking")
    @Expose
    private Boolean coveredParking;
    @SerializedName("SecuredParking")
    @Expose
    private Boolean securedParking;
    @SerializedName("DisabledPersonParking")
    @Expose
    private Boolean disabledPersonParking;
    @SerializedName("RoadsideParking")
    @Expose
    private Boolean roadsideParking;
    @SerializedName("CarwashAvailable")
    @Expose
    private Boolean carwashAvailable;
    @SerializedName("CarCharging")
    @Expose
    private Boolean carCharging;
    @SerializedName("CustomerExclusiveParking")
    @Expose
    private Boolean customerExclusiveParking;
    @SerializedName("OnlineBooking")
    @Expose
    private Boolean onlineBooking;
    /**
     * Parsed from the "Event" key as a flag; it is unrelated to the Event response class.
     */
    @SerializedName("Event")
    @Expose
    private Boolean event;
    /**
     * Times are kept as the raw strings from the JSON, with no parsing or validation here.
     */
    @SerializedName("WeekdaysStartTime")
    @Expose
    private String weekdaysStartTime;
    @SerializedName("WeekdaysEndTime")
    @Expose
    private String weekdaysEndTime;
    @SerializedName("WeekendStartTime")
    @Expose
    private String weekendStartTime;
    /**
     * The key is spelled "WeekdendEndTime" to match the JSON exactly, and its getter carries the
     * same spelling.
     */
    @SerializedName("WeekdendEndTime")
    @Expose
    private String weekdendEndTime;
    /**
     * distanceText and distanceValue arrive as separate keys: a display string and an integer
     * value.
     */
    @SerializedName("DistanceText")
    @Expose
    private String distanceText;
    @SerializedName("DistanceValue")
    @Expose
    private Integer distanceValue;
    @SerializedName("PromoUrl")
    @Expose
    private String promoUrl;
    @SerializedName("AlbumId")
    @Expose
    private String albumId;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }


    /**
     * @return The name
     */
    public String getName() {
        return name;
    }


    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }


    /**
     * @return The address
     */
    public String getAddress() {
        return address;
    }


    /**
     * @return The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @return The longitude
     */
    public Double getLongitude() {
        return longitude;
    }


    /**
     * @return The vehicleType
     */
    public Object getVehicleType() {
        // Returns whatever type Gson chose for the JSON value, or null; callers that call
        // toString() on it need it to be non-null.
        return vehicleType;
    }

    /**
     * @param vehicleType The VehicleType
     */
    public void setVehicleType(Object vehicleType) {
        // Replaces the parsed value with any Object, including null.
        this.vehicleType = vehicleType;
    }


    /**
     * @return The carCapacity
     */
    public Integer getCarCapacity() {
        return carCapacity;
    }


    /**
     * @return The bikeCapacity
     */
    public Integer getBikeCapacity() {
        return bikeCapacity;
    }


    /**
     * @return The carWeekdaysHourlyRate
     */
    public Double getCarWeekdaysHourlyRate() {
        return carWeekdaysHourlyRate;
    }


    /**
     * @return The carWeekendHourlyRate
     */
    public Double getCarWeekendHourlyRate() {
        return carWeekendHourlyRate;
    }


    /**
     * @return The bikeWeekdaysHourlyRate
     */
    public Double getBikeWeekdaysHourlyRate() {
        return bikeWeekdaysHourlyRate;
    }


    /**
     * @return The bikeWeekendHourlyRate
     */
    public Double getBikeWeekendHourlyRate() {
        return bikeWeekendHourlyRate;
    }


    /**
     * @return The freeParking
     */
    public Boolean getFreeParking() {
        return freeParking;
    }


    /**
     * @return The valetParking
     */
    public Boolean getValetParking() {
        return valetParking;
    }


    /**
     * @return The coveredParking
     */
    public Boolean getCoveredParking() {
        return coveredParking;
    }


    /**
     * @return The securedParking
     */
    public Boolean getSecuredParking() {
        return securedParking;
    }


    /**
     * @return The disabledPersonParking
     */
    public Boolean getDisabledPersonParking() {
        return disabledPersonParking;
    }


    /**
     * @return The roadsideParking
     */
    public Boolean getRoadsideParking() {
        return roadsideParking;
    }


    /**
     * @return The carwashAvailable
     */
    public Boolean getCarwashAvailable() {
        return carwashAvailable;
    }


    /**
     * @return The carCharging
     */
    public Boolean getCarCharging() {
        return carCharging;
    }

    /**
     * @return The customerExclusiveParking
     */
    public Boolean getCustomerExclusiveParking() {
        return customerExclusiveParking;
    }


    /**
     * @return The onlineBooking
     */
    public Boolean getOnlineBooking() {
        return onlineBooking;
    }


    /**
     * @return The event
     */
    public Boolean getEvent() {
        return event;
    }


    /**
     * @return The weekdaysStartTime
     */
    public String getWeekdaysStartTime() {
        return weekdaysStartTime;
    }


    /**
     * @return The weekdaysEndTime
     */
    public String getWeekdaysEndTime() {
        return weekdaysEndTime;
    }


    /**
     * @return The weekendStartTime
     */
    public String getWeekendStartTime() {
        return weekendStartTime;
    }


    /**
     * @return The weekdendEndTime
     */
    public String getWeekdendEndTime() {
        return weekdendEndTime;
    }


    /**
     * @return The distanceText
     */
    public String getDistanceText() {
        return distanceText;
    }


    /**
     * @return The distanceValue
     */
    public Integer getDistanceValue() {
        return distanceValue;
    }

    /**
     * @return The albumId
     */
    public String getAlbumId() {
        return albumId;
    }

    /**
     * @return The promoUrl
     */
    public String getPromoUrl() {
        return promoUrl;
    }


}
