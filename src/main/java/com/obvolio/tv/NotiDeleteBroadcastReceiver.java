/*
 * Resets the stored notification state when the broadcast arrives. In the private preferences file
 * named by TAG, it blanks PUSH_TYPE and PUSH_KEY, sets NOTI_KEY back to 1 and replaces NOTI_MSG
 * with an empty set.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class NotiDeleteBroadcastReceiver extends BroadcastReceiver {
    public static String TAG = "LIVE_STAR";

    @Override
    public void onReceive(Context context, Intent intent) {
        // ShardPreference 초기화
        SharedPreferences prefs = context.getSharedPreferences(TAG /*FILENAME*/, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Set<String> set = new HashSet<String>();
        prefsEditor.putString("PUSH_TYPE", "");
        prefsEditor.putString("PUSH_KEY", "");
        prefsEditor.putInt("NOTI_KEY", 1);
        prefsEditor.putStringSet("NOTI_MSG", set);
        // commit writes synchronously, so the reset is stored before onReceive returns.
        prefsEditor.commit();
    }
}
