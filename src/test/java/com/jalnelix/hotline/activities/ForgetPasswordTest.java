/*
 * Walks the forgotten-password flow against the Backend server. It requests an OTP for a
 * registered mobile, then enters a wrong code and the right one. It then tries a short password,
 * which must be refused, and a valid one, which must lead to the login screen. A final
 * Backend.post login with the new password proves that the server stored the change.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    static {
        // Reading SERVER forces Backend to initialise when the test class loads, before any screen
        // is set up.
        Backend.SERVER.getPort();
    }

    @Test
    public void otpIsSentCheckedAndThePasswordChanged() throws Exception {
        Backend.User user = Backend.restUser("Ann", false);
        ForgetPassword screen = Robolectric.setupActivity(ForgetPassword.class);
        ((EditText) screen.findViewById(R.id.mobile_number)).setText(user.mobile);
        screen.findViewById(R.id.send_otp).performClick();
        // The OTP section appears only after the send request returns, so the test polls rather
        // than asserting at once.
        Backend.waitFor(() -> screen.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        String otp = Backend.SERVER.sentOtp(user.mobile);
        EditText otpText = screen.findViewById(R.id.OTP_number);
        // Picks whichever of the two codes differs from the one sent, so this entry is always
        // wrong.
        otpText.setText(otp.equals("0000") ? "1111" : "0000");
        // No click happens between setting the text and this assertion, so the screen checks the
        // OTP as it is typed.
        assertEquals("The OTP you entered is wrong! Please Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.change_password_button).getVisibility());
        otpText.setText(otp);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_password_button).getVisibility());

        EditText password = screen.findViewById(R.id.password_text), again = screen.findViewById(R.id.re_password_text);
        password.setText("short");
        again.setText("short");
        screen.findViewById(R.id.change_password_button).performClick();
        // The short password is flagged on the field itself, and no screen is started.
        assertNotNull(password.getError());
        assertNull(shadowOf(screen).getNextStartedActivity());

        password.setText("changed12");
        again.setText("changed12");
        screen.findViewById(R.id.change_password_button).performClick();
        // The password change goes through a network call, so the started activity is polled for.
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Backend.post("user_login", "email", user.mobile, "password", "changed12").get("success"));
    }
}
