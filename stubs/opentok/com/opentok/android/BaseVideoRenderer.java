// Plain stand-in for OpenTok's com.opentok.android.BaseVideoRenderer: the style names setStyle takes.
package com.opentok.android;

public abstract class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
