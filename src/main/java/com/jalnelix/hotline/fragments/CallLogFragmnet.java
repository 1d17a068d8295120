/*
 * Shows the user's call history in a list, fetched from the server when the network is available
 * and otherwise read from the local call-history database held in the static
 * HomeScreen.callHistoryDatabase field. findview builds the views and picks the data source once,
 * when the view is created. getCallHistory runs the request in the background and, on a good
 * reply, replaces the cached rows with the server's list before showing it. A failed request falls
 * back to the cached rows. A pull-to-refresh repeats the same request.
 */
package com.jalnelix.hotline.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ChatInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.CallAdapters;
import com.jalnelix.hotline.adapters.OfflineCallHistoryAdapter;
import com.jalnelix.hotline.mDatabaseHelper.mCallloghistory.CallHistoryDatabase;
import com.jalnelix.hotline.mDatabaseHelper.mCallloghistory.CallModels;
import com.jalnelix.hotline.mPojoClasses.CallHistorypojo.CallMain;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallLogFragmnet extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private CallAdapters adapters;
    private RecyclerView recyclerview_contact;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swiperefresh;
    /**
     * Static, so it holds the overlay of the most recently created view of any instance of this
     * fragment.
     */
    public static RelativeLayout progressLayout;
    private ImageView progress_img;
    private Activity mActivity;
    private OfflineCallHistoryAdapter offlineCallHistoryAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_contact, container, false);
        // Must be set before findview, which uses it for the layout manager, the animation, the
        // network check and the adapters.
        mActivity = getActivity();
        findview(view);
        return view;
    }
    private void findview(View view) {
        recyclerview_contact = (RecyclerView) view.findViewById(R.id.recyclerview_contact);

        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerview_contact.setLayoutManager(layoutManager);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progress_img = (ImageView) view.findViewById(R.id.progress_img);
        // The rotating spinner sits inside the overlay that getCallHistory shows and hides.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        progress_img.setAnimation(animation);
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(this);
        if (CommonFile.isNetworkAvailable(mActivity)){
            getCallHistory();
        }else {
            // Offline: show the call history cached in the local database
            List<CallModels> list_call = HomeScreen.callHistoryDatabase.getCallHistory();
            // With an empty cache no adapter is set, so the list stays blank.
            if (list_call.size()>0){
                offlineCallHistoryAdapter = new OfflineCallHistoryAdapter(list_call,mActivity);
                recyclerview_contact.setAdapter(offlineCallHistoryAdapter);
            }


        }


    }

    private void getCallHistory() {
        // The overlay and the swipe indicator are cleared in both success and failure.
        progressLayout.setVisibility(View.VISIBLE);
        ChatInterface apiService =
                APIServices.createService(ChatInterface.class);
        // The call is asynchronous: this method returns at once, and the overlay stays visible
        // until one of the two callbacks runs.
        apiService.getCallHistory(Prefrences_Helper.getUserId(mActivity), new Callback<CallMain>() {
            @Override
            public void success(final CallMain callMain_list, Response response) {

                // Any success value other than "1" (case-insensitive) leaves the cache and the
                // current adapter as they were; only the indicators below are cleared.
                if (callMain_list.getSuccess().equalsIgnoreCase("1")) {
                    // An empty server list does not clear the cache, so older rows remain
                    // available offline.
                    if (callMain_list.getCall_list().size() > 0) {
                        // Replace the cached call history with the server's list
                        HomeScreen.callHistoryDatabase.deleteCallTable();
                        // The new helper goes back into the shared static field, so later offline
                        // reads and the failure branch use it.
                        HomeScreen.callHistoryDatabase = new CallHistoryDatabase(mActivity);
                        for (int p = 0; p<callMain_list.getCall_list().size();p++){
                            // Each server entry is copied into a row as name, image, sender id,
                            // receiver id, call status, call type and creation time, in that
                            // constructor order.
                            CallModels call_models = new CallModels(callMain_list.getCall_list().get(p).getFirst_name(),callMain_list.getCall_list().get(p).getImage(),
                                    callMain_list.getCall_list().get(p).getSender_id(), callMain_list.getCall_list().get(p).getReciever_id(),
                                    callMain_list.getCall_list().get(p).getCall_status(),callMain_list.getCall_list().get(p).getCall_type(),callMain_list.getCall_list().get(p).getCreated());
                            HomeScreen.callHistoryDatabase.addCall(call_models);
                        }

                        // The list shows the server objects directly rather than reading back the
                        // rows just written.
                        adapters = new CallAdapters(callMain_list.getCall_list(), mActivity);
                        recyclerview_contact.setAdapter(adapters);


                    }

                }
                // Only the swipe gesture sets refreshing, so a first load skips this.
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                progressLayout.setVisibility(View.GONE);

            }

            @Override
            public void failure(RetrofitError error) {

                // Same fallback as the offline start: cached rows are shown if there are any.
                List<CallModels> list_call = HomeScreen.callHistoryDatabase.getCallHistory();
                if (list_call.size()>0){
                    offlineCallHistoryAdapter = new OfflineCallHistoryAdapter(list_call,mActivity);
                    recyclerview_contact.setAdapter(offlineCallHistoryAdapter);
                }
                swiperefresh.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the indicator and refetches; the request's end, success or failure, clears it.
        swiperefresh.setRefreshing(true);
        getCallHistory();
    }
}
