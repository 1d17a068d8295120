/*
 * Shared string and integer constants for chat events and message delivery status; interface
 * fields are implicitly public static final.
 */
package com.jalnelix.hotline.utils;

public interface EventUtils {

    String TYPING = "typing";
    /**
     * Evaluates to "typing...".
     */
    String TYPING_MSG = TYPING + "...";
    String SYNC_FRIENDS = "sync_friends";

    String YOU = "You";
    int ADD_USERS_RESULT_CODE = 201;

    // Status of messages
    int STATUS_SUCCESS = 1;
    int STATUS_PENDING = 2;
    int STATUS_FAILURE = 3;
    int STATUS_DELIVERED = 4;
    int STATUS_SEEN = 5;

    String PAUSED = "paused";
    String SEEN = "seen";

}
