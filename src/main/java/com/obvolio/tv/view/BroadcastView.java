/*
 * Wraps a KSY/Agora streamer in a frame layout. The constructors that take a Handler inflate the
 * layout, configure the streamer from the room's bqData settings and start the camera preview; the
 * AttributeSet constructors only call super. When the app goes to the background or a call starts,
 * audio is muted and a scaled still bitmap is sent in place of camera frames. comebackApp brings
 * the camera back only once both isBackground and isCall are false. RTC co-streaming places the
 * remote picture in a sub-screen and tracks its own mute flag in rtcMuted.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer;
import com.ksyun.media.streamer.capture.AudioCapture;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BQ_DATA;

public class BroadcastView extends FrameLayout {

	private static final String TAG = "BroadcastView";

	/**
	 * These values go unchanged to setCameraFacing and are compared in flashButton, onSwitchCamera
	 * and loadOverlayBitmap.
	 */
	public static final int BACK_CAMERA = 0;
    public static final int FRONT_CAMERA = 1;



	/**
	 * Values of message.what sent to eventHandler; EVENT_START_PREVIEW is posted when the camera
	 * reports that its init is done.
	 */
	public static final int EVENT_START_PREVIEW = 1;
	public static final int EVENT_STOP_PREVIEW = 2;
	public static final int EVENT_ERROR_PREVIEW = 3;



	public static final int EVENT_START_STREAMING = 4;
	public static final int EVENT_STOP_STREAMING = 5;
	public static final int EVENT_ERROR_STREAMING = 6;




	private GLSurfaceView previewView;
	/**
	 * Hidden when the stream opens successfully (info 0) and shown again on the connection-broken
	 * error -1007.
	 */
	ImageView coverView;



	AudioManager audioManager;
	/**
	 * Still image sent in place of camera frames during background or a call; loadOverlayBitmap
	 * rebuilds it before each use.
	 */
	Bitmap snapshotBitmap;



	private KSYAgoraStreamer streamer;


	// 로컬 음소거 상태 (RTC 중에는 RTC 송신 음소거 상태)
	boolean rtcMuted = false;





	private Handler eventHandler;

	/**
	 * Starts as FRONT_CAMERA; the two-argument constructor can override it, and onSwitchCamera
	 * flips it.
	 */
	public int isCameraType = BroadcastView.FRONT_CAMERA;
	/**
	 * Changed only while the back camera is active; it is forced to false when switching to the
	 * front camera.
	 */
	boolean torchOn = false;
	boolean frontCameraMirror = false;


	boolean audioPreviewEnabled = false;



	/**
	 * Brought to the front and shown by call(), and hidden again by comebackApp.
	 */
	FrameLayout callOverlay;
	

	/**
	 * Camera-init-done (1000) is the case that matters to the owner: it notifies eventHandler and
	 * applies 50 Hz antibanding. Bandwidth codes are logged after integer division, so msg1 =
	 * 800500 logs as 800.
	 */
	private KSYStreamer.OnInfoListener infoListener = new KSYStreamer.OnInfoListener() {
		public void onInfo(int what, int msg1, int msg2) {
			Log.d(TAG, "onInfo : " + what);
			switch (what) {
			case 0:
				Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
				coverView.setVisibility(View.GONE);
				break;
			case 1:
				Log.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS");
				break;
			case 2:
				Log.d(TAG, "KSY_STREAMER_FILE_RECORD_STOPPED");
				break;
			case 1000:
				Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");

				eventHandler.sendEmptyMessage(EVENT_START_PREVIEW);
				applyAntibanding50Hz();
				break;
			case 3001:
				Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
				break;
			case 3002:
				Log.d(TAG, "BW raise to " + msg1/1000 + "kbps");
				break;
			case 3003:
				Log.d(TAG, "BW drop to " + msg1/1000 + "kpbs");
				break;
			default:
				Log.d(TAG, "OnInfo: " + what +" msg1: " + msg1 + " msg2: " + msg2);
				break;

			}
		}
	};

	/**
	 * previewView must be looked up before initStreamer, which hands it to the streamer.
	 * isCameraType must already be set, because both initStreamer and loadOverlayBitmap read it.
	 */
	private void initViews() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_broadcast, this);
		previewView = (GLSurfaceView) findViewById(R.id.preview_GLSV);

		initStreamer();
		coverView = (ImageView) findViewById(R.id.cover_IV);

		loadOverlayBitmap();

		callOverlay = (FrameLayout) findViewById(R.id.call_overlay_FL);

	}



	/**
	 * All encoder, audio and frame-rate settings come from getMAKE_ROOM().bqData. Preview and
	 * target resolution are fixed at 720x1280. Rotation is 0 when screenType is 2 and 90
	 * otherwise.
	 */
	private void initStreamer() {

		// 디버깅 여부
		boolean DEBUG_STREAMER = false;

		// 스트리머 초기화 시작
		streamer = new KSYAgoraStreamer(context);
		streamer.enableDebugLog(DEBUG_STREAMER);
		streamer.setPreviewFps(AppController.getInstance().getMAKE_ROOM().bqData.fps);
		streamer.setTargetFps(AppController.getInstance().getMAKE_ROOM().bqData.fps);
		streamer.setVideoKBitrate(AppController.getInstance().getMAKE_ROOM().bqData.baseBitRate, AppController.getInstance().getMAKE_ROOM().bqData.maxBitRate, AppController.getInstance().getMAKE_ROOM().bqData.minBitRate);
		streamer.setAudioKBitrate(AppController.getInstance().getMAKE_ROOM().bqData.audioBitRate);
		streamer.setAudioSampleRate(AppController.getInstance().getMAKE_ROOM().bqData.audioSampleRate);
		streamer.setIFrameInterval(AppController.getInstance().getMAKE_ROOM().bqData.keyFrameInterval);
		streamer.setCameraCaptureResolution(AppController.getInstance().getMAKE_ROOM().bqData.captureResolution);

		streamer.setPreviewResolution(720, 1280);
		streamer.setTargetResolution(720, 1280);

		if(AppController.getInstance().getMAKE_ROOM().screenType == 2)
			streamer.setRotateDegrees(0);
		else
			streamer.setRotateDegrees(90);

		// videoHeight and videoWidth are static fields of BQ_DATA, so these logs show the same
		// values that loadOverlayBitmap reads through bqData.
		Log.d(TAG, "initStreamer(bqData.videoHeight) : " + BQ_DATA.videoHeight);
		Log.d(TAG, "initStreamer(bqData.videoWidth) : " + BQ_DATA.videoWidth);

		streamer.setVideoCodecId(AppController.getInstance().getMAKE_ROOM().bqData.encodeType);

		// 인코딩 메소드 (소프트웨어, 하드웨어)
		streamer.setEncodeMethod(AppController.getInstance().getMAKE_ROOM().bqData.encodeMethod);
		streamer.setVideoEncodeScene(AppController.getInstance().getMAKE_ROOM().bqData.encodeScene);
		streamer.setVideoEncodeProfile(AppController.getInstance().getMAKE_ROOM().bqData.encodeProfile);

		streamer.setAudioChannels(AppController.getInstance().getMAKE_ROOM().bqData.audioChannel);



		// 통계 로그는 사용하지 않는다.
		streamer.setOnLogEventListener(new StatsLogReport.OnLogEventListener() {
			@Override
			public void onLogEvent(StringBuilder singleLogContent) {
			}
		});

		// preview (화면이 보여지는 부분을 입력하면 된다.)
		streamer.setDisplayPreview(previewView);
		// Auto restart is enabled with an interval of 500. The listeners below are registered
		// before startCameraPreview at the end, so the init-done info reaches infoListener.
		streamer.setEnableRepeatLastFrame(false);
		streamer.setEnableAutoRestart(true, 500);

		// 전 후 캠 설정(default 전면)
		streamer.setCameraFacing(isCameraType);	// 전면 카메라 => 1, 후면 카메라 => 0
		streamer.setFrontCameraMirror(frontCameraMirror);

		// 음소거 해제
		streamer.setMuteAudio(false);
		// 체크시는 음성을 재생하도록 처리한다.
		streamer.setEnableAudioPreview(audioPreviewEnabled);

        streamer.setAudioEncodeProfile(1);

		streamer.setOnInfoListener(infoListener);
		// Only -1007 changes the UI, by showing the cover; every other code is just logged.
		streamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
			@Override
			public void onError(int what, int msg1, int msg2) {
				switch (what){
					case -1009:
						Log.d(TAG, "onError (KSY_STREAMER_ERROR_DNS_PARSE_FAILED)");
						break;
					case -1011:
						Log.d(TAG, "onError (KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN)");
						break;
					case -1007:
						Log.d(TAG, "onError (KSY_STREAMER_ERROR_CONNECT_BREAKED)");
						coverView.setVisibility(View.VISIBLE);
						break;
					default:
						Log.d(TAG, "onError : "+what+" msg1: "+msg1+" msg2: "+msg2);
				}
			}
		});

		streamer.getAudioCapture().setAudioCaptureListener(new AudioCapture.OnAudioCaptureListener() {
			@Override
			public void onError(int error) {
				Log.d(TAG, "OnAudioCaptureListener (onError) : " + error);
			}

			@Override
			public void onStatusChanged(int msg) {
				Log.d(TAG, "OnAudioCaptureListener(onStatusChanged) : " + msg);
			}
		});

		streamer.startCameraPreview();
	}



	/**
	 * Reads the live camera parameters, sets "50hz" antibanding and writes them back. Nothing is
	 * changed if the capture returns null parameters.
	 */
	private void applyAntibanding50Hz() {
		Camera.Parameters cameraParameters = streamer.getCameraCapture().getCameraParameters();
		if (cameraParameters != null) {
			cameraParameters.setAntibanding("50hz");
			streamer.getCameraCapture().setCameraParameters(cameraParameters);
		}
	}


	/**
	 * For screenType 1, a width of 640 or less picks the SD image and anything larger picks HD,
	 * scaled to videoWidth x videoHeight; other screen types use the portrait image with the sizes
	 * swapped. With 640x360 that gives an SD image of 640x360, or a portrait image of 360x640.
	 * Front and back cameras each have their own image.
	 */
	private void loadOverlayBitmap() {
		if(AppController.getInstance().getMAKE_ROOM().screenType == 1)
		{
			if(AppController.getInstance().getMAKE_ROOM().bqData.videoWidth <= 640)
				snapshotBitmap = ((BitmapDrawable) (isCameraType == FRONT_CAMERA ? getResources().getDrawable(R.drawable.broadcast_pause_sd_front) : getResources().getDrawable(R.drawable.broadcast_pause_sd_back))).getBitmap();
			else
				snapshotBitmap = ((BitmapDrawable) (isCameraType == FRONT_CAMERA ? getResources().getDrawable(R.drawable.broadcast_pause_hd_front) : getResources().getDrawable(R.drawable.broadcast_pause_hd_back))).getBitmap();

			snapshotBitmap = android.graphics.Bitmap.createScaledBitmap(snapshotBitmap, AppController.getInstance().getMAKE_ROOM().bqData.videoWidth, AppController.getInstance().getMAKE_ROOM().bqData.videoHeight, false);
		}
		else
		{
			snapshotBitmap = ((BitmapDrawable) (isCameraType == FRONT_CAMERA ? getResources().getDrawable(R.drawable.broadcast_pause_port_front) : getResources().getDrawable(R.drawable.broadcast_pause_port_back))).getBitmap();
			snapshotBitmap = android.graphics.Bitmap.createScaledBitmap(snapshotBitmap, AppController.getInstance().getMAKE_ROOM().bqData.videoHeight, AppController.getInstance().getMAKE_ROOM().bqData.videoWidth, false);
		}
	}
	
	
	
	/**
	 * context and eventHandler must be set before initViews, which reads the context field and
	 * starts the preview that later posts to the handler.
	 */
	public BroadcastView(Context context, Handler eventHandler)
	{
		super(context);
		this.context = context;
		this.eventHandler = eventHandler;
		// 전면 카메라를 디폴트로 한다.
		isCameraType = BroadcastView.FRONT_CAMERA;

		initViews();
	}
	
	public BroadcastView(Context context, Handler eventHandler, int _cameraType)
	{
		super(context);
		this.context = context;
		this.eventHandler = eventHandler;
        this.isCameraType = _cameraType;

		initViews();
	}



	
	/**
	 * Neither AttributeSet constructor creates the streamer or inflates the layout, so the
	 * streamer, views, context and handler stay null.
	 */
	public BroadcastView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BroadcastView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	public void afterPause()
	{
		Log.d(TAG, "afterPause()");

		// Skipped after release, because the streamer has already been released.
		if(released == false)
			streamer.onPause();
	}


	/**
	 * isBackground is set before leaveApp, so any comebackApp call made before resume() leaves the
	 * still image in place.
	 */
	public void beforePause()
	{
		Log.d(TAG, "beforePause()");

		// 사용자가 홈 key나 전화 문제 때문에 이용할 때 그 처리함수 만들자
		isBackground = true;

		if(released == false)
			leaveApp();
	}

	/**
	 * The mute check reads the streamer's own state, and muteButton acts only while the streamer
	 * is recording. The overlay is raised above the preview so it covers the paused camera.
	 */
	public void call()
	{
		isCall = true;

		// 조용한 모드가 아니면 조용하게 만든다.
		if(streamer.isAudioMuted())
		{}
		else
			muteButton();

		loadOverlayBitmap();

		// 카메라 대신 이미지를 송출한다.
		streamer.startImageCapture(snapshotBitmap);

		// 카메라가 미리보기 중지하다.
		streamer.stopCameraPreview();


		callOverlay.bringToFront();
		callOverlay.setVisibility(View.VISIBLE);


	}
	/**
	 * Runs only when neither flag is set. A streamer that is still muted is unmuted through
	 * muteButton, which reverses the mute applied by leaveApp or call. Then image capture stops,
	 * the camera preview restarts, audio goes back to normal mode with the speakerphone on, and
	 * the call overlay is hidden.
	 */
	public void comebackApp()
	{
		Log.d(TAG, "comebackApp() start");
		// background와 통화 등 모두 복귀한 후에 카매라 streamer 미리보기를 켜기
		if(isBackground || isCall)
		{}
		else {
			Log.d(TAG, "comebackApp() isBackground doing");
			// 기록 계속하기
			// 음소거를 클릭했는가 확인하고 그것이 소리가 났다면 소리를 켜야 한다.
			streamer.onResume();
			if (streamer.isAudioMuted()) {
				muteButton();
			}


			// 카메라 미리보기 계속하기
			streamer.stopImageCapture();
			streamer.startCameraPreview();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			callOverlay.setVisibility(View.GONE);
		}


		Log.d(TAG, "comebackApp() end");
	}
	/**
	 * Clearing isCall alone leaves the still image in place; the camera returns on the next
	 * comebackApp or resume, and only if isBackground is also false.
	 */
	public void endCall()
	{
		isCall = false;
	}

	// 후면 카메라에서만 플래시를 조작할 수 있다.
	public void flashButton()
	{
		if(isCameraType == BroadcastView.FRONT_CAMERA) {
			return;
		}
		else
		{
			// Flips the flag and passes the new state to the torch.
			torchOn = torchOn ? false : true;
			streamer.toggleTorch(torchOn);
		}
	}



	public int getCameraType()
	{
		return isCameraType;
	}
	public boolean getFilter()
	{
		Log.d(TAG, "getFilter(isFilter) : " + filterEnabled);
		return filterEnabled;
	}
	public boolean isFlash()
	{
		return torchOn;
	}
	/**
	 * In RTC mode, the RTC send mute is tracked separately in rtcMuted, so that flag is reported
	 * instead of the streamer's state.
	 */
	public boolean isMute()
	{
		if(isRTC)
			return rtcMuted;
		else
			return streamer.isAudioMuted();


	}
	/**
	 * Mutes if needed, then swaps the camera for the still bitmap, as call() does, but without
	 * setting isCall or showing the overlay.
	 */
	public void leaveApp()
	{
		Log.d(TAG, "leaveApp() start");
		//갑작스럽게 background space에 있을 경우 카매라 미리보기를 중지한다.

		// 음소거를 클릭했는가 확인하고 그것이 소리가 났다면 끈다.
		if(streamer.isAudioMuted())
		{}
		else
			muteButton();

		loadOverlayBitmap();

		// 카메라 대신 이미지를 송출한다.
		streamer.startImageCapture(snapshotBitmap);

		// 카메라가 미리보기 중지하다.
		streamer.stopCameraPreview();

		Log.d(TAG, "leaveApp() end");
	}

	// 음소거 상태를 전환한다.
	public void muteButton()
    {
		if(!isRTC)
		{
			if(streamer.isRecording())
			{
				streamer.setMuteAudio(streamer.isAudioMuted() ? false : true);
				rtcMuted = streamer.isAudioMuted() ? true : false; // 음 없음 표시
			}
			else
				return;
		}
		else
		{
			if(streamer.isRecording())
			{
				rtcMuted = rtcMuted ? false : true;
				streamer.getRTCClient().setRtcSendVoiceMute(rtcMuted);
				streamer.setMuteAudio(rtcMuted);
			}
			else
				return;
		}
	}
	public void onSwitchCamera()
	{
		// The guard flag is set and cleared within this one call.
		if(switchingCamera)
			return;
		switchingCamera = true;
		// 카메라 전환 API를 호출한다.
		if(isCameraType == BroadcastView.FRONT_CAMERA)
            isCameraType = BroadcastView.BACK_CAMERA;
		else if(isCameraType == BroadcastView.BACK_CAMERA)
		{
			// The torch is switched off before leaving the back camera, keeping torchOn consistent
			// with flashButton's front-camera rule.
			streamer.toggleTorch(false);
			torchOn = false;
            isCameraType = BroadcastView.FRONT_CAMERA;
		}


		streamer.switchCamera();
		// Because the mirror flag is reset here, the next screenMirror call turns mirroring on.
		frontCameraMirror = false;


		switchingCamera = false;
	}

	/**
	 * Once true, release returns at once, and afterPause and beforePause no longer touch the
	 * streamer.
	 */
	private boolean released = false;
	/**
	 * RTC is stopped first, then the preview, then the stream if it is live; after that the log
	 * listener is cleared and the streamer is released.
	 */
	public void release()
	{
		if(released==true)
			return;
		released = true;
		

		if(isRTC == true)
		{
			stopRTC();
		}

		if (streamer != null)
		{
			streamer.stopCameraPreview();

			if(streamer.isRecording() == true)
				streamer.stopStream();

			streamer.setOnLogEventListener(null);
			streamer.release();
		}
		Log.d(TAG, "release()");
	}
	/**
	 * Clears only isBackground; if a call is still active, comebackApp leaves the still image in
	 * place.
	 */
	public void resume()
	{
		Log.d(TAG, "resume()");
		isBackground = false;
		comebackApp();
	}

	public void screenMirror()
	{
		frontCameraMirror = frontCameraMirror ? false : true;
		
		streamer.setMirror(frontCameraMirror);
	}
	public void setURL(String url)
	{
		Log.d(TAG, "setURL : " + url);
		streamer.setUrl(url);
	}



	/**
	 * Set only after startRTC has been called; it switches muteButton and isMute to the rtcMuted
	 * path.
	 */
	public boolean isRTC = false;
	/**
	 * The RTC listener is installed before startRTC so its callbacks are caught. afterStartRTC
	 * reapplies a mute that was set before RTC began. When the first remote frame arrives, the
	 * sub-screen rect (x, y, width, height as fractions, then mode) is chosen by screenType and
	 * the remote orientation. For example, a 480x640 remote on screenType 1 is narrower than it is
	 * tall, so it gets 0.79, 0.45, 0.16, 0.5.
	 */
	public void startRTC(String channel)
	{
		streamer.setOnRTCListener(new KSYAgoraStreamer.OnRTCListener() {
			@Override
			public void afterStartRTC() {

				AppController.Debug("BroadcastView - startRTC : afterStartRTC");
				if(rtcMuted)
				{
					streamer.getRTCClient().setRtcSendVoiceMute(true);
					streamer.setMuteAudio(true);
				}

			}


			// 상대방의 첫 원격 영상이 디코딩되었을 때 호출되는 콜백함수입니다.
		@Override
			public void afterOnFirstRemoteVideoDecoded() {

			AppController.Debug("BroadcastView - startRTC : afterOnFirstRemoteVideoDecoded");
			if(streamer.getRTCClient() != null)
			{
			AppController.Debug("BroadcastView - startRTC : remote screen size  width / height: " + streamer.getRTCClient().getRTCIO().getRemoteImgFormat().width + "/" + streamer.getRTCClient().getRTCIO().getRemoteImgFormat().height);
			// position x , y , width, height, mode
			if(AppController.getInstance().getMAKE_ROOM().screenType == 1)
			{
				if(streamer.getRTCClient().getRTCIO().getRemoteImgFormat().width < streamer.getRTCClient().getRTCIO().getRemoteImgFormat().height)
				{
					streamer.setRTCSubScreenRect(0.79f, 0.45f, 0.16f, 0.5f,1);
				}
				else
				{
					streamer.setRTCSubScreenRect(0.74f, 0.7f, 0.24f, 0.24f, 1);
				}
			}
			else
			{
				if(streamer.getRTCClient().getRTCIO().getRemoteImgFormat().width < streamer.getRTCClient().getRTCIO().getRemoteImgFormat().height)
				{
					streamer.setRTCSubScreenRect(0.075f, 0.130f, 0.25f, 0.25f,1);
				}
				else
				{
					streamer.setRTCSubScreenRect(0.075f,0.130f,0.5f,0.160f,0);
				}
			}


			}
			}
		});

		streamer.setRTCMainScreen(1);

		streamer.startRTC(channel);
		isRTC = true;
	}
	/**
	 * After RTC stops, rtcMuted is applied to the local streamer so the mute state carries over.
	 */
	public void stopRTC()
	{
		streamer.stopRTC();

		isRTC = false;
		streamer.setMuteAudio(rtcMuted);
	}



	/**
	 * Streams to the URL last passed to setURL.
	 */
	public void startStreaming()
	{
		Log.d(TAG, "startStreaming()");
		streamer.startStream();
	}
	public void stopStreaming()
	{
		Log.d(TAG, "stopStreaming()");
		streamer.stopStream();
	}




	/**
	 * Both must be false before comebackApp restores the camera; beforePause/resume drive
	 * isBackground, and call/endCall drive isCall.
	 */
	private boolean isCall = false;
	private boolean isBackground = false;
	boolean filterEnabled = true;
	
	boolean switchingCamera = false;
	
	/**
	 * Set by the Handler constructors before initViews and left null by the AttributeSet
	 * constructors.
	 */
	private Context context;

}
