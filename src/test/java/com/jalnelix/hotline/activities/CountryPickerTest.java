/*
 * Drives the country picker shared by the signup and forgotten-password screens. pick opens the
 * dialog tagged COUNTRY_PICKER from a screen's country row, clicks the matching list entry, checks
 * that the dialog has closed and reads the dial code the screen then shows. The single test runs
 * pick once on each screen.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnelix.hotline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    /** Opens the picker from the screen's country row, taps the named country, returns the code shown. */
    private String pick(AppCompatActivity screen, String country) {
        screen.findViewById(R.id.pickcountry).performClick();
        // Idling the main looper lets the fragment transaction commit, so the dialog can be found
        // by its tag on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView list = (ListView) picker.getView();
        for (int i = 0; i < list.getCount(); i++) {
            if (country.equals(list.getItemAtPosition(i))) {
                // If no entry equals the name, nothing is clicked and the dialog stays open, so
                // the assertNull below fails.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"));
        return ((EditText) screen.findViewById(R.id.country_code_edit)).getText().toString();
    }

    @Test
    public void signupAndForgottenPasswordTakeThePickedDialCode() {
        assertEquals("+91", pick(Robolectric.setupActivity(SignupActivity.class), "India"));
        assertEquals("+44", pick(Robolectric.setupActivity(ForgetPassword.class), "United Kingdom"));
    }
}
