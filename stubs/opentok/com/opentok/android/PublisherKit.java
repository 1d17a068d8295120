// Plain stand-in for OpenTok's com.opentok.android.PublisherKit: what Session.publish relays; its
// view is a plain View (no camera, no media).
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    PublisherListener listener;
    /** The live stream while published, else null. */
    Stream stream;
    private final View view;
    private boolean publishAudio = true;

    protected PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /** A plain View has no video to scale. */
    public void setStyle(String key, String value) {
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        if (stream != null) {
            stream.session.unpublish(this);
        }
    }
}
