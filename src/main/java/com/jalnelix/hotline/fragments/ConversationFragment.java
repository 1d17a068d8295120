/*
 * Lists every stored conversation and opens the one that is tapped in ChatActivity. onCreateView
 * builds the adapter on a first query and registers a ContentObserver that requeries whenever the
 * conversation URI changes. It also starts a network fetch that refills the static name and images
 * lists. onDestroyView removes the observer and releases the cursor. A tap reads the row's
 * nickname and jid, stores the partner's id, and passes along an avatar URL found by looking the
 * nickname up in those lists.
 */
package com.jalnelix.hotline.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.ConversationCursorAdapter;
import com.jalnelix.hotline.api.ChatAPI;
import com.jalnelix.hotline.databases.ChatContract.ConversationTable;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.ConatctdataBase;
import com.jalnelix.hotline.mPojoClasses.Pic_pojo.PicMain;
import com.jalnelix.hotline.mPojoClasses.Pic_pojo.User_list;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Chat tab: one row per conversation, newest first, following the conversation table. name
 * and images hold every user's name and photo URL at the same index, for the rows' avatars.
 */
public class ConversationFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * These are static, so they outlive the fragment and every instance shares them. name.get(i)
     * and images.get(i) describe the same user because getAllPic appends to both in one loop.
     */
    public static ArrayList<String> name = new ArrayList<>();
    public static ArrayList<String> images = new ArrayList<>();
    private Activity mActivity;
    private ConversationCursorAdapter adapter;
    /**
     * The observer is kept so that onDestroyView can unregister the same object that onCreateView
     * registered.
     */
    private ContentObserver observer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        mActivity = getActivity();
        ListView listview = (ListView) view.findViewById(R.id.listview);
        adapter = new ConversationCursorAdapter(mActivity, query(), HomeScreen.getImageFetcher());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        // new Handler() binds to the thread running onCreateView, so onChange and the cursor swap
        // inside it run on that thread.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // changeCursor closes the previous cursor, so each change swaps in a fresh query
                // without leaving the old one open.
                adapter.changeCursor(query());
            }
        };
        // Passing false means notifications sent for URIs below CONTENT_URI do not trigger a
        // requery.
        mActivity.getContentResolver().registerContentObserver(ConversationTable.CONTENT_URI, false, observer);
        getAllPic();
        return view;
    }

    /**
     * Every column of every conversation is returned, sorted by time descending so the latest
     * activity comes first.
     */
    private Cursor query() {
        return mActivity.getContentResolver().query(ConversationTable.CONTENT_URI, null, null, null,
                ConversationTable.COLUMN_NAME_TIME + " DESC");
    }

    /**
     * The request runs asynchronously, so the lists may still be empty or stale when the first
     * rows are drawn.
     */
    private void getAllPic() {
        ChatAPI chatAPI = APIServices.createService(ChatAPI.class);
        chatAPI.getAllPic(new Callback<PicMain>() {
            @Override
            public void success(PicMain picMain, Response response) {
                // Only a success flag of "1", in any letter case, replaces the lists. Any other
                // value, or a network failure, leaves the previous lists in place.
                if (picMain.getSuccess().equalsIgnoreCase("1")) {
                    name.clear();
                    images.clear();
                    for (User_list user : picMain.getUser_list()) {
                        name.add(user.getFirst_name());
                        images.add(user.getImage());
                    }
                    // Redraws the rows without requerying the cursor.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onCreateView. changeCursor(null) then closes the
        // current cursor.
        mActivity.getContentResolver().unregisterContentObserver(observer);
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a CursorAdapter, getItem returns the shared cursor moved to position, so the reads
        // below come from the tapped row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String nickname = cursor.getString(cursor.getColumnIndex(ConversationTable.COLUMN_NAME_NICKNAME));
        String jid = cursor.getString(cursor.getColumnIndex(ConversationTable.COLUMN_NAME_JID));
        // As the contacts dialog does, the partner's id is stored, here from the contacts cache (the
        // jid's user part is his number); a number with no cached id stores none.
        ChatPrefrencesHelper.setReceiverId(new ConatctdataBase(mActivity).getUserId(jid.split("@")[0]), mActivity);
        Intent intent = new Intent(mActivity, ChatActivity.class);
        intent.putExtra("com.jalnelix.hotline.To", jid);
        intent.putExtra("com.jalnelix.hotline.Nickname", nickname);
        // The lookup matches by nickname, and the first equal name gives the URL. For example,
        // name [Ann, Bob] with nickname Bob yields images.get(1). No match sends an empty string.
        intent.putExtra("profile_pic", name.contains(nickname) ? images.get(name.indexOf(nickname)) : "");
        startActivity(intent);
    }
}
