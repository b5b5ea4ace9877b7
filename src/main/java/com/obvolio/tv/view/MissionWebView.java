/*
 * Hosts a WebView that shows a mission list or mission result page, built from MAIN_URL and a
 * mission id, and relays what the page does to the owner's Handler as numbered messages. Loads go
 * through a user cookie that is rewritten only when the stored one does not match the current
 * user, version and language. The page reports back through a JavaScript bridge, through alert and
 * confirm dialogs, and through ppappcall links caught by the WebViewClient. Links that leave the
 * page set isFirstLoad again, so the next show starts from the list URL.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.obvolio.tv.R;
import com.obvolio.tv.WebActivity;
import com.obvolio.tv.data.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;

public class MissionWebView extends FrameLayout {

    Context context;
    WebView webView;
    LinearLayout backLayout;
    InputMethodManager inputMethodManager;
    String missionId;
    /**
     * Relative until the constructor or show(String) prefixes MAIN_URL; it stays relative if the
     * constructor gets an empty id.
     */
    String listPath = "/webview/mission_info_list/";
    String resultPath = "/webview/mission_result/";
    Handler messageHandler;
    /**
     * While true, show loads listPath with the cookie; afterwards show only reloads the current
     * page. The client sets it back to true whenever it leaves through a ppappcall link.
     */
    public boolean isFirstLoad = true;
    CookieManager cookieManager;

    /**
     * missionID must not be null because its length is read. Without a result the URL is MAIN_URL
     * + "/webview/mission_info_list/" + id; with a result it is MAIN_URL +
     * "/webview/mission_result/" + id, plus "/0" when isStoreResult, so id 42 gives
     * .../mission_result/42/0.
     */
    public MissionWebView(Context context, Handler handler, String missionID, boolean isResult, boolean isStoreResult) {
        super(context);

        this.context = context;
        this.messageHandler = handler;
        this.missionId = missionID;

        if (missionId.length() > 0) {
            if (!isResult) {
                listPath = AppController.getInstance().MAIN_URL + listPath + missionID;
            } else {
                if (isStoreResult) {
                    listPath = AppController.getInstance().MAIN_URL + resultPath + missionId + "/0";
                } else {
                    listPath = AppController.getInstance().MAIN_URL + resultPath + missionId;
                }
            }
        }

        AppController.Debug("MissionWebView - url : " + listPath);

        initViews();
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mission_web_layout, this);

        backLayout = (LinearLayout) findViewById(R.id.web_back_layout);
        backLayout.setBackgroundColor(0x00000000);


        webView = (WebView) findViewById(R.id.mission_web_view);
        // The page reaches MissionJsBridge under AppController.JAVASCRIPT_INTERFACE_NAME.
        webView.addJavascriptInterface(new MissionJsBridge(), AppController.JAVASCRIPT_INTERFACE_NAME);
        // Transparent so whatever lies under this view shows through where the page paints
        // nothing.
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AppController.getInstance().setWebViewWebSetting(webView);
        AppController.getInstance().setUserAgent(context, webView.getSettings());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("MissionWebView - onJsAlert(url) : " + url);
                AppController.Debug("MissionWebView - onJsAlert(message) : " + message);

                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
                AppController.Debug("MissionWebView - onJsConfirm");
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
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
        webView.setWebViewClient(new MissionWebClient());
    }

    /**
     * Writes a userInfo cookie of the form key|A|VERSION|1|language, using 0 as the key when the
     * user key is not positive; key 57 gives userInfo=57|A|<VERSION>|1|<language>;. If the current
     * cookie for url already holds that string nothing changes; otherwise removeAllCookies clears
     * every cookie before the new one is set. It also assigns cookieManager.
     */
    private void setCookie(String url) {
        AppController.Debug("MissionWebView - setCookie : " + url);
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();

        String preCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);

        AppController.Debug("MissionWebView - preCookie : " + preCookie);

        String userInfo = "";
        if (AppController.getInstance().getUserData().key <= 0) {
            userInfo = "userInfo=0|A|";
        } else {
            userInfo = "userInfo=" + AppController.getInstance().getUserData().key + "|" + "A" + "|";
        }

        userInfo = userInfo + AppController.VERSION + "|" + 1 + "|" + AppController.getInstance().getLanguage() + ";";

        AppController.Debug("MissionWebView - cookieString : " + userInfo);

        if ((preCookie == null) ||
                !preCookie.contains(AppController.getInstance().getUserData().key + "|A|" + AppController.VERSION
                        + "|" + 1 + "|" + AppController.getInstance().getLanguage())) {
            cookieManager.removeAllCookies(null);
            cookieManager.setCookie(url, userInfo);
            CookieSyncManager.getInstance().sync();
        }
    }

    public LinearLayout getBackLayout() {
        return this.backLayout;
    }

    public WebView getWebView() {
        return this.webView;
    }

    private void loadUrlWithCookie(String url) {
        // setCookie must run first: it assigns cookieManager, which the debug line reads, and the
        // cookie has to be in place before the request goes out.
        setCookie(url);
        AppController.Debug("MissionWebView - cookie : " + cookieManager.getCookie(url));
        webView.loadUrl(url);
    }

    public void show() {
        // The first call loads listPath with the cookie; later calls reload whatever page the
        // WebView shows, without touching the cookie.
        if (isFirstLoad) {
            isFirstLoad = false;
            loadUrlWithCookie(listPath);
        } else {
            webView.reload();
        }
    }

    /**
     * The id is appended to the relative mission list path, then prefixed with MAIN_URL.
     */
    public void show(String missionID) {
        // Only the first call uses missionID; later calls reload the current page and ignore the
        // argument.
        if (isFirstLoad) {
            isFirstLoad = false;
            this.missionId = missionID;
            listPath = AppController.getInstance().MAIN_URL + "/webview/mission_info_list/" + missionId;

            AppController.Debug("MissionWebView - show(url) : " + listPath);
            loadUrlWithCookie(listPath);
        } else {
            webView.reload();
        }
    }

    public void login() {
        // Loads listPath with a fresh cookie check regardless of isFirstLoad, so a changed user
        // key is written before the request.
        loadUrlWithCookie(listPath);
    }

    public void reLoad(JSONArray msg) {
        AppController.Debug("MissionWebView - reLoad(msg) : " + msg);
        // The array's JSON text is placed as the argument of renderMissionInfoList, so the page
        // receives it as a JavaScript array literal.
        webView.loadUrl("javascript:renderMissionInfoList(" + msg + ")");
    }

    public void release() {
        // The WebView cannot be used after destroy, so this must be the last call on the view.
        webView.destroy();
    }

    /**
     * Page JavaScript calls these methods off the UI thread, so each one only hands a message to
     * messageHandler for the owner to act on.
     */
    private class MissionJsBridge {
        @JavascriptInterface
        public void closeMissionInfoList() {
            AppController.Debug("MissionWebView - closeMissionInfoList()");

            // 7078 is also sent by the client before it leaves through a ppappcall link.
            messageHandler.sendEmptyMessage(7078);
        }

        @JavascriptInterface
        public void recommendBj(String vod_key, int quality) {
            AppController.Debug("MissionWebView - recommendBj(vodKey) : " + vod_key);
            AppController.Debug("MissionWebView - recommendBj(bjKey) : " + quality);
            // Both arguments are only logged; the message carries neither.
            messageHandler.sendEmptyMessage(3094);
        }

        @JavascriptInterface
        public void sendMissionGold(String missionID, int quantity, String missionTitle) {
            AppController.Debug("MissionWebView - sendMissionGold(missionID) : " + missionID);
            AppController.Debug("MissionWebView - sendMissionGold(gold) : " + quantity);
            AppController.Debug("MissionWebView - sendMissionGold(missionTitle) : " + missionTitle);

            // Title and id travel as one string: title Dance and id m9 give Dance|m9. It goes out
            // as obj of message 3093, with the quantity in arg1.
            String title_id = missionTitle + "|" + missionID;

            AppController.Debug("MissionWebView - sendMissionGold(title_id) : " + title_id);

            messageHandler.sendMessage(
                    messageHandler.obtainMessage(3093,
                            quantity, 0, title_id));
        }
    }

    class MissionWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView web, String url) {
            super.onPageFinished(web, url);
            AppController.Debug("MissionWebView - onPageFinished(url) : " + url);

            // Sent after every finished load, including reloads and pages reached by links.
            messageHandler.sendEmptyMessage(3099);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppController.Debug("MissionWebView - onPageStarted(url) : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppController.Debug("AgreeView - onReceivedSslError(error.url) : " + error.getUrl());
            // the default implementation cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("MissionWebView - shouldOverrideUrlLoading(url) : " + url);

            // Intent links are parsed, limited to the browsable category and stripped of component
            // and selector, so the system resolves them by normal intent matching. packageName is
            // read before launching so that, when nothing handles the intent, the store page for
            // that package opens instead.
            if (url.startsWith("intent:")) {
                String packageName = null;
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // context must be an Activity here; a failed cast lands in the generic catch,
                    // and the method then returns false so the WebView loads the URL itself.
                    packageName = intent.getPackage();

                    ((Activity) context).startActivity(intent);

                    return true;
                } catch (ActivityNotFoundException e) {
                    // 앱 미설치 등으로 실행할 앱이 없는 경우 처리
                    if (packageName != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));

                        try {
                            ((Activity) context).startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }

                        return true;
                    } else {
                        // Without a package there is no store page to open, so the trace is
                        // printed and control falls through to return false.
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("ppappcall")) {
                // Every ppappcall URL is consumed, even with an unknown type. Types are tested in
                // the order webview, login, url, so a URL naming more than one takes the first.
                if (url.contains("type=webview")) {
                    // Shared flag kept in AppController; it is set before the new activity opens.
                    AppController.getInstance().isStoreResult = true;

                    // splitString[1] is the text after the first target= (up to any later one),
                    // URL-decoded as UTF-8, so target=%2Fpage%3Fa%3D1 opens WebActivity with
                    // /page?a=1. Without target= nothing opens.
                    String[] splitString = url.split("target=");
                    if (splitString != null && splitString.length > 1) {
                        try {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("URL", URLDecoder.decode(splitString[1], "UTF-8"));

                            // Resetting isFirstLoad makes the next show load listPath with the
                            // cookie again instead of reloading the page left behind; 7078 then
                            // notifies the owner, as the page's close call does.
                            isFirstLoad = true;
                            messageHandler.sendEmptyMessage(7078);

                            ((Activity) context).startActivityForResult(intent, 1027);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (url.contains("type=login")) {
                    // Same reset and message as above, then login starts with request code 1002.
                    isFirstLoad = true;
                    messageHandler.sendEmptyMessage(7078);
                    AppController.getInstance().goLogin(context, 1002);
                } else if (url.contains("type=url")) {
                    // A type=url link without "target=" is ignored.
                    String[] key = url.split("target=");
                    if (key.length < 2) {
                        return true;
                    }
                    // Opens the decoded target with ACTION_VIEW in any browsable handler.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        intent.setData(Uri.parse(URLDecoder.decode(key[1], "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    isFirstLoad = true;
                    messageHandler.sendEmptyMessage(7078);
                    context.startActivity(intent);
                }
                return true;
            }

            // Any other URL, including ordinary web pages, is loaded by the WebView itself.
            return false;
        }
    }
}
