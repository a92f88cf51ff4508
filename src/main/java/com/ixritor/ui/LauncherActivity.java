package com.ixritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixritor.R;
import com.ixritor.connection.RequestStatus;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stores whether today is a weekend, then goes straight to SplashScreen and finishes, so this
 * screen never stays on the back stack.
 */
public class LauncherActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);


        Calendar cal = Calendar.getInstance();
        // The date is formatted as day-month-year with the month name abbreviated in the default
        // locale. CheckWeekend receives that string.
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        AppPreference.getInstance().setWeekEnd(Utility.CheckWeekend(simpleFormatter.format(cal.getTime())));

        RequestStatus.getHostUrl(RequestStatus.Environment.DEV);

        Intent myIntent = new Intent(LauncherActivity.this, SplashScreen.class);
        startActivity(myIntent);
        finish();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_launcher, menu);
        return true;
    }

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
}
