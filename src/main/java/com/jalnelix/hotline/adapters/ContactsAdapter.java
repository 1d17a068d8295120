/*
 * Shows contacts as rows with an online marker, last-seen text and an avatar, and turns taps into
 * chat, audio-call or video-call actions. Each bind attaches two listeners: a row tap opens a
 * dialer dialog built by showDialerDiolog, and an avatar tap opens a larger image popup. The
 * dialog's chat button starts a SearchUserTask with this adapter as its listener, so onResponse or
 * onErrorResponse later hides ContactListFragment's shared progress layout and, when there is a
 * result, opens ChatActivity. The two call buttons set v_key and then call createSession, which
 * asks the server for a session over Retrofit and opens the matching call screen. Fields such as
 * user_image, key and the dialog views are shared across taps, so they always hold the values of
 * the most recent dialog.
 */
package com.jalnelix.hotline.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ChatInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.fragments.ContactListFragment;
import com.jalnelix.hotline.mCallScreens.AudioCallScreen;
import com.jalnelix.hotline.mCallScreens.VideoCallScreen;
import com.jalnelix.hotline.mPojoClasses.mNewContactModels.Contact_list;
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

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Response.Listener<UserProfile> {
    Activity mActivity;
    LayoutInflater layoutInflater;
    List<Contact_list> arrayList;
    private Dialog Image_dialoge;
    /**
     * Holds the most recent search task, and each chat tap replaces it.
     */
    private SearchUserTask task;
    TextView letter_text, user_name, numbers;
    ImageView chat, call, video_call, userimage1;
    /**
     * Set by showDialerDiolog to the contact's image URL and read later by onResponse, so
     * ChatActivity gets the picture of the contact whose dialog was opened last.
     */
    String user_image = "";
    String PROFILE_THUMB = "";
    String key = "";
    /**
     * Filled from the tapped contact in the row click listener, before the dialog opens.
     */
    String session_id, token, api_key, receiver_id, receiver_name;

    /**
     * The call buttons (here and on UserProfileScreen) set this just before createSession, which
     * keeps the value of its own call, so it picks video or audio for that call's response.
     */
    public String v_key = "video";
    String recv_id, sender_id;

    /**
     * The list is kept by reference, so the adapter shows changes to it once the caller notifies
     * the adapter.
     */
    public ContactsAdapter(Activity mActivity, List<Contact_list> arrayList) {
        this.mActivity = mActivity;
        this.arrayList = arrayList;
        this.layoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not read.
        View view = layoutInflater.inflate(R.layout.item_new_contact, parent, false);
        return new Findholder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof Findholder) {

            final Findholder findholder = (Findholder) holder;
            final Contact_list contact_list = arrayList.get(position);

            // A login status of "0" shows the offline marker. Any other value shows the online
            // marker, including values other than "1".
            if (contact_list.getLogin_status().toString().equalsIgnoreCase("0")) {
                findholder.online_status.setBackgroundResource(R.drawable.ofline);
            } else {
                findholder.online_status.setBackgroundResource(R.drawable.online);
            }
            findholder.lastseen.setText(contact_list.getLast_seen());
            // With no image URL, the default avatar and the first letter of the trimmed first name
            // are shown instead. A blank first name leaves the letter view untouched.
            if (contact_list.getImage().equalsIgnoreCase("")) {
                // Cancelling the pending load stops a request that was started for this recycled
                // row's earlier contact from later replacing the default avatar.
                Picasso.with(mActivity).cancelRequest(findholder.userimage);
                findholder.userimage.setImageResource(R.drawable.ic_default_avatar);
                if (!contact_list.getFirst_name().trim().equalsIgnoreCase("")) {
                    findholder.letter_text.setVisibility(View.VISIBLE);
                    String name = contact_list.getFirst_name().toString().trim();
                    // For example, a first name of "  anna " trims to "anna" and shows "A".
                    String firstletter = String.valueOf(name.charAt(0)).toUpperCase();
                    findholder.letter_text.setText(firstletter);
                }

            } else {
                // Hides any letter that a recycled row still shows from an earlier contact who had
                // no image.
                findholder.letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity)
                        .load(contact_list.getImage())
                        .into(findholder.userimage);
            }


            findholder.username.setText(contact_list.getFirst_name());

            // The listener captures this row's contact and position, so a recycled holder gets a
            // new listener on every bind.
            findholder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These fields record the tapped contact. The dialog itself receives its
                    // values as arguments.
                    receiver_id = contact_list.getId();
                    receiver_name = contact_list.getFirst_name();
                    session_id = contact_list.getSession_id().toString();
                    token = contact_list.getReceiver_token().toString();
                    api_key = contact_list.getOpentok_key();
                    showDialerDiolog(contact_list, position, contact_list.getId(), contact_list.getFirst_name(), contact_list.getMobile_no(), contact_list.getImage());
                }
            });


            findholder.image_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on every avatar tap and replaces the earlier reference
                    // in Image_dialoge.
                    Image_dialoge = new Dialog(mActivity);
                    Image_dialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Image_dialoge.setContentView(R.layout.popup_view);
                    Image_dialoge.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_grow;
                    final ImageView popupImage = (ImageView) Image_dialoge.findViewById(R.id.popup_img);
                    final ProgressBar popupProgressBar = (ProgressBar) Image_dialoge.findViewById(R.id.progress_bar);
                    // The progress bar is hidden before loading starts, and both Picasso callbacks
                    // hide it again.
                    popupProgressBar.setVisibility(View.GONE);
                    ImageView profile_dp = (ImageView) Image_dialoge.findViewById(R.id.popup_profile_img);
                    TextView username = (TextView) Image_dialoge.findViewById(R.id.popup_username);

                    try {
                        username.setText(contact_list.getFirst_name());
                        PROFILE_THUMB = contact_list.getImage().toString();
                        // The popup is shown only when the contact has an image URL. With an empty
                        // URL, nothing appears.
                        if (!PROFILE_THUMB.isEmpty()) {
                            Picasso.with(mActivity).load(PROFILE_THUMB).into(profile_dp);
                        }
                        if (!PROFILE_THUMB.isEmpty()) {
                            Picasso.with(mActivity)
                                    .load(PROFILE_THUMB)
                                    .into(popupImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            popupProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            popupProgressBar.setVisibility(View.GONE);
                                        }
                                    });

                            Image_dialoge.show();
                        }
                    } catch (Exception e) {
                        // An exception raised while filling the popup is logged with its message,
                        // and show is skipped if the exception comes before it.
                        Log.e("PragmentProfileScreen", e.getMessage());
                    }

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Looks up the row's views once for each inflated row, so binding does not search the layout
     * again.
     */
    public static class Findholder extends RecyclerView.ViewHolder {
        TextView letter_text, username, lastseen;
        CircularImageView userimage;
        RelativeLayout relativeLayout;
        RelativeLayout image_layout;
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

    @Override
    public void onResponse(UserProfile result) {
        // This progress layout is a static view of ContactListFragment that the chat button shows
        // before the search. Both response paths hide it.
        ContactListFragment.progressLayout.setVisibility(View.GONE);


        // A null result is only logged, and no screen opens.
        if (result != null) {

            Log.e("Result", "" + result);
            Intent intent = new Intent(mActivity, ChatActivity.class);
            // user_image holds the image of the contact whose dialog was opened last, as set in
            // showDialerDiolog.
            intent.putExtra("profile_pic", user_image);
            intent.putExtra("com.jalnelix.hotline.To", result.getJid());
            intent.putExtra("com.jalnelix.hotline.Nickname", result.getNickname());
            mActivity.startActivity(intent);
        } else {
            Log.e("Result", "" + result);
        }

    }

    @Override
    public void onErrorResponse(Exception exception) {
        ContactListFragment.progressLayout.setVisibility(View.GONE);
        Toast.makeText(mActivity, R.string.search_user_error, Toast.LENGTH_SHORT).show();

    }


    /**
     * Builds a centered dialog with no title and a transparent background, fills it with the
     * contact's avatar or initial, name and number, and then wires the chat, video and audio
     * buttons. The passed-in id, number and contact are captured by those buttons.
     */
    public void showDialerDiolog(final Contact_list contact_list, int position, final String user_id, final String name, final String phone_no, final String image) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chat_diolog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        letter_text = (TextView) dialog.findViewById(R.id.letter_text);
        user_name = (TextView) dialog.findViewById(R.id.user_name);
        numbers = (TextView) dialog.findViewById(R.id.numbers);
        // Saved here so that onResponse can pass it to ChatActivity once the search returns.
        user_image = image;

        userimage1 = (CircularImageView) dialog.findViewById(R.id.userimage1);
        // Unlike the row, this initial comes from the name as given, not trimmed and not
        // upper-cased: "anna" shows "a". An empty name leaves the letter view as inflated.
        if (image.equalsIgnoreCase("")) {
            if (!name.isEmpty()) {
                letter_text.setVisibility(View.VISIBLE);
                String firstletter = String.valueOf(name.charAt(0));
                letter_text.setText(firstletter);
            }
        } else {
            Picasso.with(mActivity).load(image).into(userimage1);
        }
        user_name.setText(name);
        numbers.setText(phone_no);

        chat = (ImageView) dialog.findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so it is dismissed even when the
                // device is offline.
                dialog.dismiss();
                key = "chat";
                if (CommonFile.isNetworkAvailable(mActivity)) {
                    ContactListFragment.progressLayout.setVisibility(View.VISIBLE);
                    // The search runs on the phone number, and its outcome arrives in onResponse
                    // or onErrorResponse.
                    executeSearchTask(phone_no);
                    // Runs right after the search starts, whatever the search's outcome.
                    ChatPrefrencesHelper.setReceiverId(user_id, mActivity);
                } else {
                    CommonFile.T(mActivity, "Waiting For Network..");
                }
            }
        });

        video_call = (ImageView) dialog.findViewById(R.id.video_call);
        video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = "call";
                // Set before createSession, which copies the value, so this request's response
                // opens the video screen.
                v_key = "video";
                if (CommonFile.isNetworkAvailable(mActivity)) {
                    // The session is requested for the logged-in user, with the contact's mobile
                    // number as the other user and the type "indvidual".
                    createSession(Prefrences_Helper.getUserId(mActivity), contact_list.getMobile_no(), "indvidual");
                } else {
                    CommonFile.T(mActivity, "Waiting For Network..");
                }
                // Unlike the chat button, this one dismisses the dialog only after it has started
                // the request or shown the offline toast.
                dialog.dismiss();
            }
        });
        call = (ImageView) dialog.findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = "call";
                // Same flow as the video button, but "audio" makes the response open
                // AudioCallScreen.
                v_key = "audio";

                if (CommonFile.isNetworkAvailable(mActivity)) {
                    createSession(Prefrences_Helper.getUserId(mActivity), contact_list.getMobile_no(), "indvidual");
                } else {
                    CommonFile.T(mActivity, "Waiting For Network..");
                }
                dialog.dismiss();

            }
        });

    }

    private void executeSearchTask(String query) {
        // Each query gets a new task, with this adapter as its listener.
        task = new SearchUserTask(this, mActivity, query);
        task.execute();
    }

    /**
     * Asks the server for a call session; once granted, stores the session details in
     * ChatPrefrencesHelper and opens the call screen. The intent carries only "key"="call", so
     * everything else reaches the call screen through those stored values.
     */
    public void createSession(String senderid, String othreuserid, final String indvidual) {
        // The callback reads this call's type, not the field a later tap may overwrite.
        final String v_key = this.v_key;

        // A service instance is created for each request.
        ChatInterface chatInterface = APIServices.createService(ChatInterface.class);
        chatInterface.SenderSessionIndvidua(senderid, othreuserid,
                indvidual, new retrofit.Callback<SenderSessionModel>() {

                    @Override
                    public void success(SenderSessionModel senderSessionModel, retrofit.client.Response response) {

                        // Only "True" stores the session and opens a call screen.
                        if (senderSessionModel.getSuccess().equalsIgnoreCase("True")) {
                            // This receiver id comes from the server response and overwrites any
                            // id the chat button stored earlier.
                            ChatPrefrencesHelper.setReceiverId(senderSessionModel.getData().getReceiver_id().toString(), mActivity);
                            ChatPrefrencesHelper.setToken(senderSessionModel.getData().getSender_token(), mActivity);
                            ChatPrefrencesHelper.setSessionId(senderSessionModel.getData().getSession_id(), mActivity);
                            ChatPrefrencesHelper.setApiKey(senderSessionModel.getOpentok_key(), mActivity);
                            ChatPrefrencesHelper.setReceiverName(senderSessionModel.getData().getFirst_name(), mActivity);
                            ChatPrefrencesHelper.setReceiverImage(senderSessionModel.getData().getImage(), mActivity);
                            // The sender id is the logged-in user's id from Prefrences_Helper, the
                            // same id that was sent as senderid.
                            ChatPrefrencesHelper.setSenderId(Prefrences_Helper.getUserId(mActivity), mActivity);


                            // If the copied v_key is neither "video" nor "audio", the session is
                            // still stored but no screen opens.
                            if (v_key.equalsIgnoreCase("video")) {
                                Intent i = new Intent(mActivity, VideoCallScreen.class);
                                i.putExtra("key", "call");
                                mActivity.startActivity(i);
                                // Passing zero for both animations opens the call screen with no
                                // transition.
                                mActivity.overridePendingTransition(0, 0);

                            } else if (v_key.equalsIgnoreCase("audio")) {
                                Intent i = new Intent(mActivity, AudioCallScreen.class);
                                i.putExtra("key", "call");
                                mActivity.startActivity(i);
                                mActivity.overridePendingTransition(0, 0);
                            }
                        } else {
                            // Any other value, such as "False" for an unknown user, comes with
                            // no session.
                            CommonFile.T(mActivity, "Call could not be started");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network and HTTP errors arrive here and show the same toast as a refused
                        // session.
                        Log.e("error", "" + error);
                        CommonFile.T(mActivity, "Call could not be started");

                    }
                });

    }

}
