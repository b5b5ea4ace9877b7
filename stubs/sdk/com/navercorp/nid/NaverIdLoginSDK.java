// Stand-in for the Naver login SDK (not served): signs in only the account a run or test sets up, else reports a cancel.
package com.navercorp.nid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nid.profile.data.NidProfile;

public final class NaverIdLoginSDK {

    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();
    private static NidProfile account;
    private boolean loggedIn;

    private NaverIdLoginSDK() {
    }

    /** Run or test setup: the one Naver account sign-in accepts; a null id removes it. */
    public static void signedInAccount(String id, String email) {
        account = id != null ? new NidProfile(id, email) : null;
        INSTANCE.loggedIn = false;
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void authenticate(Context context, OAuthLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loggedIn = account != null;
            if (loggedIn) {
                callback.onSuccess();
            } else {
                callback.onFailure(-1, "user_cancel");
            }
        });
    }

    public void logout() {
        loggedIn = false;
    }

    /** The signed-in profile for NidOAuthLogin, or null while signed out. */
    public NidProfile getProfile() {
        return loggedIn ? account : null;
    }
}
