/*
 * Builds query-string requests for the backend's user registration, token request, user activation
 * and city update endpoints, and runs each one on its own AsyncTask. Registration and token
 * requests are signed with SHA-256 hex hashes of the current time, the IMEI, the mobile number and
 * the device type. Results come back in two ways: token outcomes store the token in AppPreference
 * and send a local broadcast whose boolean RESULT extra reports success, while the city update
 * calls back an AppUiUpdate listener. The broadcasts use ParkingUtils.mContext, so it must be set
 * before any result arrives.
 */
package com.ixritor.connection;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixritor.data_storage.AppPreference;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.ui.MapsFragment;
import com.ixritor.util.AppUiUpdate;
import com.ixritor.util.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestServer {

    /**
     * Created eagerly when the class loads; getInstance always hands back this one object.
     */
    private static RequestServer mRequestServer = new RequestServer();

    /**
     * Raw body of the latest token request, written on the UI thread by RequestAuthTask even when
     * the body later fails to parse.
     */
    public static String mServerResponse = null;
    public static double mLastLatitude = 0;
    public static double mLastLongitude = 0;

    public static int currentRequestType = 0;

    public int VALID_TOKEN_RESPONSE = 0;
    public static RequestServer getInstance() {
        return mRequestServer;
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so a body "a\nb" comes
     * back as "ab". Exceptions during the read are swallowed and data stays "", because it is only
     * assigned after the loop finishes. Only a failure while closing the stream escapes as
     * IOException.
     */
    private String httpGetRequest(String strUrl) throws IOException {
        String data = "";

        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();

            String line = "";
            while( (line = br.readLine()) != null){
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }catch(Exception e){
        }finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * The claim is the hash of the current time in milliseconds. The key hashes the device type,
     * claim hash, mobile number and IMEI hash, with the device type between each and at both ends.
     * For example, deviceType "A" gives "A" + claimHash + "A" + mobile + "A" + imeiHash + "A". A
     * null mobile or IMEI throws inside the try, so the stack trace is printed, no task starts and
     * no broadcast is sent.
     */
    public void registerUser(String mobileNum, String email, String imei, String deviceType, Context context) {
        try {

            long gmtMiliC = System.currentTimeMillis();
            String claimTxt = String.valueOf(gmtMiliC);
            String claimHash = CreateHash(claimTxt);

            String imeiHash = CreateHash(imei);

            // Key: hash of claim, mobile and hashed IMEI interleaved with the device type
            String claimText = "" + deviceType + claimHash + deviceType
                    + mobileNum + deviceType + imeiHash + deviceType;

            String claimHash1 = CreateHash(claimText);

            StringBuilder sb = new StringBuilder(RequestStatus.APIService.REGISTER_USER);
            // Email and mobile are URL-encoded, but the IMEI hash and device type are appended as
            // they are. String.valueOf turns a null email into the text "null".
            sb.append("email="+ URLEncoder.encode(String.valueOf(email), "UTF-8")
                    + "&mobile=" + URLEncoder.encode(mobileNum, "UTF-8")
                    + "&imei=" + imeiHash
                    + "&devicetype=" +deviceType
                    + "&userType=" + "U");

            // The app version is sent only on registration; requestAuth does not add it.
            sb.append("&key=" + claimHash1 + "&claim=" +claimHash
            ).append("&version=").append(Utility.getAppVersion(context));

            // An AsyncTask can run only once, so each call builds a new task.
            RegisterTask task = new RegisterTask();
            task.execute(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by RequestAuthTask and RegisterTask, so receivers of this action cannot tell whether
     * a registration or a token request produced the result.
     */
    private void sendAuthResponseMessage(boolean response) {
        Intent intent = new Intent("com.parkingrhino.auth_response");
        intent.putExtra("RESULT", response);
        LocalBroadcastManager.getInstance(ParkingUtils.mContext).sendBroadcast(intent);
    }


    /**
     * Token and OTP are appended without URL encoding. The outcome arrives on the separate
     * activation action, not on the auth action.
     */
    public void activateUser(String token, String otp) {
        StringBuilder sb = new StringBuilder(RequestStatus.APIService.ACTIVATE_USER);
        sb.append("token=" + token + "&otp=" + otp);
        ActivateTask task = new ActivateTask();
        task.execute(sb.toString());
    }

    private void sendActivateResponseMessage(boolean response) {
        Intent intent = new Intent("com.parkingrhino.user_activate_response");
        intent.putExtra("RESULT", response);
        LocalBroadcastManager.getInstance(ParkingUtils.mContext).sendBroadcast(intent);
    }

    /**
     * Uses the same signing scheme as registerUser, without email and version. The result is
     * fetched with a GET in RequestAuthTask rather than a POST.
     */
    public void requestAuth(String mobileNum, String imei, String deviceType) {
        try {

            long gmtMiliC = System.currentTimeMillis();

            String claimTxt = String.valueOf(gmtMiliC);
            String claimHash = CreateHash(claimTxt);

            String imeiHash = CreateHash(imei);

            String claimText = "" + deviceType + claimHash + deviceType
                    + mobileNum + deviceType + imeiHash + deviceType;


            String claimHash1 = CreateHash(claimText);

            StringBuilder sb = new StringBuilder(RequestStatus.APIService.REQUEST_TOKEN);
            sb.append("mobile=" + URLEncoder.encode(String.valueOf(mobileNum), "UTF-8") + "&imei=" + imeiHash
                    + "&devicetype=" + deviceType
                    + "&userType=" + "U");

            sb.append("&key=" + claimHash1 + "&claim=" + claimHash);


            RequestAuthTask task = new RequestAuthTask();
            task.execute(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Produces lowercase hex, two characters per digest byte, so the result is always 64
     * characters long. The "%02x" format keeps leading zeros, so byte 0x0a becomes "0a". Returns
     * null if the algorithm or charset is unavailable, and a null input throws to the caller.
     */
    private static String CreateHash(String getPlainText)
    {
        String shaHash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(getPlainText.getBytes("UTF-8"));

            byte byteData[] = md.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte bC : byteData) {
                hexString.append(String.format("%02x", bC));
            }
            shaHash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return shaHash;
    }


    /**
     * Unlike httpGetRequest, this appends "\n" after every line, including the last one. It closes
     * the stream whatever happens.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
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
     * If encoding fails, the city falls back to its raw text. A fixed token is sent instead of the
     * stored auth token. The fragment is passed in as the AppUiUpdate listener.
     */
    public void updateEventCityToServer(String mEventCity, MapsFragment mapView) {
        StringBuffer customURL = new StringBuffer(RequestStatus.APIService.APP_EVENT_CITY);
		String tmp = "";
		try
		{
			tmp = URLEncoder.encode(mEventCity,"utf-8");
		} 
		catch (UnsupportedEncodingException e) {
			tmp = mEventCity;
			e.printStackTrace();
		}
		customURL.append("token=").append("abcdefgh-0123-4567-8910-ijklmnopkqrs").
        append("&city=").append(tmp);

        AsyncEventCityUpdateApi eCity = new AsyncEventCityUpdateApi(mapView);
        eCity.execute(customURL.toString());
    }

    /**
     * Sends a PUT with no body. The response is read and the client is shut down before the status
     * check, so any code other than 200 returns null. Any exception, including a missing entity,
     * also returns null.
     */
    private String putServerCall(String url){
        String result = null;

        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpClient client = new DefaultHttpClient(httpParams);

            HttpPut httpPost = new HttpPut(url);
            httpPost.setHeader("Content-Type", "application/json");
            Log.i("Http Post", httpPost.toString());
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();

            InputStream is = entity.getContent();

            result = convertStreamToString(is);
            client.getConnectionManager().shutdown();
            System.out.println("res--  "+result);

            int res_code = response.getStatusLine().getStatusCode();
            System.out.println("code-- "+res_code);

            if(res_code !=HttpStatus.SC_OK){
                result = null;
            }
        }catch (Exception e) {
            Log.e("Exception ", " AsyncEventCityUpdateApi doInBackground " + e.toString());
            e.printStackTrace();
            result = null;
        }

        return result;
    }


    /**
     * The listener is only ever called with true, so a failed update or an unexpected body gives
     * the caller no callback at all.
     */
    public class AsyncEventCityUpdateApi extends AsyncTask<String, String, String> {
        private AppUiUpdate listener;
        public AsyncEventCityUpdateApi(AppUiUpdate invocActivity){
            this.listener = invocActivity;
        }

        @Override
        protected void onPreExecute() {
            Log.e("AsyncEventCityUpdateApi", "onPreExecute");
        }

        @Override
        protected String doInBackground(String... url) {
            Log.e("AsyncEventCityUpdateApi", " doInBackground");
            String result = putServerCall(url[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result != null) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.has("Message")) {
                        // Compares the value returned by get with a String, so this matches only
                        // when "Message" holds the JSON string "Success".
                        if (object.get("Message").equals("Success")) {
                            listener.eventCityUpdate(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the token request and either marks the token valid silently or broadcasts the auth
     * outcome.
     */
    private class RequestAuthTask extends AsyncTask<String, Integer, String> {

        String data = null;
        @Override
        protected String doInBackground(String... url) {

            try{
                data = httpGetRequest(url[0]);
            }catch(Exception e){
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stored before validation, so a null or malformed body is kept here too.
            mServerResponse = result;

            try{
                // An empty or null body makes the JSONObject constructor throw, which lands in the
                // catch and broadcasts false.
                JSONObject authJson = new JSONObject(result);
                // Success is judged by the StatusCode field in the JSON body, not by the HTTP
                // status of the response.
                if(HttpStatus.SC_OK != authJson.getInt("StatusCode")){
                    throw new Exception();
                }
                String authToken = authJson.getString("Token");
                if(authToken != null && authToken.length() > 0){

                    // During a profile token check the token is stored and validToken set to true
                    // without a broadcast. Failures still broadcast false either way.
                    if(ParkingUtils.profileValidTokenCheck){
                        ParkingUtils.validToken = true;
                        AppPreference.getInstance().storeAuthToken(authToken);
                    }else{
                        AppPreference.getInstance().storeAuthToken(authToken);
                        sendAuthResponseMessage(true);
                    }


                }else{
                    // validToken is cleared only for an empty token; a StatusCode other than 200
                    // leaves it unchanged.
                    ParkingUtils.validToken = false;
                    throw new Exception();
                }
            }
            catch(Exception e){
                e.printStackTrace();
                sendAuthResponseMessage(false);
            }
        }
    }

    /**
     * Sends a POST whose parameters are all in the URL. Every error is swallowed, leaving
     * responseText null, which onPostExecute turns into a false broadcast.
     */
    private class RegisterTask extends AsyncTask<String, Integer, String> {

        String responseText = null;
        @Override
        protected String doInBackground(String... url) {

            try {
                final HttpClient httpclient = new DefaultHttpClient();
                final HttpPost httppost = new HttpPost(url[0]);

                // Execute HTTP Post Request
                try {

                    final HttpResponse response = httpclient.execute(httppost);

                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();

                    BufferedInputStream bis = new BufferedInputStream(instream);
                    // The buffer starts at 20 bytes and grows as bytes are read one at a time. The
                    // bytes are decoded with the platform default charset.
                    ByteArrayBuffer baf = new ByteArrayBuffer(20);

                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    responseText = new String(baf.toByteArray());

                } catch (ClientProtocolException C) {
                } catch (IOException e) {
                } finally {
                    // Runs even after an IOException, so the connection is released on every path
                    // through the inner try.
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {

            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                // Validates the same way as RequestAuthTask but ignores profileValidTokenCheck and
                // always broadcasts the outcome.
                JSONObject registerJson = new JSONObject(result);
                if(HttpStatus.SC_OK != registerJson.getInt("StatusCode")){
                    throw new Exception();
                }
                String authToken = registerJson.getString("Token");
                if(authToken != null && authToken.length() > 0){
                    AppPreference.getInstance().storeAuthToken(authToken);
                    sendAuthResponseMessage(true);

                }else{
                    throw new Exception();
                }
            }
            catch(Exception e){
                e.printStackTrace();
                sendAuthResponseMessage(false);
            }
        }
    }

    /**
     * Uses the same POST transport as RegisterTask. Success needs only StatusCode 200; no token is
     * read or stored.
     */
    private class ActivateTask extends AsyncTask<String, Integer, String> {

        String responseText = null;
        @Override
        protected String doInBackground(String... url) {

            try {
                final HttpClient httpclient = new DefaultHttpClient();
                final HttpPost httppost = new HttpPost(url[0]);

                // Execute HTTP Post Request
                try {

                    final HttpResponse response = httpclient.execute(httppost);

                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();

                    BufferedInputStream bis = new BufferedInputStream(instream);
                    ByteArrayBuffer baf = new ByteArrayBuffer(20);

                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    responseText = new String(baf.toByteArray());

                } catch (ClientProtocolException C) {
                } catch (IOException e) {
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {

            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                JSONObject activateJson = new JSONObject(result);
                if(HttpStatus.SC_OK != activateJson.getInt("StatusCode")){
                    throw new Exception();
                }
                sendActivateResponseMessage(true);
            }
            catch(Exception e){
                e.printStackTrace();
                sendActivateResponseMessage(false);
            }
        }
    }

}
