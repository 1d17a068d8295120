// Plain stand-in for OpenTok's com.opentok.android.OpentokError: what the relay reports to onError.
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
