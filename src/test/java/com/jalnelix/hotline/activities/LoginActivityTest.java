/*
 * Drives the login screen against the Backend server. Empty input and a too-short password must be
 * refused by toasts. An unverified number must pass an OTP dialog before the home screen opens,
 * and the stored nickname must come from the XMPP account. A chat password that differs from the
 * typed one must end in the invalid-credentials toast, with no screen started.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static {
        Backend.SERVER.getPort();
    }

    /**
     * Field initializers run after the static block, so the server is ready when the screen is
     * built; JUnit makes a new instance, and so a new screen, for each test.
     */
    private final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

    @Before
    public void resetXmpp() {
        Backend.resetSmackHelper();
    }

    private void signIn(String user, String password) {
        ((EditText) login.findViewById(R.id.ed_name)).setText(user);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void unverifiedPhoneLogsInAfterTheOtp() throws Exception {
        String mobile = Backend.restUser("User", false).mobile;
        Backend.xmppUser(mobile, "secret12", "Ann");
        // Empty fields are refused before the password length is checked.
        signIn("", "");
        assertEquals("Please Enter Email", ShadowToast.getTextOfLatestToast());
        // "secret" has six characters, one short of the minimum the toast names.
        signIn(mobile, "secret");
        assertEquals("Please enter Minimum 7 digits", ShadowToast.getTextOfLatestToast());

        // A forgotten-password change leaves the XMPP password as registered.
        Backend.post("change_password", "new_password", "changed12", "mobile_no", mobile);
        // This login uses the changed REST password, while the XMPP account keeps "secret12".
        signIn(mobile, "changed12");
        // Polls until the showing dialog is the OTP one, recognised by its verify button.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.verify_otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.number_edit)).setText(Backend.SERVER.sentOtp(mobile));
        otp.findViewById(R.id.verify_otp).performClick();
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, PreferenceUtils.getUser(login));
        // The nickname is "Ann" from the XMPP account, not "User" from the REST account.
        assertEquals("Ann", PreferenceUtils.getNickname(login));
    }

    @Test
    public void wrongXmppPasswordGivesInvalidCredentials() throws Exception {
        String mobile = Backend.restUser("User", true).mobile;
        // The XMPP account gets a password other than the one typed below.
        Backend.xmppUser(mobile, "other-password", "Ann");

        signIn(mobile, "secret12");
        Backend.waitFor(() -> login.getString(R.string.invalid_credentials).equals(ShadowToast.getTextOfLatestToast()));
        // No screen may start after the refused login.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
