/*
 * Shows a booking returned by the server. onCreate reads the Booking stored as a Serializable
 * under BOOKING_OBJECT, sets up the toolbar and fonts, then calls showBookingDetails to fill the
 * fields. That method rewrites the booking date as day-month-year for two views and, only for a
 * pending booking, renders a QR code from AppService.getQRCodeData.
 */
package com.ixritor.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.online_booking.Booking;
import com.ixritor.service.AppService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.glxn.qrgen.android.QRCode;

public class BookingDetails extends AppCompatActivity {
    private Booking mbookingObject;
    private Toolbar mToolbar;
    private Typeface font;
    private TextView tvLocationNameValue, tvLocationAddress, tvDateValue, tvBookingDateValue, tvSlotBookedValue, tvOrderIdValue, tvStatusValue;
    private TextView tvOrderIdTxt, tvBookingDateTxt, tvSlotBookedTxt, tvStatusTxt, tvBarcodeTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);

        // The extra must be present and must deserialise to a Booking; neither the extras nor the
        // cast is checked.
        mbookingObject = (Booking) getIntent().getExtras().getSerializable("BOOKING_OBJECT");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbar_mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        font = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.otf");
        if (mToolbar != null) {
            toolbar_mTitle.setVisibility(View.VISIBLE);
            toolbar_mTitle.setTypeface(font);
            toolbar_mTitle.setText("BOOKING");
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvLocationNameValue = (TextView) findViewById(R.id.tvLocationNameValue);
        tvLocationNameValue.setTypeface(font);

        tvLocationAddress = (TextView) findViewById(R.id.tvLocationAddress);
        tvLocationAddress.setTypeface(font);

        tvBarcodeTxt = (TextView) findViewById(R.id.tvBarcodeTxt);
        tvBarcodeTxt.setTypeface(font);

        tvDateValue = (TextView) findViewById(R.id.tvDateValue);
        tvDateValue.setTypeface(font);

        tvBookingDateValue = (TextView) findViewById(R.id.tvBookingDateValue);
        tvBookingDateValue.setTypeface(font);

        tvSlotBookedValue = (TextView) findViewById(R.id.tvSlotBookedValue);
        tvSlotBookedValue.setTypeface(font);

        tvOrderIdValue = (TextView) findViewById(R.id.tvOrderIdValue);
        tvOrderIdValue.setTypeface(font);

        tvStatusValue = (TextView) findViewById(R.id.tvStatusValue);
        tvStatusValue.setTypeface(font);

        tvOrderIdTxt = (TextView) findViewById(R.id.tvOrderIdTxt);
        tvOrderIdTxt.setTypeface(font);

        tvBookingDateTxt = (TextView) findViewById(R.id.tvBookingDateTxt);
        tvBookingDateTxt.setTypeface(font);

        tvSlotBookedTxt = (TextView) findViewById(R.id.tvSlotBookedTxt);
        tvSlotBookedTxt.setTypeface(font);

        tvStatusTxt = (TextView) findViewById(R.id.tvStatusTxt);
        tvStatusTxt.setTypeface(font);

        showBookingDetails(mbookingObject);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The booking time must match "yyyy-MM-dd'T'HH:mm:ss". The space that BookingActivity puts
     * between date and time is read as the "T". If parsing fails, both date fields are left empty.
     */
    private void showBookingDetails(Booking booking) {
        String bookingDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // replace turns every space into "T", so a time already in the T form passes
            // unchanged; a null booking time would throw rather than be caught here.
            Date d = sdf.parse(booking.getBookingTime().replace(' ', 'T'));
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            // The same day-month-year text goes to both the booking-date view and the date view
            // below.
            bookingDate = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvLocationNameValue.setText(booking.getLocationName());
        tvLocationAddress.setText(booking.getLocationAddress());
        tvOrderIdValue.setText(booking.getOrderId());
        tvBookingDateValue.setText(bookingDate);
        tvSlotBookedValue.setText(booking.getBookingSlot());
        tvStatusValue.setText(booking.getStatus());
        tvDateValue.setText(bookingDate);
        // Both QR views are hidden first, so any status other than exactly "Pending", with that
        // case, leaves them hidden.
        tvBarcodeTxt.setVisibility(View.GONE);
        findViewById(R.id.imgQrCode).setVisibility(View.GONE);

        // The QR code is only shown for pending bookings
        if (!booking.getStatus().trim().isEmpty()) {
            if (booking.getStatus().equals("Pending")) {
                tvBarcodeTxt.setVisibility(View.VISIBLE);
                findViewById(R.id.imgQrCode).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.imgQrCode)).setImageBitmap(QRCode.from(AppService.getQRCodeData(booking)).bitmap());
            }
        }
    }

}
