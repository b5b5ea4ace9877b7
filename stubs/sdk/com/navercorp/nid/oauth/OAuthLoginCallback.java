// Stand-in for the Naver login SDK (not served): the sign-in callback.
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {

    void onSuccess();

    void onError(int errorCode, String message);

    void onFailure(int httpStatus, String message);
}
