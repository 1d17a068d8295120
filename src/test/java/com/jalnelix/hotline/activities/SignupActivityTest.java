/*
 * Tests signup against the Backend server. An invalid email and a short password are refused by
 * toasts. Valid fields plus the OTP must lead to the home screen, set keep-me to "1", create an
 * XMPP account whose vCard nickname is the name and record its JID as the user's zebber_id. When
 * the number's XMPP account already exists, the create-account error toast shows and keep-me stays
 * empty.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    static {
        Backend.SERVER.getPort();
    }

    /**
     * Built per test instance, after the static block has initialised Backend.
     */
    private final SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);

    @Before
    public void resetXmpp() {
        Backend.resetSmackHelper();
    }

    private void submit(String name, String email, String password, String mobile) {
        ((EditText) signup.findViewById(R.id.et_name)).setText(name);
        ((EditText) signup.findViewById(R.id.ed_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_password)).setText(password);
        ((EditText) signup.findViewById(R.id.et_phone_number)).setText(mobile);
        signup.findViewById(R.id.btn_submit).performClick();
    }

    /** Signs up with valid fields and enters the OTP the stand-in sent. */
    private void signUpAndVerify(String mobile) {
        // The name includes the number, so each run's user is unique and zebberIdOf can find it by
        // name.
        submit("Bob " + mobile, mobile + "@mail.test", "secret12", mobile);
        // Polls until the showing dialog is the OTP one, recognised by its verify button.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.verify_otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.number_edit)).setText(Backend.SERVER.sentOtp(mobile));
        otp.findViewById(R.id.verify_otp).performClick();
    }

    @SuppressWarnings("unchecked")
    private static String zebberIdOf(String name) {
        // Scans the server's user list and returns the zebber_id of the first user with that first
        // name, or null if none matches.
        for (Map<String, String> user : (List<Map<String, String>>) Backend.post("get_all_uer_profile_pic").get("user_list")) {
            if (user.get("first_name").equals(name)) {
                return user.get("zebber_id");
            }
        }
        return null;
    }

    @Test
    public void signupCreatesTheChatAccountAndGoesHome() throws Exception {
        // The email check comes before the password check.
        submit("Bob", "bob-at-mail", "secret12", "123");
        assertEquals("Please Enter valid email", ShadowToast.getTextOfLatestToast());
        // "secret" has six characters, one short of the minimum.
        submit("Bob", "bob@mail.test", "secret", "123");
        assertEquals("Please enter Minimum 7 digits", ShadowToast.getTextOfLatestToast());

        String mobile = Backend.newMobile();
        signUpAndVerify(mobile);
        Backend.waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Prefrences_Helper.getKeepMe(signup));
        // A separate connection logs in as the new account with the chosen password, proving the
        // XMPP account exists.
        XMPPTCPConnection con = Backend.connect();
        con.login(mobile, "secret12");
        assertEquals("Bob " + mobile, VCardManager.getInstanceFor(con).loadVCard(mobile + "@localhost").getNickName());
        con.disconnect();
        // The zebber_id reaches the server after the home screen starts, so it is polled for.
        Backend.waitFor(() -> (mobile + "@localhost").equals(zebberIdOf("Bob " + mobile)));
    }

    @Test
    public void takenChatAccountFailsWithCreateAccountError() throws Exception {
        String mobile = Backend.newMobile();
        // Creates the XMPP account first, with another password, so the app's own account creation
        // for this number meets an existing account.
        Backend.xmppUser(mobile, "someone-else", "Eve");
        signUpAndVerify(mobile);
        Backend.waitFor(() -> signup.getString(R.string.create_account_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signup).getNextStartedActivity());
        // Keep-me stays unset after the failed signup.
        assertEquals("", Prefrences_Helper.getKeepMe(signup));
    }
}
