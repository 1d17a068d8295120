// Plain stand-in for OpenTok's com.opentok.android.Publisher (camera publisher): no camera is
// opened; the capture settings are only accepted.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution { HIGH }

    public enum CameraCaptureFrameRate { FPS_30 }

    public Publisher(Context context, String name, CameraCaptureResolution resolution,
                     CameraCaptureFrameRate frameRate) {
        super(context);
    }
}
