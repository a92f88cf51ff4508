package com.ixritor;

import android.app.Activity;

import com.ixritor.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the app on a fresh install and prints each screen it
 * reaches by itself with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        show(Robolectric.buildActivity(LauncherActivity.class));
        Activity screen = null;
        try {
            while (true) {
                screen = next();
                ShadowLooper.idleMainLooper();
                System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + texts(screen));
            }
        } catch (AssertionError settled) {
            System.out.println("Reached: " + (screen == null ? "nothing" : screen.getClass().getSimpleName()));
        }
    }
}
