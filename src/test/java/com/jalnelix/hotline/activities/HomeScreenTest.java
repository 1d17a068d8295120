package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jalnelix.hotline.Accounts;
import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.utils.PreferenceUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static {
        Backend.SERVER.getPort();
    }

    private static final String[] DATABASES = {"chat.db", "CallModels", "CallHistory", "UserContatcModel"};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropXmpp() throws Exception {
        Accounts.dropSmackHelper();
    }

    private static String loginStatus(String id) throws Exception {
        return (String) Accounts.post("get_online_status", "id", id).get("login_status");
    }

    @Test
    public void logoutClearsEverythingAndShowsLogin() throws Exception {
        String me = Accounts.newMobile();
        String id = Accounts.restUser(me, "secret12", true);
        Accounts.xmppUser(me, "secret12", "Me");
        Prefrences_Helper.setUerId(id, app);
        Prefrences_Helper.setKeepMe("1", app);
        PreferenceUtils.setLoginUser(app, me, "secret12", "Me");
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        Accounts.runService(i -> MessageService.ACTION_CONNECT.equals(i.getAction()));
        Accounts.waitFor(() -> Accounts.online(me) && "1".equals(loginStatus(id)));
        MessageService.saveContact(app, "friend@localhost", "Friend");
        HomeScreen.userImageDataBase.getWritableDatabase();
        HomeScreen.callHistoryDatabase.getWritableDatabase();
        HomeScreen.conatctdataBase2.getWritableDatabase();
        for (String name : DATABASES) {
            assertTrue(name, app.getDatabasePath(name).exists());
        }

        home.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Prefrences_Helper.getUserId(app));
        assertEquals("", Prefrences_Helper.getKeepMe(app));
        assertNull(PreferenceUtils.getUser(app));
        Accounts.waitFor(() -> "0".equals(loginStatus(id)));
        Accounts.waitFor(() -> !Accounts.online(me));
        for (String name : DATABASES) {
            Accounts.waitFor(() -> !app.getDatabasePath(name).exists());
        }
    }
}
