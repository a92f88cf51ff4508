/*
 * Base fragment for the parking search screens: it builds a search URL from a position, type and
 * radius, fetches and parses the JSON reply on a background task, and hands the parsed places to a
 * subclass hook. The fetch and parse state sits in static fields that every instance shares: the
 * last response, the last position, the place count and the list of places. The task's input is
 * JSON text when isParsing is true, otherwise a URL to fetch. Further tasks resolve an address
 * string and show the location dialogs, most of which finish the host activity.
 */
package com.ixritor.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.connection.RequestStatus;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.places_util.LocationObject;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.places_util.parser.ParkingPlaceJSONParser;
import com.ixritor.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Largest distance reported by the parser for the last successful reply, written on the
     * background thread.
     */
    protected int radiusFound = 0;
    private String mParam1;
    private String mParam2;
    /**
     * Total count from the last successful parse, shared by every instance because it is static.
     */
    protected static int numberOfPlaces = 0;
    /**
     * JSON text of the last reply whose StatusCode was 200; other replies leave it unchanged.
     */
    public static String mServerResponse = null;

    public static double mLastLatitude = 0;
    public static double mLastLongitude = 0;
    public static boolean isParsing = false;
    /**
     * Places from the last non-empty parse; an empty or failed parse leaves the previous contents
     * in place.
     */
    public static List<LocationObject> globalList = new ArrayList<LocationObject>();

    /**
     * Kept in a field, unlike the other dialogs here, so a subclass can dismiss it once a location
     * is found.
     */
    protected Dialog locationPermissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns a plain placeholder TextView; subclasses supply their own layout by overriding
        // this.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_focus_place_holder);
        return textView;
    }

    /**
     * Searches around ParkingUtils.searchedPosition using the saved parking range; with no
     * position it only shows a toast and opens no wait dialog.
     */
    protected void requestParkingSearch() {
        if (ParkingUtils.searchedPosition != null) {
            // The dialog is shown before the connectivity check, so the offline branch below has
            // to hide it again.
            showWaitDialog();
            boolean requestType = false;
            // Request type 0 stands for car parking
            if (RequestServer.currentRequestType == 0) {
                // Any request type other than 0 falls through to false, which requestSearch sends
                // as type "B".
                requestType = true;
            }

            if (Utility.isInternetAvailable(ParkingUtils.mContext)) {
                requestSearch(ParkingUtils.searchedPosition.latitude,
                        ParkingUtils.searchedPosition.longitude, requestType,
                        AppPreference.getInstance().getParkingRange());
            } else {
                hideWaitDialog();
                Utility.customToast(getResources().getString(R.string.net_not_connected),
                        getActivity());
            }
        } else {
            Utility.customToast(getResources().getString(R.string.nearby_not_yet_decided),
                    getActivity());
        }

    }

    /**
     * Appends the query to the service base URL, e.g. radius 500 at 12.5, 77.25 for a car gives
     * "rad=500&lat=12.5&lng=77.25&type=C&token=…".
     */
    public void requestSearch(double mLat, double mLong, boolean isCar, int radius) {
        String typePark = "B";
        if (isCar)
            typePark = "C";

        String mLatitude = String.valueOf(mLat);
        String mLongitude = String.valueOf(mLong);

        StringBuilder sb = new StringBuilder(RequestStatus.APIService.REQUEST_LOCATION);

        sb.append("rad=" + radius + "&lat=" + mLatitude + "&lng=" + mLongitude + "&type="
                + typePark + "&token=abcdefgh-0123-4567-8910-ijklmnopkqrs");
        // The task fetches this URL, so an earlier re-parse of a stored response must not leave
        // the flag set.
        isParsing = false;
        ParserTask mParsertask = new ParserTask();
        // The thread pool executor lets this fetch run beside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        mParsertask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sb.toString());
        System.out.println(sb.toString());
        // The last position is recorded as soon as the request starts, before the reply arrives
        // and whether or not it succeeds.
        mLastLatitude = mLat;
        mLastLongitude = mLong;

    }

    /**
     * Hook called on the UI thread with the parsed list, which may be null or empty; it does
     * nothing here.
     */
    protected void updateUIAfterParsing(final List<LocationObject> list) {

    }

    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Passes the broadcast's RESPONSE extra to a ParserTask, or shows a toast when the
            // extra is missing or empty.
            hideWaitDialog();

            String message = intent.getStringExtra("RESPONSE");

            if (message != null && message.length() > 0) {

                ParserTask mParsertask = new ParserTask();
                mParsertask.execute(message);

            } else {

                Utility.customToast(getResources().getString(R.string.service_data),
                        getActivity());
            }
        }
    };

    /*
     * Parser task for parsing received response from server regarding parking place
     * light weight Json Parser for parsing response
     */

    protected class ParserTask extends AsyncTask<String, Integer, List<LocationObject>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<LocationObject> doInBackground(String... jsonData) {

            // Returns null unless the reply carries StatusCode 200; the 502 and 501 codes also
            // send an auth broadcast first.
            JSONObject jObject;
            List<LocationObject> places = null;

            try {

                if (isParsing) {
                    jObject = new JSONObject(jsonData[0]);
                } else {
                    jObject = getJsonObjectPost(jsonData[0]);
                }

                // The 9999 default matches none of the codes below. A missing StatusCode, or a
                // null object after a failed fetch, leaves it unchanged, so the task returns null.
                int status = 9999;

                try {
                    status = jObject.getInt("StatusCode");
                } catch (Exception e) {
                }

                if (status == 502) {

                    // Runs on the background thread; LocalBroadcastManager queues the intent for
                    // delivery on the main thread.
                    reportExpiredToken();

                    return null;
                }

                if (status == 501) {

                    reportInvalidToken();

                    return null;
                }

                if (status == 200) {
                    mServerResponse = jObject.toString();
                    ParkingPlaceJSONParser placeJsonParser = new ParkingPlaceJSONParser(jObject);

                    // Starts parsing data
                    places = placeJsonParser.parse();

                    // The count and radius are read after parse(), which presumably fills them in.
                    numberOfPlaces = placeJsonParser.totalCount;
                    radiusFound = placeJsonParser.maxDistance;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return places;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List<LocationObject> list) {

            try {
                // Runs on the UI thread and hides the wait dialog whatever the result.
                hideWaitDialog();

                // globalList is replaced only when the list is non-empty, so a failed or empty
                // search keeps the earlier results.
                if (list != null && list.size() > 0) {
                    if (globalList != null) {
                        globalList.clear();
                        globalList.addAll(list);
                    } else
                        globalList.addAll(list);
                }

                // Called even for null or empty results, so the subclass can show a "nothing
                // found" state.
                updateUIAfterParsing(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both helpers cast the host to BaseActivity; any other host activity throws a
     * ClassCastException.
     */
    protected void showWaitDialog() {
        ((BaseActivity) getActivity()).showWaitDialog();
    }

    protected void hideWaitDialog() {
        ((BaseActivity) getActivity()).hideWaitDialog();
    }

    /**
     * Issues an HTTP GET despite the name and joins the body lines with no separators between
     * them. A network error leaves the builder empty or partial, so the JSON parse fails and the
     * method returns null.
     */
    public JSONObject getJsonObjectPost(final String reqStr) {
        JSONObject jObj = null;
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(reqStr);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            statusLine.getStatusCode();
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new client is created per call and its connections are shut down here, on both the
        // success and the error paths.
        client.getConnectionManager().shutdown();

        try {
            jObj = new JSONObject(builder.toString());
        } catch (JSONException e) {
        }

        return jObj;
    }

    // Trigger broadcast to notify activity when token has expired (status 502).
    protected void reportExpiredToken() {

        // Sent through the shared ParkingUtils context rather than the fragment's own, so it works
        // from the background task.
        Intent intent = new Intent("com.parkingrhino.auth_expired");
        LocalBroadcastManager.getInstance(ParkingUtils.mContext).sendBroadcast(intent);
    }

    // Trigger broadcast to notify activity when the server reports an invalid
    // token (status 501).
    protected void reportInvalidToken() {

        Intent intent = new Intent("com.parkingrhino.auth_invalid");
        LocalBroadcastManager.getInstance(ParkingUtils.mContext).sendBroadcast(intent);
    }

    // Fetches the formatted address for the address auto complete text

    protected class AsyncGooglePlace extends AsyncTask<String, String, String> {
        JSONObject jsonObject = null;

        @Override
        protected String doInBackground(String... args) {

            // jsonObject is null when the fetch fails, so the getString below throws and the catch
            // returns null.
            jsonObject = getJsonObjectPost(args[0]);

            try {
                // "status" is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException and the task yields null.
                int status = Integer.parseInt(jsonObject.getString("status"));

                if (status == 200) {
                    JSONArray jarray = jsonObject.getJSONArray("results");
                    String strAddress = null;
                    if (jarray.length() > 0) {
                        // Only the first result is used. For example, "Main St,null, City" becomes
                        // "Main St, City" once ",null" is removed.
                        strAddress = jarray.getJSONObject(0).getString("formatted_address");

                        // The order matters: ",null" is removed before the bare "null", so no
                        // stray comma is left behind.
                        strAddress = strAddress.replace(",null", "").replace("null", "")
                                .replace("Unnamed", "");
                    }

                    return strAddress;
                }
            } catch (Exception e) {
                // Also a failed fetch, for which getJsonObjectPost gives null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {
                updateAddressAutoCompleteText(strFromDoInBg);
            } catch (Exception e) {
                // If the hook throws on the value it was given, it is called again with an empty
                // string to clear the field.
                updateAddressAutoCompleteText("");
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives the resolved address, or null when the lookup failed; it does nothing here.
     */
    protected void updateAddressAutoCompleteText(String address) {

    }

    // Dialog for searching current location
    protected void locationFoundingAlertDialog() {

        Typeface textTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/SourceSansPro-Regular.otf");

        locationPermissionDialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, otherwise Android throws an exception
        // once content is added.
        locationPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        locationPermissionDialog.setContentView(R.layout.location_founding);
        locationPermissionDialog.show();

        // findViewById works only after setContentView, because the views come from the
        // location_founding layout.
        TextView tvMsg = (TextView) locationPermissionDialog.findViewById(R.id.tv_msg);
        tvMsg.setTypeface(textTypeFace);

        TextView tvTittle = (TextView) locationPermissionDialog.findViewById(R.id.tv_title);
        tvTittle.setTypeface(textTypeFace);

    }

    // Dialog when location is not found
    protected void gpsLocationNotFoundAlert() {

        Typeface textTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/SourceSansPro-Regular.otf");

        // This local dialog shadows the field, so this alert never replaces the one saved by
        // locationFoundingAlertDialog.
        final Dialog locationPermissionDialog = new Dialog(getActivity());
        locationPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        locationPermissionDialog.setContentView(R.layout.location_not_found);
        locationPermissionDialog.show();

        TextView tvMsg = (TextView) locationPermissionDialog.findViewById(R.id.tv_msg);
        tvMsg.setTypeface(textTypeFace);

        Button btnClose = (Button) locationPermissionDialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPermissionDialog.dismiss();
                // Closing the alert also finishes the host activity, so the screen cannot carry on
                // without a location.
                getActivity().finish();
            }
        });
    }

    /*
     * When the app is unable to find the current location this
     * shows an alert asking the user to enable the location service
     */
    protected void gpsSettingsAlertDialog() {

        Typeface textTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/SourceSansPro-Regular.otf");

        final Dialog locationPermissionDialog = new Dialog(getActivity());
        locationPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        locationPermissionDialog.setContentView(R.layout.fragment_gps_settings);
        // Not cancelable, so the back key cannot dismiss it; the only way out is one of the two
        // buttons, and both finish the activity.
        locationPermissionDialog.setCancelable(false);
        locationPermissionDialog.show();

        TextView tvMsg = (TextView) locationPermissionDialog.findViewById(R.id.tv_msg);
        tvMsg.setText(getActivity().getResources().getString(R.string.need_location_access));
        tvMsg.setTypeface(textTypeFace);

        TextView tvTittle = (TextView) locationPermissionDialog.findViewById(R.id.tv_title);
        tvTittle.setTypeface(textTypeFace);

        TextView tvNotNow = (TextView) locationPermissionDialog.findViewById(R.id.tvNotNow);
        tvNotNow.setTypeface(textTypeFace);

        tvNotNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPermissionDialog.dismiss();
                Utility.customToast(
                        getActivity().getResources().getString(R.string.close_location),
                        getActivity());
                getActivity().finish();

            }
        });

        Button btnSettings = (Button) locationPermissionDialog.findViewById(R.id.btn_close);
        // The button from R.id.btn_close is relabelled here, which lets this dialog reuse the
        // close button id.
        btnSettings.setText(" Setting ");
        btnSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The activity finishes right after opening the settings screen, so it does not
                // wait for the user to return.
                getActivity().startActivity(intent);
                Utility.customToast(
                        getActivity().getResources().getString(R.string.close_location),
                        getActivity());
                locationPermissionDialog.dismiss();
                getActivity().finish();
            }
        });
    }
}
