// Stand-in for the KSY streamer SDK (not served): keeps its settings, captures and sends nothing; reports the info codes the app waits for.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ksyun.media.streamer.capture.AudioCapture;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.logstats.StatsLogReport;

/**
 * startCameraPreview reports 1000 (CAMERA_INIT_DONE); startStream after setUrl reports 0
 * (OPEN_STREAM_SUCCESS) and isRecording turns true until stopStream. Reports are posted on the
 * main looper; release drops the pending ones.
 */
public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioCapture audioCapture = new AudioCapture();
    private final CameraCapture cameraCapture = new CameraCapture();
    private OnInfoListener infoListener;
    private String url;
    private boolean previewing, recording, audioMuted, torchOn;
    private boolean debugLog, repeatLastFrame, autoRestart, frontCameraMirror, mirror, audioPreview;
    private int previewFps, targetFps, videoKBitrate, maxVideoKBitrate, minVideoKBitrate;
    private int audioKBitrate, audioSampleRate, audioChannels, iFrameInterval, captureResolution;
    private int previewWidth, previewHeight, targetWidth, targetHeight, rotateDegrees, videoCodecId;
    private int encodeMethod, videoEncodeScene, videoEncodeProfile, audioEncodeProfile, autoRestartInterval, cameraFacing;
    private View displayPreview;
    private Bitmap imageCapture;

    public KSYStreamer(Context context) {
    }

    public void enableDebugLog(boolean enable) { debugLog = enable; }

    public void setPreviewFps(int fps) { previewFps = fps; }

    public void setTargetFps(int fps) { targetFps = fps; }

    public void setVideoKBitrate(int base, int max, int min) {
        videoKBitrate = base;
        maxVideoKBitrate = max;
        minVideoKBitrate = min;
    }

    public void setAudioKBitrate(int kbps) { audioKBitrate = kbps; }

    public void setAudioSampleRate(int rate) { audioSampleRate = rate; }

    public void setAudioChannels(int channels) { audioChannels = channels; }

    public void setIFrameInterval(int seconds) { iFrameInterval = seconds; }

    public void setCameraCaptureResolution(int resolution) { captureResolution = resolution; }

    public void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setRotateDegrees(int degrees) { rotateDegrees = degrees; }

    public void setVideoCodecId(int codecId) { videoCodecId = codecId; }

    public void setEncodeMethod(int method) { encodeMethod = method; }

    public void setVideoEncodeScene(int scene) { videoEncodeScene = scene; }

    public void setVideoEncodeProfile(int profile) { videoEncodeProfile = profile; }

    public void setAudioEncodeProfile(int profile) { audioEncodeProfile = profile; }

    /**
     * Takes the listener but never reports a log event.
     */
    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    /** A GLSurfaceView or a TextureView; nothing is drawn into it. */
    public void setDisplayPreview(View view) { displayPreview = view; }

    public void setEnableRepeatLastFrame(boolean enable) { repeatLastFrame = enable; }

    public void setEnableAutoRestart(boolean enable, int intervalMs) {
        autoRestart = enable;
        autoRestartInterval = intervalMs;
    }

    public void setCameraFacing(int facing) { cameraFacing = facing; }

    public void setFrontCameraMirror(boolean enable) { frontCameraMirror = enable; }

    public void setMirror(boolean enable) { mirror = enable; }

    public void setMuteAudio(boolean mute) { audioMuted = mute; }

    public boolean isAudioMuted() { return audioMuted; }

    public void setEnableAudioPreview(boolean enable) { audioPreview = enable; }

    public void setOnInfoListener(OnInfoListener listener) { infoListener = listener; }

    /**
     * The listener is dropped, so no error is ever reported, whereas the real streamer reports
     * capture and streaming failures through it.
     */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    public AudioCapture getAudioCapture() { return audioCapture; }

    public CameraCapture getCameraCapture() { return cameraCapture; }

    public void startCameraPreview() {
        previewing = true;
        postInfo(1000); // CAMERA_INIT_DONE
    }

    public void stopCameraPreview() { previewing = false; }

    public void startImageCapture(Bitmap bitmap) { imageCapture = bitmap; }

    public void stopImageCapture() { imageCapture = null; }

    public void onPause() {
    }

    public void onResume() {
    }

    public void toggleTorch(boolean open) { torchOn = open; }

    /**
     * Flips the stored facing value between 1 and 0; unlike the real call, no camera is reopened.
     */
    public void switchCamera() { cameraFacing = cameraFacing == 1 ? 0 : 1; }

    public void setUrl(String url) { this.url = url; }

    /** Without a url there is nothing to open: false and no report. */
    public boolean startStream() {
        if (url == null || recording) {
            return false;
        }
        recording = true;
        postInfo(0); // OPEN_STREAM_SUCCESS
        return true;
    }

    public void stopStream() { recording = false; }

    public boolean isRecording() { return recording; }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        previewing = false;
        recording = false;
        infoListener = null;
    }

    private void postInfo(int what) {
        handler.post(() -> {
            if (infoListener != null) {
                infoListener.onInfo(what, 0, 0);
            }
        });
    }
}
