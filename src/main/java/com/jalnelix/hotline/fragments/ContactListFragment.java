/*
 * Shows the user's contacts with a search box, drawing on the server, a local contact database in
 * the static HomeScreen.conatctdataBase2 field, and a FetchContacts task. A refresh key in
 * preferences chooses the path: when it is empty FetchContacts is run, and otherwise getContacts
 * asks the server directly. A good server reply sets the key to "1". The views, list and adapters
 * are static fields, so the static getContacts and addTextWatcher work only after findview has
 * filled them. While the fragment is resumed, a handler reruns FetchContacts every 10 seconds, and
 * pause, stop and destroy cancel it.
 */
package com.jalnelix.hotline.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ConatctInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.ContactsAdapter;
import com.jalnelix.hotline.adapters.OfflineconatctsAdapter;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.ConatctdataBase;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.mConatctMdel;
import com.jalnelix.hotline.mPojoClasses.mNewContactModels.Contact_list;
import com.jalnelix.hotline.mPojoClasses.mNewContactModels.GetNewContacts;
import com.jalnelix.hotline.tasks.FetchContacts;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private View rootview;
    /**
     * Static view fields belong to the class, so each newly created view overwrites them for every
     * caller of getContacts.
     */
    static RecyclerView recyclerview;
    RecyclerView.LayoutManager layoutManager;
    private static SwipeRefreshLayout swiperefresh;
    String conatct_key;
    private static EditText edit_search;
    private static ContactsAdapter contactsAdapter;
    public static RelativeLayout progressLayout;
    ImageView progress_img;
    /**
     * The full, unfiltered server list that the search filters. It stays null until a server reply
     * with at least one contact arrives.
     */
    private static List<Contact_list> contact_lists;
    private static Activity mActivity;
    static OfflineconatctsAdapter offlineconatctsAdapter;
    /**
     * Created in onResume. The removal calls in onPause, onStop and onDestroy catch
     * RuntimeException, which also covers a handler that is still null, because
     * NullPointerException is a RuntimeException.
     */
    private Handler handler;
    static TextView no_item_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, because findview and the static methods all read it.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_contact,container,false);
        findview(view);
        return view;
    }
    private void findview(View view) {
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_contact);
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        no_item_list = (TextView) view.findViewById(R.id.no_item_list);
        swiperefresh.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        // Lets the RecyclerView skip measuring itself again when the adapter contents change.
        recyclerview.setHasFixedSize(true);
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progress_img = (ImageView) view.findViewById(R.id.progress_img);
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        progress_img.setAnimation(animation);
        // An empty refresh key means the device contacts have not been synced yet
        conatct_key = Prefrences_Helper.getRefreshKey(mActivity);
        // An empty key leads to FetchContacts when online. A stored key leads to the server fetch.
        if (conatct_key.equalsIgnoreCase("")) {
            if (CommonFile.isNetworkAvailable(mActivity)) {
                FetchContacts contacts = new FetchContacts(mActivity);
                contacts.execute();
            } else {

                // Offline, the cached contacts are shown if there are any. With an empty cache the
                // list and the "no item" view keep their layout visibility.
                List<mConatctMdel> getallconatacts_new = HomeScreen.conatctdataBase2.getAllContacts();
                if (getallconatacts_new.size() > 0) {
                    no_item_list.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    offlineconatctsAdapter = new OfflineconatctsAdapter(mActivity, getallconatacts_new);
                    recyclerview.setAdapter(offlineconatctsAdapter);
                }

                CommonFile.T(mActivity, getString(R.string.internet_error));
            }

        } else {
            if (CommonFile.isNetworkAvailable(mActivity)) {
                getContacts();
            } else {
                List<mConatctMdel> getallconatacts_new = HomeScreen.conatctdataBase2.getAllContacts();
                if (getallconatacts_new.size() > 0) {
                    no_item_list.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    offlineconatctsAdapter = new OfflineconatctsAdapter(mActivity, getallconatacts_new);
                    recyclerview.setAdapter(offlineconatctsAdapter);
                }

                CommonFile.T(mActivity, getString(R.string.internet_error));
            }

        }


    }

    /**
     * Static, so it reads and writes only the static fields set up by findview.
     */
    public static void getContacts() {

        ConatctInterface apiService =
                APIServices.createService(ConatctInterface.class);
        apiService.GetContacts(Prefrences_Helper.getUserId(mActivity), new Callback<GetNewContacts>() {
            @Override
            public void success(GetNewContacts g_contact, Response response) {
                // Inside the try, so an empty reply or one without success is caught too.
                try {
                // A null reply or a null success value throws inside the try, and the catch below
                // ends the callback quietly.
                boolean isSuccess = g_contact.getSuccess().equalsIgnoreCase("1");
                if (isSuccess) {
                    if (g_contact.getContact_list().size() > 0) {
                        // Replace the cached contacts with the server's list
                        HomeScreen.conatctdataBase2.deleteContactTable();
                        // The new helper replaces the shared static instance, so the offline paths
                        // read the rows written next.
                        HomeScreen.conatctdataBase2 = new ConatctdataBase(mActivity);
                        for (int p = 0; p < g_contact.getContact_list().size(); p++) {
                            // Each contact becomes a row of id, first name, image, last seen and
                            // mobile number.
                            mConatctMdel conatktdetails = new mConatctMdel(g_contact.getContact_list().get(p).getId(), g_contact.getContact_list().get(p).getFirst_name(),
                                    g_contact.getContact_list().get(p).getImage(), g_contact.getContact_list().get(p).getLast_seen(), g_contact.getContact_list().get(p).getMobile_no());
                            HomeScreen.conatctdataBase2.addConatcts(conatktdetails);
                        }
                        no_item_list.setVisibility(View.GONE);
                        recyclerview.setVisibility(View.VISIBLE);
                        contact_lists = g_contact.getContact_list();
                        contactsAdapter = new ContactsAdapter(mActivity, contact_lists);
                        recyclerview.setAdapter(contactsAdapter);

                        // Attaches the search listener only now, because it filters contact_lists,
                        // which has just been set.
                        addTextWatcher();

                    } else {
                        // An empty server list shows the "no item" view and leaves the cached
                        // contacts untouched.
                        no_item_list.setVisibility(View.VISIBLE);
                        recyclerview.setVisibility(View.GONE);
                    }
                    // Set on any reply with success "1", including an empty list, so the next
                    // findview takes the direct server path.
                    Prefrences_Helper.setRefreshKey("1", mActivity);
                }
            }catch (NullPointerException  e){
                    e.printStackTrace();
                }


            }

            @Override
            public void failure(RetrofitError error) {

                // On failure, cached contacts replace the list only if there are some. Otherwise
                // the screen keeps whatever it already showed.
                List<mConatctMdel> getallconatacts_new = HomeScreen.conatctdataBase2.getAllContacts();
                if (getallconatacts_new.size()>0){
                    no_item_list.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    offlineconatctsAdapter = new OfflineconatctsAdapter(mActivity, getallconatacts_new);
                    recyclerview.setAdapter(offlineconatctsAdapter);

                }
            }
        });

    }


    private static void addTextWatcher() {

        edit_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Matching is a case-insensitive substring test on the first name. For example,
                // "an" keeps "Anna" and "Dan". An empty query keeps every contact, because every
                // string contains "".
                final String query = s.toString().toLowerCase();
                final List<Contact_list> filteredList = new ArrayList<>();
                for (int i = 0; i < contact_lists.size(); i++) {
                    final String text = contact_lists.get(i).getFirst_name().toString().toLowerCase();
                    if (text.contains(query)) {
                        filteredList.add(contact_lists.get(i));
                    }
                }
                // A new adapter is built on each keystroke from the filtered copy, so
                // contact_lists itself is never narrowed.
                contactsAdapter = new ContactsAdapter(mActivity, filteredList);
                recyclerview.setAdapter(contactsAdapter);
                contactsAdapter.notifyDataSetChanged();  // data set changed
            }
        });

    }

    @Override
    public void onRefresh() {
        swiperefresh.setRefreshing(true);
        // Clearing the key sends the refresh down the same path as a first sync.
        Prefrences_Helper.setRefreshKey("", mActivity);
        if (Prefrences_Helper.getRefreshKey(mActivity).equalsIgnoreCase("")) {

            if (CommonFile.isNetworkAvailable(mActivity)) {
                FetchContacts contacts = new FetchContacts(mActivity);
                contacts.execute();
                // The indicator is cleared right after execute returns, without waiting for the
                // task's result.
                swiperefresh.setRefreshing(false);
            } else {
                List<mConatctMdel> getallconatacts_new = HomeScreen.conatctdataBase2.getAllContacts();
                if (getallconatacts_new.size() > 0) {
                    no_item_list.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    offlineconatctsAdapter = new OfflineconatctsAdapter(mActivity, getallconatacts_new);
                    recyclerview.setAdapter(offlineconatctsAdapter);
                }

                // The indicator is cleared before the cached rows can change again, since there is
                // no request to wait for.
                swiperefresh.setRefreshing(false);
                CommonFile.T(mActivity, getString(R.string.internet_error));
            }
        }
        else {
            if (CommonFile.isNetworkAvailable(mActivity)) {
                getContacts();
            } else {
                List<mConatctMdel> getallconatacts_new = HomeScreen.conatctdataBase2.getAllContacts();
                if (getallconatacts_new.size() > 0) {
                    no_item_list.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    offlineconatctsAdapter = new OfflineconatctsAdapter(mActivity, getallconatacts_new);
                    recyclerview.setAdapter(offlineconatctsAdapter);
                }
                swiperefresh.setRefreshing(false);
                CommonFile.T(mActivity, getString(R.string.internet_error));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sync contacts every 10 seconds while the fragment is resumed
        handler = new Handler();
        // The first run comes 10 seconds after resuming. Each run then posts itself again, so the
        // sync repeats until the handler's callbacks are removed.
        handler.postDelayed(new Runnable() {
            public void run() {
                FetchContacts fetch_Conatcts = new FetchContacts(mActivity);
                fetch_Conatcts.execute();
                handler.postDelayed(this,10000);
            }
        },10000);
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Passing null removes every pending callback and message on this handler, which stops
            // the repeating sync.
            handler.removeCallbacksAndMessages(null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
