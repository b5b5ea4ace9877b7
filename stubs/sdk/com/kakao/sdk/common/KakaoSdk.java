// Stand-in for the Kakao SDK (not served): keeps the app key; nothing is sent anywhere.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {

    private static String appKey;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}
