/*
 * Base activity that wraps each activity's base context through LocaleHelper.setLocale at attach
 * time and logs the call.
 */
package com.obvolio.tv;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.obvolio.tv.data.LocaleHelper;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
        Log.d("BaseActivity", "attachBaseContext");
    }
}
