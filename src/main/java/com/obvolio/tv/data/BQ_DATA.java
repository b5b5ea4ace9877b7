/*
 * Serializable stream settings: capture resolution and fps, video and audio bit rates, the stream
 * URL and key, codec, encode method, scene and profile, plus an optional RTC_DATA. The int
 * constants give the values for captureResolution, encodeType, encodeMethod, encodeScene and
 * encodeProfile. The instance defaults pick 720P, AVC, hardware encoding, the self scene and the
 * low-power profile.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class BQ_DATA implements Serializable {
    public static final int VIDEO_RESOLUTION_360P = 0;
    public static final int VIDEO_RESOLUTION_480P = 1;
    public static final int VIDEO_RESOLUTION_540P = 2;
    public static final int VIDEO_RESOLUTION_720P = 3;
    public static final int VIDEO_RESOLUTION_1080P = 4;
    /**
     * Static, so videoWidth and videoHeight are shared by every BQ_DATA rather than held per
     * instance.
     */
    public static int videoWidth = 1280;
    public static int videoHeight = 720;

    public static final int ENCODE_SCENE_DEFAULT = 0;   // 일반(라이브게임)
    public static final int ENCODE_SCENE_SHOWSELF = 1;  // 자신
    public static final int ENCODE_SCENE_GAME = 2;      // 고화질 게임(PC 또는 콘솔 화면 캡쳐)

    public static final int ENCODE_METHOD_SOFTWARE_COMPAT = 1;  // 소프트웨어 호환
    public static final int ENCODE_METHOD_HARDWARE = 2;         // 하드웨어
    public static final int ENCODE_METHOD_SOFTWARE = 3;         // 소프트웨어

    public static final int ENCODE_PROFILE_HIGH_PERFORMANCE = 1;    // 고성능
    public static final int ENCODE_PROFILE_BALANCE = 2;             //균형
    public static final int ENCODE_PROFILE_LOW_POWER = 3;           // 적은 전력

    public static final int CODEC_ID_AVC = 1;
    public static final int CODEC_ID_HEVC = 2;

    public int captureResolution = VIDEO_RESOLUTION_720P;
    public int fps = 15;
    /**
     * The three bit rates default to a base of 768 with a range of 384 to 1152, that is half and
     * one and a half times the base.
     */
    public int baseBitRate = 768;
    public int maxBitRate = 1152;
    public int minBitRate = 384;
    public int audioBitRate = 96;
    public int audioSampleRate = 44100;
    public int audioChannel = 2;
    public int keyFrameInterval = 1;
    public String url = "rtmp://st1.stream.example/live/";
    public String urlKey = "";
    public int encodeType = CODEC_ID_AVC;
    public int encodeMethod = ENCODE_METHOD_HARDWARE;
    public int encodeScene = ENCODE_SCENE_SHOWSELF;
    public int encodeProfile = ENCODE_PROFILE_LOW_POWER;
    public int orientation = 0;

    public RTC_DATA rtc_data = null;

    public BQ_DATA()
    {

    }
}
