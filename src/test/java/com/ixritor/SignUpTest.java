/*
 * Robolectric tests walk the sign-up path: launcher, splash gate, intro pager, number entry, code
 * entry and activation, along with what each screen refuses. signUp drives the whole path and is
 * reused by FindParkingTest. It waits for ParkingServer to hold a message for the number, then
 * types only that message's digits as the code. The sms helper builds a raw SMS intent so the code
 * screen can read the code from an incoming message. Other tests set permissions, connectivity and
 * GPS through Robolectric shadows, then read the resulting toasts and dialogs.
 */
package com.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixritor.appintro_package.AppIntroViewActivity;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.ui.EnterNumberActivity;
import com.ixritor.ui.EnterOtpActivity;
import com.ixritor.ui.LauncherActivity;
import com.ixritor.ui.MainActivity;
import com.ixritor.ui.SplashScreen;
import com.ixritor.util.Utility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ParkingServer;

/** Launch, splash gate, intro, number, code and activation. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestBase {

    /** Signs a new user up through the screens and returns the main screen. */
    public static Activity signUp(String number) throws Exception {
        show(Robolectric.buildActivity(LauncherActivity.class));
        Activity intro = reach(AppIntroViewActivity.class);
        ((ViewPager) intro.findViewById(R.id.vp_slider)).setCurrentItem(1);
        // The sign-in button shows only after the first page, so the pager is moved to page 1
        // before the click.
        intro.findViewById(R.id.btn_sign_in).performClick();
        Activity enterNumber = next();
        ((EditText) enterNumber.findViewById(R.id.et_enter_number)).setText(number);
        enterNumber.findViewById(R.id.ibPhoneNumber).performClick();
        final Activity enterOtp = next();
        // The server is queried with the number the code screen received in its NUMBER extra, not
        // the digits typed. For a typed 9876500001, the stored mobile number is 919876500001.
        final String mobile = enterOtp.getIntent().getStringExtra("NUMBER");
        waitUntil(() -> ParkingServer.start().smsFor(mobile) != null);
        // replaceAll strips every non-digit, so a text such as "Code 1234." becomes "1234".
        String sms = ParkingServer.start().smsFor(mobile);
        ((EditText) enterOtp.findViewById(R.id.et_otp_num)).setText(sms.replaceAll("\\D+", ""));
        enterOtp.findViewById(R.id.ibPhoneNumber).performClick();
        return reach(MainActivity.class);
    }

    @Test
    public void newUserSignsUpAndLaterLaunchesGoStraightToTheMainScreen() throws Exception {
        signUp("9876500001");
        assertTrue(AppPreference.getInstance().isHelpViewShow());
        assertEquals("919876500001", AppPreference.getInstance().getUserMobileNumber());
        // With sign-up done, a later launch goes through SplashScreen straight to MainActivity and
        // skips the intro.
        show(Robolectric.buildActivity(LauncherActivity.class));
        assertTrue(next() instanceof SplashScreen);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void introDotsFollowThePagerAndSignInShowsAfterTheFirstPage() throws Exception {
        Activity intro = Robolectric.buildActivity(AppIntroViewActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_slider);
        View signIn = intro.findViewById(R.id.btn_sign_in);
        // The filled dot follows the pager page, and sign-in is GONE on page 0 and VISIBLE from
        // page 2.
        assertEquals(View.GONE, signIn.getVisibility());
        assertEquals(0, filledDot(intro.findViewById(R.id.indicator)));
        pager.setCurrentItem(2);
        assertEquals(2, filledDot(intro.findViewById(R.id.indicator)));
        assertEquals(View.VISIBLE, signIn.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, signIn.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, a new intro screen shows its toast and finishes.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Activity offline = Robolectric.buildActivity(AppIntroViewActivity.class).setup().get();
        waitUntil(() -> offline.isFinishing());
        assertEquals(offline.getString(R.string.mobile_internet_is_not_connected), lastToast());
    }

    /**
     * Draws the indicator onto a Canvas that records the paint style of each circle. It requires
     * exactly three dots and returns the index of the filled one, or -1 if none is filled.
     */
    private static int filledDot(View indicator) {
        final List<Paint.Style> dots = new ArrayList<Paint.Style>();
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(paint.getStyle());
            }
        });
        assertEquals(3, dots.size());
        return dots.indexOf(Paint.Style.FILL);
    }

    @Test
    public void numberAndCodeScreensRefuseWhatTheyCannotSend() throws Exception {
        Activity enterNumber = Robolectric.buildActivity(EnterNumberActivity.class).setup().get();
        EditText number = (EditText) enterNumber.findViewById(R.id.et_enter_number);
        // Nine digits, which the formatting watcher spreads over eleven characters.
        number.setText("987650000");
        // The eleven-character text is still refused, with valid_number_error.
        enterNumber.findViewById(R.id.ibPhoneNumber).performClick();
        assertEquals(enterNumber.getString(R.string.valid_number_error), lastToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved before it is cleared, so the code screen can reach the
        // server once it is restored.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        number.setText("9876500002");
        enterNumber.findViewById(R.id.ibPhoneNumber).performClick();
        assertEquals(enterNumber.getString(R.string.no_internet_error), lastToast());
        // With no network, the number screen shows no_internet_error and stays open.
        assertFalse(enterNumber.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(connected);

        Activity enterOtp = Robolectric.buildActivity(EnterOtpActivity.class,
                new Intent(app, EnterOtpActivity.class).putExtra("NUMBER", "919876500002")).setup().get();
        waitUntil(() -> server.smsFor("919876500002") != null);
        // Submitting an empty code is refused locally.
        enterOtp.findViewById(R.id.ibPhoneNumber).performClick();
        assertEquals(enterOtp.getString(R.string.valid_otp_error), lastToast());
        ((EditText) enterOtp.findViewById(R.id.et_otp_num)).setText("12");
        // "12" goes to the server, comes back as a generic error, and leaves the screen open.
        enterOtp.findViewById(R.id.ibPhoneNumber).performClick();
        waitUntil(() -> enterOtp.getString(R.string.generic_error).equals(lastToast()));
        assertFalse(enterOtp.isFinishing());
        // Asking to resend returns to EnterNumberActivity.
        enterOtp.findViewById(R.id.tvOtpResend).performClick();
        assertTrue(next() instanceof EnterNumberActivity);
    }

    @Test
    public void refusedRegistrationGoesBackToTheLauncher() throws Exception {
        // Long enough for the app, but the server counts only 8 digits.
        Activity enterOtp = Robolectric.buildActivity(EnterOtpActivity.class,
                new Intent(app, EnterOtpActivity.class).putExtra("NUMBER", "91987-65-0")).setup().get();
        // The refused registration finishes the code screen with register_failure and restarts the
        // launcher.
        waitUntil(() -> enterOtp.isFinishing());
        assertEquals(enterOtp.getString(R.string.register_failure), lastToast());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeArrivesBySms() throws Exception {
        // Devices before Android 6 have the SMS permission from the install.
        AppPreference.getInstance().setSMSPermission(true);
        Activity enterOtp = Robolectric.buildActivity(EnterOtpActivity.class,
                new Intent(app, EnterOtpActivity.class).putExtra("NUMBER", "919876500004")).setup().get();
        waitUntil(() -> server.smsFor("919876500004") != null);
        EditText code = (EditText) enterOtp.findViewById(R.id.et_otp_num);
        // A message without the sent code leaves the field empty, even though the message contains
        // digits.
        app.sendBroadcast(sms("Hello 42"));
        // An always-true wait gives the broadcast a chance to be handled before the field is
        // checked.
        waitUntil(() -> true);
        assertEquals("", code.getText().toString());
        String text = server.smsFor("919876500004");
        // The real message fills the field with its digits, and submitting it leads on to
        // SplashScreen.
        app.sendBroadcast(sms(text));
        waitUntil(() -> code.length() > 0);
        assertEquals(text.replaceAll("\\D+", ""), code.getText().toString());
        enterOtp.findViewById(R.id.ibPhoneNumber).performClick();
        assertTrue(reach(SplashScreen.class) != null);
    }

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet, as the radio hands it over. */
    private static Intent sms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(4); // sender: 4 digits
        pdu.write(0x81);
        pdu.write(0x21);
        pdu.write(0x43);
        pdu.write(0); // protocol
        pdu.write(0); // 7-bit alphabet
        for (int i = 0; i < 7; i++) {
            pdu.write(0x10);
        }
        // In the 7-bit alphabet, the length byte counts characters, not packed bytes.
        pdu.write(body.length());
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) {
            // The low seven bits of each character are ORed in at the current bit offset, and
            // whole bytes leave low byte first. Eight characters, such as "Hello 42", make 56
            // bits, which is exactly seven bytes.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits go out as a final, partly filled byte. Three characters make 21 bits:
        // two full bytes plus one byte holding 5 bits.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        // The pdus array and the "3gpp" format extra are what the platform's SMS parsing reads
        // from an SMS_RECEIVED intent.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void splashGateStopsWithoutPermissionGpsOrNetwork() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Location is denied. While the rationale flag is true the dialog explains the permission;
        // once it is false the dialog points to settings instead.
        splash.onRequestPermissionsResult(1, location, denied);
        assertEquals(splash.getString(R.string.location_permission_msg), dialogMessage());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        splash.onRequestPermissionsResult(1, location, denied);
        assertEquals(splash.getString(R.string.error_location_service_setting_msg), dialogMessage());

        shadowOf(app).grantPermissions(location);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashScreen noGps = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(noGps.getString(R.string.error_location_service_setting_msg), dialogMessage());
        // With GPS off, choosing "not now" shows a toast and finishes the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNotNow).performClick();
        assertEquals(noGps.getString(R.string.error_location_not_enabled), lastToast());
        assertTrue(noGps.isFinishing());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With GPS on but no mobile network, the splash finishes with the network toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> offline.isFinishing());
        assertEquals(offline.getString(R.string.error_network_not_available), lastToast());
    }

    @Test
    public void splashAskedOnlyForStorageGoesOnOnce() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Every requested permission is granted except storage.
            answers[i] = asked[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        splash.onRequestPermissionsResult(1, asked, answers);
        waitUntil(() -> splash.isFinishing());
        // A real one-second pause, then one more wait, gives any further activity starts time to
        // happen before the queue is drained.
        Thread.sleep(1000);
        waitUntil(() -> true);
        List<String> started = new ArrayList<String>();
        // The loop drains every started intent and skips those without a component. Exactly one
        // start, of the intro screen, must remain.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        assertEquals(java.util.Arrays.asList(AppIntroViewActivity.class.getName()), started);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog fails here clearly, rather than in the findViewById call below.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void permissionResultsSetTheStoredFlags() {
        EnterNumberActivity enterNumber = Robolectric.buildActivity(EnterNumberActivity.class).setup().get();
        // Request code 124 with phone state granted and accounts denied must set each stored flag
        // from its own result and toast the settings hint.
        enterNumber.onRequestPermissionsResult(124,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(AppPreference.getInstance().isReadPhonePermission());
        assertFalse(AppPreference.getInstance().isAccountPermission());
        assertEquals(enterNumber.getString(R.string.phone_permission_settings), lastToast());
    }

    @Test
    public void weekendIsSaturdayAndSunday() {
        // The strings use the dd-MMM-yyyy form. The first two fall on a Saturday and a Sunday, and
        // the other two are the days on either side.
        assertTrue(Utility.CheckWeekend("19-Dec-2026"));
        assertTrue(Utility.CheckWeekend("20-Dec-2026"));
        assertFalse(Utility.CheckWeekend("18-Dec-2026"));
        assertFalse(Utility.CheckWeekend("21-Dec-2026"));
        // The day's flag and the token refresh flag are kept apart.
        AppPreference.getInstance().setWeekEnd(true);
        // Clearing the token refresh flag must leave the weekend flag set.
        AppPreference.getInstance().setTokenrefreshStatus(false);
        assertTrue(AppPreference.getInstance().isWeekEnd());
    }
}
