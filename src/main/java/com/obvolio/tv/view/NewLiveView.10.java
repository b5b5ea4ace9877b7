package com.obvolio.tv.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Live broadcast screen built on a FrameLayout. It holds the chat WebView, a pop-up WebView, the
 * player menu and an RTC container, and it receives emoticon key clicks from the grid adapter.
 */
public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {
    /**
     * Values for sendType. On wv_exit they decide whether the item list or the sticon list is
     * reloaded.
     */
    public static int SEND_TYPE_ITEM = 4;
    public static int SEND_TYPE_STICON = 2;
    FrameLayout chatLayout;
    TextView amountText;
    Adapter_NewLive_Item itemAdapter;
    FrameLayout bottomLayout;
    Adapter_NewLive_Item itemAdapter2;
    LinearLayout bottomBarLayout;
    InputMethodManager inputMethodManager;
    LinearLayout slideLayout;
    Animation slideAnimation;
    private FrameLayout rtcContainer;
    private RTCView rtcView;
    WebView webView;
    Menu_Land_Live_View landMenuView;
    TextView webTitleText;
    public WebView chat_WV;
    ImageButton chatToggleButton;
    RecyclerView itemRecyclerView;
    LinearLayout chatEditPanel;
    private PopupWindow popupWindow;
    LinearLayout userListPanel;
    FrameLayout bottomFrame;
    EditText chatInput;
    FrameLayout emptyLayout;
    LinearLayout emoticonLayout;
    TextView decreaseText;
    boolean isKeyboardShown = false;
    boolean chatMenuOpen = false;
    public int orientation = 1; // 1 : 세로 , 2 : 가로
    int sendType;
    boolean flagEnabled;
    public Handler handler;
    private boolean isRtcStarted;
    Handler activityHandler;
    Context context;

    private class AdParamsInterface {
        @JavascriptInterface
        public void setAndADParams(String orderID, String productID, String productName, String price) {
            AppController.Debug("LiveVideoActivity - setAndADParams(orderID) : "+orderID);
            AppController.Debug("LiveVideoActivity - setAndADParams(productID) : "+productID);
            AppController.Debug("LiveVideoActivity - setAndADParams(productName) : "+productName);
            AppController.Debug("LiveVideoActivity - setAndADParams(price) : "+price);
        }
    }


    class LiveWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppController.Debug("LiveVideoActivity - onPageFinished(url) : "+url);
            webTitleText.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppController.Debug("LiveVideoActivity - onPageStarted(url) : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppController.Debug("LiveVideoActivity - onReceivedSslError(error.url) : " + error.getUrl());
            // the default implementation cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("LiveView_WebView - shouldOverrideUrlLoading(url) : " + url);
            // Checks run in order and the first match wins. intent: links go to other apps,
            // ppappcall links are handled here, and anything else returns false so the WebView
            // loads it itself.
            if (url.startsWith("intent:")) {
                String packageName = null;
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The browsable category limits targets to activities that declare it.
                    // Clearing the component and selector makes resolution go through intent
                    // filters instead of a class the page names.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Read before startActivity so the catch block still has the package for the
                    // store fallback.
                    packageName = intent.getPackage();
                    ((Activity) context).startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // app not installed: open its store page instead
                    if (packageName != null) {
                        Intent intent2 = new Intent("android.intent.action.VIEW");
                        intent2.setData(Uri.parse("market://details?id=" + packageName));
                        ((Activity) context).startActivity(intent2);
                        return true;
                    }
                    e.printStackTrace();
                    // With no package to look up, returning false hands the intent: URL back to
                    // the WebView.
                    return false;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return false;
                }
            } else if (!url.startsWith("ppappcall")) {
                return false;
            } else {
                AppController.Debug("LiveView_WebView - shouldOverrideUrlLoading(ppappcall)");
                // Type values are matched as substrings anywhere in the URL, so their order in
                // this chain decides which one applies.
                if (url.contains("type=wv_exit")) {
                    removeWebView();
                    // The list matching the current send type is only refreshed while the chat
                    // menu is open. Any other send type refreshes nothing.
                    if (chatMenuOpen) {
                        if(sendType == SEND_TYPE_ITEM){
                            HttpConnection.livePlayerItemList(handler,"A");
                        }else if(sendType == SEND_TYPE_STICON){
                            HttpConnection.liveGiftSticonList(handler);
                        }
                    }
                    // This matches only when another parameter comes before "after", because of
                    // the leading "&".
                    if (url.contains("&after=go_main")) {
                        AppController.getInstance().goMainActivityWithReload(context);
                    }
                } else if (url.contains("type=wv_refresh")) {
                    // The cookie is reapplied before reloading so the reloaded request carries it.
                    applySetCookie(NewLiveView.this, webView.getUrl());
                    webView.reload();
                } else if (url.contains("type=live")) {
                    // Element 1 is the text after the first "target=", up to any later "target=".
                    // For example, "...type=live&target=ab%20c" decodes to "ab c".
                    String[] tempArr = url.split("target=");
                    try {
                        String targetKey = URLDecoder.decode(tempArr[1], "UTF-8");
                        // Picking the live already playing only shows a toast and leaves the
                        // WebView open.
                        if (targetKey.equals(AppController.getInstance().getCurrentLiveData().key)){
                            Toast.makeText(context, context.getResources().getString(R.string.live_chat_cell_click_me), Toast.LENGTH_SHORT).show();
                        } else {
                            HttpConnection.getVideoDetailData(activityHandler, targetKey);
                            removeWebView();
                        }
                    } catch (UnsupportedEncodingException e3) {
                        e3.printStackTrace();
                    }
                } else if (url.contains("type=memo")) {
                    String[] tempArr2 = url.split("nick=");
                    Intent intent2 = new Intent(context, MessageSendActivity.class);
                    intent2.putExtra("TYPE", 4);
                    try {
                        intent2.putExtra("USER_NICK", URLDecoder.decode(tempArr2[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e4) {
                        e4.printStackTrace();
                    }
                    context.startActivity(intent2);
                    removeWebView();
                }
                // Every ppappcall URL is consumed, including types not matched above.
                return true;
            }
        }
    }

    /**
     * Works like a back/menu toggle. In landscape it closes the first open layer in this order:
     * user panel, emoticon popup, chat menu, then toggles the player menu.
     */
    public void showVideoViewMenu() {
        AppController.Debug("LiveView - showVideoViewMenu()");

        if(orientation == 2){
            if(userListPanel.getVisibility() == VISIBLE){
                closeUserWeb();
                return;
            }else{
                AppController.Debug("LiveView - showVideoViewMenu(1111)");
                if (slideLayout.getVisibility() == VISIBLE) {
                    slideLayout.startAnimation(slideAnimation);
                }
                AppController.Debug("LiveView - showVideoViewMenu(2222)");
                if (popupWindow != null && popupWindow.isShowing()) {
                    AppController.Debug("LiveView - showVideoViewMenu(3333)");
                    hideEmoticonView();
                    return;
                } else if (chatMenuOpen)
                {
                    AppController.Debug("LiveView - showVideoViewMenu(5555)");
                    chatMenuOpen = false;
                    setSendViewVisible(false);
                    setChatEditVisible(false);
                    chatLayout.setVisibility(VISIBLE);
                }else {
                    AppController.Debug("LiveView - showVideoViewMenu(6666)");
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    if (landMenuView.getVisibility() == GONE) {
                        if(emoticonLayout.getVisibility() == VISIBLE) emoticonLayout.setVisibility(GONE);
                        showPlayerMenu();
                    }else {
                        updateMissionVisibility();
                        hidePlayerMenu();
                    }
                }
                // Runs after every landscape branch that did not return early.
                SystemBar(orientation);
            }
        }else {
            if (landMenuView.getVisibility() == GONE) {
                AppController.Debug("LiveView - showVideoViewMenu(playerMenu_FL_GONE)");
                if (popupWindow != null && popupWindow.isShowing()) {
                    applyNormalLayout();
                    hideEmoticonView();
                }
                if (chatMenuOpen) {
                    chatMenuOpen = false;
                    if (slideLayout.getVisibility() == VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }
                    setChatEditVisible(false);
                    setSendViewVisible(false);
                    applyNormalLayout();
                    bottomLayout.setVisibility(VISIBLE);
                } else if (chatEditPanel.getVisibility() == GONE) {
                    showPlayerMenu();
                }
                // The keyboard is hidden only when it is known to be shown. The chat edit panel is
                // closed whether or not it was open.
                if (isKeyboardShown) {
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                }
                setChatEditVisible(false);
            } else if (landMenuView.getVisibility() == VISIBLE) {
                AppController.Debug("LiveView - showVideoViewMenu(playerMenu_FL_GONE)");
                hidePlayerMenu();
            }
        }
    }

    public void startRTC() {
        AppController.Debug("NewLiveView - startRTC()");
        hidePlayerMenu();

        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) rtcContainer.getLayoutParams();
        int  mode = orientation;
        String key;
        param.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // A height of 0 with a ratio lets ConstraintLayout derive the height from the full width
        // at 16:9.
        if(mode == 2) {
            param.height = 0;
            param.dimensionRatio = "16:9";
            rtcContainer.setLayoutParams(param);
            key = "RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC";
        }else {
            // Here the height is set explicitly, and the ratio is cleared so it does not override
            // it. If getScreenSize(0) returns 1080, the height is 1080 * 16 / 9 = 1920. Integer
            // division truncates, so 1081 gives 1921.
            param.height = AppController.getInstance().getScreenSize(0) * 16 / 9;
            param.dimensionRatio = "";
            rtcContainer.setLayoutParams(param);
            key = "RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC";
        }

        rtcView = new RTCView(context, handler, AppController.getInstance().getCurrentLiveData().bqData, AppController.getInstance().getCurrentLiveData().bqData.rtc_data.roomKey, key);
        // A new RTCView is created and added on every call.
        rtcContainer.addView(rtcView);
        rtcView.startRTC();
        isRtcStarted = true;
        rtcContainer.setVisibility(VISIBLE);
        landMenuView.setVisibilityRTCButtons(true);
        // Live playback is paused while RTC runs. Effect sound is switched off only if the player
        // is not already muted.
        if(getLiveLayout() != null) {
            getLiveLayout().pause();
            if(!getLiveLayout().isMute()) getLiveLayout().getEffectView().SoundOff();
        }
    }

    public void userMute(int pos){
        // Builds quoted JS arguments, with pos passed as a string. For example:
        // userMute('liveKey','userKey','3','bjKey').
        String params = "'"+AppController.getInstance().getCurrentLiveData().key+"','"+AppController.getInstance().getUserData().key+"','"+pos+"','"+AppController.getInstance().getCurrentLiveData().bjKey+"'";
        AppController.Debug("NewLiveView - onclick(landUserClickMenu_mute_IV) : "+params);
        chat_WV.loadUrl("javascript:userMute("+params+")");
    }

    public void userRoomOut(int pos){
        String params = "'"+AppController.getInstance().getCurrentLiveData().key+"','"+AppController.getInstance().getUserData().key+"','"+pos+"','"+AppController.getInstance().getCurrentLiveData().bjKey+"'";
        AppController.Debug("LiveVideoActivity - onclick(landUserClickMenu_bye_IV) : "+params);
        chat_WV.loadUrl("javascript:userRoomOut("+params+")");
    }

    public void userWhisper(String nickName){
        // Puts an "@nick " prefix in the input and moves the cursor to the end so typing continues
        // after it.
        chatInput.setText("@" + nickName +" ");
        chatInput.setSelection(chatInput.length());
        openChat();
    }

    public void webChatSetting(){
        // The chat's handler is rebound only when a chat object already exists.
        if(AppController.getInstance().getChat() != null) {
            AppController.getInstance().getChat().setHandler(handler);
        }

        String url = AppController.getInstance().getChatURL(AppController.getInstance().getCurrentLiveData().key, AppController.getInstance().getUserData().key, false);
        // The cookie is set before loadUrl so the first chat request includes it.
        AppController.getInstance().setCookie(context, url);
        chat_WV.loadUrl(url);
        AppController.Debug("LiveVideoActivity - onCreate(chatURL) : "+url);
    }
}
