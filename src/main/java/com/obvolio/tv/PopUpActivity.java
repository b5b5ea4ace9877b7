/*
 * Shows a promotional popup built from AppController's popup data. Tapping the image follows the
 * popup's link, tapping the content area closes the popup, and ticking the checkbox hides it for a
 * number of days by saving an expiry time under "POPUP_" plus the popup key. Links are routed by
 * the first keyword they contain. Web-page and live-video links make network requests whose
 * replies come back to the main-thread handler, which opens WebActivity or passes the video to
 * mvController.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PopUpActivity extends BaseActivity
{
    Context context;

    FrameLayout frameLayout;
    CheckBox checkBox;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_popup);

        context = this;

        prefs = getSharedPreferences(AppController.TAG, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        initViews();
    }

    private void initViews()
    {
        frameLayout = (FrameLayout)findViewById(R.id.frame_root);

        // An empty listener makes the root clickable, so taps that reach it are consumed and do
        // nothing.
        frameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        ImageView imageView = (ImageView)findViewById(R.id.imageView);
        LinearLayout content = (LinearLayout)findViewById(R.id.layout_content);
        checkBox = (CheckBox)findViewById(R.id.check_day);
        // The label is filled with the popup's day count, the same count used for the hide period.
        checkBox.setText(String.format(getResources().getString(R.string.MSG_POPUP_NO_SHOW), AppController.getInstance().getPopupData().day));
        // The image is loaded only when the popup data is marked in use; otherwise the view stays
        // blank but still clickable.
        if(AppController.getInstance().getPopupData().isUse)
        {
            Picasso.get().load(AppController.getInstance().getPopupData().imgPath).into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupClick(AppController.getInstance().getPopupData().link);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The 24L makes the product long, so large day counts do not overflow int. For
                // example, day = 3 gives now + 3·24·60·60·1000 = now + 259,200,000 ms.
                long value = System.currentTimeMillis() + (AppController.getInstance().getPopupData().day*24L*1000*60*60); // 일 * 시 * 분* 초 * 1000 (mSec)

                prefsEditor.putLong("POPUP_"+AppController.getInstance().getPopupData().key, value);
                prefsEditor.commit();

                finish();
            }
        });

        // Closing from the content area does not save an expiry, so this path does not hide the
        // popup.
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Keywords are tested in order and the first match wins, so a link holding both "login" and
     * "live" takes the login path. A link with none of the keywords does nothing.
     */
    private void popupClick(String url)
    {
        AppController.Debug("PopUpActivity - popupClick(url) : " + url);

        if(url.contains("login"))
        {
            // A user with key > 0 only sees a toast; others are sent to login with request code
            // 1002.
            if(AppController.getInstance().getUserData().key > 0)
            {
                Toast.makeText(PopUpActivity.this, getResources().getString(R.string.ALRET_MSG_YOU_ALREADY_LOGIN), Toast.LENGTH_SHORT).show();
            }
            else
            {
                AppController.getInstance().goLogin(context, 1002);
            }
        }
        else if(url.contains("webview"))
        {
            // Everything after "view_type=" is used. Example: "view_type=event&no=5" gives the
            // type "event" and the number "5", each URL-decoded. Without "&no=", the whole rest is
            // the type and the number is empty.
            String temp[] = url.split("view_type=");
            if(temp[1].contains("&no="))
            {
                String temp2[] = temp[1].split("&no=", -1);
                try
                {
                    HttpConnection.getWebURL(PopUpActivity.this, handler, URLDecoder.decode(temp2[0], "UTF-8"), 0, URLDecoder.decode(temp2[1], "UTF-8"));
                }
                catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    HttpConnection.getWebURL(PopUpActivity.this, handler, URLDecoder.decode(temp[1], "UTF-8"), 0, "");
                }
                catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(url.contains("url"))
        {
            // Only the text between the first "target=" and any next "target=" becomes the URI; a
            // link without "target=" is ignored.
            String temp[] = url.split("target=");
            if(temp.length < 2)
                return;

            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(temp[1]));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);

        }
        else if(url.contains("memo"))
        {
            Intent intent = new Intent(PopUpActivity.this, MessageSendActivity.class);
            // Opens the message screen with TYPE 4.
            intent.putExtra("TYPE", 4);
            startActivity(intent);
        }
        else if(url.contains("live"))
        {
            String temp[] = url.split("target=");
            if(temp.length < 2)
                return;

            // A ConnectDialog is registered before the request and removed when reply 3007
            // arrives.
            AppController.getInstance().setConnectDialog(new ConnectDialog(PopUpActivity.this));
            HttpConnection.getVideoDetailData(handler, temp[1]);
        }
    }

    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // On success, msg.obj carries the resolved address, which is opened in
                // WebActivity; failure only shows a toast.
                case 3044: // CONNECT_NETWORK_GET_WEB_URL
                    if(msg.arg1 == 1)
                    {
                        String resultURL = (String)msg.obj;
                        AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : " + resultURL);

                        Intent intent  = new Intent(PopUpActivity.this, WebActivity.class);
                        intent.putExtra("URL",resultURL);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(PopUpActivity.this, getResources().getString(R.string.MESSAGE_SERVER_COMMUNICATION_ERROR), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3007: // CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA
                    // The dialog is removed first, so it closes whether or not the video detail
                    // came back.
                    AppController.getInstance().removeConnectDialog();
                    if(msg.arg1 == 1 && msg.obj != null)
                    {
                        AppController.mvController.moveCheck(PopUpActivity.this, (VIDEO_DATA)msg.obj);
                    }
                    else
                    {
                        Toast.makeText(PopUpActivity.this, getResources().getString(R.string.api_error_noinfo), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
