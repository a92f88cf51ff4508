/*
 * Gson model for one entry of an event response: an "EventType" label and the "Location" list
 * under it, which stays empty when that key is absent.
 */
package com.ixritor.event.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Result {

    @SerializedName("EventType")
    @Expose
    private String eventType;
    @SerializedName("Location")
    @Expose
    private List<Location> location = new ArrayList<Location>();

    /**
     * @return The eventType
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @return The location
     */
    public List<Location> getLocation() {
        return location;
    }

}
