/*
 * Collects a phone number and, on Android 6.0 (M) and later, asks for five runtime permissions.
 * onCreate builds the UI first. On M or later it then requests whichever of the five are still
 * missing; below M it records the SMS permission as held instead. The button strips the typed
 * number to digits, checks that it has at least ten, checks connectivity and passes the number
 * with a country prefix to EnterOtpActivity. Permission results are written to AppPreference as
 * flags, which EnterOtpActivity later reads when deciding what to send.
 */
package com.ixritor.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterNumberActivity extends BaseActivity {

    private TextView tvAlertMsg;
    private EditText editText;
    private Button ibGo;
    RelativeLayout rlMain;
    RelativeLayout rlEnterNumber;
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; a result carrying
     * any other code falls through the switch untouched.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    String enteredNumber = null;
    Typeface font;
    /**
     * Prefixed to the digits before they are handed on, so the next screen receives the number
     * with this prefix already attached.
     */
    private final String countryCode = "91";
    private static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_number);
        rlMain = (RelativeLayout) findViewById(R.id.fullscreen_content);
        rlEnterNumber = (RelativeLayout)findViewById(R.id.rlEnterNumber);
        // Below M, permissions are granted at install time, so no runtime request is made and the
        // SMS flag is set directly. EnterOtpActivity registers its SMS listener only when this
        // flag is true, and this activity sets it nowhere else.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppPreference.getInstance().setSMSPermission(true);
            initializeUi();
        } else {
            // initializeUi runs on both branches; on this one the views are wired before the
            // permission dialog appears.
            initializeUi();
            askRunTimePermission();
        }
    }

    /**
     * Binds the views, applies the asset font to the alert text, input and button, and installs
     * the click handler. It must run after setContentView, because every findViewById here looks
     * in that layout.
     */
    public void initializeUi(){

        font = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.otf");
        tvAlertMsg = (TextView) findViewById(R.id.tvPhoneAlert);
        tvAlertMsg.setText("By tapping 'Request Confirmation Code' above ParkingRhino will send you an SMS message to confirm your phone number. Message and data rates may apply.");
        tvAlertMsg.setTypeface(font);
        editText = (EditText) findViewById(R.id.et_enter_number);
        // The watcher formats the number while it is typed. The separators it adds are dropped
        // when the number is read on click.
        editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editText.setTypeface(font);
        ibGo = (Button) findViewById(R.id.ibPhoneNumber);
        ibGo.setTypeface(font);

        ibGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hiding the keyboard comes first, so it closes whatever the outcome of the
                // checks.
                hideKeyboard();
                // Reset on each click, so a value from an earlier click cannot pass the check if
                // reading the text throws.
                enteredNumber = null;
                try {
                    enteredNumber = editText.getText().toString().replaceAll("\\D", "");
                } catch (Exception e) {

                }
                // Only the length is checked, in digits. Ten is the minimum and there is no upper
                // limit.
                if (enteredNumber != null && enteredNumber.length() >= 10) {
                    // Example: typing 98765 43210 gives the digits 9876543210, which is ten long,
                    // so with a connection the extra "NUMBER" becomes 919876543210. Typing 98765
                    // 4321 gives nine digits and the invalid-number toast instead.
                    if(Utility.isInternetAvailable(EnterNumberActivity.this)) {
                        Intent myIntent = new Intent(EnterNumberActivity.this, EnterOtpActivity.class);
                        myIntent.putExtra("NUMBER", countryCode + enteredNumber);
                        startActivity(myIntent);
                        // finish removes this screen from the back stack, so pressing back on the
                        // code screen does not come here.
                        finish();
                    }else{
                        Utility.customToast(getResources().getString(R.string.no_internet_error),EnterNumberActivity.this);
                    }
                } else {
                    Utility.customToast(getResources().getString(R.string.valid_number_error), EnterNumberActivity.this);
                }
            }
        });

    }

    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enter_number, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Uses the window token of the focused view; with nothing focused the method does nothing.
     */
    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // check permission for Marshmallow and implementation of runtime permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Pre-filling every permission as granted covers the ones that were not part of
                // the request. askRunTimePermission asks only for missing permissions, so any
                // permission absent from the result arrays was already granted. It also guarantees
                // that every get below finds a key, so unboxing the Integer never meets null.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
                // Relies on permissions and grantResults having equal length, each result matching
                // the name at the same index.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Flags are only ever set to true here; a denial leaves the stored flag as it was.
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    AppPreference.getInstance().setReadPhonePermission(true);
                }
                if (perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    AppPreference.getInstance().setAccountPermission(true);
                }
                // Either location permission on its own is enough to set the shared location flag.
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AppPreference.getInstance().setLocationPermission(true);
                }

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AppPreference.getInstance().setLocationPermission(true);
                }
                // Nothing is shown only when all five are granted; a single denial brings up the
                // toast pointing the user to the settings.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                   
                } else {
                    Utility.customToast(getResources().getString(R.string.phone_permission_settings), this);

                }
            }
            break;

        }
    }
    /**
     * Appends the permission to the list when it is not yet granted; checkSelfPermission exists
     * only from M on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void validatePermissions(List<String> addPermissionIntoList, String permissionName) {
        if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            addPermissionIntoList.add(permissionName);
        }
    }

    /**
     * Collects the missing permissions and requests them in one dialog under the shared request
     * code. When nothing is missing no request is made, so onRequestPermissionsResult is not
     * called and this path leaves the preference flags untouched.
     */
    private void askRunTimePermission() {
        List<String> checkDeniedPermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            validatePermissions(checkDeniedPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            validatePermissions(checkDeniedPermissions, Manifest.permission.READ_PHONE_STATE);
            validatePermissions(checkDeniedPermissions, Manifest.permission.ACCESS_COARSE_LOCATION);
            validatePermissions(checkDeniedPermissions, Manifest.permission.ACCESS_FINE_LOCATION);
            validatePermissions(checkDeniedPermissions, Manifest.permission.GET_ACCOUNTS);

            if (checkDeniedPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(checkDeniedPermissions.toArray(new String[checkDeniedPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            }
        }
    }
}
