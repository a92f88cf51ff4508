/*
 * Lets the user book a parking slot at the location passed in the launching intent. onCreate reads
 * that location, styles the views and fills in today's date, the name, the address and the hourly
 * fee, and a time picker fills the slot-time field. On submit, isValid stops at the first empty or
 * malformed field; onSubmit then builds a Booking, which Gson serialises and a background
 * AsyncTask posts. onPostExecute branches on the status code inside the JSON reply, opening
 * BookingDetails or showing a warning dialog. isValid sets vehicleNumber, which onSubmit reads, so
 * validation must run before the Booking is filled.
 */
package com.ixritor.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.ixritor.R;
import com.ixritor.connection.RequestStatus;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.online_booking.Booking;
import com.ixritor.online_booking.BookingResponse;
import com.ixritor.places_util.LocationObject;
import com.ixritor.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends BaseActivity {
    /**
     * Set once in onCreate and read by populateData and onSubmit; the launching intent must carry
     * a LOCATION_OBJECT extra, since neither the extras nor the location is checked for null.
     */
    private LocationObject mLocationObject = null;
    private Toolbar mToolbar;
    private Typeface font;
    private TextView tvLocationNameValue, tvLocationAddress, tvStartTimeTxt;
    private TextView tvParkingFee, tvSlotTime, tvSlotDate, tvVehicleRegNoTxt, tvMobileNoTxt, tvEmailIdTxt;
    private EditText edVehFourthValue, edMobileNO, edEmailID;
    private Button btnSubmit;
    /**
     * Copied from the vehicle field by isValid before any check and read by onSubmit, so it holds
     * the untrimmed text from the last validation.
     */
    private String vehicleNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        // The location arrives as a Parcelable under the key LOCATION_OBJECT.
        mLocationObject = getIntent().getExtras().getParcelable("LOCATION_OBJECT");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // Loaded once here and applied to the toolbar title and to most of the text views below.
        font = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.otf");
        if (mToolbar != null) {
            toolbar_mTitle.setVisibility(View.VISIBLE);
            toolbar_mTitle.setTypeface(font);
            toolbar_mTitle.setText("BOOKING");
            // The default toolbar title is blanked so that only the custom title view shows
            // "BOOKING".
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        edVehFourthValue = (EditText) findViewById(R.id.edVehFourthValue);
        edMobileNO = (EditText) findViewById(R.id.edMobileNO);
        edEmailID = (EditText) findViewById(R.id.edEmailID);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);


        // Text view
        tvLocationNameValue = (TextView) findViewById(R.id.tvLocationNameValue);
        tvParkingFee = (TextView) findViewById(R.id.tvParkingFee);
        tvSlotTime = (TextView) findViewById(R.id.tvSlotTime);
        tvSlotDate = (TextView) findViewById(R.id.tvSlotDate);
        tvVehicleRegNoTxt = (TextView) findViewById(R.id.tvVehicleRegNoTxt);
        tvMobileNoTxt = (TextView) findViewById(R.id.tvMobileNoTxt);
        tvEmailIdTxt = (TextView) findViewById(R.id.tvEmailIdTxt);
        tvLocationAddress = (TextView) findViewById(R.id.tvLocationAddress);
        tvStartTimeTxt = (TextView) findViewById(R.id.tvStartTimeTxt);


        // Font
        tvParkingFee.setTypeface(font);
        tvLocationNameValue.setTypeface(font);
        tvSlotTime.setTypeface(font);
        tvVehicleRegNoTxt.setTypeface(font);
        tvMobileNoTxt.setTypeface(font);
        tvEmailIdTxt.setTypeface(font);
        tvLocationAddress.setTypeface(font);
        tvStartTimeTxt.setTypeface(font);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });


        // Tapping the slot-time row opens a time picker preset to the current hour and minute; the
        // final false asks for the 12-hour picker layout.
        findViewById(R.id.llSlotTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(BookingActivity.this, R.style.DialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                Calendar datetime = Calendar.getInstance();
                                // The picker reports hours as 0 to 23, and updateDisplay formats
                                // them without converting.
                                updateDisplay(selectedHour, selectedMinute);
                            }
                        }, hour, minute, false);
                mTimePicker.show();
            }
        });


        populateData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen and returns to the previous one.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the picked time as two-digit hour and minute plus AM or PM, keeping the 24-hour
     * value: 14 and 5 give "14:05 PM", 9 and 30 give "09:30 AM". isValid checks this text for
     * emptiness, and onSubmit passes it to Utility.timeFormatConversion.
     */
    private void updateDisplay(int mHour, int mMinute) {
        String AM_PM;
        if (mHour < 12) {
            AM_PM = "AM";
        } else {
            AM_PM = "PM";
        }
        tvSlotTime.setText(new StringBuilder().append(pad(mHour))
                .append(":").append(pad(mMinute)).append(" " + AM_PM));
    }


    /**
     * Adds one leading zero below 10: 7 gives "07", while 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    private void populateData() {
        Date date = new Date();
        // The slot date is always today in day-month-year form; only the time is chosen by the
        // user.
        tvSlotDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(date.getTime()));

        // Name and address are written only when both are non-blank; otherwise both views keep
        // their layout text.
        if (!mLocationObject.getName().trim().isEmpty() && !mLocationObject.getAddress().trim().isEmpty()) {
            tvLocationNameValue.setText(mLocationObject.getName());
            tvLocationAddress.setText(mLocationObject.getAddress());
        }

        // The fee is chosen by a stored weekend flag, not by the date shown above; a rate of 50 is
        // displayed as "Peso. 50/hr".
        if (AppPreference.getInstance().isWeekEnd()) {
            tvParkingFee.setText(String.valueOf("Peso. " + mLocationObject.getCarWeekendHourlyRate()).concat("/hr"));
        } else {
            tvParkingFee.setText(String.valueOf("Peso. " + mLocationObject.getCarWeekdaysHourlyRate()).concat("/hr"));
        }
    }

    /**
     * Checks in a fixed order (slot time, vehicle, mobile, email, then mobile format) and returns
     * false at the first failure after showing its toast, so each tap shows at most one message.
     */
    private boolean isValid() {
        boolean isSuccess = true;
        vehicleNumber = edVehFourthValue.getText().toString();
        if (tvSlotTime.getText().toString().trim().isEmpty()) {
            isSuccess = false;
            Utility.customToast(getResources().getString(R.string.msg_select_time), BookingActivity.this);
            return isSuccess;
        }

        if (edVehFourthValue.getText().toString().trim().isEmpty()) {
            isSuccess = false;
            Utility.customToast(getResources().getString(R.string.msg_fill_vehicle_number), BookingActivity.this);
            return isSuccess;
        }

        if (edMobileNO.getText().toString().trim().isEmpty()) {
            isSuccess = false;
            Utility.customToast(getResources().getString(R.string.msg_mobile_vallid), BookingActivity.this);
            return isSuccess;
        }

        if (edEmailID.getText().toString().trim().isEmpty()) {
            isSuccess = false;
            Utility.customToast(getResources().getString(R.string.msg_fill_email), BookingActivity.this);
            return isSuccess;
        }


        // The typed mobile number gets a "+63" prefix before Validator checks for 10 to 13 digits
        // after the plus. The user must therefore type 8 to 11 digits: "9171234567" becomes
        // "+639171234567", 12 digits, and passes. Spaces or dashes make it fail.
        if (!Validator("+63" + edMobileNO.getText().toString().trim(), false)) {
            isSuccess = false;
            Utility.customToast(getResources().getString(R.string.msg_invalid_number), BookingActivity.this);
            return isSuccess;
        }


        return isSuccess;
    }


    /**
     * Runs only after isValid passes. The mobile is sent as "63" plus the raw typed text, the slot
     * is converted from the displayed time, and the booking time is now as "yyyy-MM-dd HH:mm:ss",
     * the form BookingDetails reads back.
     */
    private void onSubmit() {
        if (isValid()) {
            Date now = new Date();
            Booking booking = new Booking();
            booking.setLocationId(mLocationObject.getId());
            booking.setVehicleNumber(vehicleNumber);
            booking.setEmail(edEmailID.getText().toString());
            booking.setMobile("63" + edMobileNO.getText().toString());
            booking.setBookingSlot(Utility.timeFormatConversion(tvSlotTime.getText().toString()));
            booking.setBookingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime()));
            callbookParking(booking);
        }
    }

    /**
     * Appends a fixed token parameter to the booking endpoint, serialises the booking with Gson
     * and shows the wait dialog before starting the task; onPostExecute hides that dialog.
     */
    public void callbookParking(Booking booking) {
        StringBuffer url = new StringBuffer();
        url.append(RequestStatus.APIService.APP_BOOK_PARKING + "token=abcdefgh-0123-4567-8910-ijklmnopkqrs");

        Gson gson = new Gson();
        String json = gson.toJson(booking);
        showWaitDialog();
        new AsyncBookParking().execute(url.toString(), json);
    }

    /**
     * Takes the URL and the JSON body as its two parameters, in that order, and hands the response
     * body text to onPostExecute, or null after any exception.
     */
    private class AsyncBookParking extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.e("AsyncParkingApi", "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("AsyncParkingApi", "doInBackground");
            String response = null;
            try {
                Log.e("url", params[0]);
                HttpParams httpParameters = new BasicHttpParams();
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(params[0]);
                request.setHeader("Content-Type", "application/json");
                String asyncJson = params[1];
                Log.e("async Json", asyncJson);

                // The body is sent as UTF-8 JSON, and the content type is set both on the request
                // header and on the entity.
                StringEntity se = new StringEntity(asyncJson.toString(), "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");

                request.setEntity(se);
                Log.i("Http Post", request.toString());
                HttpResponse httpResponse = client.execute(request);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                // The body is read whatever the HTTP status is; that status is only logged, and
                // success is decided later from the statusCode field inside the JSON.
                response = convertStreamToString(is);
                System.out.println("res--  " + response);
                int res_code = httpResponse.getStatusLine().getStatusCode();
                System.out.println("code-- " + res_code);
                Log.e("----", "Response------" + response);
            } catch (Exception e) {
                Log.e("doInBackground", "Failed to send HTTP POST request due to: " + e.toString());
                hideWaitDialog();
                // A null result makes onPostExecute only hide the wait dialog, so a network
                // failure shows the user no message.
                response = null;
            }
            return response;
        }


        @Override
        protected void onPostExecute(String res) {
            // The dialog is hidden first so it closes on every outcome, including a null or
            // unparsable reply.
            hideWaitDialog();
            if (res != null) {
                try {
                    // A body that is not a JSON object throws JSONException here, before Gson reads
                    // it, and the user is told that the booking failed.
                    JSONObject jsonObject = new JSONObject(res.toString());

                    BookingResponse bookingResponse = new BookingResponse();
                    // Gson maps the same text to BookingResponse; the app-level statusCode in the
                    // body, not the HTTP status, picks the branch below.
                    bookingResponse = new Gson().fromJson(res.toString(), BookingResponse.class);
                    Log.e("response", "--->" + bookingResponse.toString());

                    // 200 opens BookingDetails with the result under BOOKING_OBJECT, 5001 and 5002
                    // show warning dialogs, and any other code shows nothing.
                    if (bookingResponse.getStatusCode() == 200) {
                        Utility.customToast(getResources().getString(R.string.msg_successful_booked), BookingActivity.this);

                        Intent myIntent = new Intent(BookingActivity.this, BookingDetails.class);
                        myIntent.putExtra("BOOKING_OBJECT", bookingResponse.getResult());
                        startActivity(myIntent);
                    } else if (bookingResponse.getStatusCode() == 5001) {
                        alertMsg(getResources().getString(R.string.msg_time_slot));
                    } else if (bookingResponse.getStatusCode() == 5002) {
                        alertMsg(getResources().getString(R.string.msg_invalid_data));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.customToast(getResources().getString(R.string.generic_error), BookingActivity.this);
                }
            }
        }
    }


    /**
     * Reads the stream line by line, adding a newline after each line, so the text always ends
     * with one. The stream is closed in finally, and an IOException partway through is logged and
     * the text read so far is returned.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        try {
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Returns whether the whole input matches one pattern. With isVehicle true the pattern is two
     * capitals, a space or dash, one or two digits, optional letter groups, then a space and four
     * digits, so "AB-12 C 1234" matches. Otherwise it is a plus sign followed by 10 to 13 digits.
     * isVehicle is a boxed Boolean, so null throws on unboxing.
     */
    public boolean Validator(String inputValue, Boolean isVehicle) {
        boolean isSuccess;
        if (isVehicle) {
            Pattern VehicleNumber = Pattern.compile("^[A-Z]{2}[ -][0-9]{1,2}(?: [A-Z])?(?: [A-Z]*)? [0-9]{4}$");
            Matcher matVehicleNO = VehicleNumber.matcher(inputValue);
            isSuccess = matVehicleNO.matches();
        } else {
            Pattern Mobile = Pattern.compile("^\\+[0-9]{10,13}$");
            Matcher matMobile = Mobile.matcher(inputValue);
            isSuccess = matMobile.matches();
        }
        return isSuccess;
    }


    /**
     * Shows a one-button "Warning!" dialog that OK cancels; any exception while building or
     * showing it is caught and logged, so the screen stays open.
     */
    private void alertMsg(String msg) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingActivity.this);
            alertDialog.setTitle("Warning!");
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
