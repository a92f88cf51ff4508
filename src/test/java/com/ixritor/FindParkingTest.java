/*
 * Robolectric tests cover the map markers, the parking list with its sort dialog, booking and
 * detail screens, the marker renderer, the list adapter, the places JSON parser, the broadcasts
 * sent for bad server status codes, and the visit history. The end-to-end tests first call
 * SignUpTest.signUp to reach the main screen. The static helpers turn screen state into plain
 * strings so assertions can compare lists. Several tests write shared static fields directly:
 * RequestServer.currentRequestType, the LocationListFragment fields, ParkingUtils.myLocation, and
 * DatabaseHelper's version field. The last of these is restored afterwards.
 */
package com.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.ixritor.adapter.RecycleViewAdapter;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.data_storage.DatabaseHelper;
import com.ixritor.places_util.AppClusterItem;
import com.ixritor.places_util.LocationHistoryObject;
import com.ixritor.places_util.LocationObject;
import com.ixritor.places_util.ParkingLocationClusterRenderer;
import com.ixritor.places_util.parser.ParkingPlaceJSONParser;
import com.ixritor.ui.BookingActivity;
import com.ixritor.ui.LocationDetailActivity;
import com.ixritor.ui.LocationListFragment;
import com.ixritor.ui.MainActivity;
import com.ixritor.ui.MapsFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The map, a named place, the parking list and a location's detail. */
@RunWith(RobolectricTestRunner.class)
public class FindParkingTest extends AppTestBase {

    /**
     * Captures the GoogleMap that the MapView passes to its ready callback, so tests can read its
     * markers.
     */
    static GoogleMap map(Activity main) {
        // A one-element array lets the anonymous callback store its result, because a captured
        // local must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Stays null unless the callback ran before getMapAsync returned.
        return map[0];
    }

    static List<String> markerIcons(GoogleMap map) {
        List<String> icons = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            // A marker with no icon is reported as "cluster " plus its title, so a six-item
            // cluster reads "cluster 6". Every other marker is reported by its icon's resource
            // entry name, such as "car_new".
            icons.add(marker.getIcon() == null ? "cluster " + marker.getTitle()
                    : org.robolectric.RuntimeEnvironment.getApplication().getResources().getResourceEntryName(marker.getIcon().resourceId));
        }
        return icons;
    }

    /**
     * Each bound row becomes "name | rate | slots". Assertions match whole strings, and sort
     * checks split on " | ", so this separator must stay as it is.
     */
    static List<String> rows(Activity main) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (View row : boundRows(main, R.id.lv_home_list)) {
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_rate)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_availableslots)).getText());
        }
        return rows;
    }

    /**
     * Picks the rate on the same AppPreference weekend flag the screens use, and concatenates the
     * double. For example, rate(40, 50) gives "Peso. 40.0" on a weekday and "Peso. 50.0" when the
     * flag is set.
     */
    static String rate(double weekday, double weekend) {
        return "Peso. " + (AppPreference.getInstance().isWeekEnd() ? weekend : weekday);
    }

    @Test
    public void mapShowsTheParkingAroundTheDeviceAndSwitchesToBikes() throws Exception {
        final Activity main = SignUpTest.signUp("9876510001");
        waitUntil(() -> map(main).getMarkers().size() == 6);
        // Sorted, because the order of markers on the map is not what is being checked.
        assertEquals(Arrays.asList("car_free_new", "car_new", "car_new", "event_car", "event_car", "valet_parking_icon"),
                sorted(markerIcons(map(main))));
        waitUntil(() -> "Dela Rosa St, Makati".equals(((TextView) main.findViewById(R.id.tv_address)).getText().toString()));
        // After the bike switch the map drops to five markers, and three of them show the car_new
        // icon.
        main.findViewById(R.id.sw_bike).performClick();
        waitUntil(() -> map(main).getMarkers().size() == 5);
        assertEquals(3, count(markerIcons(map(main)), "car_new"));

        // With no network the search is not sent, and the screen is not left waiting.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This second click happens with no active network, so it must raise the not-connected
        // toast and leave no waiting state behind.
        main.findViewById(R.id.sw_bike).performClick();
        assertEquals(main.getString(R.string.net_not_connected), lastToast());
        assertFalse(waiting(main));
    }

    @Test
    public void namedPlaceAndListWithSortDetailAndBooking() throws Exception {
        final MainActivity main = (MainActivity) SignUpTest.signUp("9876510002");
        waitUntil(() -> map(main).getMarkers().size() == 6);
        shadowOf(main).clickMenuItem(R.id.action_list);
        waitUntil(() -> rows(main).size() == 6);
        // The rows in server order are kept as the baseline that later sorts are compared against.
        List<String> server = rows(main);
        // The rate text ends with a space, which the separator follows, so "Valet Parking" is
        // followed by two spaces.
        assertEquals("Makati Valet Hall | Valet Parking  | 10", server.get(0));
        assertTrue(server.contains("Ayala Center Parking | " + rate(40, 50) + " | 2"));
        assertTrue(server.contains("Greenbelt Free Lot | Free Parking  | 30"));

        // Sort choice 1 puts Glorietta Basement first and Ayala Center Parking last among the six
        // rows.
        sortBy(main, 1);
        assertEquals("Glorietta Basement", rows(main).get(0).split(" \\| ")[0]);
        assertEquals("Ayala Center Parking", rows(main).get(5).split(" \\| ")[0]);
        // Choice 2 gives back exactly the server order.
        sortBy(main, 2);
        assertEquals(server, rows(main));
        sortBy(main, 1);
        // Going from choice 1 to choice 0 also restores the server order, so choice 0 does not
        // keep the previous sort.
        sortBy(main, 0);
        assertEquals(server, rows(main));

        View ayala = row(main, "Ayala Center Parking");
        // A row with a price opens BookingActivity. The Salcedo row instead opens a "Coming Soon!"
        // dialog, which is dismissed before the next click.
        ayala.findViewById(R.id.btn_book).performClick();
        assertEquals(BookingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(main, "Salcedo Concert Parking").findViewById(R.id.btn_book).performClick();
        assertEquals("Coming Soon!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_tittle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The row's info area opens LocationDetailActivity, which shows the name, address, rate
        // and slot count.
        row(main, "Ayala Center Parking").findViewById(R.id.ll_info).performClick();
        Activity detail = next();
        assertTrue(detail instanceof LocationDetailActivity);
        assertTrue(texts(detail).containsAll(Arrays.asList("Ayala Center Parking", "Ayala Ave, Makati", rate(40, 50), "2")));
        // Opening the detail records the place in history, so Ayala is the first entry returned.
        assertEquals("Ayala Center Parking", new DatabaseHelper(app).Get_All_Location().get(0).getName());
        back();

        main.findViewById(R.id.iv_toggle).performClick();
        // Idling the main looper runs the fragment change posted by the toggle before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapsFragment);

        EditText search = (EditText) main.findViewById(R.id.et_search);
        search.setText("Memorial");
        // Sending the search action with "Memorial" narrows the list to the single matching place.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(main).size() == 1 && rows(main).get(0).startsWith("Quezon Memorial Parking"));
    }

    /**
     * Looks for the bound row whose name matches exactly. If none does, it throws an
     * AssertionError carrying the name, so the test failure says which place was missing.
     */
    private static View row(Activity main, String name) {
        for (View row : boundRows(main, R.id.lv_home_list)) {
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Opens the filter dialog and clicks list item `choice`, passing it as both position and id
     * with a null view. It then idles the looper and requires that the dialog has closed.
     */
    private static void sortBy(Activity main, int choice) {
        main.findViewById(R.id.ll_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getListView().performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Covers three cases: no last known fix shows the locating dialog until a fix arrives, no fix
     * at all ends in the not-found dialog, and GPS off shows the location access dialog.
     */
    @Test
    public void locatingNotFoundAndGpsDialogs() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Activity waiting = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(waiting.getString(R.string.locating), dialogText(R.id.tv_msg));
        Dialog locating = ShadowDialog.getLatestDialog();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(DEVICE_LAT);
        here.setLongitude(DEVICE_LNG);
        shadowOf(lm).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The simulated fix closes the locating dialog and is stored in ParkingUtils.myLocation.
        assertFalse(locating.isShowing());
        assertEquals(DEVICE_LAT, com.ixritor.places_util.ParkingUtils.myLocation.latitude, 0);

        // The fix is static and outlives the activity, so it is cleared here; otherwise the next
        // activity would start with a location already known.
        com.ixritor.places_util.ParkingUtils.myLocation = null;
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Activity lost = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing main-looper time by 21 seconds without a fix is enough for the not-found
        // dialog to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(lost.getString(R.string.location_not_found), dialogText(R.id.tv_msg));
        // Closing the not-found dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(lost.isFinishing());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(off.getString(R.string.need_location_access), dialogText(R.id.tv_msg));
    }

    /**
     * Reads the text of view `id` in the most recently shown dialog.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Builds a LocationObject from a few varying fields. The name is "P" plus the id, the
     * longitude is fixed at 121.02, and one numeric field is id * 100 with its text id + "00 m"
     * (id 3 gives 300 and "300 m"). carRate and bikeRate each appear twice in the arguments, which
     * is why the adapter test sees "Peso. 40.0" whatever the weekend flag says.
     */
    static LocationObject place(int id, double lat, double carRate, boolean free, boolean valet, boolean event, int bikeCapacity, double bikeRate) {
        return new LocationObject(id, "P" + id, lat, 121.02, "Street " + id, "", false, false, free, valet, event, id * 100,
                id + "00 m", "Car", "08:00", "20:00", "09:00", "21:00", "", "", false, false, false, false, false,
                5, bikeCapacity, carRate, bikeRate, carRate, bikeRate, true);
    }

    @Test
    public void rendererPicksIconsAndClustersAboveFive() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = new GoogleMap();
        ClusterManager<AppClusterItem> manager = new ClusterManager<AppClusterItem>(main, map);
        manager.setRenderer(new ParkingLocationClusterRenderer(main, map, manager));
        // The four places are priced, free, valet, and valet plus event. Place 4 renders as
        // event_car, so the event icon wins over valet.
        LocationObject[] places = {place(1, 14.0, 40, false, false, false, 0, 0), place(2, 14.1, 0, true, false, false, 0, 0),
                place(3, 14.2, 0, false, true, false, 0, 0), place(4, 14.3, 40, false, true, true, 0, 0)};
        for (LocationObject p : places) {
            manager.addItem(new AppClusterItem(p));
        }
        manager.cluster();
        // Marker order follows the order the items were added.
        assertEquals(Arrays.asList("car_new", "car_free_new", "valet_parking_icon", "event_car"), markerIcons(map));
        // With this static request type set to 1, the first three places all render car_free_new
        // while the event place keeps event_car.
        com.ixritor.connection.RequestServer.currentRequestType = 1;
        manager.cluster();
        assertEquals(Arrays.asList("car_free_new", "car_free_new", "car_free_new", "event_car"), markerIcons(map));

        manager.clearItems();
        // Five items at the same point stay as five separate markers.
        for (int i = 0; i < 5; i++) {
            manager.addItem(new AppClusterItem(place(i, 14.001, 40, false, false, false, 0, 0)));
        }
        manager.cluster();
        assertEquals(5, map.getMarkers().size());
        // A sixth item at that point turns them all into one cluster marker titled 6.
        manager.addItem(new AppClusterItem(place(6, 14.001, 40, false, false, false, 0, 0)));
        manager.cluster();
        assertEquals(Arrays.asList("cluster 6"), markerIcons(map));
    }

    /**
     * Covers each rate text and when the book button shows. A place with a price of 40 shows
     * "Peso. 40.0" with the button; valet shows "Valet Parking "; a place with no price and no
     * flags shows "Free Parking "; free plus event also shows "Free Parking ", without the button;
     * event alone with no price shows "N/A".
     */
    @Test
    public void adapterShowsRatesAndOffersBookingOnlyForAPrice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<LocationObject> places = Arrays.asList(place(1, 14, 40, false, false, false, 3, 0),
                place(2, 14, 0, false, true, false, 0, 0), place(3, 14, 0, false, false, false, 0, 0),
                place(4, 14, 40, true, false, true, 0, 0), place(5, 14, 0, false, false, true, 0, 0));
        RecycleViewAdapter adapter = new RecycleViewAdapter(main, places);
        assertEquals(Arrays.asList("Peso. 40.0 book", "Valet Parking ", "Free Parking ", "Free Parking ", "N/A"), bind(main, adapter));
        // With request type 1, the first four places all read "Free Parking " and no row offers
        // booking, while the event-only place still reads "N/A".
        com.ixritor.connection.RequestServer.currentRequestType = 1;
        assertEquals(Arrays.asList("Free Parking ", "Free Parking ", "Free Parking ", "Free Parking ", "N/A"), bind(main, adapter));
    }

    /**
     * Creates a new holder for each position, using a FrameLayout parent and view type 0. Each
     * entry is the rate text, with " book" added when the book button is visible.
     */
    private static List<String> bind(Activity main, RecycleViewAdapter adapter) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecycleViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
            adapter.onBindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.tv_rate)).getText()
                    + (holder.itemView.findViewById(R.id.btn_book).getVisibility() == View.VISIBLE ? " book" : ""));
        }
        return shown;
    }

    @Test
    public void parserCountsPlacesAndFarthestDistance() throws Exception {
        // The two %d slots take the Id and the DistanceValue, so each place varies only in these.
        String place = "{\"Id\":%d,\"Name\":\"P\",\"Address\":\"A\",\"Latitude\":1,\"Longitude\":2,\"CarCapacity\":1,"
                + "\"BikeCapacity\":1,\"CarWeekdaysHourlyRate\":1,\"CarWeekendHourlyRate\":1,\"BikeWeekdaysHourlyRate\":1,"
                + "\"BikeWeekendHourlyRate\":1,\"FreeParking\":false,\"ValetParking\":false,\"CoveredParking\":false,"
                + "\"SecuredParking\":false,\"DisabledPersonParking\":false,\"RoadsideParking\":false,\"CarwashAvailable\":false,"
                + "\"CarCharging\":false,\"CustomerExclusiveParking\":false,\"OnlineBooking\":false,\"Event\":false,"
                + "\"DistanceValue\":%d,\"DistanceText\":\"d\"}";
        // The three distances are 900, 1500 and 300. maxDistance must be 1500, the largest, not
        // the last one parsed; totalCount must equal the number of places.
        ParkingPlaceJSONParser parser = new ParkingPlaceJSONParser(new JSONObject("{\"Result\":["
                + String.format(place, 1, 900) + "," + String.format(place, 2, 1500) + "," + String.format(place, 3, 300) + "]}"));
        assertEquals(3, parser.parse().size());
        assertEquals(3, parser.totalCount);
        assertEquals(1500, parser.maxDistance);
    }

    @Test
    public void parserTaskReportsExpiredAndInvalidTokens() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> reports = new ArrayList<String>();
        // One local receiver records the action of every broadcast it gets. The anonymous
        // IntentFilter subclass adds the second action in an instance initializer.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getAction());
            }
        }, new android.content.IntentFilter("com.parkingrhino.auth_expired") {{ addAction("com.parkingrhino.auth_invalid"); }});
        // The list re-parses the last response the server gave, as it does on every resume.
        LocationListFragment.mLastLatitude = DEVICE_LAT;
        LocationListFragment.mLastLongitude = DEVICE_LNG;
        // Status 502 must produce auth_expired and then status 501 must produce auth_invalid, in
        // that order. `status` is the enhanced-for variable, so it is effectively final and the
        // lambda can read it.
        for (int status : new int[]{502, 501}) {
            LocationListFragment.mServerResponse = "{\"StatusCode\":" + status + "}";
            shadowOf(main).clickMenuItem(R.id.action_list);
            waitUntil(() -> reports.size() == (status == 502 ? 1 : 2));
            // Popping the list off the back stack lets the next menu click create it again, so the
            // new stored response is parsed.
            back(main);
        }
        assertEquals(Arrays.asList("com.parkingrhino.auth_expired", "com.parkingrhino.auth_invalid"), reports);
    }

    /**
     * popBackStackImmediate pops synchronously, so the next step sees the earlier fragment
     * straight away.
     */
    private static void back(MainActivity main) {
        main.getSupportFragmentManager().popBackStackImmediate();
    }

    @Test
    public void historyKeepsTheLatestTenNewestFirstAcrossAnUpdate() throws Exception {
        // Opening the detail screen for ids 1 to 11 records eleven visits.
        for (int id = 1; id <= 11; id++) {
            Robolectric.buildActivity(LocationDetailActivity.class, new Intent(app, LocationDetailActivity.class)
                    .putExtra("LOCATION_OBJECT", place(id, 14, 40, false, false, false, 0, 0))).setup();
        }
        List<LocationHistoryObject> history = new DatabaseHelper(app).Get_All_Location();
        // Only ten remain, newest first. Id 11 is at the head and id 2 at the tail, so id 1 was
        // dropped.
        assertEquals(10, history.size());
        assertEquals(11, history.get(0).getLID());
        assertEquals(2, history.get(9).getLID());

        // An update with a higher version code upgrades the database on its first open.
        java.lang.reflect.Field version = DatabaseHelper.class.getDeclaredField("DATABASE_VERSION");
        // setAccessible allows writing the private static version field.
        version.setAccessible(true);
        Object installed = version.get(null);
        // Raising the version by one makes the next helper's first open take the upgrade path.
        version.set(null, (Integer) installed + 1);
        try {
            history = new DatabaseHelper(app).Get_All_Location();
        } finally {
            // The version is restored in finally, so later tests open the database at its
            // installed version even if the read throws.
            version.set(null, installed);
        }
        // The history is unchanged across the upgrade: still ten entries, in the same order.
        assertEquals(10, history.size());
        assertEquals(11, history.get(0).getLID());
        assertEquals(2, history.get(9).getLID());
    }

    /**
     * Sorts a copy, so the caller's list keeps its order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * Counts how many entries equal `value` exactly.
     */
    private static int count(List<String> list, String value) {
        return java.util.Collections.frequency(list, value);
    }
}
