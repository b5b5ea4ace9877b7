// Stand-in for the KSY streamer SDK (not served): no microphone capture, so the listener never fires.
package com.ksyun.media.streamer.capture;

public class AudioCapture {

    public interface OnAudioCaptureListener {
        void onError(int error);

        void onStatusChanged(int status);
    }

    public void setAudioCaptureListener(OnAudioCaptureListener listener) {
    }
}
