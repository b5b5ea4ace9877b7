/*
 * Plays one live stream inside a frame that stacks, from bottom to top, the video surface, a 16:9
 * effect layer, a preview image, a black freeze overlay and a center icon. Player events come back
 * on playerHandler on the main looper: COUNT ticks retry the current URL until about 15 seconds
 * have passed, message 3 marks playback as started, 800 carries the video size for the window view
 * and RETURN_FINISH ends window mode. Progress is reported to parentHandler as messages 8, 5 and
 * 9. In window mode the surface lives in WindowView, so stop and pause do nothing and resume
 * brings the surface back unless the window has finished.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class LiveLayout extends FrameLayout {

	/**
	 * Message code handled as a one-second retry tick in playerHandler; RETURN_FINISH marks the
	 * floating window as finished.
	 */
	public final static int COUNT = 998;
	public final static int RETURN_FINISH = 999;
	
    Context context;
    /**
     * Receives 8 when loading gives up or the window finishes, 5 when playback starts and 9 after
     * returning from window mode.
     */
    Handler parentHandler;

    // video view object
    VideoLiveView videoSurface;
    // effect view object
    EffectLayout effectView;
    // PreImage when video loading object
    ImageView preImageView;
    // freeze view
    FrameLayout freezeView;
    ImageView freezeImageView;
    // center icon
    ImageView centerIcon;
    
    // change video surface or not
    boolean needsReattach = false;
    
    // player event handler
    private Handler playerHandler = new Handler (Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
			// Each tick below 15000 ms replays currentUrl and adds 1000, so from 0 there are 15
			// retries (0 to 14000) before the tick at 15000 shows the toast, sends 8 and resets
			// the counter.
			if(msg.what == COUNT){

				AppController.Debug("LiveLayout - layoutHandler(COUNT)_sleepSecond : " + waitedMillis );
				if(waitedMillis >= 15000){
					waitedMillis = 0;
					Toast.makeText(context, getResources().getString(R.string.video_loading_slow), Toast.LENGTH_SHORT).show();
					parentHandler.sendEmptyMessage(8);
				}else{
					// Flagged so that the next message 3 moves the surface back to index 0 and
					// hides the center icon.
					needsReattach = true;
					play(currentUrl);
					waitedMillis += 1000;
				}
			}else if(msg.what == RETURN_FINISH){
				windowFinished = true;
				parentHandler.sendEmptyMessage(8);
			}
		else if(msg.what == 3){
			parentHandler.sendEmptyMessage(5);
			waitedMillis = 0;
			
			if(needsReattach){
				
				if(centerIcon != null && centerIcon.getVisibility() == View.VISIBLE){
					centerIcon.setVisibility(View.GONE);
				}
				
				// Removing and re-adding at index 0 puts the surface under every other child,
				// since FrameLayout draws later children on top.
				removeView(videoSurface);
				addView(videoSurface,0);
				needsReattach = false;
			}
			
		}else if(msg.what == 800){
	    	// msg.obj must be an int[] holding width at index 0 and height at index 1; any other
	    	// type throws ClassCastException.
	    	int mVideoWidth = ((int[])msg.obj)[0];
	    	int mVideoHeight = ((int[])msg.obj)[1];
	    	videoWidth = mVideoWidth;
	    	videoHeight = mVideoHeight;
			Log.d("KSYLive","LiveLayout - handleMessage(SET_VIDEO_SIZE)_mVideoWidth : " + mVideoWidth);
			Log.d("KSYLive", "LiveLayout - handleMessage(SET_VIDEO_SIZE)_mVideoHeight : " + mVideoHeight);
			
			// A zero dimension falls back to 720x1280 for screenType 2 and 1280x720 for screenType
			// 1; any other screenType keeps the zeros.
			if(videoWidth == 0 || videoHeight == 0){
				if(AppController.getInstance().getCurrentLiveData().screenType == 2){
					videoWidth = 720;
					videoHeight = 1280;
				}else if(AppController.getInstance().getCurrentLiveData().screenType == 1){
					videoWidth = 1280;
					videoHeight = 720;
				}
			}
			windowView.initWindowView(videoSurface,videoWidth, videoHeight);
		}
        }
    };
    
    // wait time
    int waitedMillis = 0;
    
    // layout mode
    boolean windowMode = false;

    /**
     * Set by RETURN_FINISH; while true, resume() no longer calls returnWindow().
     */
    boolean windowFinished = false;
    
    // play url
    String currentUrl = "";
    
    // Pause Status
    boolean paused = false;
    
    // window mode view
    WindowView windowView;
    
    // video size
    private int videoWidth = 0;
    private int videoHeight = 0;

    // constructor
    public LiveLayout(Context ctx, Handler p_hand) {
        super(ctx);
        // set context
        this.context = ctx;
        // set handler
        this.parentHandler = p_hand;
        // build views into this view
        buildViews();
    }

    // build views and add into this view
    private void buildViews(){
    	
    	// quality must look like "1280x720", giving width 1280 and height 720; a string without an
    	// "x" or with non-numeric parts throws here.
    	String[] videoSize = AppController.getInstance().getCurrentLiveData().quality.split("x");

		videoWidth=Integer.parseInt(videoSize[0]);
		videoHeight=Integer.parseInt(videoSize[1]);
		
        videoSurface = new VideoLiveView(context);

        // The surface gets playerHandler, so its events arrive in handleMessage above.
        videoSurface.init(playerHandler,
        		AppController.getInstance().getScreenSize(0), 
        		AppController.getInstance().getScreenSize(1));
        
        addView(videoSurface);
    	
		// Keeps the display on while the surface is shown and lets volume keys drive the music
		// stream; context must be an Activity or the cast throws.
		videoSurface.setKeepScreenOn(true);
		((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC); 
    	// effect
    	effectView = new EffectLayout(context, AppController.getInstance().getScreenSize(0), 
        		(AppController.getInstance().getScreenSize(0) * 9 / 16), parentHandler);
        addView(effectView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) effectView.getLayoutParams();
        params.width = AppController.getInstance().getScreenSize(0);
        params.height = (AppController.getInstance().getScreenSize(0) * 9 / 16);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        effectView.setLayoutParams(params);
        
        // pre image
        preImageView = new ImageView(context);
        preImageView.setBackgroundColor(Color.TRANSPARENT);
        addView(preImageView);
        params = (FrameLayout.LayoutParams) preImageView.getLayoutParams();
        // For screenType 2, a 720x1280 video passes the 720*16/9 == 1280 test and fills the screen
        // width with a proportional height; a 720x1200 video fails it and instead fills the height
        // below the status bar, with width = height*720/1200.
        if(AppController.getInstance().getCurrentLiveData().screenType == 2){
        	if((videoWidth * 16 / 9) != videoHeight){
        		params.height = AppController.getInstance().getScreenSize(1) - AppController.getInstance().getStatusHeight();
        		params.width = params.height * videoWidth / videoHeight;
        	}else{
        		params.width = AppController.getInstance().getScreenSize(0);
        		params.height = params.width * videoHeight / videoWidth; 
        	}
        }else{
        	params.width = LayoutParams.MATCH_PARENT;
        	params.height = LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        preImageView.setLayoutParams(params);
        
        // Black 16:9 overlay at the top, hidden until a caller shows it through getFreezeView();
        // its image is a centered square one third of the screen width.
        freezeView = new FrameLayout(context);
        addView(freezeView);
        freezeView.setBackgroundColor(Color.BLACK);
        params = (FrameLayout.LayoutParams) freezeView.getLayoutParams();
        params.width = AppController.getInstance().getScreenSize(0);
        params.height = AppController.getInstance().getScreenSize(0) * 9 / 16;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        freezeView.setLayoutParams(params);
        freezeView.setVisibility(View.GONE);
        freezeImageView = new ImageView(context);
        freezeView.addView(freezeImageView);
        params = (FrameLayout.LayoutParams) freezeImageView.getLayoutParams();
        params.width = AppController.getInstance().getScreenSize(0) / 3;
        params.height = AppController.getInstance().getScreenSize(0) / 3;
        params.gravity = Gravity.CENTER;
        freezeImageView.setLayoutParams(params);
        freezeImageView.setImageResource(R.drawable.live_freeze_image);

        // Half the screen width and hidden; the reattach step in message 3 hides it again if it
        // has been made visible.
        centerIcon = new ImageView(context);
        centerIcon.setImageResource(R.drawable.live_center_icon);
        centerIcon.setVisibility(View.GONE);
        addView(centerIcon);
        params = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = (AppController.getInstance().getScreenSize(0) / 2);
        centerIcon.setLayoutParams(params);
        
        
        // Built last and not added to this layout; it receives playerHandler and takes the surface
        // in goWindow().
        windowView = new WindowView(context, playerHandler);
    }

    /**
     * Releases and drops the surface; play, setMute, isMute and returnWindow use it without a null
     * check, so they must not be called afterwards.
     */
    public void finish(){
    	if(videoSurface != null){
    		videoSurface.release();
    		videoSurface = null;
    	}
    }
    
    // get effect view
    public EffectLayout getEffectView(){
        return effectView;
    }
    // get video surface
    public VideoLiveView getVideoSurface(){
        return videoSurface;
    }
    // get main player handler
    public Handler getViewHandler(){
    	return playerHandler;
    }
    
    public FrameLayout getFreezeView(){
        return freezeView;
    }
    
    public ImageView getFreezeImageView(){
        return freezeImageView;
    }
    
    public WindowView getWindowView(){
    	return windowView;
    }
    
    public boolean isPlaying(){
    	if(videoSurface != null){
    		return videoSurface.isPlaying();
    	}
    	else{
    		return false;
    	}
    }
    
    public boolean isWindow(){
    	return windowMode;
    }
    
    /**
     * Plays the given video URL.
     * 
     * @param path the URL of the video to play
     */
    public void play(String path){
    	// Stored so that COUNT retries replay the same URL.
    	AppController.Debug("LiveLayout - play(path) : " + path);
        currentUrl = path;
        Uri.parse(currentUrl);
        videoSurface.play(currentUrl);
    }

    // stop player
    public void stop(){
		// Skipped in window mode so the floating player keeps running.
		if(videoSurface != null && !windowMode){
			videoSurface.stop();
		}
    }

    // go window mode
    public void goWindow(){
    	AppController.Debug("LiveLayout - goWindow()");
        // set window mode to true
        windowMode = true;
    	// The flag is set before the call and rolled back if WindowView reports it could not enter
    	// window mode.
    	if(!windowView.goWindow()){
    		windowMode = false;
    	}
    }

    // return to default mode
    public void returnWindow(){
    	AppController.Debug("LiveLayout - returnWindow()");
        // remove videosurface from win view
    	if(videoSurface.getParent() != null){
    		windowView.remove();
    	}
        // add video surface again
        addView(videoSurface, 0);
        // set window mode to false
        windowMode = false;
        // notify parent
        parentHandler.sendEmptyMessage(9);
        // resume playback
        videoSurface.resume();
    }

    // hide pre view
    public void hidePreImageView(){
    	AppController.Debug("LiveLayout - hidePreImageView()");
        // The view is hidden even without live data; with data it is reset for the next show, a
        // black filter for screenType 2 and the placeholder otherwise.
        preImageView.setVisibility(View.GONE);

		if(AppController.getInstance().getCurrentLiveData() == null){
			return;
		}

		if(AppController.getInstance().getCurrentLiveData().screenType == 2){
			preImageView.setColorFilter(Color.BLACK);
		}else{
			preImageView.setImageResource(R.drawable.search_thumb_placeholder);
		}
    }

    // show pre view
    public void showPreImageView(){
    	AppController.Debug("LiveLayout - showPreImageView()");
		if(AppController.getInstance().getCurrentLiveData() == null){
			return;
		}

		// Picasso loads the thumbnail with network and memory caching off, so every show fetches
		// it again; screenType 2 first clears the black filter and gets no placeholder.
		if(AppController.getInstance().getCurrentLiveData().thumPath != null && AppController.getInstance().getCurrentLiveData().thumPath.length() > 0){
			if(AppController.getInstance().getCurrentLiveData().screenType == 2){
				preImageView.clearColorFilter();
				Picasso.get()
						.load(AppController.getInstance().getCurrentLiveData().thumPath)
						.fit()
						.centerInside()
						.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
						.memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
						.into(preImageView);
			}else{
				Picasso.get()
						.load(AppController.getInstance().getCurrentLiveData().thumPath)
						.fit()
						.centerInside()
						.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
						.memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
						.placeholder(R.drawable.search_thumb_placeholder)
						.into(preImageView);
			}
		}else{
			if(AppController.getInstance().getCurrentLiveData().screenType == 2){
				preImageView.setColorFilter(Color.BLACK);
			}else{
				preImageView.setImageResource(R.drawable.search_thumb_placeholder);
			}
		}
        // Reached only when live data exists, whichever image branch ran.
        preImageView.setVisibility(View.VISIBLE);
    }

    // release mediaplayers resources
    public void release(){
    	// Stops only a playing surface before releasing it; unlike finish(), the field keeps its
    	// reference.
    	if(videoSurface != null && videoSurface.isPlaying()){
    		videoSurface.stop();
    	}
    	
    	if(videoSurface != null){
    		videoSurface.release();
    	}
    }

    // pause
    public void pause(){
    	
    	AppController.Debug("LiveLayout - pause(isWindow) : " + windowMode);
    	
    	if(videoSurface != null){
    		// In window mode pause is ignored, so paused stays false and a later resume takes the
    		// window branch instead.
    		if(!windowMode){
    			paused = true;
				videoSurface.pause();
    		}
    	}
    }

    // resume
    public void resume(){
		AppController.Debug("LiveLayout - resume(isPlaying) : " + (videoSurface != null && videoSurface.isPlaying()));
    	if(videoSurface != null){
    		
        	AppController.Debug("LiveLayout - resume(isPause) : " + paused);
        	
    		// A pause() from this class is undone first; otherwise resume brings the surface back
    		// from window mode if the window has not finished.
    		if(paused){
    			paused = false;
    			videoSurface.resume();
    		}else{
    			AppController.Debug("LiveLayout - resume(isWindow) : " + windowMode);
		    	if(windowMode && !windowFinished){
		    		returnWindow();
		    	}
			}
    	}
    }
    
    public void setMute(boolean mute){
    	videoSurface.setMute(mute);
    }
    
    public boolean isMute(){
    	return videoSurface.isMute();
    }
    
    public boolean isPause(){
    	return paused;
    }
}
