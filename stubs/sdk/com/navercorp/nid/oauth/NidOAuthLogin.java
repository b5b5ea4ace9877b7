// Stand-in for the Naver login SDK (not served): the profile of the signed-in stand-in account, else a 401 failure.
package com.navercorp.nid.oauth;

import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

public class NidOAuthLogin {

    public void callProfileApi(NidProfileCallback<NidProfileResponse> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NidProfile profile = NaverIdLoginSDK.INSTANCE.getProfile();
            if (profile != null) {
                callback.onSuccess(new NidProfileResponse(profile));
            } else {
                callback.onFailure(401, "not signed in");
            }
        });
    }
}
