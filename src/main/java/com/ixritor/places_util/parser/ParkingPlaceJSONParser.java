/*
 * Reads the "Result" array of a search response. Gson maps each element to a Location,
 * EventUtil.getObject converts it to a LocationObject, and the results are collected in array
 * order. parse sets the public totalCount and maxDistance fields as it runs, so they are only
 * meaningful after it returns.
 */
package com.ixritor.places_util.parser;

import com.google.gson.Gson;
import com.ixritor.event.event_util.EventUtil;
import com.ixritor.event.model.Location;
import com.ixritor.places_util.LocationObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "Result" array of a location search into LocationObjects.
 */
public class ParkingPlaceJSONParser {
    private final JSONObject jObject;
    public int totalCount = 0;
    /**
     * Largest getDistanceValue among the parsed places; it starts at 0, so it stays 0 for an empty
     * array or when no distance is positive.
     */
    public int maxDistance = 0;

    public ParkingPlaceJSONParser(JSONObject jObject) {
        this.jObject = jObject;
    }

    public List<LocationObject> parse() throws JSONException {
        List<LocationObject> places = new ArrayList<LocationObject>();
        JSONArray result = jObject.getJSONArray("Result");
        Gson gson = new Gson();
        for (int i = 0; i < result.length(); i++) {
            Location location = gson.fromJson(result.getJSONObject(i).toString(), Location.class);
            // Gson leaves a field that is absent from the JSON as null; replacing it with "" keeps
            // that null out of EventUtil.getObject.
            if (location.getVehicleType() == null) {
                location.setVehicleType("");
            }
            LocationObject place = EventUtil.getObject(location);
            places.add(place);
            maxDistance = Math.max(maxDistance, place.getDistanceValue());
        }
        totalCount = places.size();
        return places;
    }
}
