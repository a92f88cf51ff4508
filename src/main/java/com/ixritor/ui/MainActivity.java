/*
 * Hosts the app's fragments in one container. The map goes in on a fresh start, menu items swap in
 * the list, the booking history or the profile, and a search from the keyboard swaps in a new list
 * and fills it. The search runs in an AsyncTask that fetches JSON through the list fragment's
 * getJsonObjectPost and copies each result's latitude and longitude into a MatrixCursor. Back on
 * the main thread, it hands the cursor to the list only if the list is still attached.
 */
package com.ixritor.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestStatus;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the map, and from its menu the parking list, the bookings and the profile. The
 * search field looks a place up and shows the parking around it in the list.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Done only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored fragment for a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MapsFragment()).commit();
        }
        ((EditText) findViewById(R.id.et_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-blank text is consumed; for anything
                // else this returns false, so the editor's default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString().trim().length() > 0) {
                    searchPlace(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list:
                show(new LocationListFragment());
                return true;
            case R.id.action_bookings:
                show(new ParkingHistoryFragment());
                return true;
            case R.id.action_profile:
                show(new ProfileFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the fragment over the map; Back returns to the map.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
        // Runs the transaction at once, so the fragment is already added when searchPlace starts
        // its task against it.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Looks the place name up on the server and hands the list its (_id, latitude, longitude)
     * rows.
     */
    private void searchPlace(String place) {
        final LocationListFragment listFragment = new LocationListFragment();
        show(listFragment);
        new AsyncTask<String, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(String... url) {
                // The _id column is there because cursor-based adapters require it; rows get ids
                // 0, 1, 2 and so on, in result order.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "latitude", "longitude"});
                try {
                    JSONArray results = listFragment.getJsonObjectPost(url[0]).getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject row = results.getJSONObject(i);
                        cursor.addRow(new Object[]{i, row.getString("latitude"), row.getString("longitude")});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cursor;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                // The user may have left the list while the request ran; in that case the rows are
                // not shown in a detached fragment.
                if (listFragment.isAdded()) {
                    listFragment.showLocations(cursor);
                }
            }
        }.execute(RequestStatus.APIService.NEARBY_LOCATION_REQUEST + "address=" + URLEncoder.encode(place));
    }
}
