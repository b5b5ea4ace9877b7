/*
 * Shows two terms of agreement, each with its own toggle row and a link to the full text, plus a
 * confirm button and an optional banner web page. The only state is two boolean flags: each tap on
 * a toggle row flips its flag and swaps the icon, and confirm goes ahead only when both flags are
 * set. Confirm clears the shared partnerAuthResult and asks AppController to run userAuthPartner
 * for a member. The banner loads agree_banner_url from the app data and is hidden when that URL is
 * empty.
 */
package com.obvolio.tv.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class AgreeView extends LinearLayout {
    Context context;
    Handler handler;

    LinearLayout firstCheckLayout;
    ImageView firstCheckIcon;
    TextView firstTermsText;

    LinearLayout secondCheckLayout;
    ImageView secondCheckIcon;
    TextView secondTermsText;

    LinearLayout confirmLayout;

    WebView bannerWebView;

    /**
     * Both flags start unchecked, so confirm fails until the user has tapped each row once.
     */
    boolean firstChecked = false;
    boolean secondChecked = false;

    /**
     * Whatever message arrives, the empty switch does nothing and the shared connect dialog is
     * dismissed.
     */
    private Handler connectHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {

            }

            AppController.getInstance().removeConnectDialog();
        }
    };

    /**
     * Logs URLs and otherwise keeps the WebView's default behaviour.
     */
    class SslWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
            AppController.Debug("AgreeView - onReceivedSslError(error.url) : " + error.getUrl());
            // Deferring to the base class keeps the default response to an SSL error, which
            // cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("AgreeView - shouldOverrideUrlLoading(url) : " + url);
            // Returning false lets the WebView load every link inside the banner itself.
            return false;
        }
    }

    public AgreeView(Context context, Handler handler) {
        super(context);

        AppController.Debug("AgreeView - AgreeView()");
        this.context = context;
        this.handler = handler;

        initView();
    }

    private void initView() {
        AppController.Debug("AgreeView - init()");
        // Inflating into this layout attaches the children directly to it, which is why the
        // findViewById calls below work on this view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        inflater.inflate(R.layout.view_agree, this);

        firstCheckLayout = (LinearLayout)findViewById(R.id.agreeLayout1);
        firstCheckIcon = (ImageView)findViewById(R.id.agreeCheck1);
        firstTermsText = (TextView) findViewById(R.id.agreeText1);

        secondCheckLayout = (LinearLayout)findViewById(R.id.agreeLayout2);
        secondCheckIcon = (ImageView)findViewById(R.id.agreeCheck2);
        secondTermsText = (TextView) findViewById(R.id.agreeText2);

        confirmLayout = (LinearLayout)findViewById(R.id.confirmLayout);

        firstCheckLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, so a second tap unchecks the row again.
                firstChecked = (firstChecked ? false : true);
                firstCheckIcon.setImageResource(firstChecked ? R.mipmap.agree_check_on : R.mipmap.agree_check_off);
            }
        });

        secondCheckLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondChecked = (secondChecked ? false : true);
                secondCheckIcon.setImageResource(secondChecked ? R.mipmap.agree_check_on : R.mipmap.agree_check_off);
            }
        });

        firstTermsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Q and ZD are page codes passed straight to AppController.moveWebPage for the two
                // terms pages.
                AppController.moveWebPage(context, "Q");
            }
        });

        secondTermsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.moveWebPage(context, "ZD");
            }
        });

        confirmLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(firstChecked && secondChecked) {
                    // The previous result is cleared before a new request starts.
                    AppController.getInstance().partnerAuthResult = "";

                    // A null or empty user_PID falls back to AppController.TAG as the identifier.
                    if(AppController.getInstance().user_PID != null && AppController.getInstance().user_PID.length() > 0) {
                        AppController.getInstance().userAuthPartner(context, "U", "MEMBER", AppController.getInstance().user_PID);
                    }
                    else {
                        AppController.getInstance().userAuthPartner(context, "U", "MEMBER", AppController.TAG);
                    }
                }
                else {
                    // Each missing agreement gets its own toast, so two toasts appear when neither
                    // row is checked.
                    if(firstChecked == false)
                        Toast.makeText(context, getResources().getString(R.string.message_d371), Toast.LENGTH_SHORT).show();

                    if(secondChecked == false)
                        Toast.makeText(context, getResources().getString(R.string.message_d357), Toast.LENGTH_SHORT).show();
                }
            }
        });

        bannerWebView = findViewById(R.id.agreeBannerWebView);
        bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Settings and user agent are applied before the client and the URL, so the first load
        // already uses them.
        AppController.getInstance().setWebViewWebSetting(bannerWebView);
        AppController.getInstance().setUserAgent(context, bannerWebView.getSettings());
        bannerWebView.setWebViewClient(new SslWebViewClient());

        // A null or empty URL hides the banner instead of loading a blank page.
        if(AppController.getInstance().getAppData().agree_banner_url != null && AppController.getInstance().getAppData().agree_banner_url.length() > 0) {
            bannerWebView.loadUrl(AppController.getInstance().getAppData().agree_banner_url);
        }
        else {
            bannerWebView.setVisibility(View.GONE);
        }
    }
}
