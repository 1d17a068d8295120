/*
 * A RecyclerView adapter that lists stored contacts, showing each contact's picture or first
 * initial, name and last-seen text. Tapping a row opens a dialog with chat, video and audio
 * buttons. Chat runs a user search by phone number, and its result comes back through onResponse,
 * which opens ChatActivity. The call buttons set v_key and then call CreateSession, which asks the
 * server for a session, saves it in chat preferences and opens the matching call screen. Tapping
 * the avatar opens a popup with the larger picture; user_image and v_key carry the tapped
 * contact's values from the dialog into these callbacks.
 */
package com.jalnelix.hotline.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ChatInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.mCallScreens.AudioCallScreen;
import com.jalnelix.hotline.mCallScreens.VideoCallScreen;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.mConatctMdel;
import com.jalnelix.hotline.mPojoClasses.mSingleChat.mSenderSessionModel.SenderSessionModel;
import com.jalnelix.hotline.model.UserProfile;
import com.jalnelix.hotline.tasks.Response;
import com.jalnelix.hotline.tasks.SearchUserTask;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CircularImageView;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Implements Response.Listener so that SearchUserTask, built in executeSearchTask with this
 * adapter as listener, can hand back the found profile.
 */
public class OfflineconatctsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Response.Listener<UserProfile>
{
    Activity mActivity;
    List<mConatctMdel> arrayList;
    LayoutInflater layoutInflater;
    /**
     * Set by showDialerDiolog to the tapped contact's image and read later by onResponse as the
     * profile_pic extra, so it holds the image of the most recently opened dialog.
     */
    String user_image = "";
    private SearchUserTask task;
    TextView letter_text, user_name, numbers;
    ImageView chat, video_call, call;
    String key = "";
    private Dialog Image_dialoge;
    String PROFILE_THUMB = "";
    /**
     * Selects the call screen: "video" opens VideoCallScreen and "audio" opens AudioCallScreen.
     * Each call button sets it just before calling CreateSession.
     */
    String v_key = "video";
    ImageView userimage1;

    String api_key,token,session_id,receiver_id,sender_id,receiver_name,recv_id;

    /**
     * Keeps the caller's list by reference, so the caller must call notify methods on this adapter
     * after changing that list.
     */
    public OfflineconatctsAdapter(Activity mActivity, List<mConatctMdel> arrayList)
    {
        this.mActivity = mActivity;
        this.arrayList = arrayList;
        this.layoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = this.layoutInflater.inflate(R.layout.item_new_contact, parent, false);
        // Rows are built with ContactsAdapter.Findholder, and onBindViewHolder checks for that
        // same type, so both methods must change together.
        return new ContactsAdapter.Findholder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContactsAdapter.Findholder) {
            ContactsAdapter.Findholder userViewHolder = (ContactsAdapter.Findholder) holder;
            final mConatctMdel contact_list = this.arrayList.get(position);
            userViewHolder.lastseen.setText(contact_list.getLastseen());
            // An empty image string means the contact has no picture, so the default avatar and
            // the initial are shown instead.
            if (contact_list.getImage().equalsIgnoreCase("")) {
                // The default avatar in place of a recycled row's picture.
                Picasso.with(mActivity).cancelRequest(userViewHolder.userimage);
                userViewHolder.userimage.setImageResource(R.drawable.ic_default_avatar);
                // The initial is taken from the trimmed name, so " anna " shows "a"; the emptiness
                // check keeps charAt(0) from failing on a blank name.
                if (!contact_list.getName().trim().equalsIgnoreCase("")) {
                    userViewHolder.letter_text.setVisibility(View.VISIBLE);
                    String first_latter = contact_list.getName().toString().trim();
                    String firstletter = String.valueOf(first_latter.charAt(0));
                    userViewHolder.letter_text.setText(firstletter);
                }
            } else {
                // The letter is hidden because a recycled row may still be showing the initial
                // from a contact without a picture.
                userViewHolder.letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity).load(contact_list.getImage()).into(userViewHolder.userimage);
            }
            userViewHolder.username.setText(contact_list.getName());

            // A row tap clears the per-call fields before opening the dialog, so no call details
            // from the previous contact remain.
            userViewHolder.relativeLayout.setOnClickListener((new View.OnClickListener() {
                public void onClick(View view) {
                    receiver_id="";
                    receiver_name = contact_list.getName();
                    session_id="";
                    token="";
                    api_key="";
                    showDialerDiolog(contact_list, position, contact_list.getUserid(), contact_list.getName(), contact_list.getPhone(), contact_list.getImage());
                }
            }));

            // An avatar tap builds a new popup dialog each time, showing the contact's name and
            // picture.
            userViewHolder.image_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Image_dialoge = new Dialog(mActivity);
                    // A window feature must be requested before setContentView, or the dialog
                    // throws.
                    Image_dialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Image_dialoge.setContentView(R.layout.popup_view);
                    Image_dialoge.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_grow;
                    final ImageView popupImage = (ImageView) Image_dialoge.findViewById(R.id.popup_img);
                    final ProgressBar progressBar = (ProgressBar) Image_dialoge.findViewById(R.id.progress_bar);
                    // The progress bar starts hidden, and the Picasso callback hides it again on
                    // either outcome.
                    progressBar.setVisibility(View.GONE);
                    ImageView profile_dp = (ImageView) Image_dialoge.findViewById(R.id.popup_profile_img);
                    TextView username = (TextView) Image_dialoge.findViewById(R.id.popup_username);
                    try {
                        username.setText(contact_list.getName());
                        PROFILE_THUMB = contact_list.getImage().toString();
                        // Both image loads, and the popup itself, happen only when an image path
                        // exists, so tapping the avatar of a contact without a picture shows
                        // nothing.
                        if (!PROFILE_THUMB.isEmpty()) {
                            Picasso.with(mActivity).load(PROFILE_THUMB).into(profile_dp);
                        }
                        if (!PROFILE_THUMB.isEmpty()) {
                            Picasso.with(mActivity).load(PROFILE_THUMB).into(popupImage, new Callback() {
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            Image_dialoge.show();
                        }
                    } catch (Exception e) {
                        Log.e("PragmentProfileScreen", e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The count always matches the current size of the shared list.
     */
    public int getItemCount() {
        return this.arrayList.size();
    }

    /**
     * Stores the row's view lookups once per holder so binding does not repeat findViewById.
     */
    public static class Findholder extends RecyclerView.ViewHolder {
        TextView letter_text;
        TextView username;
        TextView lastseen;
        CircularImageView userimage;
        RelativeLayout relativeLayout, image_layout;
        ImageView online_status;

        public Findholder(View view) {
            super(view);
            letter_text = (TextView) view.findViewById(R.id.letter_text);
            username = (TextView) view.findViewById(R.id.username);
            lastseen = (TextView) view.findViewById(R.id.lastseen);
            userimage = (CircularImageView) view.findViewById(R.id.userimage);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.contact);
            image_layout = (RelativeLayout) view.findViewById(R.id.image_layout);
            online_status = (ImageView) view.findViewById(R.id.online_status);
        }
    }

    /**
     * Search errors are dropped here; no message reaches the user.
     */
    public void onErrorResponse(Exception e) {
    }

    /**
     * Called with the profile found by executeSearchTask; null means no match, and then nothing
     * opens. The chat screen gets the profile's JID and nickname plus the image saved by the last
     * dialog.
     */
    public void onResponse(UserProfile userProfile) {
        if (userProfile != null) {
            Intent intent = new Intent(this.mActivity, ChatActivity.class);
            intent.putExtra("profile_pic", user_image);
            intent.putExtra("com.jalnelix.hotline.To", userProfile.getJid());
            intent.putExtra("com.jalnelix.hotline.Nickname", userProfile.getNickname());
            this.mActivity.startActivity(intent);
        }
    }

    /**
     * Each call starts a fresh task, and the field keeps only the latest one.
     */
    private void executeSearchTask(String query) {
        this.task = new SearchUserTask(this, this.mActivity, query);
        this.task.execute();
    }

    /**
     * The dialog's views are stored in fields, so each call replaces those of any earlier dialog;
     * the listeners below capture the contact values passed in.
     */
    public void showDialerDiolog(final mConatctMdel contact_list, int pos , final String user_id, final String name, final String phone_no, String image) {
        final Dialog dialog = new Dialog(this.mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chat_diolog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        this.letter_text = (TextView) dialog.findViewById(R.id.letter_text);
        this.user_name = (TextView) dialog.findViewById(R.id.user_name);
        this.numbers = (TextView) dialog.findViewById(R.id.numbers);
        this.user_image = image;
        this.userimage1 = (CircularImageView) dialog.findViewById(R.id.userimage1);
        // Unlike the row, this uses the untrimmed name, so " bob" shows a blank initial.
        if (image.equalsIgnoreCase("")) {
            this.letter_text.setVisibility(View.VISIBLE);
            if (!name.isEmpty()) {
                String firstletter = String.valueOf(name.charAt(0));
                this.letter_text.setText(firstletter);
            }
        } else {
            Picasso.with(this.mActivity).load(image).into(this.userimage1);
        }
        this.user_name.setText(name);
        this.numbers.setText(phone_no);
        this.chat = (ImageView) dialog.findViewById(R.id.chat);
        // The dialog is closed first, then the search runs with the phone number as the query, and
        // the contact's user id is saved as the receiver id in chat preferences.
        this.chat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                key = "chat";
                // With no network, only a toast is shown and no search runs.
                if (CommonFile.isNetworkAvailable(mActivity)) {
                    executeSearchTask(phone_no);
                    ChatPrefrencesHelper.setReceiverId(user_id,mActivity);
                } else {
                    CommonFile.T(mActivity, "Waiting For Network..");
                }
            }
        });
        this.video_call = (ImageView) dialog.findViewById(R.id.video_call);
        this.video_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                key = "call";
                // v_key is a field; CreateSession keeps its value for this tap's response.
                v_key = "video";
                if (CommonFile.isNetworkAvailable(mActivity)) {
                    // The phone number is sent as the other user's id, with "indvidual" as the
                    // session type.
                    CreateSession(Prefrences_Helper.getUserId(mActivity),contact_list.getPhone(),"indvidual");
                }
                else
                {
                    CommonFile.T(mActivity, "Waiting For Network..");
                }
                dialog.dismiss();
            }
        });

        this.call = (ImageView) dialog.findViewById(R.id.call);
        this.call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                key = "call";
                v_key = "audio";
                if (CommonFile.isNetworkAvailable(mActivity)) {
                    // The same request as the video button; only v_key differs, so CreateSession
                    // opens the audio screen.
                    CreateSession(Prefrences_Helper.getUserId(mActivity),contact_list.getPhone(),"indvidual");
                }
                else
                {
                    CommonFile.T(mActivity, "Waiting For Network..");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server for a call session for sender and other user. On a granted ("True") response,
     * it stores the session in chat preferences and opens the call screen chosen by v_key.
     */
    private void CreateSession(final String senderid, String othreuserid, String indvidual)
    {

        // The callback reads this tap's call type, not the field a later tap may overwrite.
        final String v_key = this.v_key;
        // Retrofit 1 runs this request asynchronously and calls back on Android's main thread, so
        // the callbacks can start activities directly.
        ChatInterface chatInterface = APIServices.createService(ChatInterface.class);


        chatInterface.SenderSessionIndvidua(senderid,othreuserid,indvidual, new retrofit.Callback<SenderSessionModel>() {
            @Override
            public void success(SenderSessionModel senderSessionModel, retrofit.client.Response response) {

                // Only a success value of "True", in any letter case, counts as granted.
                if (senderSessionModel.getSuccess().equalsIgnoreCase("True")) {

                    // Every session value is saved in chat preferences before the call screen
                    // starts, so all of them are in place when it opens.
                    ChatPrefrencesHelper.setReceiverId(senderSessionModel.getData().getReceiver_id().toString(),mActivity);
                    ChatPrefrencesHelper.setToken(senderSessionModel.getData().getSender_token(),mActivity);
                    ChatPrefrencesHelper.setSessionId(senderSessionModel.getData().getSession_id(),mActivity);
                    ChatPrefrencesHelper.setApiKey(senderSessionModel.getOpentok_key(),mActivity);
                    ChatPrefrencesHelper.setReceiverName(senderSessionModel.getData().getFirst_name(),mActivity);
                    ChatPrefrencesHelper.setReceiverImage(senderSessionModel.getData().getImage(),mActivity);
                    ChatPrefrencesHelper.setSenderId(Prefrences_Helper.getUserId(mActivity),mActivity);

                    // The call type is matched without regard to case; any value other than
                    // "video" or "audio" saves the session but opens no screen.
                    if (v_key.equalsIgnoreCase("video")) {

                        Intent i = new Intent(mActivity, VideoCallScreen.class);
                        i.putExtra("key", "call");
                        mActivity.startActivity(i);
                        // Passing 0 for both animations opens the call screen with no transition.
                        mActivity.overridePendingTransition(0, 0);

                    } else if (v_key.equalsIgnoreCase("audio")) {

                        Intent i = new Intent(mActivity, AudioCallScreen.class);
                        i.putExtra("key", "call");
                        mActivity.startActivity(i);
                        mActivity.overridePendingTransition(0, 0);

                    }


                } else {
                    // Any other value, such as "False" for an unknown user, comes with no session.
                    CommonFile.T(mActivity, "Call could not be started");
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // A failed request is logged and the user told; no call screen opens and the
                // stored session values are left as they were.
                Log.e("error",""+error);
                CommonFile.T(mActivity, "Call could not be started");

            }
        });

    }

}
