/*
 * Receives push messages and token refreshes and turns messages into system notifications.
 * onMessageReceived loads the "LIVE_STAR" preferences, clears the previous message's picture and
 * routing, then sends data payloads through handleDataMessage and parsePayload and plain
 * notification payloads straight to sendNotification. sendNotification drops bodies it has already
 * shown, builds a notification whose tap intent carries the stored routing, and either posts it
 * via showNotification or first downloads a picture in NotificationImageTask. onNewToken stores
 * the new token and posts it to the server in SetPushTokenTask. The instance fields carry state
 * between these steps, so prefs and prefsEditor must be assigned before any other method runs.
 */
package com.obvolio.tv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned only in onMessageReceived and onNewToken; every other method uses them and relies
     * on that having happened.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Built in sendNotification and put back by NotificationImageTask.onPostExecute;
     * showNotification always reads this field.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    String soundKey = "PUSH_SOUND";
    String typeKey = "PUSH_TYPE";
    String pushKeyName = "PUSH_KEY";
    /**
     * Per-message values filled by handleDataMessage and parsePayload; an empty imageUrl means a
     * text-only notification.
     */
    String imageUrl = "";
    String title = "";

    boolean soundEnabled = false;

    /**
     * Reloaded from "NOTI_KEY" in sendNotification and pre-incremented in showNotification, so
     * stored 5 posts as 6 and stores 6.
     */
    private int notificationId = 1;

    private void showNotification() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Vibration timings in milliseconds alternate off and on: wait 0, vibrate 100, pause 200,
        // vibrate 300.
        long[] pattern = {0, 100, 200, 300};
        notificationBuilder.setVibrate(pattern);

        if (soundEnabled) {

            notificationBuilder.setSound(soundUri);
        }
        Intent intent = new Intent(this, NotiDeleteBroadcastReceiver.class);

        // Request code 0 with the same intent gives every notification the same dismissal
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
        notificationBuilder.setDeleteIntent(pendingIntent);

        // The new id is saved before posting, so the next message continues from it.
        prefsEditor.putInt("NOTI_KEY", ++notificationId);
        prefsEditor.commit();

        // Each post uses a new id, so earlier notifications stay visible instead of being
        // replaced.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Synchronized on the service, the same monitor NotificationImageTask.onPostExecute uses, so
     * building and showing do not interleave.
     */
    private synchronized void sendNotification(String messageBody) {

        if (title == null || title.length() <= 0) {
            title = getResources().getString(R.string.app_name);

        }

        AppController.Debug("MyFirebaseMessagingService - sendNotification(message) : " + messageBody);

        // Bodies are compared by exact text: a second "Hello" returns here and shows nothing. This
        // code never removes entries from the stored set.
        Set<String> languages = prefs.getStringSet("NOTI_MSG", new HashSet<String>());

        // Skip messages that were already shown
        if (languages != null) {
            Iterator<String> i = languages.iterator();

            while(i.hasNext()) {
                String noti = i.next();

                if (noti.equals(messageBody)) {
                    return;
                }
            }
        }
        // The set from getStringSet must not be modified in place
        languages = new HashSet<String>(languages);
        // The body is recorded before display, so a copy that arrives while an image is still
        // downloading is also dropped.
        languages.add(messageBody);


        prefsEditor.putStringSet("NOTI_MSG", languages);
        prefsEditor.commit();

        // Read back from preferences so numbering carries over between service instances; it
        // starts at 1.
        notificationId = prefs.getInt("NOTI_KEY",1);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PUSH_CLICK", true);

        // These come from parsePayload; without it they stay empty from the reset in
        // onMessageReceived.
        if (prefs.getString("PUSH_TYPE","").length() > 0)
            intent.putExtra("PUSH_TYPE", prefs.getString("PUSH_TYPE",""));

        // Only non-empty routing values become extras, so MainActivity sees no key when there is
        // no routing.
        if (prefs.getString("PUSH_KEY","").length() > 0)
            intent.putExtra("PUSH_KEY", prefs.getString("PUSH_KEY",""));

        // The request code is the current id; FLAG_UPDATE_CURRENT makes a matching PendingIntent
        // take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the channel created below on Android 8.0 and later, or the
        // notification is not shown there.
        notificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.primary))
                .setContentIntent(pendingIntent);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }


        // The task copies notificationBuilder when it is constructed, so the builder must already
        // be built at this point.
        if (imageUrl.length() > 0) {

            new NotificationImageTask(title, messageBody, imageUrl).execute();
        } else {

            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

            showNotification();
        }

    }

    /**
     * Reads the keys msg, extra, deepLink, img and title. With no msg nothing is shown; extra
     * takes precedence over deepLink, and img is used only with deepLink.
     */
    private void handleDataMessage(Map data) {

        String message = (String)data.get("msg");
        String extra = (String)data.get("extra");
        String deepLink = (String)data.get("deepLink");
        String img = (String)data.get("img");
        title = (String)data.get("title");
        if (message == null)
            return;

        // HTML is converted to plain text only when the body contains a "<p>" tag.
        if (message.contains("<p>")) {
            message = String.valueOf(Html.fromHtml(message));
        }

        if (extra != null) {

            parsePayload(extra);
        } else if (deepLink != null) {

            parsePayload(deepLink);
            // Runs after parsePayload, so a non-empty img overrides any image_url found in the
            // deepLink JSON.
            if (img != null && img.length() > 0) {
                imageUrl = img;
            }
        } else if (title == null || title.length() <= 0) {

            // With no payload and no title, the routing cleared in onMessageReceived is written
            // out here.
            prefsEditor.putString(typeKey, "");
            prefsEditor.putString(pushKeyName, "");
            prefsEditor.commit();
        }
        // Sound is read from preferences for each message and is off by default.
        soundEnabled = prefs.getBoolean(soundKey, false);
        sendNotification(message);
    }

    private void registerPushToken(String token) {

        prefsEditor.putString("PUSH_TOKEN", token);
        prefsEditor.commit();

        AppController.getInstance().PUSH_TOKEN = token;

        new SetPushTokenTask().execute();
    }

    /**
     * Maps JSON "mode" to PUSH_TYPE and "seq_key" to PUSH_KEY, clearing either one when it is
     * absent or null; "title" and "image_url" overwrite the fields only when present. For
     * {"mode":"live","seq_key":"42"}, PUSH_TYPE becomes live, PUSH_KEY becomes 42, and the title
     * is unchanged. Invalid JSON only prints a trace and skips the commit.
     */
    private void parsePayload(String token) {

        try {
            JSONObject obj = new JSONObject(token);

            if (!obj.isNull("mode")) {
                prefsEditor.putString(typeKey, obj.getString("mode"));
            } else {
                prefsEditor.putString(typeKey, "");
            }

            if (!obj.isNull("seq_key")) {
                prefsEditor.putString(pushKeyName, obj.getString("seq_key"));
            } else {
                prefsEditor.putString(pushKeyName, "");
            }

            if (!obj.isNull("title"))
                title = obj.getString("title");

            if (!obj.isNull("image_url"))
                imageUrl = obj.getString("image_url");

            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Preferences are loaded for each message because the service instance may be new.
        prefs = getSharedPreferences("LIVE_STAR", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A message starts without an earlier message's picture or routing.
        imageUrl = "";
        // These puts are only staged; the next commit on this editor writes them, whether in
        // parsePayload, handleDataMessage or sendNotification.
        prefsEditor.putString(typeKey, "");
        prefsEditor.putString(pushKeyName, "");

        // A data payload wins; the notification block is used only when data is empty.
        if (remoteMessage.getData().size() > 0) {
            handleDataMessage(remoteMessage.getData());
        } else if (remoteMessage.getNotification() != null) {

            // A notification with an empty or missing body is ignored.
            if (remoteMessage.getNotification().getBody() != null && remoteMessage.getNotification().getBody().length() > 0) {
                title = remoteMessage.getNotification().getTitle();
                sendNotification(remoteMessage.getNotification().getBody());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Set here as well, because onMessageReceived may never have run on this instance.
        prefs = getSharedPreferences("LIVE_STAR", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        registerPushToken(token);
    }

    /**
     * Uses the synchronous client, so the request runs on this background thread; the outcome is
     * only logged.
     */
    class SetPushTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            AsyncHttpClient client = HttpConnection.getSyncClient();
            RequestParams params = HttpConnection.getParams();

            AppController.Debug("MyFirebaseMessagingService - PushSet(AppController.PUSH_TOKEN) : " + AppController.PUSH_TOKEN);


            // Fields are collected as JSON parameters, then encrypted into the single "params"
            // form value below.
            HttpConnection.addJSONParams("device_id", AppController.PUSH_TOKEN);
            HttpConnection.addJSONParams("push_id", 1);


            params.put("params", HttpConnection.encrypt());

            // The response handler expects a Looper on the thread that creates it, and a
            // background thread has none until one is prepared.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }

            // The base URL is chosen by AppController.apiTypePosition from
            // HttpConnection.API_URLS.
            client.post(HttpConnection.API_URLS[AppController.apiTypePosition] + "/Config/AppSetting", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    AppController.Debug("MyFirebaseMessagingService - PushSet(onFailure(responseBody)) : " + (responseBody != null? new String (responseBody, 0, responseBody.length):""));
                    AppController.Debug("MyFirebaseMessagingService - PushSet(onFailure(statusCode)) : " + statusCode);
                    AppController.Debug("MyFirebaseMessagingService - PushSet(onFailure(error)) : " + error.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    AppController.Debug("MyFirebaseMessagingService - PushSet(onSuccess())");
                }
            });

            return null;
        }
    }

    class NotificationImageTask extends AsyncTask<String, Void, Bitmap> {

        private String title, text, imageUrl;
        /**
         * This initializer runs when the task is created in sendNotification, so it keeps that
         * message's builder even if a later message replaces the field.
         */
        private NotificationCompat.Builder builder = notificationBuilder;

        public NotificationImageTask(String title, String message, String url) {
            this.title = title;
            this.text = message;
            this.imageUrl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            InputStream input = null;
            try {

                // Any URL or I/O error is printed and leaves bitmap null, which falls back to text
                // style.
                url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream and the connection are released on both the success path and the
                // failure path.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread. The lock matches sendNotification, and the
            // captured builder is put back because showNotification reads the field.
            synchronized (MyFirebaseMessagingService.this) {
                notificationBuilder = builder;
                NotificationCompat.Style style;
                if (bitmap == null) {
                    style = new NotificationCompat.BigTextStyle().bigText(text);
                    notificationBuilder.setStyle(style);
                } else {
                    // The expanded view shows the picture with the title and message as its
                    // heading and summary.
                    style = new NotificationCompat.BigPictureStyle(notificationBuilder);
                    ((NotificationCompat.BigPictureStyle)style).setBigContentTitle(title);
                    ((NotificationCompat.BigPictureStyle)style).setSummaryText(text);
                    ((NotificationCompat.BigPictureStyle)style).bigPicture(bitmap);
                    notificationBuilder.setStyle(style);
                }

                showNotification();
            }
        }

    }

}
