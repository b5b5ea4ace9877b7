// Stand-in for the Kakao SDK (not served): signs in only the account a run or test sets up, else reports a cancel.
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UserApiClient {

    private static final UserApiClient INSTANCE = new UserApiClient();
    private static User account;
    private boolean loggedIn;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** Run or test setup: the one Kakao account sign-in accepts; an id of 0 or less removes it. */
    public static void signedInAccount(long id, String email) {
        account = id > 0 ? new User(id, email) : null;
        INSTANCE.loggedIn = false;
    }

    /** No KakaoTalk app on this device. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        loginWithKakaoAccount(context, callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loggedIn = account != null;
            callback.invoke(loggedIn ? new OAuthToken() : null, loggedIn ? null : new Exception("user cancelled: no Kakao account set up"));
        });
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.invoke(loggedIn ? account : null, loggedIn ? null : new Exception("not signed in")));
    }
}
