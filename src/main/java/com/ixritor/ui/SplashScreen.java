/*
 * Gates entry to the app on runtime permissions, the device location service and a working
 * internet connection, then opens the next screen. onCreate calls checkRunTimePermission, which
 * either asks the system for permissions, with the answer arriving in onRequestPermissionsResult,
 * or posts message 1 to uiHandler. Message 1 runs checkGpsStatus, which shows a non-cancelable
 * dialog if location is off or posts message 0. Message 0 starts NetworkTask, whose result opens
 * MainActivity or AppIntroViewActivity, or closes the app with a toast. The gpsCheckDone flag
 * decides whether a passed permission check goes to message 1 or straight to message 0, and each
 * denial dialog either asks again, opens settings or finishes the activity.
 */
package com.ixritor.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ixritor.R;
import com.ixritor.appintro_package.AppIntroViewActivity;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.util.NetworkDetector;
import com.ixritor.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreen extends BaseActivity {

    /**
     * Starts hidden and is made visible by checkGpsStatus and by message 0, so it only spins once
     * a check is under way.
     */
    CircularProgressView pdWaitBar = null;
    TextView tvStatus = null;
    /**
     * Loaded once in onCreate and applied to the status text and to every dialog's text views, so
     * those dialogs must not be built before onCreate has run.
     */
    Typeface font;
    /**
     * False makes a passed permission check post message 1 (location check first); true makes it
     * post message 0 (network check only).
     */
    private boolean gpsCheckDone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        font=Typeface.createFromAsset(getAssets(),"fonts/SourceSansPro-Regular.otf");
        pdWaitBar=(CircularProgressView)findViewById(R.id.progress_view);
        pdWaitBar.setVisibility(View.GONE);
        tvStatus=(TextView)findViewById(R.id.tvMsg);
        tvStatus.setTypeface(font);
        tvStatus.setText("");
        gpsCheckDone =false;
        // This call starts the whole chain of checks; onResume does not repeat it, so the checks
        // run once for each creation of the activity.
        checkRunTimePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Check network connections
     */
    private class NetworkTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Runs on a worker thread because getNetworkStatus may make blocking HTTP requests,
            // each with 5000 ms connect and read timeouts, which must not run on the main thread.
            int networkStatus=NetworkDetector.getNetworkStatus();
            return networkStatus;
        }

        @Override
        protected void onPostExecute(Integer result) {
            int networkStatus=result.intValue();

            // Only 2 (wifi with internet) and 3 (mobile or WiMAX with internet) count as online; 1
            // and 4, a link without internet, end the activity just like 0.
            if(2==networkStatus||3==networkStatus){

                // Both branches store parking range 2 and then finish; the flag only chooses
                // between the main screen and the intro screens.
                if(AppPreference.getInstance().isHelpViewShow()){

                    AppPreference.getInstance().storeParkingRange(2);
                    Intent myIntent = new Intent(SplashScreen.this,MainActivity.class);
                    startActivity(myIntent);
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not land here.
                    finish();

                }else{

                    AppPreference.getInstance().storeParkingRange(2);
                    Intent myIntent = new Intent(SplashScreen.this,AppIntroViewActivity.class);
                    startActivity(myIntent);
                    finish();
                }

            }else{
                // There is no retry: the toast is shown and the activity closes.
                Utility.customToast(getResources().getString(R.string.error_network_not_available),SplashScreen.this);
                finish();
            }
        }
    }

    /**
     *Check location services enabled,
     *
     */

    private void checkGpsStatus() {

        // Reached only through message 1; when location is off, the dialog's buttons both finish
        // the activity, so the network check runs only on the enabled branch.
        tvStatus.setText("Checking location settings...");
        pdWaitBar.setVisibility(View.VISIBLE);
        if(!Utility.isGpsEnabled(this)){
              gpsCheckAlertDialog();
          }else{
            uiHandler.sendEmptyMessage(0);
        }
        // Set even when the dialog is shown, so any later pass through the permission code skips
        // straight to the network check.
        gpsCheckDone =true;

    }

    /**
     * Check permission at Runtime
     */

    private void checkRunTimePermission(){

        // Permissions gathered here go out in one request with code 1, the only code
        // onRequestPermissionsResult handles.
        final List<String> checkDeniedPermissions = new ArrayList<String>();

        // Below Android 6.0 permissions are granted at install, so only the gpsCheckDone branch
        // runs.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            // Both location permissions must be granted. If either is missing, or storage is, both
            // are requested together and the flow goes on from the result alone.
            if(validatePermissions(Manifest.permission.ACCESS_FINE_LOCATION)&&validatePermissions(Manifest.permission.ACCESS_COARSE_LOCATION)&&validatePermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(!gpsCheckDone){
                  uiHandler.sendEmptyMessage(1);
                }else{
                    uiHandler.sendEmptyMessage(0);
                }
            }else{
                checkDeniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                checkDeniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // Storage is added on its own, so with both location permissions granted but storage
            // denied the first test fails and the list becomes fine location, coarse location and
            // storage.
            if(!validatePermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                checkDeniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // A non-empty list means no handler message was sent above, so the flow goes on only
            // from the permission result callback.
            if((checkDeniedPermissions.size()>0)&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                requestPermissions(checkDeniedPermissions.toArray(new String[checkDeniedPermissions.size()]),1);
            }

        }else{
            if(!gpsCheckDone){
                uiHandler.sendEmptyMessage(1);
            }else{
                uiHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * checkSelfPermission exists only from API 23, so every caller checks the SDK version first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean validatePermissions(String permissionName) {

        if (checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Storage starts granted. Location starts denied, so a location permission missing
                // from the result arrays, as in an empty result when the request is interrupted,
                // counts as not granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
                // Each returned result overwrites its default; any name besides the three is
                // stored but never read.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Storage is not consulted here; for example, coarse granted with fine denied
                // fails this test and goes to one of the two dialogs.
                if ((perms.get(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if(!gpsCheckDone){
                        uiHandler.sendEmptyMessage(1);
                    }else{
                        uiHandler.sendEmptyMessage(0);
                    }
                }else {
                    // The rationale check is true after a plain denial and false once the user has
                    // chosen not to be asked again. True shows a dialog that can request again,
                    // and false shows one that opens app settings, because a new request would
                    // show no prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissionConfirmDialog();
                    } else {
                        rationalPermissionConfirmDialog();
                    }
                }
            }
        }
    }

    private void permissionConfirmDialog(){

        final Dialog locationPermissionDialog = new Dialog(this);
        locationPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        locationPermissionDialog.setContentView(R.layout.dialog_location_service_confrim);
        locationPermissionDialog.show();

        TextView iv=(TextView)locationPermissionDialog.findViewById(R.id.tvMessage);
        iv.setTypeface(font);

        TextView tvTittle=(TextView)locationPermissionDialog.findViewById(R.id.tvTitle);
        tvTittle.setTypeface(font);

        TextView tvNotNow=(TextView)locationPermissionDialog.findViewById(R.id.tvNotNow);
        tvNotNow.setTypeface(font);
        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationPermissionDialog.dismiss();
                Utility.customToast(getResources().getString(R.string.error_permission_setting_msg),SplashScreen.this);
                finish();
            }
        });

        Button btnSettings=(Button) locationPermissionDialog.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<String> checkDeniedPermissions = new ArrayList<String>();
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    // Both location permissions are requested together again, and the answer
                    // returns through onRequestPermissionsResult with code 1, which can show this
                    // dialog again.
                    if(!validatePermissions(Manifest.permission.ACCESS_FINE_LOCATION)||!validatePermissions(Manifest.permission.ACCESS_COARSE_LOCATION)){
                        checkDeniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        checkDeniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }else{
                        return;
                    }
                    if((checkDeniedPermissions.size()>0)&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        requestPermissions(checkDeniedPermissions.toArray(new String[checkDeniedPermissions.size()]),1);
                    }
                    locationPermissionDialog.dismiss();
                }
            }
        });
    }

    /**
     * Used when the system will no longer prompt: both buttons finish the activity, so after
     * granting in settings the user has to start the app again.
     */
    private void rationalPermissionConfirmDialog(){

        final Dialog locationPermissionDialog = new Dialog(this);
        locationPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        locationPermissionDialog.setContentView(R.layout.dialog_location_service_confrim);
        locationPermissionDialog.show();

        TextView tvMsg=(TextView)locationPermissionDialog.findViewById(R.id.tvMessage);
        tvMsg.setText(getResources().getString(R.string.error_location_service_setting_msg));
        tvMsg.setTypeface(font);

        TextView tvTittle=(TextView)locationPermissionDialog.findViewById(R.id.tvTitle);
        tvTittle.setTypeface(font);

        TextView tvNotNow=(TextView)locationPermissionDialog.findViewById(R.id.tvNotNow);
        tvNotNow.setTypeface(font);
        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationPermissionDialog.dismiss();
                Utility.customToast(getResources().getString(R.string.error_permission_setting_msg),SplashScreen.this);
                finish();
            }
        });

        Button btnSetting=(Button)locationPermissionDialog.findViewById(R.id.btnSettings);
        btnSetting.setText(" Setting ");
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name makes the settings screen open this
                // app's details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                locationPermissionDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * setCancelable(false) below forces a button choice, and both buttons finish the activity, so
     * after turning location on the app has to be launched again.
     */
    private void gpsCheckAlertDialog(){

        final Dialog locationPermissionDialog = new Dialog(this);
        locationPermissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        locationPermissionDialog.setContentView(R.layout.dialog_location_service_confrim);
        locationPermissionDialog.setCancelable(false);
        locationPermissionDialog.show();

        TextView tvMsg=(TextView)locationPermissionDialog.findViewById(R.id.tvMessage);
        tvMsg.setText(getResources().getString(R.string.error_location_service_setting_msg));
        tvMsg.setTypeface(font);

        TextView tvTittle=(TextView)locationPermissionDialog.findViewById(R.id.tvTitle);
        tvTittle.setTypeface(font);

        TextView tvNotNow=(TextView)locationPermissionDialog.findViewById(R.id.tvNotNow);
        tvNotNow.setTypeface(font);
        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationPermissionDialog.dismiss();
                Utility.customToast(getResources().getString(R.string.error_location_not_enabled),SplashScreen.this);
                finish();
            }
        });

        Button btnSetting=(Button)locationPermissionDialog.findViewById(R.id.btnSettings);
        btnSetting.setText(" Setting ");
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings; the toast is shown as the splash finishes
                // behind that screen.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                Utility.customToast(getResources().getString(R.string.error_location_not_enabled),SplashScreen.this);
                locationPermissionDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Created during field initialisation of the activity on the main thread, so it handles
     * messages on that thread. Posting a message rather than calling directly lets the current
     * callback, such as onCreate, return before the next step runs.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {

                    tvStatus.setText("Checking your network status...");
                    NetworkTask mNetworkTask=new NetworkTask();
                    // The background check's result comes back in onPostExecute on the main
                    // thread, which then navigates or closes the activity.
                    mNetworkTask.execute();
                    pdWaitBar.setVisibility(View.VISIBLE);
                    break;
                }
                // Falls through into default, which only breaks, so checkGpsStatus is the only
                // work done for message 1.
                case 1: {
                    checkGpsStatus();
                }
                default: {
                    break;
                }
            }
        }
    };
}
