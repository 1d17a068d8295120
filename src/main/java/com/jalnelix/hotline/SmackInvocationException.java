package com.jalnelix.hotline;

import org.jivesoftware.smack.sasl.SASLErrorException;

/**
 * Wraps any failure of an XMPP call made through SmackHelper.
 */
public class SmackInvocationException extends Exception {

    public SmackInvocationException(Throwable cause) {
        super(cause);
    }

    public SmackInvocationException(String message) {
        super(message);
    }

    /**
     * True when the server refused the credentials, as opposed to a network or other failure.
     */
    public boolean isCausedBySASLError() {
        return getCause() instanceof SASLErrorException;
    }
}
