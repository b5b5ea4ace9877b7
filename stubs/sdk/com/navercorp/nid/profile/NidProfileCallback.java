// Stand-in for the Naver login SDK (not served): the profile API callback.
package com.navercorp.nid.profile;

public interface NidProfileCallback<T> {

    void onSuccess(T result);

    void onError(int errorCode, String message);

    void onFailure(int httpStatus, String message);
}
