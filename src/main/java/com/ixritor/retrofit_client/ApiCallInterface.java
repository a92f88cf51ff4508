/*
 * Retrofit description of three GET endpoints; each takes the token as a query parameter and
 * returns a call whose body Gson turns into the named type. ApiClient provides the implementation
 * through create.
 */
package com.ixritor.retrofit_client;

import com.ixritor.event.model.Event;
import com.ixritor.event.model.EventCity;
import com.ixritor.online_booking.BookingDetailsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiCallInterface {

    @GET("api/bookingdetails")
    Call<BookingDetailsResponse> getBookingDetailsList(@Query("token") String token);

    @GET("api/city")
    Call<EventCity> getEventCities(@Query("token") String token);

    @GET("api/event")
    Call<Event> getEvents(@Query("token") String token);
}
