// Plain stand-in for OpenTok's com.opentok.android.Stream: one publisher's stream in the
// in-process relay of Session.
package com.opentok.android;

public class Stream {

    final Session session;
    final PublisherKit publisher;

    Stream(Session session, PublisherKit publisher) {
        this.session = session;
        this.publisher = publisher;
    }
}
