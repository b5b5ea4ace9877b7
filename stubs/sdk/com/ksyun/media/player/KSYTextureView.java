// Stand-in for the KSY player SDK (not served): no decoding; reports the listener events the app waits for.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

/**
 * setDataSource + prepareAsync report onPrepared; start reports render start (info 3); reload
 * reports reloaded (50001) and render start; endOfStream reports completion. Every event is posted
 * on the main looper; stop and release drop the pending ones.
 */
public class KSYTextureView extends TextureView implements IMediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;
    private String dataSource;
    private boolean playing;

    public KSYTextureView(Context context) {
        super(context);
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setPlayerMute(int mute) {
    }

    public void runInBackground(boolean showNotification) {
    }

    public void runInForeground() {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        handler.post(() -> {
            if (preparedListener != null && dataSource != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        if (!playing) {
            playing = true;
            postInfo(3); // MEDIA_INFO_VIDEO_RENDERING_START
        }
    }

    public void reload(String path, boolean flushBuffer) {
        dataSource = path;
        playing = true;
        postInfo(50001); // MEDIA_INFO_RELOADED
        postInfo(3);
    }

    /** The live stream ended at its source (a run or test decides when): reports completion. */
    public void endOfStream() {
        playing = false;
        handler.post(() -> {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        preparedListener = null;
        infoListener = null;
        completionListener = null;
    }

    @Override
    public int getVideoWidth() {
        return 0; // decodes nothing, so knows no size: the app falls back to the live's quality
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    private void postInfo(int what) {
        handler.post(() -> {
            if (infoListener != null) {
                infoListener.onInfo(this, what, 0);
            }
        });
    }
}
