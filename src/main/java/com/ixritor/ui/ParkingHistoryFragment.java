/*
 * Lists the user's bookings and lets each row open its details, start navigation to the parking
 * spot or cancel a booking that is still pending. Loading goes through a Retrofit call whose
 * callback refills the shared bookingHistoryList and installs a new ListImageAdapter over it.
 * Cancelling builds a query-string URL, sends it as an HTTP PUT from an AsyncTask through POST,
 * and reloads the list when the JSON reply carries StatusCode 200. Navigation builds a maps
 * directions URL from ParkingUtils.myLocation and the booking's coordinates.
 */
package com.ixritor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestStatus;
import com.ixritor.online_booking.Booking;
import com.ixritor.online_booking.BookingDetailsResponse;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.retrofit_client.ApiCallInterface;
import com.ixritor.retrofit_client.ApiClient;
import com.ixritor.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkingHistoryFragment extends BaseFragment {

    private View rootView;
    private String mParam1;
    private String mParam2;
    private ListView mListView;
    /**
     * Loaded in onCreateView and applied to the three text views of a row only when that row is
     * first inflated.
     */
    private Typeface tf;
    /**
     * The one list that the load callback fills and the adapter reads. The adapter's _from_db
     * points at this same object, so getItem and getCount both see it.
     */
    private ArrayList<Booking> bookingHistoryList = new ArrayList<>();
    private ListImageAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parking_history, container, false);
        // Loaded before the request starts, so tf is already set when the callback builds rows.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Regular.otf");

        mListView = (ListView) rootView.findViewById(R.id.lv_booking);
        // The request runs on every view creation, so coming back to the fragment fetches the list
        // again.
        getBookingDetailsList();
        return rootView;
    }

    /***********Navigation to Parking Location*********/
    private void startNavigation(Booking value) {
        // ParkingUtils.myLocation must be set before Direction is tapped. The doubles go in
        // through string concatenation, so 12.5 and 77.25 become "saddr=12.5,77.25".
        double My_loc_latitude = ParkingUtils.myLocation.latitude;
        double My_loc_longitude = ParkingUtils.myLocation.longitude;
        double des_lat = value.getLatitude();
        double des_long = value.getLongitude();
        String uri = "http://maps.google.com/maps?saddr=" + My_loc_latitude + "," + My_loc_longitude + "&daddr=" + des_lat + "," + des_long;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Targets the maps app's activity directly first. If that app is missing, the catch
        // retries with a plain VIEW intent any app can take, and only when nothing handles it does
        // the user get a toast.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(uri));
                startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Utility.customToast("Please install a maps application",
                        getActivity());
            }
        }

    }

    private void getBookingDetailsList() {
        // Both callbacks hide this dialog, so it closes on success, on an ignored response and on
        // failure alike.
        showWaitDialog();
        Call<BookingDetailsResponse> call = ApiClient.getClient().create(ApiCallInterface.class)
                .getBookingDetailsList("abcdefgh-0123-4567-8910-ijklmnopkqrs");
        call.enqueue(new Callback<BookingDetailsResponse>() {
            @Override
            public void onResponse(Call<BookingDetailsResponse> call, Response<BookingDetailsResponse> response) {
                hideWaitDialog();
                // The list is replaced only when the body reports 200 and at least one booking. An
                // error status, a missing body or result, or an empty one leaves the rows in place.
                if (response.body() != null && response.body().getStatusCode() == 200
                        && response.body().getResult() != null && response.body().getResult().size() > 0) {
                    bookingHistoryList.clear();
                    bookingHistoryList.addAll(response.body().getResult());
                    // A fresh adapter is built on each successful load. setAdapter already
                    // refreshes the list, and notifyDataSetChanged follows it.
                    mAdapter = new ListImageAdapter(getActivity(), bookingHistoryList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BookingDetailsResponse> call, Throwable t) {
                hideWaitDialog();
                // On a network failure only the toast shows, and the rows already on screen stay.
                Utility.customToast(getResources().getString(R.string.generic_error), getActivity());
            }
        });
    }

    private void cancelBooking(Booking value) {
        // The timestamp is formatted in the device's default time zone with no zone suffix. The
        // values go into the URL without URL-encoding, each as its string form.
        Date date = new Date();
        StringBuilder url = new StringBuilder();
        url.append(RequestStatus.APIService.APP_CANCEL_BOOKING)
                .append("token=").append("abcdefgh-0123-4567-8910-ijklmnopkqrs")
                .append("&id=").append(value.getId())
                .append("&orderid=").append(value.getOrderId())
                .append("&cancelleddate=").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date.getTime()));
        // A new task is created on each tap because an AsyncTask instance can run only once.
        new cancelBooking().execute(url.toString());
    }

    public class cancelBooking extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("cancelBooking", "onPreExecute");
        }

        @Override
        protected String doInBackground(String... url) {
            String response = null;
            Log.e("cancelBooking", " doInBackground");
            try {
                Log.e("url", "---" + url[0]);
                // POST catches its own exceptions and returns an empty string, so on a network
                // error this is usually "" rather than null.
                response = POST(url[0]);

            } catch (Exception e) {
                Log.e("Exception ", " cancelBooking doInBackground " + e.toString());
                e.printStackTrace();
            }
            return response;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String response) {
            try {
                Log.e("cancel---", "--response---" + response);
                // POST returns an empty string on any error. Parsing that string throws here, the
                // catch tells the user, and the list stays as it was.
                JSONObject getOTPJson = new JSONObject(response);

                /* 200 represent response ok otherwise it may be other errors */
                if (200 == getOTPJson.getInt("StatusCode")) {
                    // The reload brings the booking's new status from the server, and with it the
                    // Cancel button is hidden for that row. Other status codes show nothing.
                    getBookingDetailsList();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception---", "e----" + e.toString() + "-----" + response);
                Utility.customToast(getResources().getString(R.string.generic_error), getActivity());

            }
        }
    }

    /**
     * Sends a PUT with no body, because all data travels in the query string. It returns the
     * response text, or "" on any exception. The HTTP status is only printed, so callers judge
     * success by StatusCode in the JSON.
     */
    public String POST(String url) {
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(url);
            httpPut.addHeader("Content-Type", "application/json");
            httpPut.addHeader("Accept", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPut);

            HttpEntity entity = httpResponse.getEntity();
            InputStream is = entity.getContent();

            String _response = convertStreamToString(is);
            // Runs after the body has been read into a string, because shutting down releases the
            // connection the stream reads from.
            httpclient.getConnectionManager().shutdown();
            System.out.println("res--  " + _response);
            int res_code = httpResponse.getStatusLine().getStatusCode();
            System.out.println("code-- " + res_code);

            result = _response;

        } catch (Exception e) {
            Log.e("Exception", "---" + e.toString());

        }
        return result;
    }

    /**
     * Reads line by line and adds "\n" after each line, so a body of "a\r\nb" comes back as
     * "a\nb\n". On a read error it returns what it read so far, and it always closes the stream.
     */
    private String convertStreamToString(java.io.InputStream is) {
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Binds each Booking to a parking_list_item row and wires that row's three buttons back to the
     * fragment's methods.
     */
    public class ListImageAdapter extends BaseAdapter {

        Activity context;
        ArrayList<Booking> _from_db;

        public ListImageAdapter(Activity _ctx,
                                ArrayList<Booking> parkingHistry_array_from_db) {
            super();

            context = _ctx;
            _from_db = parkingHistry_array_from_db;
        }

        @Override
        public Booking getItem(int pos) {
            return _from_db.get(pos);
        }

        @Override
        public int getCount() {
            // Counts the fragment's list rather than _from_db. The two are the same object when
            // built in the load callback.
            return bookingHistoryList.size();
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup arg2) {
            LayoutInflater inflate = context.getLayoutInflater();
            final ViewHolder holder;
            // The holder is built and the fonts are set only for a newly inflated view. A recycled
            // view reuses the holder stored in its tag.
            if (view == null) {
                view = inflate.inflate(R.layout.parking_list_item, null);
                holder = new ViewHolder();

                holder.tvOrderId = (TextView) view.findViewById(R.id.tv_order_id);
                holder.tvLocationName = (TextView) view.findViewById(R.id.tv_location);
                holder.tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
                holder.btnDetails = (Button) view.findViewById(R.id.btn_details);
                holder.btnDirection = (Button) view.findViewById(R.id.btn_direction);
                holder.btnCancel = (Button) view.findViewById(R.id.btn_cancel);

                //set fonts
                holder.tvOrderId.setTypeface(tf);
                holder.tvLocationName.setTypeface(tf);
                holder.tvOrderStatus.setTypeface(tf);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Final so that the listeners below capture this row's booking. They are set again on
            // every bind, so a recycled row never acts on the booking it showed before.
            final Booking object = getItem(pos);

            holder.tvOrderId.setText(getResources().getString(R.string.order_id_lbl).concat(" " + object.getOrderId()));
            holder.tvLocationName.setText(getResources().getString(R.string.location_lbl).concat(": " + object.getLocationName()));
            holder.tvOrderStatus.setText(getResources().getString(R.string.order_status_lbl).concat(" " + object.getStatus()));
            // Exact, case-sensitive match after trimming: " Pending " shows Cancel, while
            // "pending" hides it.
            if (object.getStatus().trim().equals("Pending")) {
                holder.btnCancel.setVisibility(View.VISIBLE);
            } else {
                holder.btnCancel.setVisibility(View.GONE);
            }

            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelBooking(object);
                }
            });

            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(getActivity(), BookingDetails.class);
                    // Passing the Booking as an extra requires it to be Serializable or
                    // Parcelable.
                    myIntent.putExtra("BOOKING_OBJECT", object);
                    startActivity(myIntent);
                }
            });

            holder.btnDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNavigation(object);
                }
            });

            return view;
        }

        private class ViewHolder {
            TextView tvOrderId;
            TextView tvLocationName;
            TextView tvOrderStatus;
            Button btnDetails;
            Button btnDirection;
            Button btnCancel;
        }
    }
}
