/*
 * Covers booking a place, from the form through the details screen and its QR code to the bookings
 * list, directions and cancelling, all against the stub server. Helpers build the booking form for
 * a place, set a time through the time picker, fill and submit the fields, and bind the list rows
 * through the adapter. Screens that the app opens are taken over with next and back from the base,
 * so they stop and resume in system order. One test points the app at a local HTTP server instead.
 * It restores the host URL and clears the cached Retrofit client in a finally block.
 */
package com.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixritor.connection.RequestStatus;
import com.ixritor.online_booking.Booking;
import com.ixritor.places_util.LocationObject;
import com.ixritor.retrofit_client.ApiClient;
import com.ixritor.service.AppService;
import com.ixritor.ui.BookingActivity;
import com.ixritor.ui.BookingDetails;
import com.ixritor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Book a place, see the booking, list, cancel and directions. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestBase {

    /**
     * Builds and fully starts the form without the base's show, handing the place in the
     * LOCATION_OBJECT extra that the screen reads.
     */
    static BookingActivity form(LocationObject place) {
        return Robolectric.buildActivity(BookingActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BookingActivity.class).putExtra("LOCATION_OBJECT", place)).setup().get();
    }

    /**
     * Idling the main looper after OK lets the chosen time reach the label before a caller reads
     * it.
     */
    static void pickTime(Activity form, int hour, int minute) {
        form.findViewById(R.id.llSlotTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each submit either raises a validation toast or sends the booking request, depending on
     * which field fails first.
     */
    static void fill(Activity form, String vehicle, String mobile, String email) {
        ((EditText) form.findViewById(R.id.edVehFourthValue)).setText(vehicle);
        ((EditText) form.findViewById(R.id.edMobileNO)).setText(mobile);
        ((EditText) form.findViewById(R.id.edEmailID)).setText(email);
        form.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * The place most bookings use; its latitude 14.5510 appears as 14.551 in the directions URL,
     * since a double prints without the trailing zero.
     */
    static LocationObject ayala() {
        return FindParkingTest.place(1, 14.5510, 40, false, false, false, 10, 20);
    }

    /** The rows of My bookings, as the adapter builds them. */
    static List<View> bookingRows(Activity main) {
        // getView with a null convertView builds a new row for each position. The null-adapter
        // check lets wait loops poll before the list has been filled.
        ListView list = (ListView) main.findViewById(R.id.lv_booking);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bookSeeTheQrCodeThenListDirectionsAndCancel() throws Exception {
        final MainActivity main = (MainActivity) SignUpTest.signUp("9876520001");
        BookingActivity form = form(ayala());
        pickTime(form, 14, 5);
        // At 14:05 the label keeps the 24-hour hour and still adds PM.
        assertEquals("14:05 PM", text(form.getWindow().getDecorView(), R.id.tvSlotTime));
        fill(form, "AB-12 C 1234", "9171234567", "ann@example.com");
        // A successful submit opens the details screen; the success toast has been shown by the
        // time that screen starts.
        Activity details = next();
        assertEquals(form.getString(R.string.msg_successful_booked), lastToast());
        assertTrue(texts(details).containsAll(java.util.Arrays.asList("Ayala Center Parking", "Pending", "14:05:00")));
        // The QR image's pixels are fed to ZXing's reader.
        Bitmap qr = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text must equal what getQRCodeData builds for the booking passed to details,
        // and it carries the vehicle number.
        assertEquals(AppService.getQRCodeData((Booking) details.getIntent().getSerializableExtra("BOOKING_OBJECT")), decoded);
        assertTrue(decoded.contains("AB-12 C 1234"));
        back();

        shadowOf(main).clickMenuItem(R.id.action_bookings);
        // Opening My bookings loads from the server, so the test waits until the single booking
        // row exists.
        waitUntil(() -> bookingRows(main).size() == 1);
        View row = bookingRows(main).get(0);
        assertEquals("Status: Pending", text(row, R.id.tv_order_status));
        // Cancel is offered only while the booking is still pending.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancel).getVisibility());
        row.findViewById(R.id.btn_details).performClick();
        assertTrue(texts(next()).contains("Pending"));
        back();
        row.findViewById(R.id.btn_direction).performClick();
        // next would skip an intent with no component, so the outside maps intent is read straight
        // from the application.
        Intent directions = shadowOf(app).getNextStartedActivity();
        // saddr comes from the device location the base sets, and daddr from the place's
        // coordinates.
        assertEquals("http://maps.google.com/maps?saddr=" + DEVICE_LAT + "," + DEVICE_LNG + "&daddr=14.551,121.0245",
                directions.getDataString());
        row.findViewById(R.id.btn_cancel).performClick();
        // Rows are rebuilt from the adapter on each poll, so the wait sees the refreshed status
        // after cancelling; cancel is then hidden.
        waitUntil(() -> text(bookingRows(main).get(0), R.id.tv_order_status).equals("Status: Cancelled"));
        assertEquals(View.GONE, bookingRows(main).get(0).findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void formChecksItsFieldsInOrderAndTheServerItsSpace() throws Exception {
        SignUpTest.signUp("9876520002");
        BookingActivity form = form(ayala());
        // With every field empty, the missing time is reported first.
        fill(form, "", "", "");
        assertEquals(form.getString(R.string.msg_select_time), lastToast());
        pickTime(form, 9, 5);
        assertEquals("09:05 AM", text(form.getWindow().getDecorView(), R.id.tvSlotTime));
        // Once a time is set, the vehicle number is checked before the mobile number.
        fill(form, "", "12", "");
        assertEquals(form.getString(R.string.msg_fill_vehicle_number), lastToast());
        // The email comes next; only after it does the short mobile number "12" fail.
        fill(form, "AB-12 C 1234", "12", "");
        assertEquals(form.getString(R.string.msg_fill_email), lastToast());
        fill(form, "AB-12 C 1234", "12", "ann@example.com");
        assertEquals(form.getString(R.string.msg_invalid_number), lastToast());
        // With false, Validator checks a phone number, where the short one fails. With true it
        // checks a plate, where the lowercase one without a middle letter group fails.
        assertTrue(form.Validator("+639171234567", false));
        assertTrue(!form.Validator("+63917", false));
        assertTrue(form.Validator("AB-12 C 1234", true));
        assertTrue(!form.Validator("ab-12 1234", true));

        // Ayala has two car spaces: the third booking of one slot finds it full.
        for (int i = 0; i < 2; i++) {
            fill(form, "AB-12 C 1234", "9171234567", "ann@example.com");
            // Each of the first two submissions succeeds and opens a details screen showing the
            // chosen slot.
            assertTrue(texts(next()).contains("09:05:00"));
        }
        fill(form, "AB-12 C 1234", "9171234567", "ann@example.com");
        // A full slot is reported in an AppCompat alert, not a toast, so the test waits for that
        // dialog type.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(form.getString(R.string.msg_time_slot), alertMessage());

        // A place that the server does not know is answered with the invalid-data alert.
        BookingActivity unknown = form(FindParkingTest.place(999, 14, 40, false, false, false, 0, 0));
        pickTime(unknown, 10, 0);
        fill(unknown, "AB-12 C 1234", "9171234567", "ann@example.com");
        waitUntil(() -> unknown.getString(R.string.msg_invalid_data).equals(alertMessage()));
    }

    /**
     * Gives null when no dialog has been shown or the latest one has no message view.
     */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void myBookingsLetGoOfTheWaitWhenTheAnswerIsEmptyOrFails() throws Exception {
        // A server that answers with no result list, then nothing listening on its port.
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with a status code but no result list.
        empty.createContext("/", exchange -> {
            byte[] body = "{\"StatusCode\":200}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // The app's other addresses are fixed from the host before it is pointed elsewhere.
        RequestStatus.APIService.REGISTER_USER.length();
        String host = RequestStatus.HOST_URL;
        // The Retrofit client is cached in this static field; clearing it makes the next request
        // build a client for the current HOST_URL.
        java.lang.reflect.Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        try {
            RequestStatus.HOST_URL = "http://127.0.0.1:" + empty.getAddress().getPort();
            // The first round gets the empty answer. After stop(0) nothing listens, so the second
            // round's request fails; both must close the wait dialog.
            for (int answer = 0; answer < 2; answer++) {
                retrofit.set(null, null);
                // Each round builds a new main screen, so its bookings request uses the freshly
                // built client.
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                shadowOf(main).clickMenuItem(R.id.action_bookings);
                assertTrue(waiting(main));
                waitUntil(() -> !waiting(main));
                empty.stop(0);
            }
            // The failed connection in the second round leaves the generic error toast.
            assertEquals(app.getString(R.string.generic_error), lastToast());
        } finally {
            // Restored even when an assertion fails, so that later tests reach the stub server
            // again.
            RequestStatus.HOST_URL = host;
            retrofit.set(null, null);
        }
    }

    @Test
    public void qrCodeOnlyForPendingBookings() {
        // %s takes the status; the booking time is fixed so that the shown date can be checked.
        String booking = "{\"Id\":1,\"OrderId\":\"ORD1\",\"LocationName\":\"P\",\"BookingTime\":\"2026-12-16T10:00:00\",\"Status\":\"%s\"}";
        // Only the exact "Pending" shows the QR code; the lowercase spelling counts as any other
        // status.
        for (String status : new String[]{"Pending", "Cancelled", "pending"}) {
            Activity details = Robolectric.buildActivity(BookingDetails.class, new Intent(app, BookingDetails.class)
                    .putExtra("BOOKING_OBJECT", new Gson().fromJson(String.format(booking, status), Booking.class))).setup().get();
            assertEquals(status.equals("Pending") ? View.VISIBLE : View.GONE, details.findViewById(R.id.imgQrCode).getVisibility());
            // The booking time is shown as day-month-year.
            assertTrue(texts(details).contains("16-12-2026"));
        }
        // The booking screen's own form of the time, with a space for the T.
        Activity sent = Robolectric.buildActivity(BookingDetails.class, new Intent(app, BookingDetails.class).putExtra("BOOKING_OBJECT",
                new Gson().fromJson(String.format(booking, "Pending").replace("16T10", "16 10"), Booking.class))).setup().get();
        // The space-separated form of the time gives the same date.
        assertTrue(texts(sent).contains("16-12-2026"));
    }
}
