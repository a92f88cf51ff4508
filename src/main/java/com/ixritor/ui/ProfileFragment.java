/*
 * Shows the stored name, email and mobile number, and lets the user edit the name and email in
 * dialogs and then save them to the server. An edit only changes the on-screen text and reveals
 * Save. Nothing goes to AppPreference until the server answers StatusCode 200. Saving builds a
 * query-string URL, sends it as an HTTP PUT from an AsyncTask, and on 200 stores all three values
 * and hides Save again. A 502 asks RequestServer for a new token and may resend once per Save tap,
 * which tokenRetried guards.
 */
package com.ixritor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.connection.RequestStatus;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private View rootView;

    private TextView tvProfileName;
    private TextView tvProfileEmail;
    private TextView tvProfileMobileNum;
    private TextView tvProfileName_txt;
    private TextView tvProfileMobileNum_txt;
    private TextView tvProfileEmail_txt;
    private LinearLayout llNameEdit;
    private LinearLayout llEmailEdit;
    private LinearLayout llMobileNumEdit;
    private Button btnSave;
    /** Set once a save has been tried again after an expired token. */
    private boolean tokenRetried;

    private static String TAG = "RequestServer";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        tvProfileName = (TextView) rootView.findViewById(R.id.tvProfileName);
        tvProfileEmail = (TextView) rootView.findViewById(R.id.tvProfileEmail);
        tvProfileMobileNum = (TextView) rootView.findViewById(R.id.tvProfileMobileNum);
        tvProfileName_txt = (TextView) rootView.findViewById(R.id.tvProfileName_txt);
        tvProfileMobileNum_txt = (TextView) rootView.findViewById(R.id.tvProfileMobileNum_txt);
        tvProfileEmail_txt = (TextView) rootView.findViewById(R.id.tvProfileEmail_txt);
        llNameEdit = (LinearLayout) rootView.findViewById(R.id.llNameEdit);
        llEmailEdit = (LinearLayout) rootView.findViewById(R.id.llEmailEdit);
        llMobileNumEdit = (LinearLayout) rootView.findViewById(R.id.llMobileNumEdit);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        // Light for the labels, regular for the values and semibold for the Save button.
        Typeface font_txt = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Light.otf");
        Typeface font_value = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Regular.otf");
        Typeface fontSave = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.otf");

        tvProfileName.setTypeface(font_value);
        tvProfileEmail.setTypeface(font_value);
        tvProfileMobileNum.setTypeface(font_value);

        tvProfileName_txt.setTypeface(font_txt);
        tvProfileMobileNum_txt.setTypeface(font_txt);
        tvProfileEmail_txt.setTypeface(font_txt);
        btnSave.setTypeface(fontSave);

        // Must run after the views above are found, since it fills them and attaches listeners.
        initData();
        return rootView;
    }

    private void initData() {
        // A null or empty stored value leaves the layout's default text in place.
        String name = AppPreference.getInstance().getUserName();
        if (name != null && name.length() > 0) {
            tvProfileName.setText(name);
        }

        String emailId = AppPreference.getInstance().getUserEmailId();
        if (emailId != null && emailId.length() > 0) {
            tvProfileEmail.setText(emailId);
        }

        String mobileNum = AppPreference.getInstance().getUserMobileNumber();
        if (mobileNum != null && mobileNum.length() > 0) {
            tvProfileMobileNum.setText(mobileNum);
        }

        llNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameEditDialogNew();
            }
        });
        llEmailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailEditDialogNew();
            }
        });
        llMobileNumEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is read-only here and can't be edited. It is still sent back
                // to storage on a successful save.
                Utility.customToast("You Cannot edit Mobile Number", getActivity());
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on each tap so that each tap allows one retry after a 502.
                tokenRetried = false;
                profileInfoSave();
            }
        });
    }

    public void profileInfoSave() {
        try {
            // Only the name must be non-empty. An empty email is sent as an empty parameter.
            if (tvProfileName.getText().toString().length() > 0) {
                showWaitDialog();
                StringBuilder sb = new StringBuilder(RequestStatus.APIService.REGISTER_USER);
                sb.append("email=" + URLEncoder.encode(tvProfileEmail.getText().toString(), "UTF-8") + "&name=" + URLEncoder.encode(tvProfileName.getText().toString(), "UTF-8") + "&userttype=U&token=abcdefgh-0123-4567-8910-ijklmnopkqrs");
                RequestProfileUpdate profileUpdate = new RequestProfileUpdate();
                profileUpdate.execute(sb.toString());
            } else {
                Utility.customToast("Insert Profile Name", getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RequestProfileUpdate extends AsyncTask<String, Integer, String> {
        String data = null;

        @Override
        protected String doInBackground(String... url) {
            try {
                // Sending  data to URL
                data = POST(url[0]);
            } catch (Exception e) {
                //No need to handle error
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty or null result fails to parse and ends in the catch below, which hides
                // the dialog and shows the failure toast.
                JSONObject registerJson = new JSONObject(result);
                if (200 == registerJson.getInt("StatusCode")) {
                    Utility.customToast("Profile updated successfully", getActivity());
                    // Stores what is on screen, so edits that were never saved are lost only if
                    // the fragment's views are recreated first.
                    AppPreference.getInstance().storeUserName(tvProfileName.getText().toString());
                    AppPreference.getInstance().storeUserEmailId(tvProfileEmail.getText().toString());
                    AppPreference.getInstance().storeUserMobileNumber(tvProfileMobileNum.getText().toString());
                    hideWaitDialog();
                    btnSave.setVisibility(View.GONE);
                } else if (502 == registerJson.getInt("StatusCode")) {
                    // Sets the shared ParkingUtils flag before the auth request.
                    ParkingUtils.profileValidTokenCheck = true;
                    String channel = "A";
                    // The device id is read only below Android M, or on M and later when the
                    // stored read-phone permission is granted. Otherwise an empty id is sent.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        TelephonyManager telephonyManager = (TelephonyManager) ParkingUtils.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = telephonyManager.getDeviceId();
                        RequestServer.getInstance().requestAuth(AppPreference.getInstance().getUserMobileNumber(), deviceId, channel);
                    } else {
                        if (AppPreference.getInstance().isReadPhonePermission()) {
                            TelephonyManager telephonyManager = (TelephonyManager) ParkingUtils.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                            String deviceId = telephonyManager.getDeviceId();
                            RequestServer.getInstance().requestAuth(AppPreference.getInstance().getUserMobileNumber(), deviceId, channel);
                        } else {
                            RequestServer.getInstance().requestAuth(AppPreference.getInstance().getUserMobileNumber(), "", channel);
                        }
                    }
                    // A token renewed by an earlier answer is used for one more try per tap on Save.
                    // Otherwise the save fails like any other status, so the wait dialog goes.
                    if (ParkingUtils.validToken && !tokenRetried) {
                        tokenRetried = true;
                        profileInfoSave();
                    } else {
                        // Sending control to the catch hides the wait dialog and reports the
                        // failure.
                        throw new Exception();
                    }
                } else {
                    // Any StatusCode other than 200 or 502 counts as a failure.
                    Exception e = new Exception();
                    throw e;
                }

            } catch (Exception e) {
                e.printStackTrace();
                hideWaitDialog();
                Utility.customToast("Profile Update Failed", getActivity());
            }
        }
    }

    /**
     * Opens the shared edit dialog prefilled with the stored name. Saving it only updates the
     * on-screen name and shows Save.
     */
    private void showNameEditDialogNew() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_edit_alert);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // These params are applied only after show(), once the dialog window exists with its
        // content.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final EditText userInput = (EditText) dialog.findViewById(R.id.edtTxtUserInput);
        String name = AppPreference.getInstance().getUserName();
        if (name != null && name.length() > 0) {
            userInput.setText(name);
        }

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnDialogSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userStr = String.valueOf(userInput.getText());
                // userStr is never null, since String.valueOf returns text. An empty entry gives a
                // toast, a whitespace-only one is accepted, and the dialog closes in both cases.
                if (userStr != null && userStr.length() > 0) {
                    tvProfileName.setText(userInput.getText().toString());
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    Utility.customToast("Invalid name!", getActivity());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void showEmailEditDialogNew() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_edit_alert);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final EditText userInput = (EditText) dialog.findViewById(R.id.edtTxtUserInput);
        // Reuses the name dialog's layout, with an email hint and the stored email as the starting
        // text.
        userInput.setHint("Email");
        String emailId = AppPreference.getInstance().getUserEmailId();
        if (emailId != null && emailId.length() > 0) {
            userInput.setText(emailId);
        }
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnDialogSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userStr = String.valueOf(userInput.getText());
                if (userStr != null && userStr.length() > 0) {
                    if (!isValidEmail(userInput.getText().toString())) {
                        // The dialog stays open, so the error shows and can be corrected.
                        userInput.setError("Invalid Email");
                        return;
                    } else {
                        tvProfileEmail.setText(userInput.getText().toString());
                        btnSave.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty entry closes the dialog with a toast and leaves the shown email as
                    // it was.
                    Utility.customToast("Invalid email!", getActivity());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same PUT-with-query-string request as the booking list's POST: it returns the body text, or
     * "" on any exception, and only prints the HTTP status.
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
            System.out.println("res--  " + _response);
            int res_code = httpResponse.getStatusLine().getStatusCode();
            System.out.println("code-- " + res_code);


            result = _response;

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Joins lines with "\n", returns partial text on a read error, and always closes the stream.
     */
    private static String convertStreamToString(java.io.InputStream is) {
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

    private boolean isValidEmail(String edt_value) {
        boolean validation_flag = true;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if (edt_value.equals("")) {
            validation_flag = false;
            Utility.customToast("Please Insert proper email id", getActivity());

        } else {
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(edt_value);
            validation_flag = matcher.matches();
        }
        return validation_flag;


    }
}
