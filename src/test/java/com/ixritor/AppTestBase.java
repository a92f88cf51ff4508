package com.ixritor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.ui.BaseFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ParkingServer;

/**
 * Runs the app as a new user would on a fresh install: the stub server up, location permission
 * granted, location on and the device at a place in Makati (the device's part).
 */
public abstract class AppTestBase {
    public static final double DEVICE_LAT = 14.5547, DEVICE_LNG = 121.0244;
    protected ParkingServer server;
    private static final java.util.Deque<ActivityController<? extends Activity>> shown =
            new java.util.ArrayDeque<ActivityController<? extends Activity>>();
    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        server = ParkingServer.start();
        shown.clear();
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in static fields, which outlive one test's process here.
        Constructor<AppPreference> constructor = AppPreference.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = AppPreference.class.getDeclaredField("mStorageManager");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        RequestServer.currentRequestType = 0;
        ParkingUtils.myLocation = ParkingUtils.searchedPosition = null;
        ParkingUtils.mEvent = null;
        ParkingUtils.validToken = ParkingUtils.profileValidTokenCheck = false;
        BaseFragment.globalList.clear();
        BaseFragment.mServerResponse = null;
        BaseFragment.isParsing = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(DEVICE_LAT);
        here.setLongitude(DEVICE_LNG);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Lets the main thread run until the condition holds: background work and the server answer meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the app started last, as the system would. */
    public static Activity next() throws Exception {
        final Intent[] intent = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent[0] != null && intent[0].getComponent() == null) {
                    System.out.println("Opened outside the app: " + intent[0]);
                    return false;
                }
                return intent[0] != null;
            }
        });
        Class<? extends Activity> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        return show(Robolectric.buildActivity(type, intent[0]));
    }

    /** Shows the screen; as the system does, the one left behind stops first (and goes if finished). */
    public static <T extends Activity> T show(ActivityController<T> screen) {
        if (!shown.isEmpty()) {
            shown.peek().pause().stop();
            if (shown.peek().get().isFinishing()) {
                shown.pop().destroy();
            }
        }
        shown.push(screen.setup());
        return screen.get();
    }

    /** Back: the top screen goes and the one under it comes back. */
    public static void back() {
        shown.pop().pause().stop().destroy();
        shown.peek().restart().resume();
    }

    /** Follows the screens the app opens by itself until the named one is reached. */
    public static Activity reach(Class<? extends Activity> screen) throws Exception {
        Activity activity = next();
        while (!screen.isInstance(activity)) {
            activity = next();
        }
        return activity;
    }

    /** Every row of the list, bound as it would be when scrolled into view. */
    public static List<View> boundRows(Activity screen, int listId) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** Whether the screen's wait dialog is up. */
    public static boolean waiting(Activity screen) throws Exception {
        Field dialog = com.ixritor.ui.BaseActivity.class.getDeclaredField("waitDialog");
        dialog.setAccessible(true);
        return dialog.get(screen) != null && ((android.app.Dialog) dialog.get(screen)).isShowing();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
