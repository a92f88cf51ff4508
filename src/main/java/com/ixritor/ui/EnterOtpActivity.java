/*
 * Runs the confirmation step for the number passed in by EnterNumberActivity. On start it fetches
 * the device's account email in the background and sends a registration request for the number. It
 * then waits for the user to type the code, or for an incoming SMS to fill it in. Submitting the
 * code sends an activation request, whose result arrives as a local broadcast; success stores the
 * number and app state in AppPreference and moves to SplashScreen. Both receivers are registered
 * in onResume and removed in onPause, so results and SMS are handled only between those calls.
 */
package com.ixritor.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.util.Utility;

public class EnterOtpActivity extends BaseActivity {

    private TextView tvOTPAlert;
    private EditText editText;
    private Button ibGo;
    private TextView resendOTP;
    String enteredNumber = null;
    String enteredOtp = null;
    private BroadcastReceiver mMessageReceiver;
    Typeface font;

    /**
     * Maps message codes to the two server calls: 0 starts registration, 1 starts activation, and
     * any other code is ignored. It is built with the no-argument constructor, so it delivers on
     * the looper of the thread that constructs the activity.
     */
    private final Handler myHandler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            switch(state){
                case 0:
                    sendUserRegistrationRequest();
                    break;
                case 1:
                    sendUserActivationRequest();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);
        // Fetches and stores the email without registering; whether it has finished by the check
        // further down depends on timing.
        new getUserMailTask().execute(false);
        font = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.otf");
        // Null when the activity is started without the extra; the check below then skips
        // registration entirely.
        enteredNumber = getIntent().getStringExtra("NUMBER");
        editText = (EditText) findViewById(R.id.et_otp_num);
        editText.setTypeface(font);
        resendOTP = (TextView) findViewById(R.id.tvOtpResend);
        tvOTPAlert = (TextView) findViewById(R.id.tvOtpAlert);
        tvOTPAlert.setTypeface(font);
        // Html.fromHtml turns the u tags into an underline span, so the text reads like a link.
        String resend_otp_txt = "<u>Resend Confirmation Code</u>";
        resendOTP.setText(Html.fromHtml(resend_otp_txt));
        resendOTP.setTypeface(font);
        ibGo = (Button) findViewById(R.id.ibPhoneNumber);
        ibGo.setTypeface(font);

        ibGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideKeyboard();
                enteredOtp = null;
                try {
                    // The input is only trimmed, not reduced to digits; any non-empty input is
                    // accepted and sent.
                    enteredOtp = editText.getText().toString().trim();
                } catch (Exception e) {

                }
                if (enteredOtp != null && enteredOtp.length() > 0) {
                    if(Utility.isInternetAvailable(EnterOtpActivity.this)) {
                        // Activation is called directly here, not through the handler.
                        sendUserActivationRequest();
                    }
                    else{
                        Utility.customToast(getResources().getString(R.string.no_internet_error),EnterOtpActivity.this);
                    }
                } else {
                    Utility.customToast(getResources().getString(R.string.valid_otp_error), EnterOtpActivity.this);
                }
            }
        });

        resendOTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resending means going back to the number screen and finishing this one; a new
                // code is requested when a number is submitted again there.
                Intent myIntent = new Intent(EnterOtpActivity.this, EnterNumberActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        if (enteredNumber != null && enteredNumber.length() > 0) {
            // With an email already stored, registration starts at once. Otherwise a second task
            // fetches the email first and registers in onPostExecute, so in that case registration
            // follows the lookup.
            if (AppPreference.getInstance().getUserEmailId() != null) {
                sendUserRegistrationRequest();
            }else{
                new getUserMailTask().execute(true);
            }
        }

    }

    /**
     * doInBackground runs on a worker thread and stores the email, which is null when no account
     * is found. It passes the Boolean argument through, so onPostExecute, back on the UI thread,
     * knows whether to register. It must be executed with at least one argument, since params[0]
     * is read.
     */
    private class getUserMailTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            AppPreference.getInstance().storeUserEmailId(getUserEmail());
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean isRegister) {
            if (isRegister) {
                sendUserRegistrationRequest();
            }
        }
    }

    /**
     * Handles the activation result, treating a missing RESULT extra as failure. On success it
     * saves the number, the current version code and the help-view flag, then opens SplashScreen
     * and finishes, so back does not return to the code screen.
     */
    private BroadcastReceiver mActivationResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            hideWaitDialog();
            boolean isSuccess = intent.getBooleanExtra("RESULT", false);
            if(!isSuccess){
                Utility.customToast(getResources().getString(R.string.generic_error),EnterOtpActivity.this);
            }else{
                AppPreference.getInstance().storeUserMobileNumber(enteredNumber);
                AppPreference.getInstance().setAppVersionCode(Utility.getAppVersionCode(EnterOtpActivity.this));
                AppPreference.getInstance().setHelpViewShow(true);
                Intent myIntent = new Intent(EnterOtpActivity.this, SplashScreen.class);
                startActivity(myIntent);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with this action reach mActivationResponseReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mActivationResponseReceiver,
                new IntentFilter("com.parkingrhino.user_activate_response"));
        // The same flag is checked in onPause, keeping registration and removal paired; a new SMS
        // receiver is built on every resume.
        if (AppPreference.getInstance().isSMSPermission()) {
            registerSmsListener();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mActivationResponseReceiver);
        if (AppPreference.getInstance().isSMSPermission()) {
            unregisterSmsListener();
        }
        super.onPause();
    }
    /**
     * Sends a registration of type "A". Below M, the device id and stored email are always sent.
     * From M on they are sent only when both the account and phone-state flags are true; otherwise
     * empty strings go in their place. The wait dialog shown at the end is hidden in
     * onAuthTokenResponse.
     */
    private void sendUserRegistrationRequest(){
        String type = "A";
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceid = telephonyManager.getDeviceId();
            String email = AppPreference.getInstance().getUserEmailId();
            AppPreference.getInstance().storeDeviceID(deviceid);
            RequestServer.getInstance().registerUser(enteredNumber, email, deviceid, type, this);
        }else{
            if(AppPreference.getInstance().isAccountPermission()&& AppPreference.getInstance().isReadPhonePermission()){
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceid = telephonyManager.getDeviceId();
                String email = AppPreference.getInstance().getUserEmailId();
                AppPreference.getInstance().storeDeviceID(deviceid);
                RequestServer.getInstance().registerUser(enteredNumber, email, deviceid, type, this);
            }
            else {
                RequestServer.getInstance().registerUser(enteredNumber, "", "", type, this);
            }

        }
        showWaitDialog();

    }

    /**
     * On failure the user is sent to LauncherActivity and this screen finishes; on success only
     * the wait dialog closes, so the user can enter the code.
     */
    @Override
    protected void onAuthTokenResponse(boolean isSuccess) {
        hideWaitDialog();
        if(!isSuccess){
            Utility.customToast(getResources().getString(R.string.register_failure),this);
            Intent myIntent = new Intent(EnterOtpActivity.this, LauncherActivity.class);
            startActivity(myIntent);
            finish();
        }
    }
    /**
     * Sends the fixed identifier string with the entered code; the wait dialog stays until
     * mActivationResponseReceiver handles the result.
     */
    private void sendUserActivationRequest(){
        RequestServer.getInstance().activateUser("abcdefgh-0123-4567-8910-ijklmnopkqrs",enteredOtp);
        showWaitDialog();
    }
    private void registerSmsListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Only the first PDU is read, so a message split into several parts is judged by its first
        // part alone.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[0]);
                    String sender_number = msg.getOriginatingAddress();
                    String msgBody = msg.getMessageBody();
                    // The body must contain the congrats_alert text, and then every digit in it is
                    // joined into the code. A body whose only digits are 4821 fills in 4821, while
                    // any other digits in the body would be joined in as well.
                    if (msgBody != null && msgBody.contains(getResources().getString(R.string.congrats_alert))) {
                        String number = msgBody.replaceAll("\\D+","");
                        editText.setText(number);
                        hideKeyboard();
                    }
                }
            }
        };
        // Registered on the activity itself, not through LocalBroadcastManager, so it can receive
        // the system SMS broadcast.
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * catching the exception keeps onPause from crashing in that case.
     */
    private void unregisterSmsListener() {
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the name of the first account of the given type, or null when there is none. The
     * permission check does not change the flow, and the lookup runs either way.
     */
    private String getUserEmail() {
        AccountManager accManager;
        Account account = null;
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
        }
        accManager = AccountManager.get(this);
        Account[] accList = accManager.getAccountsByType("com.google");
        if (accList.length > 0)
            account = accList[0];
        else
            return null;
        return account == null ? null : account.name;
    }

    /**
     * Hides the soft keyboard using the focused view's window token, and does nothing when no view
     * has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
