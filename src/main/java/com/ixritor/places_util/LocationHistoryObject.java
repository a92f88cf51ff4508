/*
 * Plain holder for one history entry: a location id, a name, date and time text, and latitude and
 * longitude kept as strings rather than numbers, which is how LocationDetailActivity fills them.
 */
package com.ixritor.places_util;

/**
 * One row of the location history kept by DatabaseHelper.
 */
public class LocationHistoryObject {
    private int lID;
    private String name, time, date, lat, lng;

    public int getLID() { return lID; }
    public void setLID(int lID) { this.lID = lID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String get_lat() { return lat; }
    public void set_lat(String lat) { this.lat = lat; }
    public String get_long() { return lng; }
    public void set_long(String lng) { this.lng = lng; }
}
