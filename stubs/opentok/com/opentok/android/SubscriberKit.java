// Plain stand-in for OpenTok's com.opentok.android.SubscriberKit: subscribed through
// Session.subscribe, it hears onVideoDataReceived; its view is a plain View.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    final Stream stream;
    VideoListener videoListener;
    /** The session subscribed through, else null. */
    Session session;
    private final View view;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /** A plain View has no video to scale. */
    public void setStyle(String key, String value) {
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        if (session != null) {
            session.unsubscribe(this);
        }
    }
}
