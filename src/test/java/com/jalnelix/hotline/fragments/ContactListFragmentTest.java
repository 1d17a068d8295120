/*
 * Tests ContactListFragment inside HomeScreen. It covers phone book upload, listing and
 * case-insensitive filtering of server contacts, caching them in HomeScreen.conatctdataBase2, and
 * falling back to OfflineconatctsAdapter when offline or when the server cannot be reached. It
 * also covers default avatars, refused calls, a contact reply without success, and the contact
 * dialog with its photo popup. Most tests register users, log one in through loginWithContacts and
 * start HomeScreen via home(). home() waits on the fragment's static recyclerview for the expected
 * adapter type.
 */
package com.jalnelix.hotline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.ContactsAdapter;
import com.jalnelix.hotline.adapters.OfflineconatctsAdapter;
import com.jalnelix.hotline.utils.Constants;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    static {
        // Initializes Backend, and so its SERVER, when this test class loads.
        Backend.SERVER.getPort();
    }

    /**
     * The phone's contacts for ContactsContract's authority: one phone number per row. For
     * MediaStore's authority it is a media scanner that hands the file's own URI back.
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each entry becomes one row of the single NUMBER column. The array is empty by default,
         * so an unset phone book yields a cursor with no rows.
         */
        static String[] numbers = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and sort order are ignored, so every query returns
            // all the numbers under the Phone.NUMBER column.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : numbers) {
                cursor.addRow(new Object[]{number});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a file path and sent back as a file URI under EXTRA_STREAM,
            // whatever method name is called.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the home screen (Contacts tab beside it) and waits for the contact list's adapter of the given type. */
    private static RecyclerView.Adapter<?> home(Class<?> adapterType) {
        // Cleared first, so the wait below cannot be satisfied by the list of a HomeScreen started
        // earlier in the same test.
        ContactListFragment.recyclerview = null;
        Robolectric.setupActivity(HomeScreen.class);
        // The adapter type separates a list loaded from the server (ContactsAdapter) from one
        // loaded from the cache (OfflineconatctsAdapter).
        Backend.waitFor(() -> ContactListFragment.recyclerview != null && adapterType.isInstance(ContactListFragment.recyclerview.getAdapter()));
        return ContactListFragment.recyclerview.getAdapter();
    }

    private static View row(int position) {
        RecyclerView list = ContactListFragment.recyclerview;
        // Measuring and laying out at 480x800 makes the RecyclerView bind holders for the visible
        // positions, which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection. This stays in effect for the
        // rest of the test, including any HomeScreen started later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** A user whose server-side phone book holds the given users, kept as the app's login with contacts synced. */
    private static void loginWithContacts(Backend.User... contacts) {
        Backend.User me = Backend.restUser("Me", false);
        // Builds the flat name/value form: user_id and the id first, then one "phone_no[]" pair
        // per contact. Two contacts therefore give six strings.
        List<String> form = new ArrayList<>(Arrays.asList("user_id", me.id));
        for (Backend.User contact : contacts) {
            form.addAll(Arrays.asList("phone_no[]", contact.mobile));
        }
        Backend.post("import_contact_list", form.toArray(new String[0]));
        Backend.keepLogin(me);
        // Setting the refresh key to "1" gives the state the phone book test finds after its
        // upload, so HomeScreen takes the list from the server's import.
        Prefrences_Helper.setRefreshKey("1", RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneBookIsUploadedAndItsUsersListed() throws Exception {
        Backend.User me = Backend.restUser("Me", false), bob = Backend.restUser("Bob", false);
        // Bob's number is written as a phone book shows it: "+91", a space, his first five digits,
        // a space, then the rest. The entry "*121#" must not become a contact, so exactly one row
        // is expected.
        PhoneBook.numbers = new String[]{"+91 " + bob.mobile.substring(0, 5) + " " + bob.mobile.substring(5), "*121#"};
        // Registering PhoneBook under ContactsContract.AUTHORITY routes the app's contact queries
        // to it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Backend.keepLogin(me);
        assertEquals(1, home(ContactsAdapter.class).getItemCount());
        assertEquals("Bob", text(row(0), R.id.username));
        assertEquals("1", Prefrences_Helper.getRefreshKey(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void serverListIsCachedFilteredAndShownOffline() throws Exception {
        Backend.User bob = Backend.restUser("Bob", false), carol = Backend.restUser("Carol", false);
        loginWithContacts(bob, carol);
        assertEquals(2, home(ContactsAdapter.class).getItemCount());
        // Both server contacts were also cached, and each can be looked up by user id.
        assertEquals(2, HomeScreen.conatctdataBase2.getAllContacts().size());
        assertEquals("Carol", HomeScreen.conatctdataBase2.getContactsByUserId(carol.id).get(0).getName());
        ((EditText) ContactListFragment.recyclerview.getRootView().findViewById(R.id.edit_search)).setText("CAR");
        // After "CAR" is typed into the search box, only Carol remains, so matching ignores case.
        assertEquals(1, ContactListFragment.recyclerview.getAdapter().getItemCount());
        assertEquals("Carol", text(row(0), R.id.username));

        goOffline();
        // A fresh HomeScreen is started because home() waits for a new list. Offline, that list
        // can only come from conatctdataBase2, which the online load above filled.
        assertEquals(2, home(OfflineconatctsAdapter.class).getItemCount());
        assertEquals("Carol", text(row(1), R.id.username));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());

        // a pull to refresh while offline ends with the spinner stopped
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ContactListFragment.recyclerview.getParent();
        // The fragment is found through the activity that owns the swipe layout, so onRefresh runs
        // on the instance that shows this list.
        for (android.app.Fragment fragment : ((android.app.Activity) swipe.getContext()).getFragmentManager().getFragments()) {
            if (fragment instanceof ContactListFragment) {
                ((ContactListFragment) fragment).onRefresh();
            }
        }
        assertFalse(swipe.isRefreshing());
    }

    /** The first row, showing another contact's picture, bound again to its own contact who has none. */
    private static void rebindFirstRow() {
        // getChildViewHolder of row 0's view gives the holder bound at position 0 after the layout
        // pass in row().
        RecyclerView.ViewHolder holder = ContactListFragment.recyclerview.getChildViewHolder(row(0));
        ImageView image = holder.itemView.findViewById(R.id.userimage);
        // The red drawable plays a picture left on a recycled row by another contact. Binding
        // again must replace it with ic_default_avatar.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        ContactListFragment.recyclerview.getAdapter().onBindViewHolder(holder, 0);
        assertEquals(R.drawable.ic_default_avatar, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactWithBlankNameAndNoPhotoShowsTheDefaultAvatarOnlineAndOffline() throws Exception {
        Backend.User blank = Backend.restUser("Blank", false);
        // The first name is set to two spaces. Only the avatar fallback is asserted, not the name
        // shown.
        Backend.post("update_profile", "id", blank.id, "first_name", "  ");
        loginWithContacts(blank);
        home(ContactsAdapter.class);
        // The check runs once with the server list and once, after going offline, with the cached
        // list, because each list uses a different adapter class.
        rebindFirstRow();
        goOffline();
        home(OfflineconatctsAdapter.class);
        rebindFirstRow();
    }

    /** Taps the first row's audio call: the server refuses the session, so no call screen opens. */
    private static void callRefused() {
        // Reset first, so the wait below cannot be met by a toast from the earlier call attempt in
        // the same test.
        ShadowToast.reset();
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        Backend.waitFor(() -> ShadowToast.showedToast("Call could not be started"));
        // Read from the application, which sees activity starts from any context, because several
        // HomeScreens exist by the second attempt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void callToAContactWhoseNumberChangedOpensNoCallScreen() throws Exception {
        Backend.User bob = Backend.restUser("Bob", false);
        loginWithContacts(bob);
        home(ContactsAdapter.class);
        // The list was loaded with Bob's old number, so changing it on the server afterwards makes
        // the session request fail.
        Backend.post("update_profile", "id", bob.id, "mobile_no", Backend.newMobile());
        callRefused();
        // the server unreachable at the start: the cached list, tapped once it answers again
        String root = Constants.RootUrl;
        // Restored in finally even if the wait fails, so the tap in callRefused goes to the
        // backend that refuses the call.
        Constants.RootUrl = "http://127.0.0.1:1/down";
        try {
            home(OfflineconatctsAdapter.class);
        } finally {
            Constants.RootUrl = root;
        }
        callRefused();
    }

    /** A contact reply without success (an empty object; other paths unanswered) is caught, not a crash. */
    @Test
    public void contactReplyWithoutSuccessIsIgnored() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back below to build RootUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean contacts = exchange.getRequestURI().getPath().endsWith("/contact_list");
            // A response length of 0 selects chunked encoding, so the body can be written after
            // the headers.
            exchange.sendResponseHeaders(contacts ? 200 : 404, 0);
            exchange.getResponseBody().write(contacts ? "{}".getBytes() : new byte[0]);
            exchange.close();
            // The flag turns true only on a contact_list request, and only once. Other paths leave
            // it false.
            answered.compareAndSet(false, contacts);
        });
        server.start();
        // With no users, loginWithContacts posts an import that holds only the user id. This
        // happens before RootUrl is switched, so it still reaches the backend.
        loginWithContacts();
        String root = Constants.RootUrl;
        Constants.RootUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Robolectric.setupActivity(HomeScreen.class);
            Backend.waitFor(answered::get);
            // After the reply arrives, one more second of real time gives the app time to handle
            // "{}". The test makes no assertion of its own and passes if nothing throws meanwhile.
            long end = System.currentTimeMillis() + 1000;
            Backend.waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            Constants.RootUrl = root;
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /** Taps the row, then its avatar: the contact dialog and the photo popup open with the contact's name. */
    private static void dialogAndPopupOpen(Backend.User contact) {
        row(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bob", text(dialog.getWindow().getDecorView(), R.id.user_name));
        // The dialog shows Bob's mobile number as registered on the backend.
        assertEquals(contact.mobile, text(dialog.getWindow().getDecorView(), R.id.numbers));
        row(0).findViewById(R.id.image_layout).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // assertNotSame proves the avatar tap opened a second dialog rather than leaving the
        // contact dialog as the latest one.
        assertNotSame(dialog, popup);
        assertTrue(popup.isShowing());
        assertEquals("Bob", text(popup.getWindow().getDecorView(), R.id.popup_username));
    }

    @Test
    public void contactDialogAndPhotoPopupOpenOnlineAndOffline() throws Exception {
        Backend.User bob = Backend.restUser("Bob", false);
        Backend.photo(bob);
        loginWithContacts(bob);
        home(ContactsAdapter.class);
        // The check is repeated after going offline, so the dialog and popup of the cached adapter
        // are covered too.
        dialogAndPopupOpen(bob);
        goOffline();
        home(OfflineconatctsAdapter.class);
        dialogAndPopupOpen(bob);
    }
}
