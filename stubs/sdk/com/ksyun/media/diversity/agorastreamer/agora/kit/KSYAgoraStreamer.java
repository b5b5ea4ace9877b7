// Stand-in for the KSY Agora streamer kit (not served): no call is made; startRTC reports afterStartRTC, no remote video arrives.
package com.ksyun.media.diversity.agorastreamer.agora.kit;

import android.content.Context;

import com.ksyun.media.streamer.kit.KSYStreamer;

public class KSYAgoraStreamer extends KSYStreamer {

    public interface OnRTCListener {
        void afterStartRTC();

        void afterOnFirstRemoteVideoDecoded();
    }

    private final RTCClient rtcClient = new RTCClient();
    private OnRTCListener rtcListener;
    private String rtcChannel;
    private int rtcMainScreen, rtcSubScreenMode;
    private float[] rtcSubScreenRect;

    public KSYAgoraStreamer(Context context) {
        super(context);
    }

    public void setOnRTCListener(OnRTCListener listener) { rtcListener = listener; }

    public RTCClient getRTCClient() { return rtcClient; }

    public void setRTCMainScreen(int screen) { rtcMainScreen = screen; }

    public void setRTCSubScreenRect(float left, float top, float width, float height, int mode) {
        rtcSubScreenRect = new float[] {left, top, width, height};
        rtcSubScreenMode = mode;
    }

    public void startRTC(String channel) {
        rtcChannel = channel;
        handler.post(() -> {
            if (rtcListener != null && rtcChannel != null) {
                rtcListener.afterStartRTC();
            }
        });
    }

    public void stopRTC() { rtcChannel = null; }

    public static class RTCClient {
        private final RTCIO rtcIO = new RTCIO();
        private boolean sendVoiceMuted;

        public void setRtcSendVoiceMute(boolean mute) { sendVoiceMuted = mute; }

        public RTCIO getRTCIO() { return rtcIO; }
    }

    public static class RTCIO {
        private final ImgFormat remoteImgFormat = new ImgFormat();

        /** 0x0: no remote picture is ever received. */
        public ImgFormat getRemoteImgFormat() { return remoteImgFormat; }
    }

    public static class ImgFormat {
        public int width;
        public int height;
    }
}
