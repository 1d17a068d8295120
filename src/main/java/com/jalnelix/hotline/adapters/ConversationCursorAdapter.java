package com.jalnelix.hotline.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.bitmapcache.AvatarImageFetcher;
import com.jalnelix.hotline.fragments.ConversationFragment;
import com.jalnelix.hotline.utils.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds conversation rows from a cursor with the columns nickname, latestmessage, time and unread.
 * The avatar URL is looked up by nickname in ConversationFragment's static lists.
 */
public class ConversationCursorAdapter extends ResourceCursorAdapter {

    private AvatarImageFetcher imageFetcher;
    private int primaryTextColor;
    private int subTextColor;
    private DateFormat dateFormat;
    Activity mActivity;

    public ConversationCursorAdapter(Activity mActivity, Cursor c, AvatarImageFetcher imageFetcher) {
        super(mActivity, R.layout.conversation_list_item, c, 0);
        this.imageFetcher = imageFetcher;
        this.mActivity = mActivity;

        // Get colors for modifying them dynamically
        TypedArray typedArray = mActivity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // Falls back to 0 if the theme does not define textColorPrimary.
        primaryTextColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        subTextColor = ContextCompat.getColor(mActivity, R.color.sub_text_color);

        // The date uses the default locale and time zone. The "time" column is read as epoch
        // milliseconds.
        dateFormat = new SimpleDateFormat("MM/dd/yy");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String name=null;
        // A stale cursor leaves name as null. The nickname column is then read again below without
        // this guard.
        try {
            name = cursor.getString(cursor.getColumnIndex("nickname"));
        } catch (StaleDataException e) {
            e.printStackTrace();
        }
        // ConversationFragment.name and images are parallel lists: the index of a nickname in one
        // gives its URL in the other. An empty URL loads the default avatar. An unmatched nickname
        // keeps the default avatar set here in place of a recycled row's.
        Picasso.with(mActivity).cancelRequest(viewHolder.avatar);
        viewHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
        if(ConversationFragment.name.size()>0) {
            if (ConversationFragment.name.contains(name)) {
                int index = ConversationFragment.name.indexOf(name);
                String profile_pic = ConversationFragment.images.get(index);
                if (profile_pic.equalsIgnoreCase("")) {
                    Picasso.with(mActivity)
                            .load(R.drawable.ic_default_avatar)
                            .into(viewHolder.avatar);
                } else {
                    Picasso.with(mActivity)
                            .load(profile_pic)
                            .into(viewHolder.avatar);
                }
            }
        }
        viewHolder.nameText.setText(cursor.getString(cursor.getColumnIndex("nickname")));
        viewHolder.messageText.setText(cursor.getString(cursor.getColumnIndex("latestmessage")));
        viewHolder.dateText.setText(dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("time")))));

        // Read how many unread messages the conversation have
        int unreadCount = cursor.getInt(cursor.getColumnIndex("unread"));
        // The message text is white in both branches. Only the date color and the count badge
        // depend on the unread count.
        if (unreadCount == 0) {
            // Don't display the count or highlight text if there are no unread messages
            viewHolder.unreadCountText.setVisibility(View.GONE);
            viewHolder.dateText.setTextColor(subTextColor);
            viewHolder.messageText.setTextColor(Color.parseColor("#FFFFFF"));

        } else {
            viewHolder.unreadCountText.setText(String.valueOf(unreadCount));
            viewHolder.unreadCountText.setVisibility(View.VISIBLE);
            // Text styles for conversations with unread messages
            viewHolder.dateText.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.messageText.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * The holder is stored in the view's tag. bindView reads it back from there, so every row must
     * come from this method.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameText = (TextView) view.findViewById(R.id.tv_nickname);
        viewHolder.messageText = (TextView) view.findViewById(R.id.tv_message);
        viewHolder.dateText = (TextView) view.findViewById(R.id.tv_date);
        viewHolder.unreadCountText = (TextView) view.findViewById(R.id.tv_unread_count);
        viewHolder.avatar = (CircularImageView) view.findViewById(R.id.avatar);
        view.setTag(viewHolder);

        return view;
    }

    /**
     * This pattern helps minimize the number of findViewById calls on ListView recycle. Since
     * findViewById consumes CPU cycles, temporarily storing them on a ViewHolder helps provide
     * a smoother scrolling to the users
     */
    static class ViewHolder {
        CircularImageView avatar;
        TextView nameText;
        TextView messageText;
        TextView dateText;
        TextView unreadCountText;
    }
}
