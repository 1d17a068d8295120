// Plain stand-in for OpenTok's com.opentok.android.Session (no TokBox servers, no media): an
// in-process relay keyed by session id; every callback is posted on the main looper.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions with the same session id meet in the static CONNECTED and STREAMS maps, so publish,
 * unpublish and disconnect reach the other sessions as posted stream callbacks. Unlike OpenTok,
 * which checks the apiKey and token with its servers, this stub ignores apiKey and accepts any
 * non-empty token. A subscriber gets one onVideoDataReceived call with no media behind it.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    /** Connected sessions and live streams per session id, shared by the whole process. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
    private static final Map<String, List<Stream>> STREAMS = new HashMap<>();

    private final String sessionId;
    private SessionListener listener;
    private boolean connecting;
    private boolean connected;

    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
        AudioDeviceManager.getAudioDevice().context = context.getApplicationContext();
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /** Joins the session id; then every stream the others already publish is received. */
    public void connect(final String token) {
        connecting = true;
        post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (token == null || token.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, new OpentokError("connect without a token"));
                }
                return;
            }
            connected = true;
            list(CONNECTED, sessionId).add(this);
            if (listener != null) {
                listener.onConnected(this);
            }
            for (Stream stream : list(STREAMS, sessionId)) {
                if (stream.session != this) {
                    received(stream);
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        if (!connected || publisher.stream != null) {
            return;
        }
        final Stream stream = new Stream(this, publisher);
        publisher.stream = stream;
        list(STREAMS, sessionId).add(stream);
        post(() -> {
            if (publisher.listener != null) {
                publisher.listener.onStreamCreated(publisher, stream);
            }
        });
        for (Session other : list(CONNECTED, sessionId)) {
            if (other != this) {
                other.received(stream);
            }
        }
    }

    public void unpublish(final PublisherKit publisher) {
        final Stream stream = publisher.stream;
        if (stream == null || stream.session != this) {
            return;
        }
        publisher.stream = null;
        list(STREAMS, sessionId).remove(stream);
        for (final Session other : list(CONNECTED, sessionId)) {
            if (other != this) {
                post(() -> {
                    if (other.connected && other.listener != null) {
                        other.listener.onStreamDropped(other, stream);
                    }
                });
            }
        }
        post(() -> {
            if (publisher.listener != null) {
                publisher.listener.onStreamDestroyed(publisher, stream);
            }
        });
    }

    /** The subscriber gets its first frame (onVideoDataReceived) while the stream is still live. */
    public void subscribe(final SubscriberKit subscriber) {
        subscriber.session = this;
        post(() -> {
            if (subscriber.session == this && connected && isLive(subscriber.stream)
                    && subscriber.videoListener != null) {
                subscriber.videoListener.onVideoDataReceived(subscriber);
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        if (subscriber.session == this) {
            subscriber.session = null;
        }
    }

    /** Drops this side's streams to the others; only a connected session hears onDisconnected. */
    public void disconnect() {
        connecting = false;
        if (!connected) {
            return;
        }
        for (Stream stream : new ArrayList<>(list(STREAMS, sessionId))) {
            if (stream.session == this) {
                unpublish(stream.publisher);
            }
        }
        connected = false;
        list(CONNECTED, sessionId).remove(this);
        post(() -> {
            if (listener != null) {
                listener.onDisconnected(this);
            }
        });
    }

    private void received(final Stream stream) {
        post(() -> {
            if (connected && isLive(stream) && listener != null) {
                listener.onStreamReceived(this, stream);
            }
        });
    }

    private boolean isLive(Stream stream) {
        return list(STREAMS, sessionId).contains(stream);
    }

    private static <T> List<T> list(Map<String, List<T>> map, String sessionId) {
        List<T> list = map.get(sessionId);
        if (list == null) {
            list = new ArrayList<>();
            map.put(sessionId, list);
        }
        return list;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
