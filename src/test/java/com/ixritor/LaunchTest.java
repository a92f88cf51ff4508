/*
 * Starts the launcher as on a fresh install and follows it to the intro screen. It checks the
 * first slide's text and that the parking range preference reads 2.
 */
package com.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixritor.appintro_package.AppIntroViewActivity;
import com.ixritor.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallPassesTheSplashGateToTheIntro() throws Exception {
        show(Robolectric.buildActivity(LauncherActivity.class));
        Activity intro = reach(AppIntroViewActivity.class);
        waitUntil(() -> texts(intro).contains("Find parking"));
        assertTrue(texts(intro).contains("See the parking places around you on the map."));
        assertEquals(2, com.ixritor.data_storage.AppPreference.getInstance().getParkingRange());
    }
}
