package com.jalnelix.hotline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A chat row: inflates the layout its subclass names into itself, then lets init look up the
 * child views.
 */
public abstract class MessageView extends LinearLayout {

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected abstract int getLayoutResource();

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutResource(), this, true);
    }
}
