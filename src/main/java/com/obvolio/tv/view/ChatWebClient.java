/*
 * Web client for the live view's chat WebView. After every page load it makes the WebView
 * transparent. After the first load only, when the shared LchatVisible string contains "1", it
 * sets that string to "/0" and runs the page's appendJoinAlarmMsg() once.
 */
package com.obvolio.tv.view;

import android.graphics.Color;
import android.webkit.WebView;

import com.obvolio.tv.data.AppController;

class ChatWebClient extends NewLiveView.LiveWebViewClient {
    final NewLiveView liveView;

    ChatWebClient(NewLiveView view) {
        // LiveWebViewClient is an inner class of NewLiveView, so the view has to be passed as its
        // enclosing instance.
        view.super();
        this.liveView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppController.Debug("LiveVideoActivity - chat_WV_onPageFinished(url) : " + url);
        AppController.Debug("LiveVideoActivity - chat_WV_onPageFinished(LchatVisible) : " + AppController.getInstance().LchatVisible);
        if (this.liveView.isChatFirstLoad) {
            this.liveView.isChatFirstLoad = false;
            if (AppController.getInstance().LchatVisible.contains("1")) {
                AppController.getInstance().LchatVisible = "/0";
                AppController.Debug("LiveVideoActivity - chat_WV_onPageFinished(appendJoinAlarmMsg)");
                this.liveView.chat_WV.loadUrl("javascript:appendJoinAlarmMsg()");
            }
        }

        this.liveView.chat_WV.setBackgroundColor(Color.TRANSPARENT);
    }
}
