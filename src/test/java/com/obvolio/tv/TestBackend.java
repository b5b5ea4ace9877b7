package com.obvolio.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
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
        android.content.Intent i = shadowOf(activity).peekNextStartedActivity();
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
}
