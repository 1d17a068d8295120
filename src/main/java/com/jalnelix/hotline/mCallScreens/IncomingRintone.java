package com.jalnelix.hotline.mCallScreens;

/**
 * The incoming-call ringtone. VideoCallScreen declares one as a field but rings through its own
 * MediaPlayer (R.raw.cima), so nothing here is called.
 */
public class IncomingRintone {
}
