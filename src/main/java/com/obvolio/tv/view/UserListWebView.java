/*
 * Hosts a transparent web page that lists the users of the current chat room and links it to the
 * native screen through a Handler. The owner builds the view with a Handler and an orientation,
 * then calls show with a list type. The first show stores a user-info cookie before loading the
 * page URL built for that room. The page talks back in two ways: calls on JavascriptBridge become
 * Handler messages carrying a USER_DATA payload, and navigations to ppappcall URLs are decoded by
 * PageWebViewClient into activity launches or further messages. The native side pushes results
 * into the page by loading javascript: URLs through mutiSendMessageResult and rtcListUpdate.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.WebActivity;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserListWebView extends FrameLayout {

    /**
     * Orientation codes are passed unchanged into getUserListURL by show, so the page URL can
     * differ between landscape and portrait.
     */
    public static final int SCREEN_TYPE_LAND = 0;
    public static final int SCREEN_TYPE_PORT = 1;

    /**
     * List types accepted by show. Viewer and rtc take the key of the current live data, while bj
     * takes the chat key of the room being made.
     */
    public static final String USER_LIST_TYPE_VIEWER = "viewer";
    public static final String USER_LIST_TYPE_BJ = "bj";
    public static final String USER_LIST_TYPE_RTC = "rtc";

    Context context;
    /**
     * Receives every message this view emits, from the bridge, the page-finished callback and the
     * ppappcall handler. Messages run on the Handler's own looper, not on the thread that sent
     * them.
     */
    Handler handler;
    WebView webView;
    InputMethodManager inputMethodManager;

    int screenType = 0;

    public UserListWebView(Context context, Handler _handler, int _screenType) {
        super(context);
        this.context = context;
        this.handler = _handler;
        this.screenType = _screenType;

        initViews();
    }

    private void initViews() {

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout as children of this FrameLayout, which is why findViewById below
        // finds the top bar and the web view.
        inflater.inflate(R.layout.dialog_user_list_contents, this);

        LinearLayout llTop = findViewById(R.id.ll_user_list_top);

        llTop.setBackgroundColor(Color.TRANSPARENT);

        webView = findViewById(R.id.web_user_list);
        AppController.getInstance().setUserAgent(context, webView.getSettings());

        // Exposes JavascriptBridge to page scripts under the shared interface name. Only its
        // @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(new JavascriptBridge(), AppController.JAVASCRIPT_INTERFACE_NAME);

        // The transparent web view and top bar let whatever lies beneath this overlay show through
        // the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AppController.getInstance().setWebViewWebSetting(webView);
        // The user agent is written again after the shared settings are applied, so it is the last
        // value set on these settings.
        AppController.getInstance().setUserAgent(context, webView.getSettings());

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AppController.Debug("UserListWebView - onJsAlert(url) : " + url);
                AppController.Debug("UserListWebView - onJsAlert(message) : " + message);

                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                AppController.Debug("UserListWebView - onJsConfirm");

                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;

            }

        });

        webView.setWebViewClient(new PageWebViewClient());

    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Reports a bulk message send back to the page. For success true and keys 12,34 it loads
     * javascript:completeSendMessage(true,'12,34'), with userKeys placed inside single quotes.
     */
    public void mutiSendMessageResult(boolean success, String userKeys) {
        webView.loadUrl("javascript:completeSendMessage("+success+",'"+userKeys+"')");
    }

    public void reLoad() {
        webView.reload();
    }

    /**
     * Destroys the web view. Every method here goes through webView, so the view must not be shown
     * or reloaded afterwards.
     */
    public void release() {
        webView.destroy();
    }

    /**
     * Holds the methods that page scripts call. Each one only builds a USER_DATA payload and posts
     * it to the Handler, leaving the work to the Handler's owner, which decides what each message
     * code triggers.
     */
    private class JavascriptBridge {

        public JavascriptBridge() { }

        @JavascriptInterface
        public void closeViewerList() {

            AppController.Debug("UserListWebView - closeViewerList()");

            // The keyboard is hidden first, then message 7063 is sent with no payload.
            inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            handler.sendEmptyMessage(7063);
            // The page calls in on a background thread; the web view is touched on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.clearFocus();
                }
            });

        }

        @JavascriptInterface
        public void whisperUser(int targetUserKey, String nickName) {

            AppController.Debug("UserListWebView - whisperUser(targetUserKey) : " + targetUserKey);
            USER_DATA user = new USER_DATA();
            user.key = targetUserKey;
            user.nickName = nickName;
            handler.sendMessage(handler.obtainMessage(7066, user));

        }

        /**
         * kickOutUser, muteUser, appointManager and dismissManager differ only in message code
         * (7068, 7067, 7064, 7065). Each payload holds the target key alone.
         */
        @JavascriptInterface
        public void kickOutUser(int targetUserKey) {

            AppController.Debug("UserListWebView - kickOutUser(targetUserKey) : " + targetUserKey);
            USER_DATA user = new USER_DATA();
            user.key = targetUserKey;
            handler.sendMessage(handler.obtainMessage(7068, user));

        }

        @JavascriptInterface
        public void muteUser(int targetUserKey) {

            AppController.Debug("UserListWebView - muteUser(targetUserKey) : " + targetUserKey);
            USER_DATA user = new USER_DATA();
            user.key = targetUserKey;
            handler.sendMessage(handler.obtainMessage(7067, user));

        }

        @JavascriptInterface
        public void appointManager(int targetUserKey) {

            AppController.Debug("UserListWebView - appointManager(targetUserKey) : " + targetUserKey);
            USER_DATA user = new USER_DATA();
            user.key = targetUserKey;
            handler.sendMessage(handler.obtainMessage(7064, user));

        }

        @JavascriptInterface
        public void dismissManager(int targetUserKey) {

            AppController.Debug("UserListWebView - dismissManager(targetUserKey) : " + targetUserKey);
            USER_DATA user = new USER_DATA();
            user.key = targetUserKey;
            handler.sendMessage(handler.obtainMessage(7065, user));

        }

        @JavascriptInterface
        public void sendMessage(String targetUsers, String msg) {

            AppController.Debug("UserListWebView - sendMessage(targetUsers) : " + targetUsers);
            AppController.Debug("UserListWebView - sendMessage(msg) : " + msg);
            String sMsg = targetUsers;
            sMsg = sMsg.replace("[", "");
            sMsg = sMsg.replace("]", "");

            USER_DATA targetUser = new USER_DATA();
            targetUser.messageUsersKeys = sMsg;
            targetUser.messageContent = msg;
            handler.sendMessage(handler.obtainMessage(7069, targetUser));

        }

    }

    /**
     * Writes the userInfo cookie for this URL from the user key (0 when the key is not above
     * zero), A, the app version, 1 and the language. For key 57 and language en the value is
     * userInfo=57|A| followed by the version, then |1|en;. It also assigns cookieManager, which
     * loadUrlWithCookie reads right after.
     */
    private void setCookie(String url) {

        AppController.Debug("UserListWebView - setCookie : " + url);

        // CookieSyncManager needs an instance before getInstance().sync() below can be called.
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();
        String preCookies = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);

        AppController.Debug("UserListWebView - preCookie : " + preCookies);

        String cookies = "userInfo=0|A|";
        if(AppController.getInstance().getUserData().key > 0) {
            cookies = "userInfo=" + AppController.getInstance().getUserData().key + "|" + "A" + "|";
        }

        String pCookies = cookies + AppController.VERSION + "|" + 1 + "|" + AppController.getInstance().getLanguage() + ";";
        AppController.Debug("UserListWebView - cookieString : " + pCookies);

        // Only reset the cookies when the stored user info is missing or stale
        if (preCookies == null || !preCookies.contains(AppController.getInstance().getUserData().key + "|A|" + AppController.VERSION + "|1|" + AppController.getInstance().getLanguage())) {
            // removeAllCookies clears every cookie the app's web views hold, not only those for
            // this URL, before the fresh value is written.
            cookieManager.removeAllCookies(null);
            cookieManager.setCookie(url, pCookies);
            CookieSyncManager.getInstance().sync();
        }

    }

    /**
     * Last URL built by show. An unmatched type leaves the previous value in place, so show then
     * reloads that same page, or an empty URL if no type has matched yet.
     */
    String userListUrl = "";
    CookieManager cookieManager;

    /**
     * Returns without loading when the room data that its type needs is missing. For a known type,
     * the URL comes from getUserListURL with the type, the chat key and screenType.
     */
    public void show(String type) {

        AppController.Debug("UserListWebView - UserListWebView(type) : " + type);

        switch (type) {
            case UserListWebView.USER_LIST_TYPE_VIEWER :
                if(AppController.getInstance().getCurrentLiveData() == null) { return; }
                AppController.Debug("UserListWebView - USER_LIST_TYPE_VIEWER(chatKey) : " + AppController.getInstance().getCurrentLiveData().key);
                userListUrl = AppController.getInstance().getUserListURL(type, AppController.getInstance().getCurrentLiveData().key, screenType);
                break;
            case UserListWebView.USER_LIST_TYPE_BJ :
                if(AppController.getInstance().getMAKE_ROOM() == null) { return; }
                AppController.Debug("UserListWebView - USER_LIST_TYPE_BJ(chatKey) : " + AppController.getInstance().getMAKE_ROOM().chatKey);
                userListUrl = AppController.getInstance().getUserListURL(type, AppController.getInstance().getMAKE_ROOM().chatKey, screenType);
                break;
            case UserListWebView.USER_LIST_TYPE_RTC :
                if(AppController.getInstance().getCurrentLiveData() == null) { return; }
                AppController.Debug("UserListWebView - USER_LIST_TYPE_RTC(chatKey) : " + AppController.getInstance().getCurrentLiveData().key);
                userListUrl = AppController.getInstance().getUserListURL(type, AppController.getInstance().getCurrentLiveData().key, screenType);
                break;
        }

        // Only the first load goes through the cookie step. Later loads rely on the cookies
        // already stored in CookieManager.
        if(isFirstLoad) {
            isFirstLoad = false;
            loadUrlWithCookie(userListUrl);
        } else {
            webView.loadUrl(userListUrl);
        }

    }

    /**
     * setCookie must run first because it assigns cookieManager, which is null until then.
     */
    private void loadUrlWithCookie(String url) {

        setCookie(url);

        String str = cookieManager.getCookie(url);
        AppController.Debug("UserListWebView - cookie : " + str);

        webView.loadUrl(url);

    }

    /**
     * Forwards a chat message string to the page's onChatMessage by loading a javascript: URL. The
     * string goes between single quotes, so for abc the page runs onChatMessage('abc').
     */
    public void rtcListUpdate(String str) {

        AppController.Debug("UserListWebView - rtcListUpdate : javascript:onChatMessage('"+str+"')");
        webView.loadUrl("javascript:onChatMessage('"+str+"')");

    }

    /**
     * Set to false by the first show. It is public, so code outside this class can set it to true
     * again to repeat the cookie step on the next show.
     */
    public boolean isFirstLoad = true;

    /**
     * Reports each finished load as message 3099 and routes each navigation. ppappcall URLs are
     * handled in the app, pages of the main site load in place, and any other URL goes to an
     * outside app.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            AppController.Debug("UserListWebView - onPageFinished(url) : " + url);
            handler.sendEmptyMessage(3099);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppController.Debug("UserListWebView - onPageStarted(url) : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            AppController.Debug("AgreeView - onReceivedSslError(error.url) : " + error.getUrl());

            // The base WebViewClient cancels the load on an SSL error, so a page with a
            // certificate error is not shown.
            super.onReceivedSslError(view, handler, error);

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("UserListWebView - shouldOverrideUrlLoading(url) : " + url);

            // Branches are tried in order with contains, so a URL holding several markers takes
            // the first one listed. Every branch except 1to1_chat writes isStoreResult, true only
            // for type=webview, and every ppappcall URL returns true, so the web view itself never
            // loads it.
            if (url.startsWith("ppappcall")) {

                if (url.contains("type=webview")) {

                    AppController.getInstance().isStoreResult = true;

                    // The target is the text between the first target= and any later one,
                    // URL-decoded, so target=a%2Fb gives a/b.
                    String[] msgbox = url.split("target=");

                    if(msgbox != null && msgbox.length > 1) {

                        try {
                            Intent webviewIntent = new Intent(context, WebActivity.class);
                            webviewIntent.putExtra("URL", URLDecoder.decode(msgbox[1], "UTF-8"));
                            ((Activity)context).startActivityForResult(webviewIntent, 1027);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }


                } else if (url.contains("type=wv_exit")) {

                    AppController.getInstance().isStoreResult = false;
                    // Leaving the web view also sends the app to the main screen with a reload,
                    // but only when the URL carries &after=go_main.
                    if (url.contains("&after=go_main")) {
                        AppController.getInstance().goMainActivityWithReload(context);
                    }

                } else if (url.contains("type=live")) {

                    AppController.getInstance().isStoreResult = false;

                    String[] msgbox = url.split("target=");
                    if (msgbox.length < 2) {
                        return true;
                    }

                    try {
                        // The decoded target is handed to getVideoDetailData along with this
                        // view's handler, so the reply reaches the same owner.
                        HttpConnection.getVideoDetailData(handler, URLDecoder.decode(msgbox[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if (url.contains("type=sign_up")) {

                    AppController.getInstance().isStoreResult = false;

                    Intent intent;

                    // Global builds open the global sign-up activity and others open the regular
                    // one. Both get SIGNUP set to true and request code 1001.
                    if(AppController.getInstance().getAppData().isGlobal) {
                        intent = new Intent(context, New_GlobalLoginSignupActivity.class);
                    } else {
                        intent = new Intent(context, New_LoginSignupActivity.class);
                    }

                    intent.putExtra("SIGNUP", true);

                    ((Activity)context).startActivityForResult(intent, 1001);

                } else if (url.contains("type=login")) {

                    AppController.getInstance().isStoreResult = false;
                    AppController.getInstance().goLogin(context, 1002);

                } else if (url.contains("type=url")) {

                    AppController.getInstance().isStoreResult = false;

                    String[] msgbox = url.split("target=");
                    if (msgbox.length < 2) {
                        return true;
                    }
                    // The decoded target opens in whichever app handles it as a browsable link. If
                    // decoding fails, the intent starts with no data.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    try {
                        intent.setData(Uri.parse(URLDecoder.decode(msgbox[1], "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    context.startActivity(intent);

                } else if(url.contains("type=memo")) {

                    AppController.getInstance().isStoreResult = false;

                    // memo splits on nick= instead of target=, and the decoded nickname opens
                    // MessageSendActivity with TYPE set to 4.
                    String[] msgbox = url.split("nick=");
                    if (msgbox.length < 2) {
                        return true;
                    }

                    Intent intent = new Intent(context, MessageSendActivity.class);
                    intent.putExtra("TYPE", 4);

                    try {
                        intent.putExtra("USER_NICK", URLDecoder.decode(msgbox[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    context.startActivity(intent);

                } else if(url.contains("1to1_chat")) {

                    // The value of the first query parameter is taken as the user key, whatever
                    // its name, so ?user=42&x=1 gives 42, which is sent as message 7079.
                    String[] urlParts = url.split("\\?");

                    String[] queryParams = urlParts[1].split("&");

                    String[] keyValue = queryParams[0].split("=");

                    USER_DATA user = new USER_DATA();
                    user.key = Integer.parseInt(keyValue[1]);
                    handler.sendMessage(handler.obtainMessage(7079, user));

                }

                return true;
            } else if (url.startsWith(AppController.getInstance().getMainURL() + "/")) {

                // Returning false lets the web view load pages of the main site itself.
                return false;
            } else {
                // Outside sites open in the browser, away from the page bridge.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
                return true;
            }
        }
    }

}
