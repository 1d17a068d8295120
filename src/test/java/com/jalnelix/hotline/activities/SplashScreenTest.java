/*
 * Checks where the splash screen sends the user after its delay. Each test builds SplashScreen,
 * advances the main looper by three seconds and reads the next started activity. That activity
 * must be StartupActivity by default, and HomeScreen once the keep-me preference holds "1".
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    static {
        // Touching Backend.SERVER makes the JVM initialize Backend, and with it SERVER, before any
        // test in this class runs.
        Backend.SERVER.getPort();
    }

    private Intent routeAfterThreeSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Idling the main looper for three seconds runs every task posted within that delay,
        // including the splash screen's switch to its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutKeepMeGoesToStartup() {
        assertEquals(StartupActivity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
    }

    @Test
    public void withKeepMeGoesHome() {
        // The preference is written to the application before the splash screen is built, so it is
        // already stored when the splash screen chooses its route.
        Prefrences_Helper.setKeepMe("1", RuntimeEnvironment.getApplication());
        assertEquals(HomeScreen.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
    }
}
