/*
 * Lists past calls as rows, each showing a name, a time, an avatar, a video or audio icon and a
 * status icon. Each bind reads one CallModels entry from the list given to the constructor. The
 * status icon depends on the call status code and, for codes "1" and "2", on whether the logged-in
 * user placed the call.
 */
package com.jalnelix.hotline.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mDatabaseHelper.mCallloghistory.CallModels;
import com.jalnelix.hotline.utils.CircularImageView;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfflineCallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Activity mActivity;
    List<CallModels> list;
    LayoutInflater inflater;


    /**
     * The list is kept by reference, and getItemCount reads its current size.
     */
    public OfflineCallHistoryAdapter(List<CallModels> list, Activity mActivity) {
        this.list = list;
        this.mActivity = mActivity;
        this.inflater=LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not read.
        View v = inflater.inflate(R.layout.call_item_view, parent, false);
        return new Findholder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Findholder) {
            Findholder findholder = (Findholder) holder;
            CallModels call_list = list.get(position);
            findholder.user_name.setText(call_list.getUsername());
            findholder.time.setText(call_list.getTime());
            // An empty image path shows the default avatar in place of the recycled view's image.
            if (!call_list.getImageopath().equals("")) {
                Picasso.with(mActivity).load(call_list.getImageopath()).into(findholder.user_image);
            } else {
                Picasso.with(mActivity).cancelRequest(findholder.user_image);
                findholder.user_image.setImageResource(R.drawable.ic_default_avatar);
            }


            // Only "video", in any case, gets the video icon. Every other type shows the call
            // icon.
            if (call_list.getCalltype().equalsIgnoreCase("video")) {
                findholder.call_type.setBackgroundResource(R.drawable.video);
            } else {
                findholder.call_type.setBackgroundResource(R.drawable.call);
            }


            // Status "0" shows the missed-call icon no matter who dialled.
            if (call_list.getCallstatus().equalsIgnoreCase("0")) {
                findholder.cal_status.setBackgroundResource(R.drawable.mis_call);
            } else if (call_list.getCallstatus().equalsIgnoreCase("1")) {
                // For example, if the stored user id is "12" and the sender id is "12", the row
                // shows the outgoing icon. Any other sender id shows the incoming icon.
                String user_id = Prefrences_Helper.getUserId(mActivity);
                String dialler = call_list.getSenderid();
                if (user_id.equalsIgnoreCase(dialler)) {
                    findholder.cal_status.setBackgroundResource(R.drawable.outgoing);
                } else {
                    findholder.cal_status.setBackgroundResource(R.drawable.incoming);


                }
            } else if (call_list.getCallstatus().equalsIgnoreCase("2")) {
                // Status "2" is drawn the same way as "1". Any other status sets no icon, so a
                // recycled row keeps the icon from its last bind.
                String user_id = Prefrences_Helper.getUserId(mActivity);
                String dialler = call_list.getSenderid();
                if (user_id.equalsIgnoreCase(dialler)) {
                    findholder.cal_status.setBackgroundResource(R.drawable.outgoing);
                } else {
                    findholder.cal_status.setBackgroundResource(R.drawable.incoming);
                }
            }

        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once for each inflated row, so binding does not search the layout
     * again.
     */
    public class Findholder extends RecyclerView.ViewHolder {
        CircularImageView user_image;
        TextView user_name, time;
        ImageView cal_status, call_type;

        public Findholder(View itemView) {
            super(itemView);
            user_image = (CircularImageView) itemView.findViewById(R.id.user_image);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            time = (TextView) itemView.findViewById(R.id.time);
            cal_status = (ImageView) itemView.findViewById(R.id.cal_status);
            call_type = (ImageView) itemView.findViewById(R.id.call_type);
        }
    }
}
