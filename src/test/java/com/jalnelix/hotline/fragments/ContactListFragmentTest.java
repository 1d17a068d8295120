package com.jalnelix.hotline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.ContactsAdapter;
import com.jalnelix.hotline.adapters.OfflineconatctsAdapter;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    static {
        Backend.SERVER.getPort();
    }

    /**
     * The phone's contacts for ContactsContract's authority: one phone number per row. For
     * MediaStore's authority it is a media scanner that hands the file's own URI back.
     */
    public static class PhoneBook extends ContentProvider {
        static String[] numbers = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : numbers) {
                cursor.addRow(new Object[]{number});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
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
        ContactListFragment.recyclerview = null;
        Robolectric.setupActivity(HomeScreen.class);
        Backend.waitFor(() -> ContactListFragment.recyclerview != null && adapterType.isInstance(ContactListFragment.recyclerview.getAdapter()));
        return ContactListFragment.recyclerview.getAdapter();
    }

    private static View row(int position) {
        RecyclerView list = ContactListFragment.recyclerview;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** A user whose server-side phone book holds the given users, kept as the app's login with contacts synced. */
    private static void loginWithContacts(Backend.User... contacts) {
        Backend.User me = Backend.restUser("Me", false);
        List<String> form = new ArrayList<>(Arrays.asList("user_id", me.id));
        for (Backend.User contact : contacts) {
            form.addAll(Arrays.asList("phone_no[]", contact.mobile));
        }
        Backend.post("import_contact_list", form.toArray(new String[0]));
        Backend.keepLogin(me);
        Prefrences_Helper.setRefreshKey("1", RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneBookIsUploadedAndItsUsersListed() throws Exception {
        Backend.User me = Backend.restUser("Me", false), bob = Backend.restUser("Bob", false);
        PhoneBook.numbers = new String[]{"+91 " + bob.mobile.substring(0, 5) + " " + bob.mobile.substring(5), "*121#"};
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Backend.keepLogin(me);
        assertEquals(1, home(ContactsAdapter.class).getItemCount());
        assertEquals("Bob", text(row(0), R.id.username));
        assertEquals("1", Prefrences_Helper.getRefreshKey(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void serverListIsCachedFilteredAndShownOffline() throws Exception {
        loginWithContacts(Backend.restUser("Bob", false), Backend.restUser("Carol", false));
        assertEquals(2, home(ContactsAdapter.class).getItemCount());
        assertEquals(2, HomeScreen.conatctdataBase2.getAllImages().size());
        ((EditText) ContactListFragment.recyclerview.getRootView().findViewById(R.id.edit_search)).setText("CAR");
        assertEquals(1, ContactListFragment.recyclerview.getAdapter().getItemCount());
        assertEquals("Carol", text(row(0), R.id.username));

        goOffline();
        assertEquals(2, home(OfflineconatctsAdapter.class).getItemCount());
        assertEquals("Carol", text(row(1), R.id.username));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row, then its avatar: the contact dialog and the photo popup open with the contact's name. */
    private static void dialogAndPopupOpen(Backend.User contact) {
        row(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bob", text(dialog.getWindow().getDecorView(), R.id.user_name));
        assertEquals(contact.mobile, text(dialog.getWindow().getDecorView(), R.id.numbers));
        row(0).findViewById(R.id.image_layout).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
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
        dialogAndPopupOpen(bob);
        goOffline();
        home(OfflineconatctsAdapter.class);
        dialogAndPopupOpen(bob);
    }
}
