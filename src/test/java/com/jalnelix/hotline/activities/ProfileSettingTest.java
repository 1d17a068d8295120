/*
 * Tests the profile and setting screens, opened from the home screen's more-dialog against the
 * Backend server. The app's own Retrofit UserInterface seeds and reads back the profile data.
 * Before each test a fresh user is registered and its id is stored as the current user. call turns
 * each callback-style request into a blocking one that returns the reply or rethrows the
 * RetrofitError. The tests cover loading, a validation toast, saves with and without a picked
 * photo, and a status-only save.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mPojoClasses.ProfileModel;
import com.jalnelix.hotline.mPojoClasses.UpdateProfile;
import com.jalnelix.hotline.mPojoClasses.mSignupModel;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {

    static {
        Backend.SERVER.getPort();
    }

    private final UserInterface api = APIServices.createService(UserInterface.class);
    /**
     * Set freshly by registerUser before each test.
     */
    private String id, mobile;

    /** Runs one REST call of the app's interface and returns its reply. */
    private static <T> T call(Class<T> type, Consumer<Callback<T>> request) {
        // A one-element array lets the anonymous callback store its result, since captured locals
        // must be effectively final.
        final Object[] reply = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                reply[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                reply[0] = error;
            }
        });
        // Blocks by polling until either callback has run.
        Backend.waitFor(() -> reply[0] != null);
        if (reply[0] instanceof RetrofitError) {
            throw (RetrofitError) reply[0];
        }
        // The cast checks that the reply has the requested type.
        return type.cast(reply[0]);
    }

    @Before
    public void registerUser() {
        // Keeps the last ten digits of nanoTime after "+1", e.g. 123456789012345 gives
        // "+16789012345"; a leading zero in the remainder would be dropped.
        mobile = "+1" + System.nanoTime() % 10000000000L;
        id = call(mSignupModel.class, cb -> api.registerUser("Ann", mobile + "@mail.test", "secret12", mobile, "", cb)).getId();
        // Stored as the current user, so the screens opened below load this account.
        Prefrences_Helper.setUerId(id, RuntimeEnvironment.getApplication());
    }

    /** Opens the home screen's more-dialog, taps the row and starts the screen it names. */
    private <A extends Activity> A openFromMoreDialog(int row, Class<A> screen) {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the target screen from the same intent, so any extras reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void save(Activity a) {
        // Resetting first makes the wait below see only the toast from this save.
        ShadowToast.reset();
        a.findViewById(R.id.save).performClick();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void profileShowsAndSavesWithAndWithoutPhoto() throws Exception {
        // Seeds the last name and status through the API; the assertions below show where the
        // screen displays them.
        call(UpdateProfile.class, cb -> api.updatewithoutImage(id, null, "Lee", null, null, "busy", cb));
        Profile profile = openFromMoreDialog(R.id.profile, Profile.class);
        // The profile loads asynchronously, so the first field is polled for.
        Backend.waitFor(() -> text(profile, R.id.first_name).equals("Ann"));
        assertEquals("Lee", text(profile, R.id.last_name));
        assertEquals(mobile + "@mail.test", text(profile, R.id.email));
        assertEquals(mobile, text(profile, R.id.mobile_no));
        assertEquals("busy", text(profile, R.id.user_status));

        ((TextView) profile.findViewById(R.id.first_name)).setText(" ");
        save(profile);
        assertEquals("Please enter your first name", ShadowToast.getTextOfLatestToast());

        ((TextView) profile.findViewById(R.id.first_name)).setText("Bea");
        ((TextView) profile.findViewById(R.id.last_name)).setText("Moss");
        ((TextView) profile.findViewById(R.id.email)).setText("bea@mail.test");
        ((TextView) profile.findViewById(R.id.mobile_no)).setText(mobile + "9");
        save(profile);
        ProfileModel saved = call(ProfileModel.class, cb -> api.getUserProfile(id, cb));
        assertEquals("Bea Moss bea@mail.test " + mobile + "9 busy", saved.getFirst_name() + " " + saved.getLast_name()
                + " " + saved.getEmail() + " " + saved.getMobile_no() + " " + saved.getUser_status());
        // Saving without a photo leaves the image empty on the server.
        assertEquals("", saved.getImage());

        profile.findViewById(R.id.pick_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = "a picked photo".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        // Returns a temp file with known bytes as the picked content.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        save(profile);
        String image = call(ProfileModel.class, cb -> api.getUserProfile(id, cb)).getImage();
        File served = File.createTempFile("served", ".jpg");
        // Downloads the served image, then compares its bytes with the picked file, so the upload
        // kept the file unchanged.
        try (InputStream in = new URL(image).openStream()) {
            Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(bytes, Files.readAllBytes(served.toPath()));
        // Saving with the photo leaves the first name as saved before.
        assertEquals("Bea", call(ProfileModel.class, cb -> api.getUserProfile(id, cb)).getFirst_name());
    }

    @Test
    public void settingShowsAndSavesTheStatus() {
        call(UpdateProfile.class, cb -> api.updatewithoutImage(id, null, "Lee", null, null, "at work", cb));
        Setting setting = openFromMoreDialog(R.id.setting, Setting.class);
        Backend.waitFor(() -> text(setting, R.id.user_status).equals("at work"));

        ((TextView) setting.findViewById(R.id.user_status)).setText("on holiday");
        save(setting);
        ProfileModel saved = call(ProfileModel.class, cb -> api.getUserProfile(id, cb));
        assertEquals("on holiday", saved.getUser_status());
        // The setting screen's save changes only the status; the names and mobile stay as
        // registered and seeded.
        assertEquals("Ann Lee " + mobile, saved.getFirst_name() + " " + saved.getLast_name() + " " + saved.getMobile_no());
    }
}
