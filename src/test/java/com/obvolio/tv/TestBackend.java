package com.obvolio.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.FirebaseApp;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in, the providers Robolectric doesn't create, waiting for replies. */
public final class TestBackend {
    private TestBackend() {
    }

    /** Starts the backend stand-in once (on the ports the surefire settings name) and the app's providers. */
    public static Application start() throws Exception {
        backend.BackendServer.startOnce();
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        return app;
    }

    /** Runs the main looper until done says so (the replies come from other threads), 30 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The next activity the given one started, or null. */
    public static Class<?> next(Activity activity) throws Exception {
        Intent i = shadowOf(activity).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
    }

    /** A test's own call to the stand-in (e.g. "/Setup/User"), the way the app sends its params. */
    public static JSONObject call(String path, JSONObject params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("obvolio.api.url") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("params=" + URLEncoder.encode(params.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The video as the server gives it. */
    public static VIDEO_DATA detail(String key) throws Exception {
        final VIDEO_DATA[] video = new VIDEO_DATA[1];
        HttpConnection.getVideoDetailData(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                video[0] = (VIDEO_DATA) msg.obj;
            }
        }, key);
        idleUntil(() -> video[0] != null);
        return video[0];
    }

    /** The intent MoveViewController starts the video's screen with, as a list or link hands it the video. */
    public static Intent moveIntent(String key) throws Exception {
        VIDEO_DATA video = detail(key);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppController.mvController.moveCheck(host, video);
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }
}
