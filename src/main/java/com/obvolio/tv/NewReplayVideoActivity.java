/*
 * Plays one replay in landscape and keeps its chat replay, controls and like/favorite state in
 * step with playback. onCreate reads the VIDEO_DATA extra, registers it and the handler in
 * AppController, builds the menu, chat and replay-list views, and then starts either a native
 * MyVideoView or a YouTubePlayerView. Every user action and every HttpConnection reply arrives as
 * a message on the one main-thread handler. A self-rescheduling 3200 message ticks once a second
 * to move the seek bar and release chat lines whose timestamps have passed. play, pause and close
 * start, stop and tear down that tick.
 */
package com.obvolio.tv;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.CHAT_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Menu_Land_Vod_View;
import com.obvolio.tv.view.MyVideoView;
import com.obvolio.tv.view.VodChatView;
import com.obvolio.tv.view.VodReplayView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Landscape replay player for landscape (screenType 1) and YouTube VODs: the video (MyVideoView, or
 * YouTubePlayerView for YouTube), Menu_Land_Vod_View's controls, and a side panel with the chat
 * replay (VodChatView) and the BJ's other replays (VodReplayView). Codes as in PortraitReplayVideoActivity.
 */
public class NewReplayVideoActivity extends BaseActivity {

    /**
     * Taken from the "VIDEO_DATA" intent extra; when it is missing or its vod_url is empty,
     * onCreate closes before any view is built.
     */
    VIDEO_DATA videoData;
    Menu_Land_Vod_View menuView;
    VodChatView chatView;
    MyVideoView videoView_VV;
    YouTubePlayerView youTubeView;
    YouTubePlayer youTubePlayer;
    /**
     * Registered as a YouTube listener in initPlayer; it holds the player state and current second
     * that isPlaying and position read in YouTube mode.
     */
    YouTubePlayerTracker youTubeTracker = new YouTubePlayerTracker();
    /**
     * Holds the chat and replay list; case 7214 toggles it to give the video the full width.
     */
    View sidePanel;
    /**
     * One buffer reused by every getTimeString call here; each call clears it and returns a new
     * String, so reusing it is harmless.
     */
    StringBuffer timeBuffer = new StringBuffer();
    /**
     * Resume point in ms, saved by pause and used by the next play; play and completion reset it
     * to 0.
     */
    int seekPosition = 0;

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Read from AppController on every message rather than from the field. close sets it
            // to null, so late network replies see null, which is why several cases check it.
            VIDEO_DATA vodData = AppController.getInstance().getCurrentVodData();
            switch (msg.what) {
                case 2060: // 다른 다시보기로 이동 (arg1 = 목록 위치)
                    // When the list is empty, only close runs. arg1 is the index into
                    // getRePlayVodDatas, so it must be in range when the list is not empty.
                    if (AppController.getInstance().getRePlayVodDatas().size() > 0) {
                        AppController.mvController.moveCheck(NewReplayVideoActivity.this,
                                AppController.getInstance().getRePlayVodDatas().get(msg.arg1));
                    }
                    close();
                    break;

                case 2101:
                    // Drops any other pending hide, so a tap on the menu and the delayed hide from
                    // a frame tap do not both fire.
                    handler.removeMessages(2101);
                    menuView.setVisibility(View.GONE);
                    menuView.playerMenuGone();
                    break;

                case 3200: // 재생 시간 (play 가 시작하고 pause 가 멈춘다)
                    // The tick keeps running while paused or buffering but only updates the UI
                    // during playback. For example, at 65000 ms the bar reads 65000, the label
                    // "01:05", and chats up to 65000 + hotTime are released.
                    if (isPlaying()) {
                        long position = position();
                        menuView.videoView_land_SB.setProgress((int) position);
                        menuView.currentDuration_land_TV.setText(AppController.getTimeString(timeBuffer, position));
                        setChatHistory(position + videoData.hotTime);
                    }
                    // Reschedules itself, so this loop continues until pause, completion, close or
                    // a seek-bar touch removes message 3200.
                    handler.sendEmptyMessageDelayed(3200, 1000);
                    break;

                case 3107:
                    // Releases chat right away only when the reply reports success (arg1 1) and a
                    // positive arg2. Otherwise it waits for the next tick.
                    if (msg.arg1 == 1 && msg.arg2 > 0) {
                        setChatHistory(position() + videoData.hotTime);
                    }
                    break;

                case 7201:
                    AppController.getInstance().share(NewReplayVideoActivity.this, vodData);
                    break;

                case 7202:
                    // Silently ignored for guests, unlike the cases that use isLogin, which show a
                    // toast.
                    if (AppController.getInstance().getUserData().key <= 0) return;
                    AppController.moveWebPage(NewReplayVideoActivity.this, "N", 7, vodData.key);
                    break;

                case 7207:
                    close();
                    break;

                case 7208:
                    if (isLogin()) HttpConnection.vodLike(handler, vodData.key, vodData.bjKey);
                    break;

                case 7209:
                    if (isLogin()) {
                        BJ_DATA bjData = new BJ_DATA();
                        bjData.bjKey = vodData.bjKey;
                        bjData.nickName = vodData.bjNick;
                        AppController.moveWebPage(NewReplayVideoActivity.this, "P", bjData);
                    }
                    break;

                case 7212:
                    if (isLogin()) HttpConnection.vodFavoriteUpdate(handler, vodData.key);
                    break;

                case 7214: { // 전체화면: 채팅과 다시보기 목록을 숨기거나 보인다
                    // Visible means the panel is on screen now, so this tap hides it (full screen)
                    // and shows the cancel icon. The next tap restores both.
                    boolean full = sidePanel.getVisibility() == View.VISIBLE;
                    sidePanel.setVisibility(full ? View.GONE : View.VISIBLE);
                    menuView.full_IB.setImageResource(full ? R.drawable.vod_full_cancel_btn : R.drawable.vod_full_btn);
                    break;
                }

                case 7215:
                    if (isPlaying()) pause();
                    else play(seekPosition);
                    break;

                case 7232:
                    if (vodData == null) return;
                    HttpConnection.addNotInterested(handler, vodData.bjKey, vodData.key);
                    break;

                case 7233:
                    AppController.getInstance().goMainActivityWithReload(NewReplayVideoActivity.this);
                    break;

                case 3046: {
                    if (vodData == null) return;
                    BJ_DATA bjData = (BJ_DATA) msg.obj;
                    // An empty or missing uf_key stores "" as the favorite key.
                    // setLikeFavoriteSetting then redraws the menu from it.
                    if (bjData != null && bjData.uf_key != null && bjData.uf_key.length() > 0) {
                        vodData.favoriteKey = bjData.uf_key;
                    } else {
                        vodData.favoriteKey = "";
                    }
                    menuView.setLikeFavoriteSetting();
                    break;
                }

                case 3047: // arg1 1: obj "1" = 좋아요
                    if (vodData == null) return;
                    if (msg.arg1 == 1) {
                        // On success the like flag becomes true only when obj is exactly "1". On
                        // failure obj is shown as a toast.
                        vodData.isLike = "1".equals(msg.obj);
                        menuView.setLikeFavoriteSetting();
                    } else {
                        toast(msg.obj);
                    }
                    break;

                case 3048:
                    if (vodData == null) return;
                    // The key is replaced only by a non-empty String on success. Otherwise the old
                    // key stays, but the menu is still redrawn.
                    if (msg.arg1 == 1 && msg.obj != null && ((String) msg.obj).length() > 0) {
                        vodData.favoriteKey = (String) msg.obj;
                    }
                    menuView.setLikeFavoriteSetting();
                    break;

                case 3105:
                    if (vodData == null) return;
                    if (msg.arg1 == 1) {
                        // Stores the literal "true" as the favorite key. Only a non-empty key
                        // seems to count as favorited, going by case 3046.
                        vodData.favoriteKey = "true";
                        menuView.setLikeFavoriteSetting();
                    }
                    toast(msg.obj);
                    break;

                case 3106:
                    if (msg.arg1 == 1 && vodData != null) {
                        // After a successful like action, the like state is fetched again, and
                        // reply 3047 updates the button.
                        HttpConnection.getLikeState(handler, vodData.key);
                    }
                    toast(msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reports whether a member is logged in (user key above 0). For guests it shows the
     * login-needed toast and returns false.
     */
    private boolean isLogin() {
        if (AppController.getInstance().getUserData().key > 0) return true;
        Toast.makeText(this, getResources().getString(R.string.no_loing_text), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void toast(Object text) {
        // Skips null and empty text, so replies without a message show nothing.
        if (text != null && text.toString().length() > 0) {
            Toast.makeText(this, text.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPlaying() {
        // In YouTube mode the tracker's state is used. The native view is hidden but still exists,
        // so its answer would be wrong here.
        if (youTubeView != null) return youTubeTracker.getState() == PlayerConstants.PlayerState.PLAYING;
        return videoView_VV.isPlaying();
    }

    private long position() {
        // The tracker reports seconds as a float. For example, 12.5 s becomes 12500 ms, the unit
        // the seek bar and chat timestamps use.
        if (youTubeView != null) return (long) (youTubeTracker.getCurrentSecond() * 1000);
        return videoView_VV.getCurrentPosition();
    }

    /**
     * Takes a position in ms. YouTube seeks in seconds, so 90000 ms becomes 90.0f.
     */
    private void play(int position) {
        // Before onReady delivers the YouTube player, the video is not touched, but the tick still
        // starts and the icon still changes.
        if (youTubePlayer != null) {
            youTubePlayer.seekTo(position / 1000f);
            youTubePlayer.play();
        } else if (youTubeView == null) {
            videoView_VV.seekTo(position);
            videoView_VV.start();
        }
        seekPosition = 0;
        // Removing 3200 before sending it keeps a single tick loop. Two loops would each
        // reschedule themselves and tick twice a second.
        handler.removeMessages(3200);
        handler.sendEmptyMessage(3200);
        menuView.player_land_IV.setImageResource(R.drawable.view_videoplayer_play_button_normal);
    }

    private void pause() {
        if (youTubePlayer != null) youTubePlayer.pause();
        else if (youTubeView == null) videoView_VV.pause();
        // Saves the position before the tick stops, so onResume or the play button continues from
        // the same spot.
        seekPosition = (int) position();
        handler.removeMessages(3200);
        menuView.player_land_IV.setImageResource(R.drawable.view_videoplayer_pause_button_normal);
    }

    /**
     * Called once the length is known, from onPrepared or the YouTube duration callback. It sets
     * the seek bar's range in ms and dismisses the connecting dialog.
     */
    private void setDuration(long duration) {
        menuView.maxDuration_land_TV.setText(AppController.getTimeString(timeBuffer, duration));
        menuView.videoView_land_SB.setMax((int) duration);
        AppController.getInstance().removeConnectDialog();
    }

    // 채팅 타임라인은 hotTime 만큼 앞선다. 시간이 지난 채팅을 한 번씩 보이고, 마지막 채팅이 나오면 다음 채팅을 받는다
    private void setChatHistory(long currentTime) {
        // Nothing is released until the chat WebView has finished loading. Lines that are due are
        // kept and shown on a later tick, because isSet is still false.
        if (!chatView.isPageFinished()) return;
        for (int i = 0; i < AppController.getInstance().getVodChatDatas().size(); i++) {
            CHAT_DATA chatData = AppController.getInstance().getVodChatDatas().get(i);
            // Each chat line is shown once: isSet is set before display. For example, with hotTime
            // 60000 and position 5000, lines stamped below 65000 are shown.
            if (currentTime > chatData.timeStamp && !chatData.isSet) {
                chatData.isSet = true;
                chatView.setMessage(chatData.jsonSTR);
                // When the newest loaded line is shown, the next page is requested from its
                // timestamp, so chat keeps flowing as playback goes on.
                if (i == AppController.getInstance().getVodChatDatas().size() - 1) {
                    HttpConnection.getVodChat(handler, videoData.key, chatData.timeStamp, PortraitReplayVideoActivity.CHAT_LIMIT,
                            PortraitReplayVideoActivity.RePlayerVideo_TYPE_CHAT, videoData.chatHost);
                }
            }
        }
    }

    /**
     * Shared by back, the close button, errors, navigation and the early exit in onCreate, so it
     * must cope with views that were never created. That is why chatView is checked for null.
     */
    private void close() {
        if (videoView_VV != null && youTubeView == null) videoView_VV.stopPlayback();
        AppController.getInstance().removeActivity(this);
        // Clears the shared handler and current VOD before this activity finishes. Replies that
        // reach this handler afterwards get a null vodData, which the cases check.
        AppController.getInstance().vodHandler = null;
        AppController.getInstance().setCurrentVodData(null);
        // Stops the 3200 tick and any pending menu hide, so nothing touches the views after
        // finish.
        handler.removeCallbacksAndMessages(null);
        if (chatView != null) chatView.getChat_WV().destroy();
        finish();
    }

    private void onPlayError() {
        Toast.makeText(this, getResources().getString(R.string.open_stream_error_message_text), Toast.LENGTH_SHORT).show();
        close();
    }

    private void initPlayer() {
        videoView_VV = (MyVideoView) findViewById(R.id.newReplayVideo_VV);
        if (videoData.isYoutube) {
            // vod_url 은 유튜브 주소(watch?v=ID, youtu.be/ID) 또는 영상 ID
            Uri uri = Uri.parse(videoData.vod_url);
            final String videoId = uri.getQueryParameter("v") != null ? uri.getQueryParameter("v") : uri.getLastPathSegment();
            videoView_VV.setVisibility(View.GONE);
            youTubeView = new YouTubePlayerView(this);
            ((ViewGroup) videoView_VV.getParent()).addView(youTubeView, 0);
            // Lets the YouTube view follow this activity's lifecycle events.
            getLifecycle().addObserver(youTubeView);
            youTubeView.addYouTubePlayerListener(youTubeTracker);
            youTubeView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer player) {
                    // youTubePlayer stays null until this callback. play and pause skip the video
                    // until then.
                    youTubePlayer = player;
                    // Loading starts playback from 0 s. Position and state then come from
                    // youTubeTracker.
                    player.loadVideo(videoId, 0f);
                }

                @Override
                public void onVideoDuration(YouTubePlayer player, float duration) {
                    setDuration((long) (duration * 1000));
                }

                @Override
                public void onError(YouTubePlayer player, PlayerConstants.PlayerError error) {
                    onPlayError();
                }
            });
            // YouTube mode ends here, and none of the native listeners below are set.
            return;
        }
        videoView_VV.setVideoURI(Uri.parse(videoData.vod_url));
        videoView_VV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts on its own once prepared, but the 3200 tick only starts when play is
                // called, for example from onResume.
                videoView_VV.start();
                setDuration(videoView_VV.getDuration());
            }
        });
        videoView_VV.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener below.
                return true;
            }
        });
        videoView_VV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the stopped icon and rewinds the UI and the resume point to 0. Removing
                // 3200 freezes the bar at 00:00.
                menuView.player_land_IV.setImageResource(R.drawable.view_videoplayer_pause_button_normal);
                seekPosition = 0;
                menuView.videoView_land_SB.setProgress(0);
                menuView.currentDuration_land_TV.setText(AppController.getTimeString(timeBuffer, 0L));
                handler.removeMessages(3200);
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_replay_video);
        AppController.getInstance().setContext(this);
        // Keeps the screen awake and hides the status bar during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoData = (VIDEO_DATA) getIntent().getSerializableExtra("VIDEO_DATA");
        if (videoData == null || videoData.vod_url.length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_vod_alert_text), Toast.LENGTH_SHORT).show();
            close();
            return;
        }

        // Clears chat left from an earlier replay before the first page is fetched from hotTime.
        // The replies fill this shared list.
        AppController.getInstance().getVodChatDatas().clear();
        HttpConnection.getVodChat(handler, videoData.key, videoData.hotTime, PortraitReplayVideoActivity.CHAT_LIMIT,
                PortraitReplayVideoActivity.PRECHAT_COUNT, videoData.chatHost);
        // Built before VodChatView is created below, because that view loads this address.
        videoData.chat_url = AppController.getInstance().getChatURL(videoData.key, AppController.getInstance().getUserData().key, false);
        // The handler reads this shared current VOD, so it is set before any view can post
        // messages.
        AppController.getInstance().setCurrentVodData(videoData);
        AppController.getInstance().addActivity(this);
        AppController.getInstance().vodHandler = handler;

        // menuView must exist before initPlayer, because the completion listener and setDuration
        // write to its views.
        menuView = new Menu_Land_Vod_View(this, handler, videoData);
        menuView.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        // Tapping the menu hides it at once.
        menuView.setOnClickListener(v -> handler.sendEmptyMessage(2101));
        FrameLayout playerFrame = (FrameLayout) findViewById(R.id.newReplayPlayer_FL);
        playerFrame.addView(menuView);
        // Tapping the player shows the menu and hides it again 2 s later through 2101.
        playerFrame.setOnClickListener(v -> {
            menuView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(2101, 2000);
        });
        menuView.videoView_land_SB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the pending hide and the tick while the user drags, so tick updates do not
                // move the thumb under the finger.
                handler.removeMessages(2101);
                handler.removeMessages(3200);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 이동한 위치부터 채팅을 다시 받는다
                chatView.reset();
                AppController.getInstance().getVodChatDatas().clear();
                HttpConnection.getVodChat(handler, videoData.key, seekBar.getProgress() + videoData.hotTime,
                        PortraitReplayVideoActivity.CHAT_LIMIT, PortraitReplayVideoActivity.PRECHAT_COUNT, videoData.chatHost);
                play(seekBar.getProgress());
            }
        });

        sidePanel = findViewById(R.id.newReplaySide_LL);
        chatView = new VodChatView(this, handler, videoData.chat_url);
        ((FrameLayout) findViewById(R.id.newReplayChat_FL)).addView(chatView);
        ((FrameLayout) findViewById(R.id.newReplayList_FL)).addView(new VodReplayView(this, handler));

        initPlayer();

        // Favorite and like state are only asked for members. For guests the menu keeps
        // VIDEO_DATA's own values.
        if (AppController.getInstance().getUserData().key > 0) {
            HttpConnection.favorite_VOD_Data(handler, videoData.key);
            HttpConnection.getLikeState(handler, videoData.key);
        }
    }

    @Override
    protected void onPause() {
        // menuView is null only when onCreate closed early, so pause and play are skipped in that
        // case.
        if (menuView != null) pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes from the saved point and restarts the tick. On first launch seekPosition is 0,
        // so playback begins at the start.
        if (menuView != null) play(seekPosition);
        super.onResume();
    }
}
