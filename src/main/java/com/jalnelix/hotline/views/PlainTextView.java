/*
 * Abstract message row that shows a text body and, in group chats, the sender's name above it.
 * init looks up the text, sender-name, background and delivery-status views and stacks the row
 * vertically. The setters and the getter work on those views, so they can be used only after init
 * has run; until then the fields stay null.
 */
package com.jalnelix.hotline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.hotline.R;

public abstract class PlainTextView extends MessageView {


    protected LinearLayout msgBg;
    protected TextView messageText, groupUserName;
    private ImageView deliverStatus;
    private Context context;


    public PlainTextView(Context context) {
        this(context, null);
        this.context=context;
    }

    public PlainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }


    /**
     * The chatType argument is not read: the sender-name line is hidden in every case.
     */
    public void setMessageText(String text, int chatType) {
        this.messageText.setText(text);
        groupUserName.setVisibility(GONE);

    }

    public void setMessageText(String text, String groupUserNames, int chatType) {
        this.messageText.setText(text);
        // Only chat type 1 shows the sender name. Any other value hides it again, so a name set by
        // an earlier call does not stay visible.
        if (chatType == 1) {
            groupUserName.setVisibility(VISIBLE);
            groupUserName.setText(groupUserNames);
        } else {
            groupUserName.setVisibility(GONE);
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.messageText = (TextView) this.findViewById(R.id.tv_message);
        this.groupUserName = (TextView) this.findViewById(R.id.group_user_name);
        this.msgBg = (LinearLayout) this.findViewById(R.id.msg_bg);
        this.deliverStatus = (ImageView) this.findViewById(R.id.deliver_status);
        this.setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * Gives callers the delivery-status icon so they can change it; this returns null before init.
     */
    public ImageView getDeliverStatus() {
        return deliverStatus;
    }
}
