// Stand-in for the Kakao SDK (not served): the token a sign-in hands back (the app reads no member).
package com.kakao.sdk.auth.model;

public final class OAuthToken {
}
