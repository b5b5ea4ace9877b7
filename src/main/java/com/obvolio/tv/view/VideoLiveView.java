/*
 * Plays a live stream in a KSYTextureView that init creates and adds to this ConstraintLayout,
 * with a buffering image laid over it. init must run first: it builds the player and image and
 * wires the listeners. After that, play(url) sets the source and prepares asynchronously, and
 * onPrepared reports the video size to the caller's handler and starts playback. Errors show the
 * buffering image and schedule a reload of dataUrl one second later through a main-looper handler,
 * while rendering start hides the image and notifies the caller. pause, resume and setMute share
 * the muted and paused flags, and release or finish drops the player.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class VideoLiveView extends ConstraintLayout {
    /**
     * Matches the player info code handled in onInfo, and is reused as the what of the empty
     * message sent to the caller's handler when rendering starts.
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /**
     * Message what sent to the caller's handler from onPrepared, with obj set to an int[] holding
     * {width, height}.
     */
    public static final int SET_VIDEO_SIZE = 800;
    private Context context;
    int deviceHeight;
    int deviceWidth;
    ImageView bufferImage;
    KSYTextureView player;
    int videoWidth;
    int videoHeight;
    boolean muted;
    boolean paused;
    /**
     * Last URL passed to play. The error retry, the completion reload and the suggested reload all
     * reuse it, while reLoad(url) leaves it unchanged.
     */
    String dataUrl;
    /**
     * Set after one suggested reload so repeated 40020 infos trigger only one reload; info 50001
     * or a new play call clears it.
     */
    boolean suggestReloaded;
    /**
     * Main-looper handler that performs the delayed retry: onError posts message 7100, and
     * handleMessage then reloads dataUrl on the UI thread.
     */
    private Handler handler;

    /**
     * The null check makes a retry still pending after finish do nothing, since finish releases
     * the player without clearing message 7100.
     */
    private void reloadCurrent() {
        Log.d("LiveView", "LiveView - reLoad()");
        if (this.player != null) {
            this.player.reload(this.dataUrl, false);
        }
    }

    /**
     * All three constructors set the same defaults and the same retry handler; none of them
     * creates the player, so init is still required.
     */
    public VideoLiveView(Context context) {
        super(context);
        this.muted = false;
        this.paused = false;
        this.dataUrl = "";
        this.suggestReloaded = false;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7100) {
                    Log.d("LiveView", "LiveView - liveHandler(HANDLER_MSG_CHAT_RECONNECT)");
                    reloadCurrent();
                }
            }
        };
        this.context = context;
    }

    public VideoLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.muted = false;
        this.paused = false;
        this.dataUrl = "";
        this.suggestReloaded = false;
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7100) {
                    Log.d("LiveView", "LiveView - liveHandler(HANDLER_MSG_CHAT_RECONNECT)");
                    reloadCurrent();
                }
            }
        };
    }

    public VideoLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.muted = false;
        this.paused = false;
        this.dataUrl = "";
        this.suggestReloaded = false;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7100) {
                    Log.d("LiveView", "LiveView - liveHandler(HANDLER_MSG_CHAT_RECONNECT)");
                    reloadCurrent();
                }
            }
        };
    }

    public void finish() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /**
     * The view's context must be an Activity, because it is cast to one to set the volume stream.
     * This must run before play, reLoad, setMute or setBufferIMG, which use the player or image
     * without a null check.
     */
    public void init(final Handler videoHandler, int width, int height) {
        this.deviceWidth = width;
        this.deviceHeight = height;
        Log.d("LiveView", "LiveView - init(deviceWidth) : " + width);
        Log.d("LiveView", "LiveView - init(deviceHeight) : " + height);
        this.player = new KSYTextureView(this.context);
        addView(this.player);
        // The constraints use 0, ConstraintLayout's parent id, so the player is pinned to all four
        // parent edges and centered.
        LayoutParams playerLayout = (LayoutParams) this.player.getLayoutParams();
        playerLayout.topToTop = 0;
        playerLayout.startToStart = 0;
        playerLayout.endToEnd = 0;
        playerLayout.bottomToBottom = 0;
        this.player.setLayoutParams(playerLayout);
        this.player.setKeepScreenOn(true);
        ((Activity) this.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int progress) {
            }
        });
        this.player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.d("LiveView", "LiveView - onPrepared()");
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                Log.d("LiveView", "LiveView - onPrepared(mVideoWidth) : " + videoWidth);
                Log.d("LiveView", "LiveView - onPrepared(mVideoHeight) : " + videoHeight);
                // When the player reports no size at prepare time, the size comes from the current
                // live data's quality string; for example "1280x720" splits into width 1280 and
                // height 720.
                if (videoWidth == 0 || videoHeight == 0) {
                    String[] temp = AppController.getInstance().getCurrentLiveData().quality.split("x");
                    videoWidth = Integer.parseInt(temp[0]);
                    videoHeight = Integer.parseInt(temp[1]);
                }
                // The caller's handler gets the size before start is called, so it can resize the
                // layout, for example through setLayoutSize, ahead of the first frame.
                videoHandler.sendMessage(videoHandler.obtainMessage(VideoLiveView.SET_VIDEO_SIZE, new int[]{videoWidth, videoHeight}));
                player.setVideoScalingMode(0);
                player.start();
            }
        });
        this.player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                Log.d("LiveView", "LiveView - onInfo(what) : " + what);
                switch (what) {
                    case MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("LiveView", "LiveView - onInfo(MEDIA_INFO_VIDEO_RENDERING_START)");
                        videoHandler.sendEmptyMessage(MEDIA_INFO_VIDEO_RENDERING_START);
                        // Hides the buffering image that an earlier error may have shown.
                        setBufferIMG(1);
                        return false;
                    case 701:
                        Log.d("LiveView", "LiveView - onInfo(MEDIA_INFO_BUFFERING_START)");
                        return false;
                    case 702:
                        Log.d("LiveView", "LiveView - onInfo(MEDIA_INFO_BUFFERING_END)");
                        return false;
                    case 10002:
                        Log.d("LiveView", "LiveView - onInfo(MEDIA_INFO_AUDIO_RENDERING_START)");
                        return false;
                    case 40020:
                        // Returning early once the flag is set keeps a burst of these infos from
                        // stacking reloads of the same dataUrl.
                        if (suggestReloaded) {
                            return false;
                        }
                        player.reload(dataUrl, false);
                        suggestReloaded = true;
                        Log.d("LiveView", "LiveView - onInfo(MEDIA_INFO_SUGGEST_RELOAD)");
                        return false;
                    case 50001:
                        suggestReloaded = false;
                        Log.d("LiveView", "LiveView - onInfo(MEDIA_INFO_RELOADED)");
                        return false;
                    default:
                        return false;
                }
            }
        });
        this.player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.d("LiveView", "LiveView - onCompletion()");
                // Completion does not stop the view: the same dataUrl is reloaded so the live
                // stream continues.
                player.reload(dataUrl, false);
            }
        });
        this.player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Log.d("LiveView", "LiveView - onVideoSizeChanged(width) : " + width);
                Log.d("LiveView", "LiveView - onVideoSizeChanged(height) : " + height);
            }
        });
        this.player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.d("LiveView", "LiveView - onError(what) : " + what);
                Log.d("LiveView", "LiveView - onError(extra) : " + extra);
                // Shows the buffering image until a later rendering-start info hides it.
                setBufferIMG(0);
                // Removing any pending retry first means a burst of errors produces a single
                // reload, one second after the latest error; stop also cancels it.
                handler.removeMessages(7100);
                handler.sendEmptyMessageDelayed(7100, 1000);
                return false;
            }
        });
        this.player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                Log.d("LiveView", "LiveView - onSeekComplete()");
            }
        });
        this.player.setScreenOnWhilePlaying(true);
        this.player.setTimeout(5, 30);
        this.player.setBufferTimeMax(2.0f);
        this.player.setBufferSize(15);
        this.player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);
        this.bufferImage = new ImageView(this.context);
        // onError shows the image through setBufferIMG(0), and rendering start hides it
        // again.
        this.bufferImage.setVisibility(View.GONE);
        this.bufferImage.setImageResource(R.drawable.play_buffer);
        addView(this.bufferImage);
        LayoutParams imgLayout = (LayoutParams) this.bufferImage.getLayoutParams();
        imgLayout.startToStart = 0;
        imgLayout.endToEnd = 0;
        imgLayout.topToTop = 0;
        imgLayout.bottomToBottom = 0;
        // A bias of 0.75 places the image three quarters of the way down the free vertical space
        // instead of centering it.
        imgLayout.verticalBias = 0.75f;
        // Two-thirds of getScreenSize(0), e.g. 1080 gives 720.
        imgLayout.width = (AppController.getInstance().getScreenSize(0) * 2) / 3;
        imgLayout.height = LayoutParams.WRAP_CONTENT;
        imgLayout.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.buffer_margin);
        imgLayout.rightMargin = this.context.getResources().getDimensionPixelSize(R.dimen.buffer_margin);
        imgLayout.bottomMargin = this.context.getResources().getDimensionPixelSize(R.dimen.buffer_margin);
        this.bufferImage.setLayoutParams(imgLayout);
    }

    public boolean isMute() {
        return this.muted;
    }

    public boolean isPause() {
        return this.paused;
    }

    /**
     * Returns false whenever the player is absent, that is before init or after release or finish.
     */
    public boolean isPlaying() {
        if (this.player != null) {
            return this.player.isPlaying();
        }
        return false;
    }

    /**
     * Does nothing before init or after release. It mutes the player without changing muted, so
     * resume can restore the sound setting the user chose.
     */
    public void pause() {
        if (this.player != null) {
            this.paused = true;
            this.player.runInBackground(true);
            this.player.setPlayerMute(1);
            Log.d("LiveView", "LiveView - pause()");
        }
    }

    /**
     * Requires init. The suggested-reload guard is reset for the new URL. If setDataSource throws,
     * the error is logged and prepareAsync is skipped, leaving the view idle with dataUrl already
     * updated.
     */
    public void play(String url) {
        this.suggestReloaded = false;
        this.dataUrl = url;
        try {
            this.player.setDataSource(url);
        } catch (Exception e) {
            Log.d("LiveView", "LiveView - play(e) : " + e.getMessage());
            return;
        }
        this.player.prepareAsync();
    }

    /**
     * Reloads the given URL with true as the second argument, unlike the automatic reloads, and
     * does not store it in dataUrl, so later retries still use the URL from play.
     */
    public void reLoad(String url) {
        this.player.reload(url, true);
    }

    /**
     * Unlike finish, this cancels any pending error retry and stops playback before releasing.
     * Both leave player null, so isPlaying, pause and resume become no-ops.
     */
    public void release() {
        stop();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Only undoes a pause. When paused, it brings the player back to the foreground and unmutes it
     * unless setMute(true) was called; the paused flag is cleared either way.
     */
    public void resume() {
        if (this.player != null) {
            if (this.paused) {
                this.player.runInForeground();
                if (!this.muted) {
                    this.player.setPlayerMute(0);
                }
                Log.d("LiveView", "LiveView - resume()");
            }
            this.paused = false;
        }
    }

    /**
     * 0 shows the buffering image and 1 hides it; any other value is ignored. Requires init, which
     * creates the image.
     */
    public void setBufferIMG(int status) {
        switch (status) {
            case 0:
                this.bufferImage.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.bufferImage.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Gives the player an explicit pixel size and keeps it centered by re-pinning all four edges
     * to the parent. The logged video size is the one stored in onPrepared.
     */
    public void setLayoutSize(int width, int height) {
        Log.d("LiveView", "LiveView - setLayoutSize(mVideoWidth) : " + this.videoWidth);
        Log.d("LiveView", "LiveView - setLayoutSize(mVideoHeight) : " + this.videoHeight);
        Log.d("LiveView", "LiveView - setLayoutSize(width) : " + width);
        Log.d("LiveView", "LiveView - setLayoutSize(height) : " + height);
        View v = this.player;
        if (v != null) {
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.width = width;
            params.height = height;
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.startToStart = 0;
            params.endToEnd = 0;
            this.player.setLayoutParams(params);
        }
    }

    /**
     * Requires init. Sets the player's mute state and records it, so resume knows whether to
     * unmute after a pause.
     */
    public void setMute(boolean mute) {
        this.player.setPlayerMute(mute ? 1 : 0);
        this.muted = mute;
    }

    /**
     * Cancels any scheduled retry before stopping, so an error shortly before stop does not
     * restart the stream a second later.
     */
    public void stop() {
        this.handler.removeMessages(7100);
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
        }
    }
}
