/*
 * Covers event parking: choosing a city and then an event type, listing and filtering that city's
 * event locations, and the rates that event rows show. Dialogs are read and clicked through their
 * AlertDialog list views, and rows are bound through the base's boundRows. Some tests set
 * ParkingUtils.mEvent or RequestServer.currentRequestType directly, and the base resets both
 * before each test.
 */
package com.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.event.event_util.EventUtil;
import com.ixritor.event.model.Event;
import com.ixritor.event.ui.EventListViewActivity;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.ui.LocationDetailActivity;
import com.ixritor.ui.MainActivity;
import com.ixritor.ui.MapsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Event parking: choose a city, load its events, list their parking, filter. */
@RunWith(RobolectricTestRunner.class)
public class EventParkingTest extends AppTestBase {

    /**
     * Collects each item's toString, in the order the adapter lists them.
     */
    static List<String> choices(Dialog dialog) {
        ListAdapter items = ((AlertDialog) dialog).getListView().getAdapter();
        List<String> choices = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            choices.add(items.getItem(i).toString());
        }
        return choices;
    }

    /**
     * The click is made without a view; idling afterwards lets its handler run before the caller
     * reads the results.
     */
    static void choose(Dialog dialog, int position) {
        ((AlertDialog) dialog).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<View> rows(Activity list) {
        return boundRows(list, R.id.event_view);
    }

    /**
     * Joins each row's name and rate into one string, so that a whole list compares in a single
     * assertion.
     */
    static List<String> names(Activity list) {
        List<String> names = new ArrayList<String>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.tv_location_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_location_info_rate)).getText());
        }
        return names;
    }

    @Test
    public void chooseACityAndListItsEventParking() throws Exception {
        final Activity main = SignUpTest.signUp("9876540001");
        main.findViewById(R.id.btn_events).performClick();
        // The city list appears only after a server answer, so the test waits for the dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog cities = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Makati", "Quezon City"), choices(cities));
        choose(cities, 0);
        assertEquals("Makati", AppPreference.getInstance().getAppEventCity());
        // The test waits for a different alert: the event-type list follows once the chosen city
        // has been sent.
        waitUntil(() -> ShadowDialog.getLatestDialog() != cities && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog events = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("All Events", "Concert", "Sports"), choices(events));
        choose(events, 0);
        Activity list = next();
        // Choosing the first entry, All Events, passes "All" as the event type.
        assertEquals("All", list.getIntent().getStringExtra("eventType"));
        String salcedo = "Salcedo Concert Parking | " + FindParkingTest.rate(60, 70);
        // Rate texts come from FindParkingTest.rate, so the expected format is kept in a single
        // place.
        assertEquals(Arrays.asList(salcedo, "Rockwell Stadium Lot | " + FindParkingTest.rate(50, 50)), names(list));

        list.findViewById(R.id.ibEventFilterMenu).performClick();
        // Filter entry 1 keeps only the concert location; entry 0 brings both back.
        choose(ShadowDialog.getLatestDialog(), 1);
        assertEquals(Arrays.asList(salcedo), names(list));
        list.findViewById(R.id.ibEventFilterMenu).performClick();
        choose(ShadowDialog.getLatestDialog(), 0);
        assertEquals(2, names(list).size());

        // Booking from an event row shows a coming-soon dialog rather than the form.
        rows(list).get(0).findViewById(R.id.btn_book_cancel_parking).performClick();
        assertEquals("Coming Soon!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_booking_info_title_coming_soon)).getText().toString());
        rows(list).get(0).findViewById(R.id.ll_info_detail).performClick();
        Activity detail = next();
        assertTrue(detail instanceof LocationDetailActivity);
        assertTrue(texts(detail).contains("Salcedo Concert Parking"));

        // The first back closes the detail and the second the list, so the main screen resumes.
        back();
        back();
        main.findViewById(R.id.btn_events).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Reopening the city dialog preselects the saved city, which is at position 0.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void aCityWithoutEventsLoadsNothing() throws Exception {
        MainActivity main = (MainActivity) SignUpTest.signUp("9876540002");
        MapsFragment maps = (MapsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Sending a city with no events leaves mEvent null. A condition that is already true idles
        // the looper once, and the sleep gives the background request time to answer before the
        // second idle delivers any result.
        RequestServer.getInstance().updateEventCityToServer("Cebu", maps);
        waitUntil(() -> true);
        Thread.sleep(500);
        waitUntil(() -> true);
        assertNull(ParkingUtils.mEvent);
        RequestServer.getInstance().updateEventCityToServer("Quezon City", maps);
        waitUntil(() -> ParkingUtils.mEvent != null);
        // Quezon City's first event type is Concert.
        assertEquals("Concert", ParkingUtils.mEvent.getResult().get(0).getEventType());
    }

    @Test
    public void menuItemsTakeAtMostThreeTypesAndTheFloatingMenuAll() {
        // Three list sizes: empty, under the cap, and over it.
        for (int count : new int[]{0, 2, 5}) {
            StringBuilder json = new StringBuilder("{\"Result\":[");
            for (int i = 0; i < count; i++) {
                // Builds one entry per index with event types T0, T1 and so on, separated by
                // commas.
                json.append(i > 0 ? "," : "").append("{\"EventType\":\"T").append(i).append("\"}");
            }
            Event event = new Gson().fromJson(json.append("]}").toString(), Event.class);
            assertEquals(Math.min(count, 3), EventUtil.getEventMenuItems(event).size());
            assertEquals(count, EventUtil.getEventFloatingMenuItems(event).size());
            if (count == 5) {
                // The menu keeps the first three types in order, while the floating menu keeps all
                // five.
                assertEquals(Arrays.asList("T0", "T1", "T2"), EventUtil.getEventMenuItems(event));
                assertEquals("T4", EventUtil.getEventFloatingMenuItems(event).get(4));
            }
        }
    }

    @Test
    public void eventRowsShowRatesAsTheAdapterSets() {
        // Template for an event location: name, car capacity, car weekday and weekend rates, and
        // the free and valet flags.
        String place = "{\"Name\":\"%s\",\"CarCapacity\":%d,\"BikeCapacity\":0,\"CarWeekdaysHourlyRate\":%s,"
                + "\"CarWeekendHourlyRate\":%s,\"BikeWeekdaysHourlyRate\":0,\"BikeWeekendHourlyRate\":0,"
                + "\"FreeParking\":%s,\"ValetParking\":%s}";
        ParkingUtils.mEvent = new Gson().fromJson("{\"Result\":[{\"EventType\":\"Concert\",\"Location\":["
                + String.format(place, "paid", 5, 40, 40, false, false) + ","
                + String.format(place, "free", 0, 0, 0, true, false) + ","
                + String.format(place, "valet", 5, 0, 0, false, true) + "]}]}", Event.class);
        Activity list = Robolectric.buildActivity(EventListViewActivity.class,
                new Intent(app, EventListViewActivity.class).putExtra("eventType", "Concert")).setup().get();
        // A paid place shows its rate with a "Peso." prefix, while free and valet places show
        // labels ending in a space.
        assertEquals(Arrays.asList("paid | Peso. 40.0", "free | Free Parking ", "valet | Valet Parking "), names(list));
        List<View> rows = rows(list);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.btn_book_cancel_parking).getVisibility());
        // The free place has zero capacity: no booking button and N/A for available slots.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.btn_book_cancel_parking).getVisibility());
        assertEquals("N/A", ((TextView) rows.get(1).findViewById(R.id.tv_location_info_available_slots)).getText().toString());
        RequestServer.currentRequestType = 1;
        // names binds new rows, so with currentRequestType set to 1 every row reads as free
        // parking whatever its rates.
        assertEquals(Arrays.asList("paid | Free Parking ", "free | Free Parking ", "valet | Free Parking "), names(list));
    }
}
