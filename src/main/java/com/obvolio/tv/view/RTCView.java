/*
 * Wraps a KSYAgoraStreamer in a FrameLayout that previews the front camera on a TextureView and
 * joins a real-time channel. The five-argument constructor inflates the layout and configures the
 * streamer from a BQ_DATA config. It chooses rotation and resolution from the current live data's
 * screenType and the rtcState string, then starts the camera preview. Callers then use startRTC to
 * place the sub-screen and join rtcChannel, pause and resume around lifecycle changes, and stopRTC
 * or release to end; release clears alive and resets the shared audio routing. Taps on the preview
 * are forwarded to the supplied Handler.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BQ_DATA;

public class RTCView extends FrameLayout {

	/**
	 * The three state strings here are the only rtcState values the code compares against, using
	 * equals, to pick rotation, resolution and sub-screen placement.
	 */
	public static final String RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC = "RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC";

	public static final String RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC = "RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC";
	public static final String RTC_PORTRAIT_BROADCAST_PORTRAIT_RTC = "RTC_PORTRAIT_BROADCAST_PORTRAIT_RTC";

	private Context context;

	private KSYAgoraStreamer streamer;

	/**
	 * True from the five-argument constructor until release runs; isAlive reports it.
	 */
	private boolean alive;

	private Handler handler;

	BQ_DATA streamConfig;

	private TextureView cameraPreview;
	/**
	 * Read only once, in initStreamer, so changing these afterwards has no effect on the running
	 * streamer.
	 */
	boolean frontCameraMirror = false;
	boolean enableAudioPreview = false;

	/**
	 * Must be non-null when initStreamer and startRTC run, since both call equals on it.
	 */
	String rtcState;
	String rtcChannel = "";

	public int isCameraType = 1;

	/**
	 * The inflation constructors leave context, streamer and rtcState unset and do not inflate the
	 * layout, so pause, resume, startRTC, stopRTC and switchCamera need an instance built with the
	 * five-argument constructor.
	 */
	public RTCView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RTCView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RTCView(Context context,Handler handler,BQ_DATA streamConfig,String rtc_channel,String state){
		super(context);

		this.context = context;

		this.handler = handler;

		this.streamConfig = streamConfig;

		this.rtcChannel = rtc_channel;
		this.rtcState = state;
		this.alive = true;
		AppController.Debug("RTCView - state : " + rtcState);
		AppController.Debug("RTCView - RTC_CHANNEL : " + rtcChannel);

		// initView relies on context, handler, streamConfig and rtcState being assigned above, so
		// it must stay last.
		initView();
	}

	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_rtc_player_f, this);

		cameraPreview = findViewById(R.id.rtc_preview);

		initStreamer();
	}

	private void initStreamer(){
		AppController.Debug("RTCView - initStreamer()");

		streamer = new KSYAgoraStreamer(context);
		streamer.setPreviewFps(streamConfig.fps);
		streamer.setTargetFps(streamConfig.fps);
		streamer.setVideoKBitrate(streamConfig.baseBitRate, streamConfig.maxBitRate, streamConfig.minBitRate);
		streamer.setAudioKBitrate(streamConfig.audioBitRate);
		streamer.setAudioSampleRate(streamConfig.audioSampleRate);
		streamer.setIFrameInterval(streamConfig.keyFrameInterval);

		AppController.Debug("RTCView - screenType : " + AppController.getInstance().getCurrentLiveData().screenType);

		// Worked cases: screenType 1 with RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC gives 90 degrees
		// at 1280x720; screenType 1 with RTC_PORTRAIT_BROADCAST_PORTRAIT_RTC enters this branch
		// but matches no inner case, so rotation and resolution stay at the streamer's defaults;
		// any other screenType, or RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC, takes the else branch
		// with 0 degrees at 720x1280.
		if(AppController.getInstance().getCurrentLiveData().screenType == 1
				&& !rtcState.equals(RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC)) {
			if(rtcState.equals(RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC)){
				streamer.setRotateDegrees(90);
				streamer.setPreviewResolution(1280, 720);
				streamer.setTargetResolution(1280, 720);
			}
		}else{
			streamer.setRotateDegrees(0);
			streamer.setPreviewResolution(720, 1280);
			streamer.setTargetResolution(720, 1280);
		}

		streamer.setVideoCodecId(streamConfig.encodeType);
		streamer.setEncodeMethod(streamConfig.encodeMethod);
		streamer.setVideoEncodeScene(streamConfig.encodeScene);
		streamer.setVideoEncodeProfile(streamConfig.encodeProfile);

		streamer.setAudioChannels(streamConfig.audioChannel);

		//log/statics
		streamer.setOnLogEventListener(new StatsLogReport.OnLogEventListener() {
			@Override
			public void onLogEvent(StringBuilder singleLogContent) {
				Log.d("RTCView", "onLogEvent(what) : "  + singleLogContent.toString());
			}
		});

		streamer.setDisplayPreview(cameraPreview);
		streamer.setEnableRepeatLastFrame(false);
		streamer.setEnableAutoRestart(true, 500);
		streamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
		streamer.setFrontCameraMirror(frontCameraMirror);
		streamer.setMuteAudio(false);
		streamer.setEnableAudioPreview(enableAudioPreview);
		streamer.setAudioEncodeProfile(1);

		// Listeners are registered before startCameraPreview so the camera-init info event (what
		// 1000) reaches onInfoListener and triggers applyAntibanding.
		streamer.setOnInfoListener(onInfoListener);
		streamer.setOnErrorListener(mOnErrorListener);

		//RTC
		streamer.setRTCMainScreen(2);

		streamer.startCameraPreview();

		// Each tap on the preview sends an empty message with what 8030 to the constructor's
		// Handler; this view does nothing else with the tap.
		cameraPreview.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AppController.Debug("rtcView mCameraPreviewView onClick");
				handler.sendEmptyMessage(8030);
			}
		});
	}

	/**
	 * Reads the current camera parameters, sets 50 Hz antibanding and writes them back; if the
	 * capture returns null parameters nothing is changed.
	 */
	private void applyAntibanding(){
		Camera.Parameters parameters = streamer.getCameraCapture().getCameraParameters();
		if (parameters != null) {
			parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
			streamer.getCameraCapture().setCameraParameters(parameters);
		}
	}

	KSYAgoraStreamer.OnInfoListener onInfoListener = new KSYAgoraStreamer.OnInfoListener() {
		@Override
		public void onInfo(int what, int msg1, int msg2) {
			String info = "";
			Log.d("RTCView", "onInfo(what) : "  + what);
			// Every code except 1000 only builds a log line; 1000 runs onCameraInitDone and
			// returns before logging.
			switch (what) {
				case 0:
					info = "KSY_STREAMER_OPEN_STREAM_SUCCESS";
					break;
				case 1:
					info = "KSY_STREAMER_OPEN_FILE_SUCCESS";
					break;
				case 2:
					info = "KSY_STREAMER_FILE_RECORD_STOPPED";
					break;
				case 1000:
					Log.d("RTCView", "KSY_STREAMER_CAMERA_INIT_DONE");
					onCameraInitDone();
					return;
				case 3001:
					info = "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms";
					break;
				case 3002:
					// Integer division truncates: msg1 of 1500000 logs "BW raise to 1500kbps", and
					// any msg1 below 1000 logs 0.
					info = "BW raise to " + msg1/1000 + "kbps";
					break;
				case 3003:
					info = "BW drop to " + msg1/1000 + "kpbs";
					break;
				default:
					info = "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2;
					break;
			}
			Log.d("RTCView", info);
		}
	};

	private void onCameraInitDone(){
		applyAntibanding();
	}

	/**
	 * Errors are only logged: -1011 and -1007 get a fixed label that drops msg1 and msg2, while
	 * any other code keeps all three values. Nothing stops or restarts the streamer here.
	 */
	KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
		@Override
		public void onError(int what, int msg1, int msg2) {
			Log.d("RTCView", "onError(what) : "  + what);
			String errorTxt = "onError : " + what + " msg1: " + msg1 + " msg2: " + msg2;
			switch (what){
				case -1011:
					errorTxt = "onError (KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN)";
					break;
				case -1007:
					errorTxt = "onError (KSY_STREAMER_ERROR_CONNECT_BREAKED)";
					break;

			}
			Log.d("RTCView", errorTxt);
		}
	};

	public boolean isAlive() {
		return this.alive;
	}

	public void pause(){
		streamer.onPause();
	}

	/**
	 * Stops an active stream before releasing, detaches the log listener and marks the view dead,
	 * then puts system audio back in normal mode with Bluetooth SCO and speakerphone off; the
	 * audio reset runs even when streamer is null.
	 */
	public void release(){
		if(streamer != null) {
			if(streamer.isRecording()) {
				streamer.stopStream();
			}
			streamer.setOnLogEventListener(null);
			streamer.release();
		}
		this.alive = false;

		AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		audioManager.setSpeakerphoneOn(false);
	}

	public void resume(){
		// The preview target is reattached before onResume so rendering resumes into
		// cameraPreview.
		streamer.setDisplayPreview(cameraPreview);
		streamer.onResume();
	}

	/**
	 * The sub-screen rectangle is set before streamer.startRTC joins rtcChannel. With screenType 1
	 * and RTC_PORTRAIT_BROADCAST_PORTRAIT_RTC neither case matches and no rectangle is set.
	 */
	public void startRTC(){
		AppController.Debug("RTCView - startRTC()");

		//RTC subscreen position
        if(AppController.getInstance().getCurrentLiveData().screenType == 1) {
			if(rtcState.equals(RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC))
				streamer.setRTCSubScreenRect(0.735F, 0.43F, 0.2f, 0.2f, 0);
			else if(rtcState.equals(RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC))
				streamer.setRTCSubScreenRect(0.74f, 0.7f, 0.24f, 0.24f, 2);
        }else{
			float startSubSurfaceRatio = (float)AppController.getInstance().dp2px(70) / AppController.getInstance().getScreenSize(1);
			AppController.Debug("RTCView : RTC_PORTRAIT_BROADCAST_PORTRAIT_RTC : startSubSurfaceRatio : " + startSubSurfaceRatio);
			streamer.setRTCSubScreenRect(0.075f, 0.13f, 0.25f, 0.25f, 2);
		}

		streamer.startRTC(rtcChannel);
	}

	public void stopRTC(){
		AppController.Debug("RTCView - stopRTC()");

		// Order: the camera preview stops, then the RTC session, then release frees the streamer
		// and resets audio. Afterwards isAlive is false, and no path in this class builds a new
		// streamer.
		streamer.stopCameraPreview();
		streamer.stopRTC();
		release();
	}

	public void switchCamera(){
		streamer.switchCamera();
	}

}
