/*
 * Shows contacts as rows with a name, a photo or initial letter, and a checkbox, and collects the
 * checked contacts into two static lists that other code can read after the user has picked.
 * user_id_list holds each checked contact's zebber id once, and user_id_name gets that contact's
 * first name in the same step. Constructing a new adapter replaces both lists with empty ones, so
 * any earlier picks are dropped.
 */
package com.jalnelix.hotline.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mPojoClasses.mNewContactModels.Contact_list;
import com.jalnelix.hotline.utils.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AddfreiendAdapter extends ArrayAdapter<Contact_list> {
    LayoutInflater inflater;
    Activity ctx;
    List<Contact_list> data;
    public static  ArrayList<String> user_id_list;
    public static  ArrayList<String> user_id_name;
    /**
     * resource is passed only to the ArrayAdapter superclass; getView always inflates rows from
     * item_new_group.
     */
    public AddfreiendAdapter(Activity activity, int resource, List<Contact_list> contact_list) {

        super(activity, resource, contact_list);
        this.ctx = activity;

        inflater = (LayoutInflater.from(activity));
        this.data = contact_list;
        user_id_list = new ArrayList<>();
        user_id_name = new ArrayList<>();
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and a new holder instead of reusing view, so no listener
        // from an earlier contact is left on the checkbox.
        final ViewHolder holder=new ViewHolder();

            view = inflater.inflate(R.layout.item_new_group, viewGroup, false);
            holder.letter_text = (TextView)view.findViewById(R.id.letter_text);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.userimage = (CircularImageView)view.findViewById(R.id.userimage);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        holder.username.setText(data.get(position).getFirst_name());

                // An empty image string shows the first character of the first name instead, e.g.
                // "Maya" gives "M"; otherwise Picasso loads the image URL into the circular view.
                if(data.get(position).getImage().equalsIgnoreCase("")){

                    holder.letter_text.setVisibility(View.VISIBLE);
                    String firstletter = String.valueOf(data.get(position).getFirst_name().charAt(0));
                    holder.letter_text.setText(firstletter);
                }else {
                    holder.letter_text.setVisibility(View.GONE);
                    Picasso.with(ctx).load(data.get(position).getImage()).into(holder.userimage);
                }

        view.setTag(holder);
        // A row scrolled back into view shows its contact's selection again.
        holder.checkBox.setChecked(user_id_list.contains(data.get(position).getZebber_id()));

        // The listener is attached after setChecked, so restoring the saved state above neither
        // adds nor removes anything.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    // Checking adds the id and name only when the id is not listed yet, so ids
                    // stay unique; the empty-list branch does the same add.
                    if(user_id_list.size()==0)
                    {
                        user_id_list.add(data.get(position).getZebber_id().toString());
                        user_id_name.add(data.get(position).getFirst_name().toString());
                    }else {
                        if(!user_id_list.contains(data.get(position).getZebber_id().toString()))
                        {
                            user_id_list.add(data.get(position).getZebber_id().toString());
                            user_id_name.add(data.get(position).getFirst_name().toString());
                        }
                    }
                    Log.e("user_ids :- ", ""+user_id_list.toString());

                }else
                {
                    if(user_id_list.size()>0)
                    {
                        // Unchecking removes by value: the id, then the first entry equal to this
                        // first name, so with two picked contacts both named "Sam" the earlier
                        // "Sam" entry is the one removed.
                        user_id_list.remove(data.get(position).getZebber_id());
                        user_id_name.remove(data.get(position).getFirst_name().toString());
                    }
                    Log.e("user_ids :- ", ""+user_id_list.toString());
                }
            }
        });

        return view;
    }
    @Override
    public int getCount() {
        // The row count is the size of data, the same list handed to the superclass.
        return data.size();
    }


    public static class ViewHolder {
        TextView username, letter_text;
        CircularImageView userimage;
        CheckBox checkBox;


    }

}
