/*
 * Drives the app's start as the launcher would and checks where it ends. Each test launches
 * PermissionActivity with the package's launch intent and answers its permission request through
 * the shadows. It then follows the intent that activity started into MainActivity. One test checks
 * that MainActivity loads the home web page and builds its drawer from the backend's app data. The
 * others check a denied permission and a refused app-data call.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvolio.tv.data.AppController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start job: the launcher intent through PermissionActivity to MainActivity, and the start's own branches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set fresh in each setUp from the test backend, which also starts the app's providers.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
        // Cleared before every test so one test's start does not see what an earlier test left in
        // the controller.
        AppController.destroy();
    }

    /** The launcher activity, started with the launcher intent as Android does. */
    static PermissionActivity launch(Application app) {
        // The package manager's launch intent carries the main action and launcher category, as a
        // home screen tap sends it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /** Waits for the start's permission request and answers as the user does: allows all but denied. */
    static void answerPermissions(Application app, Activity activity, String denied) throws Exception {
        // The request comes only after the start's earlier asynchronous work, so the main looper
        // is pumped until the shadow records it.
        TestBackend.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Robolectric records the permission request as a started activity; taking it off the
        // queue here means later reads of the next started activity see the app's own screen.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Passing null as denied grants every asked permission.
            results[i] = asked[i].equals(denied) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // Granted in the application's shadow too, so a later permission check finds them
            // held, not just the result array.
            if (!asked[i].equals(denied)) shadowOf(app).grantPermissions(asked[i]);
        }
        activity.onRequestPermissionsResult(200, asked, results);
    }

    /**
     * Collects the text of every TextView under the group, depth first and in child order,
     * including empty ones.
     */
    static List<String> texts(ViewGroup group, List<String> into) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) into.add(((TextView) group.getChildAt(i)).getText().toString());
            else if (group.getChildAt(i) instanceof ViewGroup) texts((ViewGroup) group.getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void launcherEndsOnTheHomePageWithTheDrawerFromTheAppData() throws Exception {
        PermissionActivity start = launch(app);
        answerPermissions(app, start, null);
        // The hand-off to MainActivity also follows asynchronous work, so the test waits for it.
        TestBackend.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Built from the very intent the start sent, so any extras the start puts in reach
        // MainActivity as in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView home = main.findViewById(R.id.web_view);
        // The home page URL is the configured API base with "/webview/main" appended.
        assertEquals(System.getProperty("obvolio.api.url") + "/webview/main", shadowOf(home).getLastLoadedUrl());
        List<String> menus = new ArrayList<>();
        // The expected drawer is fetched from the same backend the app used, so the test tracks
        // whatever that backend serves.
        JSONArray served = TestBackend.call("/App/Data", new JSONObject()).getJSONArray("top_menus");
        for (int i = 0; i < served.length(); i++) menus.add(served.getJSONObject(i).getString("name"));
        List<String> shown = texts(main.findViewById(R.id.topMenuLayout), new ArrayList<>());
        // Menu rows can hold empty TextViews, which are not menu names.
        shown.removeIf(String::isEmpty);
        assertEquals(menus, shown);
    }

    @Test
    public void aDeniedPermissionEndsTheStartWithItsMessage() throws Exception {
        PermissionActivity start = launch(app);
        answerPermissions(app, start, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        // Denying the camera permission ends the start with the required-permission toast and no
        // next screen.
        assertEquals(app.getString(R.string.ALERT_MSG_REQUIRED_PERMISSION_MSG), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        assertNull(TestBackend.next(start));

        // the notification permission alone may be refused
        PermissionActivity again = launch(app);
        // Here only the notification permission is refused, and the start still reaches
        // MainActivity.
        answerPermissions(app, again, Manifest.permission.POST_NOTIFICATIONS);
        TestBackend.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, TestBackend.next(again));
    }

    @Test
    public void aFailedAppDataCallDoesNotGoOn() throws Exception {
        // Makes the backend refuse the app-data call; the finally block turns this back off, or
        // later tests would start against a refusing backend.
        TestBackend.call("/Setup/AppData", new JSONObject("{\"setup\":{\"refuseAppData\":true}}"));
        try {
            PermissionActivity start = launch(app);
            TestBackend.idleUntil(start::isFinishing);
            shadowOf(Looper.getMainLooper()).idle();
            // No permission was requested at all, so the app-data call must come before the
            // permission step.
            assertNull(shadowOf(start).getLastRequestedPermission());
            assertNull(TestBackend.next(start));
        } finally {
            TestBackend.call("/Setup/AppData", new JSONObject("{\"setup\":{\"refuseAppData\":false}}"));
        }
    }
}
