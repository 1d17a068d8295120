/*
 * Drives the startup screen's two buttons in a single test. Sign-up and login each start their own
 * screen for a result. A RESULT_OK answer to the login request must leave StartupActivity
 * finishing.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalnelix.hotline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void buttonsOpenTheirScreensAndALoginFinishesIt() {
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        startup.findViewById(R.id.btn_signup).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(startup).getNextStartedActivityForResult().intent.getComponent().getClassName());
        startup.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(startup).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The recorded login intent is handed back as a RESULT_OK result with no data intent,
        // which is the case that must close the startup screen.
        shadowOf(startup).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(startup.isFinishing());
    }
}
