/*
 * Gson model for a response carrying a "Result" array of strings and a "StatusCode"; the list
 * stays empty and the code stays null when their keys are missing.
 */
package com.ixritor.event.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventCity {

    @SerializedName("Result")
    @Expose
    private List<String> result = new ArrayList<String>();
    @SerializedName("StatusCode")
    @Expose
    private Integer statusCode;

    /**
     * @return The result
     */
    public List<String> getResult() {
        return result;
    }

    /**
     * @return The statusCode
     */
    public Integer getStatusCode() {
        return statusCode;
    }

}
