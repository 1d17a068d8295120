/*
 * Lists call history rows and places a new call when one is tapped. onBindViewHolder fills each
 * row's name, time, avatar, call type icon and direction icon, and its click listener copies the
 * row's details into adapter fields and picks audio or video through v_key. createSession then
 * asks the server for a session through ChatInterface, and on a successful reply saves the session
 * details with ChatPrefrencesHelper and opens AudioCallScreen or VideoCallScreen. The adapter
 * fields are shared by every row, so the latest tap decides their values.
 */
package com.jalnelix.hotline.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ChatInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mCallScreens.AudioCallScreen;
import com.jalnelix.hotline.mCallScreens.VideoCallScreen;
import com.jalnelix.hotline.mPojoClasses.CallHistorypojo.Call_list;
import com.jalnelix.hotline.mPojoClasses.mSingleChat.mSenderSessionModel.SenderSessionModel;
import com.jalnelix.hotline.tasks.CallSearchTask;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CircularImageView;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallAdapters extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private LayoutInflater inflater;
    ImageView call,video_call;
    String receiver_name;
    TextView letter_text;
    ImageView userimage1;
    String receiver_id,sender_id;
    String recv_id;
    TextView user_name,numbers;
    ImageView chat;
    String user_image="";
    /**
     * key and v_key are adapter-wide. createSession keeps the v_key of its own tap, so a second tap
     * before the first response arrives does not change which screen that response opens.
     */
    String key="";
    String PROFILE_THUMB ="";
    String v_key="video";
    private CallSearchTask task;
    private List<Call_list> list;
    String session_id,token,api_key;


    /**
     * The list is held by reference, so binding and getItemCount see whatever it holds when the
     * RecyclerView asks.
     */
    public CallAdapters(List<Call_list> list, Activity mActivity) {
        this.list = list;
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.call_item_view, parent, false);
        RecyclerView.ViewHolder holder = new Findholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // onCreateViewHolder always returns a Findholder, so this check passes for every row.
        if (holder instanceof Findholder) {
            final Findholder holder1 = (Findholder) holder;
            final Call_list call_list =list.get(i);
            holder1.user_name.setText(call_list.getFirst_name());
            holder1.time.setText(call_list.getUpdated());

            // An empty image string shows the default avatar in place of the recycled row's
            // image.
            if(!call_list.getImage().equals("")){
                Picasso.with(mActivity).load(call_list.getImage()).into(holder1.user_image);
            }
            else {
                // Cancelling first keeps an image still loading for the contact this recycled row
                // showed before from landing over the default avatar.
                Picasso.with(mActivity).cancelRequest(holder1.user_image);
                holder1.user_image.setImageResource(R.drawable.ic_default_avatar);
            }

            // Any call type other than "video", in any letter case, gets the plain call icon.
            if (call_list.getCall_type().equalsIgnoreCase("video")){
                holder1.call_type.setBackgroundResource(R.drawable.video);
            }
            else {
                holder1.call_type.setBackgroundResource(R.drawable.call);
            }

            // Status "0" shows the missed icon; "1" and "2" both show direction by comparing the
            // logged-in user with the call's sender; any other status sets no icon here.
            if (call_list.getCall_status().equalsIgnoreCase("0")){

                holder1.cal_status.setBackgroundResource(R.drawable.mis_call);
            }
            else if (call_list.getCall_status().equalsIgnoreCase("1")){

                String user_id_sender=Prefrences_Helper.getUserId(mActivity);
                String user_id_receiver=call_list.getSender_id();
                // For example, logged-in user "42" with sender "42" gives the outgoing icon, while
                // sender "7" gives incoming.
                if (user_id_sender.equalsIgnoreCase(user_id_receiver)){
                    holder1.cal_status.setBackgroundResource(R.drawable.outgoing);
                }
                else {
                    holder1.cal_status.setBackgroundResource(R.drawable.incoming);
                }
            }
            else if (call_list.getCall_status().equalsIgnoreCase("2")){

                String user_id_sender=Prefrences_Helper.getUserId(mActivity);
                String user_id_receiver=call_list.getSender_id();
                if (user_id_sender.equalsIgnoreCase(user_id_receiver)){
                    holder1.cal_status.setBackgroundResource(R.drawable.outgoing);
                }
                else {
                    holder1.cal_status.setBackgroundResource(R.drawable.incoming);
                }
            }


            holder1.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null session id or token on the row is kept as "null"; createSession asks
                    // for a fresh session anyway.
                    try {
                        // These fields record the tapped row, but the session request below sends
                        // only the logged-in user id and the row's phone.
                        receiver_id=call_list.getId();
                        receiver_name=call_list.getFirst_name();
                        session_id=String.valueOf(call_list.getSession_id());
                        token=String.valueOf(call_list.getToken());
                        api_key=call_list.getOpentok_key();
                        // Case-insensitive, like the icon check above, so "Video" takes the video
                        // path too.
                        if (call_list.getCall_type().equalsIgnoreCase("video")){
                            key="call";
                            v_key="video";

                            // Without a network only a toast is shown and no request is made.
                            if (CommonFile.isNetworkAvailable(mActivity)) {
                                createSession(Prefrences_Helper.getUserId(mActivity),call_list.getPhone(),"indvidual");
                            }
                            else {
                                CommonFile.T(mActivity,"Waiting For Network..");
                            }
                        }
                        else {
                            key="call";
                            v_key="audio";

                            if (CommonFile.isNetworkAvailable(mActivity)) {
                                createSession(Prefrences_Helper.getUserId(mActivity),call_list.getPhone(),"indvidual");
                            }
                            else {
                                CommonFile.T(mActivity,"Waiting For Network..");
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Starts a CallSearchTask for query with this adapter and the activity, and keeps it in task.
     */
    private void executeSearchTask(String query) {
        task = new CallSearchTask(this, mActivity, query);
        task.execute();
    }
    private void createSession(String senderid,String othreuserid,String indvidual) {
        // The callback reads this tap's call type, not the field a later tap may overwrite.
        final String v_key = this.v_key;
        // The request runs through a Retrofit Callback, so success or failure arrives later, after
        // onClick has returned.
        ChatInterface chatInterface = APIServices.createService(ChatInterface.class);
        chatInterface.SenderSessionIndvidua(senderid,othreuserid,indvidual, new Callback<SenderSessionModel>() {
            @Override
            public void success(SenderSessionModel senderSessionModel, Response response) {

                // Only "True" stores the session and opens a call screen; getData() and
                // getReceiver_id() must then be non-null.
                if (senderSessionModel.getSuccess().equalsIgnoreCase("True")){



                    // Every session value is written to ChatPrefrencesHelper before startActivity,
                    // so all of them are saved by the time the call screen starts.
                    String receiver_id=senderSessionModel.getData().getReceiver_id().toString();
                    ChatPrefrencesHelper.setReceiverId(receiver_id,mActivity);
                    ChatPrefrencesHelper.setToken(senderSessionModel.getData().getSender_token(),mActivity);
                    ChatPrefrencesHelper.setSessionId(senderSessionModel.getData().getSession_id(),mActivity);
                    ChatPrefrencesHelper.setApiKey(senderSessionModel.getOpentok_key(),mActivity);
                    ChatPrefrencesHelper.setReceiverName(senderSessionModel.getData().getFirst_name(),mActivity);
                    ChatPrefrencesHelper.setReceiverImage(senderSessionModel.getData().getImage(),mActivity);
                    // The sender id saved for the call is the logged-in user's id.
                    ChatPrefrencesHelper.setSenderId(Prefrences_Helper.getUserId(mActivity),mActivity);

                    if (v_key.equalsIgnoreCase("video")){
                        Intent intent = new Intent(mActivity, VideoCallScreen.class);

                        // key is read from the field when the reply arrives; both tap paths set it
                        // to "call".
                        intent.putExtra("key", key);
                        mActivity.startActivity(intent);
                        // Passing 0, 0 makes the new screen appear with no transition animation.
                        mActivity.overridePendingTransition(0, 0);
                    }
                    else if (v_key.equalsIgnoreCase("audio")){
                        Intent intent = new Intent(mActivity, AudioCallScreen.class);
                        intent.putExtra("key", key);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(0, 0);
                    }
                }
                else {
                    // Any other value, such as "False" for an unknown user, comes with no session.
                    CommonFile.T(mActivity, "Call could not be started");
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the error is logged and the user is told: no screen opens.
                Log.e("error", "" + error);
                CommonFile.T(mActivity, "Call could not be started");

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the list given to the constructor.
        return list.size();
    }
    /**
     * Each row's views are looked up once, when the holder is created, so binding only sets their
     * values.
     */
    public class Findholder extends RecyclerView.ViewHolder {
        CircularImageView user_image;
        TextView user_name,time;
        ImageView cal_status,call_type;
        RelativeLayout relativeLayout;
        public  Findholder(View itemView){
            super(itemView);
            user_image=(CircularImageView)itemView.findViewById(R.id.user_image);
            user_name=(TextView)itemView.findViewById(R.id.user_name);
            time=(TextView)itemView.findViewById(R.id.time);
            cal_status=(ImageView)itemView.findViewById(R.id.cal_status);
            call_type=(ImageView)itemView.findViewById(R.id.call_type);
            relativeLayout=(RelativeLayout)itemView.findViewById(R.id.relative_layout_call);


        }
    }
}
