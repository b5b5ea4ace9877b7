/*
 * Hosts a chat page in a transparent WebView inflated from the vod_chat layout, and drives the
 * page by running its JavaScript functions through loadUrl with javascript: URLs. The constructor
 * loads chatUrl immediately. ChatWebViewClient sets pageFinished when loading completes and, in
 * portrait mode, switches the page's line mode and background at that moment. Callers can check
 * isPageFinished before pushing messages with setMessage or clearing the list with reset, since
 * both call functions that the page defines.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class VodChatView extends FrameLayout {
    Context context;
    Handler parentHandler;
    WebView chatView;
    String chatUrl;
    boolean pageFinished;
    boolean portrait;

    class ChatWebViewClient extends WebViewClient {
        /**
         * Runs after each page load. pageFinished is set to true here and never reset, so it
         * reflects the first completed load.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            AppController.Debug("VodChatView - onPageFinished(url) : " + url);
            pageFinished = true;
            if (portrait) {
                // The portrait settings are applied here rather than in the constructor because
                // the page functions exist only after the page has loaded.
                chatView.loadUrl("javascript:set_chat_line_mode(1)");
                chatView.loadUrl("javascript:set_background(0)");
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            AppController.Debug("VodChatView - onPageStarted(url) : " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            AppController.Debug("VodChatView - shouldOverrideUrlLoading(url) : " + url);
            // Returning false keeps every navigation inside this WebView.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Defers to the default handling, which cancels the load on an SSL error.
            super.onReceivedSslError(webView, handler, error);
        }
    }

    private void setupWebView() {
        ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vod_chat, this);
        this.chatView = findViewById(R.id.wv);
        this.chatView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.chatView.setHorizontalScrollBarEnabled(false);
        this.chatView.setVerticalScrollBarEnabled(false);
        this.chatView.setBackgroundColor(Color.TRANSPARENT);
        this.chatView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(this.chatView);
        AppController.getInstance().setUserAgent(this.context, this.chatView.getSettings());
        this.chatView.setWebChromeClient(new WebChromeClient() {
        });
        this.chatView.setWebViewClient(new ChatWebViewClient());
        this.chatView.loadUrl(this.chatUrl);
    }

    public VodChatView(Context context, Handler handler, String url) {
        super(context);
        this.pageFinished = false;
        this.portrait = false;
        this.context = context;
        this.parentHandler = handler;
        this.chatUrl = url;
        AppController.Debug("VodChatView - (chat_URL) : " + this.chatUrl);
        setupWebView();
    }

    /**
     * Same as the three-argument constructor, but sets portrait before setupWebView, so the
     * page-finished hook sees the value.
     */
    public VodChatView(Context context, Handler handler, String url, boolean isPortrait) {
        super(context);
        this.pageFinished = false;
        this.portrait = false;
        this.context = context;
        this.parentHandler = handler;
        this.chatUrl = url;
        this.portrait = isPortrait;
        AppController.Debug("VodChatView - (chat_URL) : " + this.chatUrl);
        AppController.Debug("VodChatView - (isPortrait) : " + this.portrait);
        setupWebView();
    }

    public WebView getChat_WV() {
        return this.chatView;
    }

    public boolean isPageFinished() {
        return this.pageFinished;
    }

    public void reset() {
        this.chatView.loadUrl("javascript:chatListClear()");
    }

    public void setMessage(String msg) {
        AppController.Debug("VodChatView - setMessage(msg) : " + msg);
        // escape so the message stays inside the single-quoted JS string
        msg = msg.replace("\\", "\\\\").replace("'", "\\'");
        AppController.Debug("VodChatView - setMessage(msg) : " + msg);
        this.chatView.loadUrl("javascript:chatData('" + msg + "')");
    }
}
