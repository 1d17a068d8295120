/*
 * Exercises the home screen against the Backend server. The first test covers the more-dialog's
 * contact refresh, the three tabs, the title that follows the pager, the invite share intent and
 * the offline indicator after a connectivity broadcast. The second checks the toolbar menu's items
 * and the screens that two of them open. The third logs in with a chat account, fills the local
 * databases, preferences and contacts, then logs out through the more-dialog and checks that all
 * of it is cleared and that the user shows offline.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.databases.ChatContract;
import com.jalnelix.hotline.mDatabaseHelper.ImagesDataBase.UserImageModel;
import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.utils.PreferenceUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static {
        // Reading SERVER forces Backend to initialise when the test class loads, before any test
        // builds a screen.
        Backend.SERVER.getPort();
    }

    @Test
    public void tabsInviteMoreDialogAndOfflineIndicator() throws Exception {
        Backend.keepLogin(Backend.restUser("Ann", false));
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        // The first contact sync ends with an empty list; a refresh from the more-dialog syncs again
        Backend.waitFor(() -> home.findViewById(R.id.no_item_list).getVisibility() == View.VISIBLE);
        // Clearing the key makes the wait below pass only once the refresh started from the dialog
        // has set it to "1" again, not on a value left by the first sync.
        Prefrences_Helper.setRefreshKey("", home);
        home.findViewById(R.id.more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        more.findViewById(R.id.refresh).performClick();
        // Tapping refresh closes the dialog at once, before the sync finishes.
        assertFalse(more.isShowing());
        Backend.waitFor(() -> Prefrences_Helper.getRefreshKey(home).equals("1"));

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Contacts", tabs.getTabAt(1).getText());
        assertEquals("Calls", tabs.getTabAt(2).getText());
        TextView title = home.findViewById(R.id.title_text);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("Calls", title.getText().toString());

        home.findViewById(R.id.invite).performClick();
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am inviting you"));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen sees no connection when the broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the screen's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void titleBarMenuOpensSearchAndNewGroup() {
        Backend.keepLogin(Backend.restUser("Ann", false));
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        // Idles so the toolbar menu is inflated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        String[] titles = {"Settings", "Set status", "Search user", "New group"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // performIdentifierAction returns true only if an item with that id exists in the menu;
        // the next assertion then checks which screen the click started.
        assertTrue(menu.performIdentifierAction(R.id.action_add, 0));
        assertEquals(SearchUserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.performIdentifierAction(R.id.action_new_group, 0));
        assertEquals(NewGroup.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Database files that logout must delete; each is first asserted to exist, so their later
     * absence shows that logout removed them.
     */
    private static final String[] DATABASES = {"chat.db", "CallModels", "CallHistory", "UserContatcModel"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each one starts from a reset XMPP helper.
     */
    @Before
    public void resetXmpp() {
        Backend.resetSmackHelper();
    }

    /**
     * Reads a user's login_status from the server; the logout test expects "1" while logged in and
     * "0" afterwards.
     */
    private static String loginStatus(String id) {
        return (String) Backend.post("get_online_status", "id", id).get("login_status");
    }

    @Test
    public void logoutClearsEverythingAndShowsLogin() throws Exception {
        Backend.User user = Backend.restUser("Me", true);
        String me = user.mobile, id = user.id;
        Backend.xmppUser(me, "secret12", "Me");
        // The stored id, keep-me flag and login make HomeScreen start as this user.
        Prefrences_Helper.setUerId(id, app);
        Prefrences_Helper.setKeepMe("1", app);
        PreferenceUtils.setLoginUser(app, me, "secret12", "Me");
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        // Runs the MessageService intent whose action is ACTION_CONNECT, so the chat connection is
        // made inside the test.
        Backend.runService(i -> MessageService.ACTION_CONNECT.equals(i.getAction()));
        // Both the XMPP presence and the REST status must show online before logout, so the later
        // waits prove that logout changed them.
        Backend.waitFor(() -> Backend.online(me) && "1".equals(loginStatus(id)));
        MessageService.saveContact(app, "friend@localhost", "Friend");
        UserImageModel image = new UserImageModel();
        image.setUser_id(id);
        // Writes an image row and opens the other two databases, so every file in DATABASES exists
        // before logout.
        HomeScreen.userImageDataBase.addImages(image);
        assertEquals(1, HomeScreen.userImageDataBase.getImagesByUserId(id).size());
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
        // The server and XMPP state change asynchronously after logout, so each is polled.
        Backend.waitFor(() -> "0".equals(loginStatus(id)));
        Backend.waitFor(() -> !Backend.online(me));
        for (String name : DATABASES) {
            Backend.waitFor(() -> !app.getDatabasePath(name).exists());
        }
        // The contact saved earlier through MessageService must be gone from the content provider.
        Cursor contacts = app.getContentResolver().query(ChatContract.ContactTable.CONTENT_URI, null, null, null, null);
        assertEquals(0, contacts.getCount());
        contacts.close();
    }
}
