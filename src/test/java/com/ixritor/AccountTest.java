/*
 * Drives a signed-up app through profile editing, auth-token renewal, push-token storage and JSON
 * comparison. It relies on the base class for the stub server, the main-looper wait loop and the
 * toast and wait-dialog readers. The profile test edits fields through the edit dialog and saves
 * against the server. It then expires the server's tokens and checks that a save replaces the
 * stored auth token before the save fails. The renewal test counts broadcast answers, so each
 * request it makes must yield exactly one auth-response broadcast.
 */
package com.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.util.JsonUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.firebase_messaging.ParkingRhinoFirebaseIDService;
import com.ixritor.places_util.ParkingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, token renewal, push token, JSON equality. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Opens the same preferences file the app writes, in private mode (0), so stored token values
     * can be compared before and after renewal.
     */
    private SharedPreferences stored() {
        return app.getSharedPreferences("app_preference", 0);
    }

    /**
     * Clicking the row must show its dialog at once, because getLatestDialog would otherwise hand
     * back an older dialog and the text would go to the wrong place.
     */
    private static void editInDialog(Activity main, int field, String value) {
        main.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTxtUserInput)).setText(value);
        dialog.findViewById(R.id.btnDialogSave).performClick();
    }

    private static String label(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileEditsAndSavesAndRenewsAnExpiredToken() throws Exception {
        // signUp returns the main screen once registration is done; the profile shows the number
        // with a 91 prefix added.
        final Activity main = SignUpTest.signUp("9876530001");
        shadowOf(main).clickMenuItem(R.id.action_profile);
        assertEquals("919876530001", label(main, R.id.tvProfileMobileNum));
        final View save = main.findViewById(R.id.btnSave);
        // Save stays hidden until a field has changed.
        assertEquals(View.GONE, save.getVisibility());

        // An empty name only raises a toast; the valid name below changes the label and reveals
        // save.
        editInDialog(main, R.id.llNameEdit, "");
        assertEquals("Invalid name!", lastToast());
        editInDialog(main, R.id.llNameEdit, "Ann Lee");
        assertEquals("Ann Lee", label(main, R.id.tvProfileName));
        assertEquals(View.VISIBLE, save.getVisibility());

        // No email yet: the server refuses the save.
        save.performClick();
        // The save runs off the main thread against the server, so the toast is polled for rather
        // than read at once.
        waitUntil(() -> "Profile Update Failed".equals(lastToast()));

        editInDialog(main, R.id.llEmailEdit, "");
        assertEquals("Invalid email!", lastToast());
        editInDialog(main, R.id.llEmailEdit, "ann@example");
        // A malformed address leaves the label at its placeholder.
        assertEquals("-", label(main, R.id.tvProfileEmail));
        // The dialog stays, showing the error, for the address to be corrected.
        Dialog wrongEmail = ShadowDialog.getLatestDialog();
        assertTrue(wrongEmail.isShowing());
        assertEquals("Invalid Email", ((EditText) wrongEmail.findViewById(R.id.edtTxtUserInput)).getError().toString());
        // Dismissed so that the next edit opens and fills a fresh dialog instead of this one.
        wrongEmail.dismiss();
        editInDialog(main, R.id.llEmailEdit, "ann@example.com");
        assertEquals("ann@example.com", label(main, R.id.tvProfileEmail));

        save.performClick();
        // A successful save hides the button again, so its disappearance marks the end of the
        // request.
        waitUntil(() -> save.getVisibility() == View.GONE);
        assertEquals("Profile updated successfully", lastToast());
        assertEquals("Ann Lee", AppPreference.getInstance().getUserName());
        assertEquals("ann@example.com", AppPreference.getInstance().getUserEmailId());

        // Once the server has expired every token, the stored one is captured so that renewal can
        // be shown by its change.
        server.expireTokens();
        String before = stored().getString("app_auth_token", null);
        save.performClick();
        // validToken is set when the renewal answer arrives; the base resets it to false before
        // each test.
        waitUntil(() -> ParkingUtils.validToken);
        assertNotEquals(before, stored().getString("app_auth_token", null));
        // The toast is read only after the wait dialog closes, since the retry with the new token
        // ends the request.
        waitUntil(() -> !waiting(main));
        assertEquals("Profile Update Failed", lastToast());
        // The server still refuses the save: one more try with the renewed token, then it fails.
        int toasts = ShadowToast.shownToastCount();
        save.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Profile Update Failed", lastToast());
        assertFalse(waiting(main));
    }

    @Test
    public void expiredOrInvalidTokenIsRenewedAndTheAnswerComesBack() throws Exception {
        final Activity main = SignUpTest.signUp("9876530002");
        final List<Boolean> answers = new ArrayList<Boolean>();
        // Records the RESULT extra of every auth-response broadcast in arrival order. The base
        // clears the LocalBroadcastManager singleton before each test, so no receiver from an
        // earlier test adds answers.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getBooleanExtra("RESULT", false));
            }
        }, new IntentFilter("com.parkingrhino.auth_response"));
        server.expireTokens();
        String before = stored().getString("app_auth_token", null);
        // Toggling the bike switch sends a request that meets the expired token, and that starts
        // renewal; the first answer is true.
        main.findViewById(R.id.sw_bike).performClick();
        waitUntil(() -> answers.size() == 1);
        assertTrue(answers.get(0));
        assertNotEquals(before, stored().getString("app_auth_token", null));

        // An auth-invalid broadcast also starts renewal, which yields a second true answer.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.parkingrhino.auth_invalid"));
        waitUntil(() -> answers.size() == 2);
        assertTrue(answers.get(1));

        // An auth request for this number with an empty second argument is refused, so the third
        // answer is false.
        RequestServer.getInstance().requestAuth("910000000000", "", "A");
        waitUntil(() -> answers.size() == 3);
        assertFalse(answers.get(2));
    }

    @Test
    public void pushTokenRefreshIsStored() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // Exactly one service in the app's package must resolve the refresh intent, which shows
        // that the manifest declares it.
        assertEquals(1, app.getPackageManager().queryIntentServices(refresh, 0).size());
        // Created and started once, as the system would; afterwards the preference key, spelled as
        // the app stores it, must hold the current Firebase token.
        Robolectric.buildService(ParkingRhinoFirebaseIDService.class, refresh).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                stored().getString("firbase_current_device_registration_toke", null));
    }

    @Test
    public void jsonEqualityComparesStructure() throws Exception {
        // Key order inside objects does not matter, while nested arrays and nulls are compared in
        // depth.
        assertTrue(JsonUtils.areJsonValuesEquivalent(new JSONObject("{\"a\":1,\"b\":[1,{\"c\":null}]}"), new JSONObject("{\"b\":[1,{\"c\":null}],\"a\":1}")));
        assertFalse(JsonUtils.areJsonValuesEquivalent(new JSONObject("{\"a\":1}"), new JSONObject("{\"a\":1,\"b\":2}")));
        assertFalse(JsonUtils.areJsonValuesEquivalent(new JSONObject("{\"a\":1}"), new JSONObject("{\"b\":1}")));
        // For arrays, both order and length count.
        assertFalse(JsonUtils.areJsonValuesEquivalent(new JSONArray("[1,2]"), new JSONArray("[2,1]")));
        assertFalse(JsonUtils.areJsonValuesEquivalent(new JSONArray("[1]"), new JSONArray("[1,1]")));
        assertTrue(JsonUtils.areJsonValuesEquivalent(null, null));
        assertFalse(JsonUtils.areJsonValuesEquivalent(null, 1));
        // An Integer and a Long of equal value are not treated as equivalent.
        assertFalse(JsonUtils.areJsonValuesEquivalent(1, 1L));
        assertFalse(JsonUtils.areJsonValuesEquivalent(new JSONObject(), new JSONArray()));
    }
}
