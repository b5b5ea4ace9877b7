// Stand-in for the KSY streamer SDK (not served): no camera is opened, so parameters stay null until set.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {

    private Camera.Parameters parameters;

    public Camera.Parameters getCameraParameters() {
        return parameters;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }
}
