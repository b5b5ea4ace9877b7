/*
 * Builds a Google sign-in client that requests the account ID and profile, then launches its
 * sign-in screen straight from the constructor with request code 1038, so the result comes back
 * through the hosting activity. The context must be an Activity, because it is cast to one.
 */
package com.obvolio.tv.outlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleLogin {


	GoogleSignInClient signInClient;

	public GoogleLogin(Context context)
	{

		GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestId()
				.requestProfile()
				.build();

		signInClient = GoogleSignIn.getClient(context, signInOption);
		Intent intent = signInClient.getSignInIntent();
		((Activity)context).startActivityForResult(intent, 1038);

	}
}
