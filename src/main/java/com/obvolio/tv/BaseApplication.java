/*
 * Sets up the process when the application starts. On attach it keeps the unwrapped base context,
 * wraps the context through LocaleHelper.setLocale and installs MultiDex. On create it copies the
 * package's debuggable flag into AppController.isDebug and initialises the Kakao SDK with the
 * KAKAO_APP_KEY string. The locale is set again whenever the configuration changes.
 */
package com.obvolio.tv;

import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.kakao.sdk.common.KakaoSdk;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.LocaleHelper;

public class BaseApplication extends Application {
    private static boolean isDebugMode = false;

    Context appContext;

    /**
     * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo. Any exception during the lookup
     * is swallowed, and the method reports false.
     */
    private boolean isDebugBuild() {
        boolean debug = false;

        try {
            int flag = appContext.getPackageManager().getApplicationInfo(getPackageName(), 0).flags;
            debug = (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {}

        Log.d("BaseApplication", "debug mode : " + debug);

        return debug;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d("BaseApplication", "attachBaseContext()");
        // Stored before the locale wrapping, so isDebugBuild and MultiDex get the
        // unwrapped base context.
        appContext = newBase;
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
        MultiDex.install(appContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("BaseApplication", "onConfigurationChanged()");
        // Called before super, so the locale is applied again before the framework handles the new
        // configuration.
        LocaleHelper.setLocale(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("BaseApplication", "onCreate()");

        // onCreate runs after attachBaseContext, so appContext is already set when isDebugBuild
        // uses it.
        isDebugMode = isDebugBuild();
        AppController.isDebug = isDebugMode;

        KakaoSdk.init(this, getString(R.string.KAKAO_APP_KEY));

    }
}
