/*
 * Shows one parking location passed in the LOCATION_OBJECT extra, then adds it to the local
 * location history. The rate, hours and capacity shown depend on two switches: whether the stored
 * preference says it is a weekend, and whether RequestServer.currentRequestType is 1, the bike
 * search. Booking is offered only for cars at locations with online booking, and it passes the
 * same object on to BookingActivity.
 */
package com.ixritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.data_storage.DatabaseHelper;
import com.ixritor.places_util.LocationHistoryObject;
import com.ixritor.places_util.LocationObject;
import com.ixritor.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the LOCATION_OBJECT it is given and records it in the location history, which keeps the
 * latest 10.
 */
public class LocationDetailActivity extends BaseActivity {
    private static final int HISTORY_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);
        // Precondition: the intent must carry LOCATION_OBJECT, since every line below reads from
        // it.
        final LocationObject location = getIntent().getParcelableExtra("LOCATION_OBJECT");
        boolean weekend = AppPreference.getInstance().isWeekEnd();
        boolean bike = RequestServer.currentRequestType == 1;
        // Picks one of four hourly rates; for example, a car on a weekday uses
        // getCarWeekdaysHourlyRate. A rate of 0 is shown as free parking; any other rate is shown
        // after roundOff to two decimals.
        double rate = bike ? (weekend ? location.getBikeWeekendHourlyRate() : location.getBikeWeekdaysHourlyRate())
                : (weekend ? location.getCarWeekendHourlyRate() : location.getCarWeekdaysHourlyRate());
        ((TextView) findViewById(R.id.tv_name)).setText(location.getName());
        ((TextView) findViewById(R.id.tv_address)).setText(location.getAddress());
        ((TextView) findViewById(R.id.tv_distance)).setText(location.getDistanceText());
        ((TextView) findViewById(R.id.tv_hours)).setText(weekend
                ? location.getWeekendStartTime() + " - " + location.getWeekdendEndTime()
                : location.getWeekdaysStartTime() + " - " + location.getWeekdaysEndTime());
        ((TextView) findViewById(R.id.tv_rate)).setText(rate == 0 ? "Free Parking "
                : getString(R.string.rate) + " " + Utility.roundOff(rate));
        ((TextView) findViewById(R.id.tv_availableslots)).setText(String.valueOf(bike ? location.getBikeCapacity() : location.getCarCapacity()));
        View btnBook = findViewById(R.id.btn_book);
        btnBook.setVisibility(!bike && location.isOnlineBooking() ? View.VISIBLE : View.GONE);
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LocationDetailActivity.this, BookingActivity.class)
                        .putExtra("LOCATION_OBJECT", location));
            }
        });
        recordHistory(location);
    }

    private void recordHistory(LocationObject location) {
        Date now = new Date();
        LocationHistoryObject entry = new LocationHistoryObject();
        entry.setLID(location.getId());
        entry.setName(location.getName());
        entry.setDate(new SimpleDateFormat("dd-MM-yyyy").format(now));
        entry.setTime(new SimpleDateFormat("HH:mm:ss").format(now));
        entry.set_lat(String.valueOf(location.getLatitude()));
        entry.set_long(String.valueOf(location.getLongitude()));
        DatabaseHelper db = new DatabaseHelper(this);
        db.insertMyLocation(entry);
        // Inserts first, then trims: once the table holds 11 rows the oldest is deleted, bringing
        // it back to 10. Only one row is removed per visit, so the cap of 10 relies on each insert
        // being followed by this check.
        if (db.Get_All_Location().size() > HISTORY_SIZE) {
            db.deleteOldestRow();
        }
    }
}
