/*
 * Runs one start-up of the app as a loop: build the activity for the current intent, drain the
 * main looper, and answer a new permission request by granting it. It then prints the screen when
 * it changes and follows the next explicit activity start. An activity is built only when none is
 * current or the current one is finishing. The loop stops after 500 steps, when no intent is left,
 * or once MainActivity is current past step 100.
 */
package com.obvolio.tv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not a test: surefire runs it only when named): the backend stand-in on
 * 127.0.0.1, then the app under Robolectric as Android starts it (the application, then the launcher
 * intent), granting what it asks as a user would, printing each screen as the start-up chain moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Granted to the shadow application whenever any screen asks, whatever it asked for.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Set before TestBackend.start so the property is in place when the backend starts.
        System.setProperty("obvolio.backend.log", "on");
        Application app = TestBackend.start();
        // The launcher intent names the first activity class, which the loop builds by reflection.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        String shown = "";
        Object answered = null;
        for (int step = 0; step < 500 && intent != null; step++) {
            if (activity == null || activity.isFinishing()) {
                // setup() runs create, start and resume; clearing intent marks it as consumed.
                activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                intent = null;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Object request = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so each request object is answered once even though it stays
            // the last one requested.
            if (request != null && request != answered) {
                answered = request;
                String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                System.out.println("[start] " + activity.getClass().getSimpleName() + " asks for permissions; the user allows them");
                // Grants the fixed list to the app, then reports every asked permission as granted
                // to the activity's callback with request code 200.
                shadowOf(app).grantPermissions(ASKED);
                int[] granted = new int[asked.length];
                for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
                activity.onRequestPermissionsResult(200, asked, granted);
            }
            String now = screen(activity);
            if (!now.equals(shown)) System.out.println("[start] " + now);
            shown = now;
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only explicit starts are followed; the next step builds that activity because
            // activity is now null.
            if (next != null && next.getComponent() != null) {
                System.out.println("[start] " + activity.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
                intent = next;
                activity = null;
            } else if (activity.getClass() == MainActivity.class && step > 100) {
                break;
            } else {
                // Keeps intent non-null so the loop goes on; if the current activity later
                // finishes without starting another, it is built again from its own intent. The
                // sleep gives background work time to progress.
                intent = intent == null ? activity.getIntent() : intent;
                Thread.sleep(20);
            }
        }
        System.out.println("[start] push token " + com.obvolio.tv.data.AppController.PUSH_TOKEN + "; done");
    }

    /** The activity and what it shows: visible texts, web pages, and an open dialog's texts. */
    static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return activity.getClass().getSimpleName() + " shows " + texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // A WebView with a loaded page is reported by its URL instead of being searched, and an
        // empty TextView adds nothing; the method descends only into other ViewGroups.
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            texts.add("page " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
