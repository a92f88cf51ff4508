/*
 * Holds one parking location's details (position, address, facility flags, car and bike capacity,
 * weekday and weekend hourly rates and opening times, and distance) in final fields that are set
 * once, by the long positional constructor or when rebuilt from a Parcel. It implements Android's
 * Parcelable so it can be passed between components: writeToParcel flattens the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Getters expose most fields and toString prints all of them.
 */
package com.ixritor.places_util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LocationObject implements Parcelable{
    final int id;
    final String name;
    /**
     * Coordinates are stored exactly as passed in; the class performs no range checking on them.
     */
    final double latitude, longitude;
    final String address, description;
    final String promoUrl;
    final String albumId;
    final int CarCapacity, BikeCapacity;
    /**
     * Rates are doubles taken as given; the map renderer treats a rate of exactly 0 as free and
     * above 0 as paid.
     */
    final double CarWeekdaysHourlyRate, BikeWeekdaysHourlyRate;
    final double CarWeekendHourlyRate, BikeWeekendHourlyRate;
    final boolean isSecure, isCarwash, isCharging, isRoadside, isDisable, isCustomer ;
    final boolean isCovered;
    final boolean isFreeParking;
    final boolean isValetParking;
    final boolean isEvent;
    final boolean isOnlineBooking;
    /**
     * The numeric distance and its display text are stored separately as supplied; nothing here
     * keeps the two consistent.
     */
    final int distanceValue;
    final String distanceText;
    final String vehicleType;
    /**
     * Opening times are plain, unparsed strings, so their format is whatever the caller supplied.
     */
    final String weekdaysStartTime, weekdaysEndTime;
    final String weekendStartTime, weekdendEndTime;

    public boolean isEvent() {
        return isEvent;
    }

    public boolean isCarwash() {
        return isCarwash;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isRoadside() {
        return isRoadside;
    }

    public boolean isDisable() {
        return isDisable;
    }


    public boolean isCustomer() {
        return isCustomer;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getAlbumId() {
        return albumId;
    }

    public int getCarCapacity() {
        return CarCapacity;
    }

    public int getBikeCapacity() {
        return BikeCapacity;
    }

    public double getCarWeekdaysHourlyRate() {
        return CarWeekdaysHourlyRate;
    }

    public double getCarWeekendHourlyRate() {
        return CarWeekendHourlyRate;
    }

    public double getBikeWeekdaysHourlyRate() {
        return BikeWeekdaysHourlyRate;
    }

    public double getBikeWeekendHourlyRate() {
        return BikeWeekendHourlyRate;
    }

    public String getWeekdaysStartTime() {
        return weekdaysStartTime;
    }

    public String getWeekdaysEndTime() {
        return weekdaysEndTime;
    }

    public String getWeekendStartTime() {
        return weekendStartTime;
    }

    public String getWeekdendEndTime() {
        return weekdendEndTime;
    }

    public boolean isFreeParking() {
        return isFreeParking;
    }



    public boolean isCovered() {
        return isCovered;
    }

    public boolean isValetParking() {
        return isValetParking;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public boolean isOnlineBooking() {
        return isOnlineBooking;
    }

    /**
     * Arguments are purely positional and many neighbours share a type, so swapping two booleans
     * or two rates still compiles and silently stores wrong values. The rates come in the order
     * car weekday, bike weekday, car weekend, bike weekend, and isOnlineBooking is last. Because
     * every field is final, each must be assigned here exactly once.
     */
    public LocationObject(int _id, String _name, double _lat, double _long, String _addr, String _description,
                          boolean _secure, boolean _covered, boolean _isFreeParking,
                          boolean _isValetParking, boolean _isEvent, int _distance, String _distTxt, String _vehicleType,
                          String _weekdaysStartTime, String _weekdaysEndTime,
                          String _weekendStartTime, String _weekdendEndTime, String promoUrl,
                          String albumId, boolean _isCustomer, boolean _isDisable, boolean _isCharging, boolean _isRoadSide,
                          boolean _isCarWash, int _CarCapacity, int _BikeCapacity,
                          double _CarWeekdaysHourlyRate, double _BikeWeekdaysHourlyRate, double _CarWeekendHourlyRate, double _BikeWeekendHourlyRate,
                          boolean isOnlineBooking){
        id = _id;
        name = _name;
        latitude = _lat;
        longitude = _long;
        address = _addr;
        description = _description;
        isSecure = _secure;
        isCovered = _covered;
        isFreeParking = _isFreeParking;
        isValetParking = _isValetParking;
        isEvent = _isEvent;
        distanceValue = _distance;
        distanceText = _distTxt;
        vehicleType = _vehicleType;
        weekdaysStartTime = _weekdaysStartTime;
        weekdaysEndTime = _weekdaysEndTime;
        weekendStartTime = _weekendStartTime;
        weekdendEndTime = _weekdendEndTime;
        this.promoUrl = promoUrl;
        this.albumId = albumId;
        isCustomer = _isCustomer;
        isDisable = _isDisable;
        isCharging = _isCharging;
        isRoadside = _isRoadSide;
        isCarwash = _isCarWash;
        CarCapacity = _CarCapacity;
        BikeCapacity = _BikeCapacity;
        CarWeekdaysHourlyRate = _CarWeekdaysHourlyRate;
        BikeWeekdaysHourlyRate = _BikeWeekdaysHourlyRate;
        CarWeekendHourlyRate = _CarWeekendHourlyRate;
        BikeWeekendHourlyRate = _BikeWeekendHourlyRate;
        this.isOnlineBooking = isOnlineBooking;
    }

    /**
     * Builds a new one-element list on every call, always holding the same fixed default image URL
     * whatever the location, so callers may modify the returned list freely.
     */
    public ArrayList<String> getPictureUrl(){
        ArrayList<String> list = new ArrayList<String>();
        list.add("http://resource.example/Images/Locations/default/default.png");
        return list;
    }

    /**
     * Zero signals that the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format: the private Parcel constructor must read the same
     * types in the same sequence, so a field added, removed or moved here has to change there too,
     * or every later value shifts into the wrong field. Weekend times are written before weekday
     * times, unlike the public constructor's order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeString(this.description);
        // Booleans are stored as int 1 or 0; the reader counts only 1 as true.
        dest.writeInt(this.isSecure ? 1 : 0);
        dest.writeInt(this.isCovered ? 1 : 0);
        dest.writeInt(this.isFreeParking ? 1 : 0);
        dest.writeInt(this.isValetParking ? 1 : 0);
        dest.writeInt(this.isEvent ? 1 : 0);
        dest.writeInt(this.distanceValue);
        dest.writeString(this.distanceText);
        dest.writeString(this.vehicleType);
        dest.writeString(this.weekendStartTime);
        dest.writeString(this.weekdendEndTime);
        dest.writeString(this.weekdaysStartTime);
        dest.writeString(this.weekdaysEndTime);
        dest.writeString(this.promoUrl);
        dest.writeString(this.albumId);
        dest.writeInt(this.isCustomer ? 1 : 0);
        dest.writeInt(this.isDisable ? 1 : 0);
        dest.writeInt(this.isCharging ? 1 : 0);
        dest.writeInt(this.isRoadside ? 1 : 0);
        dest.writeInt(this.isCarwash ? 1 : 0);
        dest.writeInt(this.CarCapacity);
        dest.writeInt(this.BikeCapacity);
        dest.writeDouble(this.CarWeekdaysHourlyRate);
        dest.writeDouble(this.BikeWeekdaysHourlyRate);
        dest.writeDouble(this.CarWeekendHourlyRate);
        dest.writeDouble(this.BikeWeekendHourlyRate);

        // isOnlineBooking occupies the final slot, after the four rates, and the reader expects it
        // there.
        dest.writeInt(this.isOnlineBooking?1:0);
    }

    /**
     * Rebuilds an object from a parcel produced by writeToParcel, reading in exactly that order;
     * being private, it is reached only through CREATOR.
     */
    private LocationObject(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.description = in.readString();
        // Any stored value other than 1 reads as false, so a flag written as 0 comes back false.
        this.isSecure = in.readInt() == 1;
        this.isCovered = in.readInt() == 1;
        this.isFreeParking = in.readInt() == 1;
        this.isValetParking = in.readInt() == 1;
        this.isEvent = in.readInt() == 1;
        this.distanceValue = in.readInt();
        this.distanceText = in.readString();
        this.vehicleType = in.readString();
        // Weekend times are read before weekday times to mirror the write order.
        this.weekendStartTime = in.readString();
        this.weekdendEndTime = in.readString();
        this.weekdaysStartTime = in.readString();
        this.weekdaysEndTime = in.readString();
        this.promoUrl = in.readString();
        this.albumId = in.readString();
        this.isCustomer = in.readInt() == 1;
        this.isDisable = in.readInt() == 1;
        this.isCharging = in.readInt() == 1;
        this.isRoadside = in.readInt() == 1;
        this.isCarwash = in.readInt() == 1;
        this.CarCapacity = in.readInt();
        this.BikeCapacity = in.readInt();
        this.CarWeekdaysHourlyRate = in.readDouble();
        this.BikeWeekdaysHourlyRate = in.readDouble();
        this.CarWeekendHourlyRate = in.readDouble();
        this.BikeWeekendHourlyRate = in.readDouble();


        this.isOnlineBooking = in.readInt() == 1;
    }

    /**
     * Android's parceling looks up this public static field named CREATOR to rebuild objects;
     * newArray returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<LocationObject> CREATOR = new Parcelable.Creator<LocationObject>() {
        public LocationObject createFromParcel(Parcel source) {
            return new LocationObject(source);
        }

        public LocationObject[] newArray(int size) {
            return new LocationObject[size];
        }
    };

    /**
     * Prints every field, including those without getters such as description, vehicleType and
     * promoUrl, so it shows the full state for logging.
     */
    @Override
    public String toString() {
        return "LocationObject{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", promoUrl='" + promoUrl + '\'' +
                ", albumId='" + albumId + '\'' +
                ", CarCapacity=" + CarCapacity +
                ", BikeCapacity=" + BikeCapacity +
                ", CarWeekdaysHourlyRate=" + CarWeekdaysHourlyRate +
                ", CarWeekendHourlyRate=" + CarWeekendHourlyRate +
                ", BikeWeekdaysHourlyRate=" + BikeWeekdaysHourlyRate +
                ", BikeWeekendHourlyRate=" + BikeWeekendHourlyRate +
                ", isSecure=" + isSecure +
                ", isCarwash=" + isCarwash +
                ", isCharging=" + isCharging +
                ", isRoadside=" + isRoadside +
                ", isDisable=" + isDisable +
                ", isCustomer=" + isCustomer +
                ", isCovered=" + isCovered +
                ", isFreeParking=" + isFreeParking +
                ", isValetParking=" + isValetParking +
                ", isEvent=" + isEvent +
                ", isOnlineBooking=" + isOnlineBooking +
                ", distanceValue=" + distanceValue +
                ", distanceText='" + distanceText + '\'' +
                ", vehicleType='" + vehicleType + '\'' +
                ", weekdaysStartTime='" + weekdaysStartTime + '\'' +
                ", weekdaysEndTime='" + weekdaysEndTime + '\'' +
                ", weekendStartTime='" + weekendStartTime + '\'' +
                ", weekdendEndTime='" + weekdendEndTime + '\'' +
                '}';
    }
}
