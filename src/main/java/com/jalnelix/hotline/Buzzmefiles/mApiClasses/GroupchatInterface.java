/*
 * Group chat endpoint interface that so far declares no requests.
 */
package com.jalnelix.hotline.Buzzmefiles.mApiClasses;

public interface GroupchatInterface {
}
