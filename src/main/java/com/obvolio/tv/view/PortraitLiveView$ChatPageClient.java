/*
 * Web view client for the portrait chat page. After each page load, it can trigger a join alarm
 * message when a level-up flag is set, then sets the chat line mode and background through
 * JavaScript.
 */
package com.obvolio.tv.view;

import android.webkit.WebView;

import com.obvolio.tv.data.AppController;

class PortraitLiveView$ChatPageClient extends PortraitLiveView.PortraitWebViewClient {
   final PortraitLiveView portraitLiveView;

   PortraitLiveView$ChatPageClient(PortraitLiveView liveView) {
      // PortraitWebViewClient is an inner class, so its constructor needs the enclosing
      // PortraitLiveView instance.
      liveView.super();
      this.portraitLiveView = liveView;
   }

   @Override
   public void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);

      AppController.Debug("LiveVideoActivity - chat_WV_onPageFinished(url) : "+url);

      AppController.Debug("LiveVideoActivity - chat_WV_onPageFinished(LchatVisible) : "+AppController.getInstance().LchatVisible);

      // The level-up flag is cleared on the first finished load; the alarm runs only if
      // LchatVisible then contains "1", and that value is replaced by "/0".
      if(this.portraitLiveView.isLevelUpShown == true){
         this.portraitLiveView.isLevelUpShown = false;
         if(AppController.getInstance().LchatVisible.contains("1") == true){
            AppController.getInstance().LchatVisible = "/0";
            AppController.Debug("LiveVideoActivity - chat_WV_onPageFinished(appendJoinAlarmMsg)");
            this.portraitLiveView.chat_WV.loadUrl("javascript:appendJoinAlarmMsg()");
         }
      }

      // Both settings are reapplied after every finished load.
      this.portraitLiveView.chat_WV.loadUrl("javascript:set_chat_line_mode(1)");
      this.portraitLiveView.chat_WV.loadUrl("javascript:set_background(0)");
   }
}
