/*
 * Hosts one WebView screen whose page URL comes from the launch intent or from
 * HttpConnection.getWebURL, whose reply reaches mainHandler and starts setUpWebView. Before a
 * load, syncCookies writes a userInfo cookie from the user key, app version and language.
 * loadPageWithCookie then does a plain GET, or a POST of auth fields when authType is set. Windows
 * the page opens become Web_PopUp_View objects stacked in popupContainer and tracked by tag in
 * popupViews. UrlClient turns non-http schemes into app launches or market pages, and treats
 * "ppappcall" URLs as page commands that set the activity result, open screens or call page
 * JavaScript. One image-picker launcher serves the main page and every popup, routed by
 * activePopupIndex.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.Web_PopUp_View;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class WebActivity extends BaseActivity{

    WebView webView;	// 메인 webview
    FrameLayout popupContainer;
    /**
     * Base page for home() and for loadPageWithCookie(""). It is set from the "URL" extra, from
     * the 3044 handler reply, or from a deep link in onNewIntent, and it must be non-null before
     * setUpWebView runs.
     */
    String mainUrl;
    /**
     * Updated at every page start by UrlClient.onPageStarted and written under "LOAD_URL" when
     * instance state is saved.
     */
    String loadedUrl;
    BJ_DATA bjData;
    /**
     * Assigned only inside syncCookies, so loadPageWithCookie calls syncCookies first and only
     * then reads cookies from it.
     */
    CookieManager cookieManager;
    /**
     * Set to this in onCreate. UrlClient casts it back to Activity to start intents and the signup
     * screen.
     */
    Context activityContext;

    // File chooser callback of the main webview
    private ValueCallback<Uri[]> filePathCallback;

    private AlertDialog alertDialog;
    /**
     * Kept equal to popupViews.size(): incremented on each add, decremented on each removal. The
     * container is hidden when it reaches 0.
     */
    private int popupCount = 0;
    /**
     * Tag for the next popup. It is post-incremented, so the first popup gets 0 and the next gets
     * 1. It never goes back down, so a tag stays unique after its popup closes, and close and
     * file-pick messages can find a popup by msg.arg1.
     */
    private int popupTag = 0;
    /**
     * Popups in the order they opened; the last element is the one on top, which back presses
     * remove first.
     */
    private ArrayList<Web_PopUp_View> popupViews = new ArrayList<>();

    /**
     * Card code given to getCardInstallDialog when dialog id 3 is created in onCreateDialog.
     */
    private static String cardKey = "";
    /**
     * Filled in onCreate only for WEB_KEY "AR"; sent as enc_user_key in the POST body of
     * loadPageWithCookie.
     */
    String restUserKey = "";
    /**
     * Empty means loadPageWithCookie does a plain GET. Any other value switches it to a POST to
     * mainUrl carrying auth fields.
     */
    String authType = "";
    /**
     * Read only when authType is "MEMBER" or "FINDID", and appended as user_pid only when
     * non-empty.
     */
    String userPid = "";

    /**
     * Opened in onCreate under AppController.TAG. The editor is used to clear USER_KEY and
     * AUTO_LOGIN when a 7020 reply reports no logged-in user.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Index into popupViews of the popup waiting for an image pick. A value of -1 routes the pick
     * result to the main page's filePathCallback. It is set by message 7102 and reset to -1 after
     * a result is delivered.
     */
    int activePopupIndex = -1;

    /**
     * Registered as a field initializer because AndroidX only allows registerForActivityResult
     * before the activity reaches STARTED. The picked Uri, or null when the user backs out, goes
     * to handleFileChooserResult.
     */
    private final ActivityResultLauncher fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            uri -> handleFileChooserResult(uri)
    );

    /**
     * Asks the package manager for the package's info. A NameNotFoundException means it is absent
     * and the method returns false; any successful lookup returns true.
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Answers the WebView callback that opened the picker with a one-element array, or with null
     * on cancel, then clears that callback so it is not answered twice. Example: activePopupIndex
     * 1 and a picked uri send [uri] to popupViews.get(1) and clear that popup's callback. With
     * activePopupIndex -1 the main filePathCallback gets it instead.
     */
    private void handleFileChooserResult(Uri uri) {
        if (uri != null) {
            if (activePopupIndex >= 0) {
                Web_PopUp_View targetPopup = popupViews.get(activePopupIndex);
                // No pending popup callback means nothing is waiting. The early return also skips
                // the reset of activePopupIndex at the end.
                if (targetPopup.getFilePathCallbackLollipop() == null) {
                    return;
                }
                Uri[] results = new Uri[]{uri};
                targetPopup.getFilePathCallbackLollipop().onReceiveValue(results);
                targetPopup.nullFilePathCallbackLollipop();
                AppController.Debug("FILECHOOSER_LOLLIPOP_REQ_CODE / POPUP: " + Arrays.toString(results));
            } else {
                // Same early return for the main page when no chooser is pending.
                if (filePathCallback == null) {
                    return;
                }
                Uri[] results = new Uri[]{uri};
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                AppController.Debug("FILECHOOSER_LOLLIPOP_REQ_CODE / MAIN: " + Arrays.toString(results));
            }
        } else {
            // A null uri means the picker closed without a choice. The pending callback still gets
            // null so the page's file input finishes and can be opened again.
            if (activePopupIndex >= 0) {
                Web_PopUp_View targetPopup = popupViews.get(activePopupIndex);
                if (targetPopup.getFilePathCallbackLollipop() != null) {
                    targetPopup.getFilePathCallbackLollipop().onReceiveValue(null);
                    targetPopup.nullFilePathCallbackLollipop();
                }
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        // Cleared so a later pick defaults to the main page unless a new 7102 message selects a
        // popup.
        activePopupIndex = -1;
    }

    /**
     * Builds, without showing, an install prompt for a card app. cardList gives the name shown in
     * the message and cardInstallList the market URI opened by the install button. A code missing
     * from cardList prints "null" in the message; "LOTTEAPPCARD" is such a code, since it has only
     * an install URI. Cancel shows a toast and finishes the activity.
     */
    private AlertDialog getCardInstallDialog(final String cardCode) {
        AppController.Debug("PayActivity - getCardInstallAlertDialog()");
        Hashtable<String, String> cardList = new Hashtable<String, String>();
        cardList.put("HYUNDAE", "현대 앱카드");
        cardList.put("SAMSUNG", "삼성 앱카드");
        cardList.put("LOTTE", "롯데 앱카드");
        cardList.put("SHINHAN", "신한 앱카드");
        cardList.put("KB", "국민 앱카드");
        cardList.put("HANASK", "하나SK 통합안심클릭");

        // Declared final because the install button's anonymous listener reads it after this
        // method returns.
        final Hashtable<String, String> cardInstallList = new Hashtable<String, String>();
        cardInstallList.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        cardInstallList.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
        cardInstallList.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        cardInstallList.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
        cardInstallList.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        cardInstallList.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        cardInstallList.put("HANASK", "market://details?id=com.ilk.visa3d");

        return new AlertDialog.Builder(WebActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(cardList.get(cardCode)+" 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The market URI for the same code whose name appeared in the message.
                        Uri uri = Uri.parse(cardInstallList.get(cardCode));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        AppController.Debug("PayActivity - getCardInstallAlertDialog(install_URL)" + uri.toString());
                        // A device with no app for market: URIs throws here; the toast reports
                        // that the install link could not be opened.
                        try{
                            startActivity(intent);
                        }catch(ActivityNotFoundException ex){
                            Toast.makeText(WebActivity.this, cardList.get(cardCode)+"설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(WebActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                        // Closing the activity is how a cancelled install ends the payment flow.
                        finish();
                    }
                })
                .create();
    }

    /**
     * Loads url, or mainUrl when url is empty, after syncCookies has stored the userInfo cookie.
     * With authType set, the url argument is ignored and mainUrl is always posted to. Example:
     * authType "MEMBER" and userPid "42" give the body "auth_type=MEMBER&user_pid=42". "AR"
     * replaces the body with "enc_user_key=<restUserKey>". Any other non-empty type sends only
     * auth_type.
     */
    private void loadPageWithCookie(String url) {
        syncCookies(url);
        AppController.Debug("WebActivity - preCookie(authType) : " + authType);
        if (authType.equals("")) {
            String cookie = "";
            if (url.length() > 0) {
                // The cookie read here is used only for the debug log below.
                cookie = cookieManager.getCookie(url);
                webView.loadUrl(url);
            } else {
                cookie = cookieManager.getCookie(mainUrl);
                webView.loadUrl(mainUrl);
            }
            AppController.Debug("WebActivity - cookie : " + cookie);
        } else {
            String postData = "auth_type="+authType;
            if (authType.equals("MEMBER") || authType.equals("FINDID")) {
                AppController.Debug("WebActivity - makeCookie(authUserPID) : " + userPid);
                if (userPid != null && userPid.length() > 0) {
                    postData = postData+"&user_pid="+userPid;
                }
            } else if (authType.equals("AR")) {
                postData = "enc_user_key="+restUserKey;
                AppController.Debug("WebActivity - makeCookie(WEB_AUTH_REST_USER)_restUserKey : " + restUserKey);
            }
            // postUrl makes the WebView send these bytes as the body of a POST to mainUrl instead
            // of a GET.
            webView.postUrl(mainUrl, EncodingUtils.getBytes(postData, "BASE64"));
        }
    }

    /**
     * Builds "userInfo=<key>|A|<VERSION>|1|<language>;", with a key of 0 or below written as 0.
     * Example: key 57 and language "ko" give "userInfo=57|A|<VERSION>|1|ko;". The cookie is
     * rewritten only when the stored cookie for the URL lacks the key/version/language
     * fingerprint. A rewrite first removes every cookie, so any change of user, version or
     * language also drops the page's session cookies.
     */
    private void syncCookies(String url) {
        AppController.Debug("WebActivity - setCookie : " + url);
        // createInstance must run before CookieSyncManager.getInstance() at the end of this
        // method, which throws IllegalStateException otherwise.
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        String cookie = "";
        if (url.length() > 0) {
            cookie = cookieManager.getCookie(url);
        } else {
            cookie = cookieManager.getCookie(mainUrl);
        }
        // Lets the WebView keep cookies at all, both the one set here and those the pages send.
        cookieManager.setAcceptCookie(true);
        AppController.Debug("WebActivity - preCookie : " + cookie);
        String cookieString = "";
        // Logged-out or unset users have a key of 0 or less; the cookie then carries 0.
        if (AppController.getInstance().getUserData().key <= 0) {
            cookieString = "userInfo="+0+"|"+"A"+"|";
        } else {
            cookieString = "userInfo="+AppController.getInstance().getUserData().key+"|"+"A"+"|";
        }
        cookieString = cookieString+AppController.VERSION + "|" + 1 + "|"+AppController.getInstance().getLanguage()+";";
        AppController.Debug("WebActivity - cookieString : " + cookieString);
        if(cookie == null || !cookie.contains(AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION + "|" + 1 + "|"+ AppController.getInstance().getLanguage())) {
            // Cleared before setting so no older userInfo value for another user or language
            // remains. No completion callback is given, so the call is not waited on.
            cookieManager.removeAllCookies(null);
            if (url.length() > 0) {
                cookieManager.setCookie(url, cookieString);
            } else {
                cookieManager.setCookie(mainUrl, cookieString);
            }
            // Pushes the new cookie to storage so the first request of the next load carries it.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Must run once mainUrl is known: directly from onCreate when the intent carried a URL, or
     * from the 3044 handler reply. It wires the popup container, settings, a chrome client for JS
     * dialogs, new windows and file choosers, and UrlClient, then starts the first load. A later
     * 3044 reply runs it again, which replaces both clients and loads the new mainUrl.
     */
    private void setUpWebView() {
        popupContainer = findViewById(R.id.web_vg_popupcontainer);
        // The empty listener consumes taps on the container so they do not reach the main WebView
        // lying under the popups.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // touch prevent
            }
        });

        webView = findViewById(R.id.web_webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Shared WebView settings and the user agent come from AppController, so popups and this
        // page can be configured alike there.
        AppController.getInstance().setWebViewWebSetting(webView);
        AppController.getInstance().setUserAgent(this, webView.getSettings());

        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView the app shows the alert itself. The page's script
            // stays blocked until result.confirm() runs. Making the dialog non-cancelable means OK
            // is the only way to close it, so confirm is always reached.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("WebActivity - onJsAlert(url) : " + url);
                AppController.Debug("WebActivity - onJsAlert(message) : " + message);
                new AlertDialog.Builder(WebActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        }
                    }).setCancelable(false).create().show();
                return true;
            }

            // YES maps to confirm(), which the page sees as true, and NO maps to cancel(), which
            // it sees as false. Being non-cancelable guarantees one of the two runs and releases
            // the script.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("WebActivity - onJsConfirm");
                new AlertDialog.Builder(WebActivity.this).setMessage(message).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                    }).setCancelable(false).create().show();

                return true;
            }

            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                AppController.Debug("WebActivity - onCloseWindow()");
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Web_PopUp_View popUpWebView = new Web_PopUp_View(view.getContext(), resultMsg, mainHandler, popupTag++);
                popupCount++;
                popupContainer.addView(popUpWebView);
                popupViews.add(popUpWebView);
                popupContainer.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                AppController.Debug("WebActivity - onShowFileChooser(5.0+)");
                if (WebActivity.this.filePathCallback != null) WebActivity.this.filePathCallback.onReceiveValue(null);
                WebActivity.this.filePathCallback = filePathCallback;

                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build();

                fileChooserLauncher.launch(request);

                return true;
            }
        });

        webView.setWebViewClient(new UrlClient());
        loadPageWithCookie("");
    }

    /**
     * Walks the main WebView's history one step back, or shows a toast when there is no earlier
     * page.
     */
    public void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Toast.makeText(this, getResources().getString(R.string.cannot_page_back), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a non-http URL outside the WebView; shouldOverrideUrlLoading returns this result. A
     * URI that fails to parse returns false, so the WebView tries the URL itself. For "intent"
     * URLs with no matching activity and a known package, a market search for that package opens.
     * Without a package, nothing is launched and true is returned anyway. Any other scheme is
     * started as a plain ACTION_VIEW.
     */
    public boolean callApp(String url) {
        AppController.Debug("WebActivity - callApp(url) : " + url);
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            Log.e("intent getScheme +==>", intent.getScheme());
            Log.e("intent getDataString =>", intent.getDataString());
        } catch (URISyntaxException ex) {
            Log.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
            return false;
        }

        try {
            if (url.startsWith("intent")) {
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                    return true;
                }
                // Adding BROWSABLE and clearing component and selector means the page cannot pick
                // an exact target class. Only activities that accept browsable links for this
                // intent can receive it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                try {
                    // Request code -1 asks for no result back.
                    startActivityIfNeeded(intent, -1);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            } else {
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            Log.e("error ===>", e.getMessage());
            e.printStackTrace();
            Uri uri = Uri.parse("market://search?q=" + intent.getScheme());
            Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(googlePlay);
            return true;
        }
    }

    /**
     * Moves one step forward in the main WebView's history, or shows a toast when there is none.
     */
    public void forward() {
        if (webView.canGoForward()) {
            webView.goForward();
        } else {
            Toast.makeText(this, getResources().getString(R.string.cannot_page_forward), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the base page without the cookie sync or POST of loadPageWithCookie.
     */
    public void home() {
        if (webView != null) {
            webView.loadUrl(mainUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001 || requestCode == 1002 || requestCode == 1025) {
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_TYPE_LOGIN)");
                if (AppController.getInstance().getUserData().key > 0) {
                    HttpConnection.userDetailInfo(mainHandler);
                }
            }else if (requestCode == 1031) {
                boolean result = data.getBooleanExtra("isResult", false);
                String resultMSG = data.getStringExtra("resultMSG");
                webView.loadUrl("javascript:completeSendMessage(" + result + ",'"+ resultMSG+ "')");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled login or signup resets the shared user data to a fresh USER_DATA.
            if (requestCode == 1001 || requestCode == 1002) {
                AppController.getInstance().setUserData(new USER_DATA());
            }
        }
    }

    // webView에서 뒤로가기 버튼눌렀을때 이동될 위치 잡아준다. setting
    @Override
    public void onBackPressed() {
        // While popups are visible, back removes only the top popup and hides the container after
        // the last one goes. Otherwise the page's webview_back_function decides what back does.
        // super.onBackPressed is never called, so back alone does not finish this activity.
        AppController.Debug("WebActivity - onBackPressed()");
        if(popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
            AppController.Debug("WebActivity - popup webView");
            if(popupViews != null && popupViews.size()>0) {
                // setDestroy runs before the view leaves the container and the list, so the popup
                // releases its own resources while still attached.
                popupViews.get(popupViews.size()-1).setDestroy();
                popupContainer.removeView(popupViews.get(popupViews.size()-1));
                popupViews.remove(popupViews.size()-1);
                popupCount--;
            }
            AppController.Debug("WebActivity - popup webView count : " +popupCount);
            if(popupCount == 0) {
                AppController.Debug("WebActivity - popup webView gone");
                popupContainer.setVisibility(View.GONE);
            }
        } else {
            if (webView != null) {
                webView.loadUrl("javascript:webview_back_function()");
                AppController.Debug("WebActivity - javascript:webview_back_function()");
            }
        }
    }

    /**
     * Bound to the main looper, so every popup list change and WebView call made from network
     * replies runs on the UI thread. It is created as a field before onCreate, which passes it to
     * AppController, to HttpConnection and to each popup.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A popup asking for a window of its own gets a new popup built from the transport
            // message in msg.obj, stacked above it.
            if (msg.what == Web_PopUp_View.POPUP_VIEW_OPEN) {
                Web_PopUp_View popUpWebView = new Web_PopUp_View(WebActivity.this, (Message) msg.obj, mainHandler, popupTag++);
                popupCount++;
                popupContainer.addView(popUpWebView);
                popupViews.add(popUpWebView);
                popupContainer.setVisibility(View.VISIBLE);
            } else if (msg.what == Web_PopUp_View.POPUP_VIEW_CLOSE) {
                // Removal goes through the iterator, because removing from the list inside a
                // for-each loop throws ConcurrentModificationException. Tags are unique, so at
                // most one popup matches arg1.
                Iterator<Web_PopUp_View> iterator = popupViews.iterator();
                while (iterator.hasNext()) {
                    Web_PopUp_View popUp_View = iterator.next();
                    if ((int) popUp_View.getTag() == msg.arg1) {
                        popUp_View.setDestroy();
                        popupContainer.removeView(popUp_View);
                        iterator.remove();
                        popupCount--;
                    }
                }

                if (popupCount == 0) {
                    popupContainer.setVisibility(View.GONE);
                }
            } else if (msg.what == 3044) {
                if (msg.arg1 == 1) {
                    mainUrl = (String) msg.obj;
                    AppController.Debug("WebActivity - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : "+mainUrl);
                    setUpWebView();
                } else {
                    Toast.makeText(WebActivity.this, getResources().getString(R.string.retry), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (msg.what == 7016) {
                AppController.Debug("WebActivity - handler(HANDLER_MSG_USER_INFO)");
                finish();
            } else if(msg.what == 7102) {
                activePopupIndex = -1;
                for (int i = 0; i < popupViews.size(); i++) {
                    if ((int) popupViews.get(i).getTag() == msg.arg1) {
                        activePopupIndex = i;
                    }
                }
            } else if(msg.what == 7200) { // 팝업의 파일 선택
                fileChooserLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            } else if (msg.what == 7020) {
                if (msg.arg1 == 1) {
                    if(AppController.getInstance().getUserData().key > 0) {
                        if(AppController.getInstance().getMainActivity() != null) {
                            AppController.getInstance().getMainActivity().setLogin(true, true);
                            AppController.getInstance().getMainActivity().setProfileData(false);
                        }
                        loadPageWithCookie("");
                    } else {
                        AppController.getInstance().setUserData(new USER_DATA());
                        prefsEditor.putInt("USER_KEY", -1);
                        prefsEditor.putBoolean("AUTO_LOGIN", false);
                        // commit writes synchronously, so the read in the debug line below already
                        // sees the new value.
                        prefsEditor.commit();
                        AppController.Debug("MainMyPageView - logOut_pref(AUTO_LOGIN)) : "+prefs.getBoolean("AUTO_LOGIN", false));

                        if(AppController.getInstance().getMainActivity() != null) {
                            AppController.getInstance().getMainActivity().setLogin(false, false);
                        } else {
                            return;
                        }
                    }
                } else {
                    AppController.getInstance().setUserData(new USER_DATA());
                    prefsEditor.putInt("USER_KEY", -1);
                    prefsEditor.putBoolean("AUTO_LOGIN", false);
                    prefsEditor.commit();
                    AppController.Debug("MainMyPageView - logOut_pref(AUTO_LOGIN)) : "+prefs.getBoolean("AUTO_LOGIN", false));
                    if(AppController.getInstance().getMainActivity() != null) {
                        AppController.getInstance().getMainActivity().setLogin(false, false);
                    } else {
                        return;
                    }
                }
            } else if (msg.what == 3007) {
                if (msg.arg1 == 1) {
                    VIDEO_DATA videoData = (VIDEO_DATA) msg.obj;
                    if(videoData != null) {
                        AppController.mvController.moveCheck(WebActivity.this, videoData);
                    } else {
                        Toast.makeText(WebActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WebActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Decides per URL whether the main WebView loads it or the app handles it, and records the
     * page being loaded.
     */
    class UrlClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppController.Debug("WebActivity - onPageFinished(url) : " + url);
        }

        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            AppController.Debug("WebActivity - onPageStarted(url) : " + url);
            loadedUrl = url;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Only logs the failing URL; the base WebViewClient then cancels the load, so a page with
         * a certificate error is not shown.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppController.Debug("WebActivity - onReceivedSslError(error.url) : "+error.getUrl());
            super.onReceivedSslError(view, handler, error);
        }

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("WebActivity - shouldOverrideUrlLoading(url) : " + url);
            // Payment, security-check and market schemes are handed to whatever app handles them.
            if (url.startsWith("ispmobile:") || url.startsWith("vguardstart:") || url.startsWith("vguardcheck:") || url.startsWith("vguardend:") || url.startsWith("smsshinhanansimclick:") || url.startsWith("ahnlabv3mobile:") || url.startsWith("droidxantivirus") || url.startsWith("market:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    // Activity.RESULT_OK is -1, and a negative request code means no result comes
                    // back, so this acts like startActivity.
                    startActivityForResult(intent, Activity.RESULT_OK);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    // The dialog only explains the missing plugin. Returning false leaves the URL
                    // to the WebView.
                    new AlertDialog.Builder(WebActivity.this).setTitle("신용카드 백신체크").setMessage("신용카드로 처음 결제하시는 경우, 카드사에서 요청하는 플러그인을 설치하셔야 합니다. " +
                            "결제를 계속 하시려면 [확인] 버튼을 클릭해 주십시오.").setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return false;
                }
            } else if ((url.startsWith("lguthepay://")) || (url.startsWith("lguthepay-xpay://"))) {
                // The first payment app scheme: if its package is installed, the URL is opened
                // with BROWSABLE and the browser application_id extra set to this app's package. A
                // failed launch returns false so the WebView tries the URL itself. If the package
                // is absent, its market page opens instead and the URL is consumed.
                boolean installed = isPackageInstalled(getApplicationContext(), "com.lguplus.paynow");
                boolean isSchemeExecuted = false;
                if (installed) {
                    isSchemeExecuted = true;
                    Intent lgupt_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    lgupt_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    lgupt_intent.putExtra("com.android.browser.application_id", getPackageName());
                    try {
                        startActivity(lgupt_intent);
                    }
                    catch (ActivityNotFoundException ex) {
                        isSchemeExecuted = false;
                    }
                    return isSchemeExecuted;
                }else {
                    Intent lgupt_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
                    lgupt_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    lgupt_intent.putExtra("com.android.browser.application_id", getPackageName());
                    try {
                        startActivity(lgupt_intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Suppresses the transition animation when leaving for the market page.
                    overridePendingTransition(0, 0);
                    return true;
                }
            } else if (url.startsWith("paypin://")) {
                // Same pattern as the branch above, for another payment app and its market page.
                boolean installed = isPackageInstalled(getApplicationContext(), "com.skp.android.paypin");
                boolean isSchemeExecuted = false;
                if (installed) {
                    isSchemeExecuted = true;
                    Intent paypin_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    paypin_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    paypin_intent.putExtra("com.android.browser.application_id", getPackageName());
                    try {
                        startActivity(paypin_intent);
                    } catch (ActivityNotFoundException ex) {
                        isSchemeExecuted = false;
                    }
                    return isSchemeExecuted;
                } else{
                    Intent paypin_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."));
                    paypin_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    paypin_intent.putExtra("com.android.browser.application_id", getPackageName());
                    try {
                        startActivity(paypin_intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    overridePendingTransition(0, 0);
                    return true;
                }
            } else if (url.startsWith("smartxpay-transfer://")) {
                // Same launch when installed. When missing, the user is asked first, and only the
                // confirm button opens the market page. Cancel just closes the dialog, and the URL
                // is consumed either way.
                boolean installed = isPackageInstalled(getApplicationContext(), "kr.co.uplus.ecredit");
                boolean isSchemeExecuted = false;
                if (installed) {
                    isSchemeExecuted = true;
                    Intent uplus_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    uplus_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    uplus_intent.putExtra("com.android.browser.application_id", getPackageName());
                    try {
                        startActivity(uplus_intent);
                    } catch (ActivityNotFoundException ex) {
                        isSchemeExecuted = false;
                    }
                    return isSchemeExecuted;
                } else {
                    showAlert(getResources().getString(R.string.msg_please_smart_uplus), getResources().getString(R.string.confirm),  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent uplus_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"));
                                    uplus_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    uplus_intent.putExtra("com.android.browser.application_id", getPackageName());
                                    try {
                                        startActivity(uplus_intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    overridePendingTransition(0, 0);
                                }
                            }, getResources().getString(R.string.cancel),  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    return true;
                }
            } else if (url.startsWith("intent:")) {
                String packageName = null;
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Same hardening as in callApp: BROWSABLE only, with no explicit component or
                    // selector taken from the page.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    packageName = intent.getPackage();
                    ((Activity) activityContext).startActivity(intent);
                    return true;
                } catch(ActivityNotFoundException e) {
                    if(packageName != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        try {
                            ((Activity) activityContext).startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                        return true;
                    }
                    e.printStackTrace();
                    return false;
                } catch(Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if(url.startsWith("ppappcall")){
				AppController.Debug("WebActivity - shouldOverrideUrlLoading(ppappcall)");
                // With "&after=go_main" the app returns to its main screen and this activity stays
                // open. Otherwise the activity finishes with RESULT_CANCELED.
                if(url.contains("type=wv_exit")) {
                    if(url.contains("&after=go_main")) {
                        AppController.getInstance().goMainActivityWithReload(WebActivity.this);
                        return true;
                    } else {
						setResult(RESULT_CANCELED);
					}

                } else if(url.contains("type=broadcast_start")) {
                    setResult(RESULT_OK);
                } else if(url.contains("type=userauth_partner_ing")) {
                    // Takes the text after the first "data=": "…&data=abc" stores "abc". A second
                    // "data=" would cut the value there.
                    String[] partnerArray = url.split("data=");
                    if(partnerArray.length > 1){
                        AppController.getInstance().partnerAuthResult = partnerArray[1];
                    }
					setResult(RESULT_OK);
                } else if(url.contains("type=sign_up")) {
                    if(AppController.getInstance().getUserData().key > 0) {
                        Toast.makeText(WebActivity.this, getResources().getString(R.string.msg_login_normal), Toast.LENGTH_SHORT).show();
                    } else {
						Intent loginSignInIntent = null;
                        if(AppController.getInstance().getAppData().isGlobal) {
                            loginSignInIntent = new Intent(activityContext, New_GlobalLoginSignupActivity.class);
                        } else {
                            loginSignInIntent = new Intent(activityContext, New_LoginSignupActivity.class);
                        }
						loginSignInIntent.putExtra("SIGNUP", true);
						((Activity) activityContext).startActivityForResult(loginSignInIntent, 1001);
					}
                    return true;
                } else if(url.contains("type=login")) {
                    if(AppController.getInstance().getUserData().key > 0) {
                        Toast.makeText(WebActivity.this, getResources().getString(R.string.msg_login_normal), Toast.LENGTH_SHORT).show();
                    } else {
						AppController.getInstance().goLogin(activityContext, 1002);
					}
                    return true;
                } else if (url.contains("type=webview")) {
                    String[] urlArray = url.split("view_type=");
                    if(urlArray != null && urlArray.length > 1) {
                        if(urlArray[1].contains("&no=")) {
                            // The limit -1 keeps an empty number after "&no=" as "" instead of
                            // dropping it.
                            String[] params = urlArray[1].split("&no=", -1);
                            try {
                                HttpConnection.getWebURL(WebActivity.this, mainHandler, URLDecoder.decode(params[0], "UTF-8"), 0, URLDecoder.decode(params[1], "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                HttpConnection.getWebURL(WebActivity.this, mainHandler, URLDecoder.decode(urlArray[1], "UTF-8"), 0, "");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        urlArray = url.split("target=");
                        if (urlArray != null && urlArray.length > 1) {
                            try {
                                webView.loadUrl(URLDecoder.decode(urlArray[1], "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                } else if(url.contains("type=url")){
                    // Opens the decoded target outside the app with ACTION_VIEW. This activity
                    // stays open but its result is already RESULT_OK.
                    String[] urls = url.split("target=");
                    if(urls.length < 2) return true;
                    AppController.Debug("WebActivity - shouldOverrideUrlLoading(urls[0]) : "+urls[0]);
                    AppController.Debug("WebActivity - shouldOverrideUrlLoading(urls[1]) : "+urls[1]);

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addCategory(Intent.CATEGORY_BROWSABLE);

                    try {
                        // If decoding fails the intent has no data URI when it starts.
                        it.setData(Uri .parse(URLDecoder.decode(urls[1], "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
					setResult(RESULT_OK);
                    startActivity(it);
                    return true;
                } else if(url.contains("type=multi_memo")){
					AppController.Debug("WebActivity - shouldOverrideUrlLoading(multi_memo)");
					// Parameters are read by position: the second "&" part must hold to_user_keys
					// and the third to_user_nick. Example:
					// "…multi_memo&to_user_keys=1%2C2&to_user_nick=a%2Cb" gives keys "1,2" and
					// nicks "a,b". The send screen opens only when both are non-empty, and reports
					// back under 1031.
					String[] attrs = url.split("&");
					try {
						String keys = "";
						String nicks = "";
						if(attrs[1].contains("to_user_keys"))
							keys = URLDecoder.decode(attrs[1].split("=")[1], "UTF-8");
						if(attrs[2].contains("to_user_nick"))
							nicks = URLDecoder.decode(attrs[2].split("=")[1], "UTF-8");

						if(nicks != null && nicks.length() > 0 && keys != null && keys.length() > 0) {
							Intent intent = new Intent(WebActivity.this, MessageSendActivity.class);
							intent.putExtra("TYPE", 5);
							intent.putExtra("USER_NICK", nicks);
							intent.putExtra("USER_KEYS", keys);
							startActivityForResult(intent, 1031);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				} else if(url.contains("type=memo")){
                    // Everything after "nick=" is decoded and used as the single recipient
                    // nickname.
                    String[] urls = url.split("nick=");
                    if(urls.length < 2) return true;
                    Intent intent = new Intent(WebActivity.this, MessageSendActivity.class);
                    intent.putExtra("TYPE", 4);
                    try {
                        intent.putExtra("USER_NICK", URLDecoder.decode(urls[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    return true;
                } else if(url.contains("broadcast?")){
                    AppController.Debug("WebActivity - shouldOverrideUrlLoading(broadcast) : "+url);
                    AppController.getInstance().isInvite = true;
                    Intent intent = new Intent();
                    if(url.contains("live")) {
                        intent.putExtra("MORE_TYPE", "LIVE");
                    } else if(url.contains("vod")) {
                        intent.putExtra("MORE_TYPE", "VOD");
                    }
                    setResult(RESULT_OK, intent);
                } else if(url.contains("type=live")){
                    // The decoded target is a video key; its details arrive later as message 3007.
                    String[] urls = url.split("target=");
                    if(urls.length < 2) return true;
                    try {
                        HttpConnection.getVideoDetailData(mainHandler, URLDecoder.decode(urls[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }else if(url.contains("type=userauth_ing")) {
                    // Expects "fn=", "platform=", "data=" and an optional "c_type=" in that order
                    // after "userauth_ing&". Example:
                    // "…userauth_ing&fn=launchPlayReturn&platform=p&data=d" runs
                    // launchPlayReturn('p','d'). Values are inserted into the script undecoded.
                    // Any function name other than the four listed is ignored.
                    String[] urls = url.split("userauth_ing&");
                    urls = urls[1].split("&");
                    String fn = urls[0].replace("fn=", "");
                    AppController.Debug("WebActivity - userauth_ing(fn) : "+fn);
                    String platform = urls[1].replace("platform=", "");
                    AppController.Debug("WebActivity - userauth_ing(platform) : "+platform);
                    String data = urls[2].replace("data=", "");
                    AppController.Debug("WebActivity - userauth_ing(data) : "+data);
                    String cType = "";
                    if(urls.length == 4) {
                        cType = urls[3].replace("c_type=", "");
                        AppController.Debug("WebActivity - userauth_ing(c_type) : "+cType);
                    }
                    if(fn.equals("launchChildReturn")){
                        webView.loadUrl("javascript:launchChildReturn('" + platform + "','" + data + "');");
                    } else if(fn.equals("launchPlayReturn")) {
                        webView.loadUrl("javascript:launchPlayReturn('" + platform + "','" + data + "');");
                    } else if(fn.equals("launchBroadcastReturn")) {
                        webView.loadUrl("javascript:launchBroadcastReturn('" + cType + "','" + platform + "','" + data + "');");
                    } else if(fn.equals("launchDeputyReturn")) {
                        webView.loadUrl("javascript:launchDeputyReturn('" + cType + "','" + platform + "','" + data + "');");
                    } else {
                        return true;
                    }
                    return true;
                } else if(url.contains("type=userauth")){
					setResult(RESULT_OK);
                } else if(url.contains("type=wv_refresh")) {
                    AppController.Debug("WebActivity - shouldOverrideUrlLoading(wv_refresh)");
                    // The cookie is rebuilt for the current page first, so a changed login or
                    // language shows up in the reload.
                    syncCookies(webView.getUrl());
                    webView.reload();
                    return true;
                } else if(url.contains("type=show_bj_layer")) {
                    // Reads bj_user_key from the second "&" part and vod_key from the third. The
                    // dialog opens only when the key is non-zero and the video key non-empty.
                    // Otherwise false hands the URL back to the WebView.
                    String[] urls = url.split("&");
                    int bjKey = 0;
                    String videoKey = "";
                    try {
                        if(urls[1].contains("bj_user_key"))
                            bjKey = Integer.parseInt(URLDecoder.decode(urls[1].split("=")[1], "UTF-8"));
                        if(urls[2].contains("vod_key"))
                            videoKey = URLDecoder.decode(urls[2].split("=")[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if(bjKey != 0 && videoKey.length() > 0) {
                        Custom_Dialog bjInfoDialog = new Custom_Dialog(WebActivity.this, bjKey, videoKey, mainHandler);
                        bjInfoDialog.show();
                        return true;
                    } else {
                        return false;
                    }
                } else if(url.contains("type=share")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String tag = "";
                    try {
                        String deUrl = URLDecoder.decode(url, "UTF-8");
                        AppController.Debug("WebActivity - shouldOverrideUrlLoading(share)_url : " + deUrl);
                        String[] subStrs = deUrl.split("&");
                        for(int i=0 ; i<subStrs.length ; i++){
                            if(subStrs[i].contains("url="))
                                tag += subStrs[i].split("url=")[1];
                            else if(subStrs[i].contains("title="))
                                tag = subStrs[i].split("title=")[1]+"\n\n"+tag;
                        }
                        AppController.Debug("WebActivity - shouldOverrideUrlLoading(share)_shareURL : " + tag);
                        intent.putExtra(Intent.EXTRA_TEXT, tag);
                        Intent chooser = Intent.createChooser(intent, "공유하기");
						startActivity(chooser);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    return true;
                } else if(url.contains("type=logout")) {
                    // Clears the shared user data and sends message 3003 to AppController's main
                    // handler before this activity finishes.
                    AppController.getInstance().setUserData(new USER_DATA());
					AppController.getInstance().getMainHandler().sendEmptyMessage(3003);
                } else if(url.contains("type=my_dropbox")) {
					startActivity(new Intent(WebActivity.this, MessageActivity.class));
					return true;
				} else {
                    return true;
                }
                // Ends the screen for the commands above that only set a result or changed login
                // state.
                finish();
                return true;
            } else if(!url.startsWith("http://") && !url.startsWith("https://")) {
                return callApp(url);
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        activityContext = this;

        if(savedInstanceState != null) {
            AppController.Debug("WebActivity - savedInstanceState(!=null)");
            AppController.Debug("WebActivity - onSaveInstanceState(!=null)_ACTION_VIEW : "+intent.getAction());
        }
        {
            AppController.Debug("WebActivity - onSaveInstanceState(==null)");
            setContentView(R.layout.web_view);

            prefs = this.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Makes this activity and its handler the ones AppController currently holds, and adds
            // it to AppController's activity list, which onDestroy undoes.
            AppController.getInstance().setContext(this);
            AppController.getInstance().setHandler(mainHandler);
            AppController.getInstance().addActivity(this);

            if(Intent.ACTION_VIEW.equals(intent.getAction())) {
                AppController.Debug("WebActivity - onSaveInstanceState(==null)_ACTION_VIEW : "+intent.getAction());
                String link = String.valueOf(intent.getData()).replace("obvolio://", "");
                // Only the app's own pages get the page bridge and the user cookie.
                if (!link.startsWith(AppController.getInstance().getMainURL() + "/")) {
                    finish();
                    return;
                }
                // Stored as the "URL" extra so the common path below reads deep links and normal
                // launches the same way.
                intent.putExtra("URL", link);
            }
            AppController.Debug("WebActivity - onCreate(savedInstanceState == null)_NOT_ACTION_VIEW");

            mainUrl = intent.getStringExtra("URL");
            bjData = (BJ_DATA) intent.getSerializableExtra("USER_DATA");
            AppController.Debug("WebActivity - onCreate(mainURL) : "+mainUrl);

            // A known URL loads right away. Otherwise getWebURL fetches it and the 3044 reply
            // starts setUpWebView.
            if (mainUrl != null && mainUrl.length() > 0) {
                setUpWebView();
            } else {
                if(bjData != null) {
                    // With BJ_DATA in the intent, its bjKey is sent as the key of the URL request.
                    HttpConnection.getWebURL(WebActivity.this, mainHandler, intent.getStringExtra("WEB_KEY"), intent.getIntExtra("TYPE", 0), String.valueOf(bjData.bjKey));
                } else {
                    String webKey = intent.getStringExtra("WEB_KEY");
                    AppController.Debug("WebActivity - onCreate(webKey) : " + webKey);
                    // Auth settings are stored now but used only when loadPageWithCookie runs
                    // after the URL arrives. "U" takes its auth type from WEB_SUB_KEY and a user
                    // pid for MEMBER or FINDID, while "AR" posts an encrypted user key.
                    if(webKey !=null && webKey.equals("U")){
                        authType = intent.getStringExtra("WEB_SUB_KEY");
                        if(authType != null && (authType.equals("MEMBER") || authType.equals("FINDID")))
                            userPid = intent.getStringExtra("WEB_PID");
                    }else if(webKey != null && webKey.equals("AR")){
                        authType = webKey;
                        restUserKey = intent.getStringExtra("USER_KEY");
                    }
                    HttpConnection.getWebURL(WebActivity.this, mainHandler, intent.getStringExtra("WEB_KEY"), intent.getIntExtra("TYPE", 0), intent.getStringExtra("KEY"));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int alertId) {
        Dialog dialog = null;
        switch(alertId) {
            case 2:
                alertDialog = new AlertDialog.Builder(WebActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("알림")
                        .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                        .setPositiveButton("설치", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The install button loads the download page in the WebView and
                                // closes the activity immediately after.
                                webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(WebActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        })
                        .create();

                dialog = alertDialog;
                break;
            case 3:
                dialog = getCardInstallDialog(cardKey);
                break;
            default :
                dialog = super.onCreateDialog(alertId);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if(popupViews != null && popupViews.size()>0) {
            for(int i=popupViews.size()-1; i>=0; i--) {
                popupViews.get(i).setDestroy();
                popupContainer.removeView(popupViews.get(i));
                popupViews.remove(i);
                popupCount--;
            }
            popupCount = 0;
        }

        AppController.Debug("WebActivity - onDestroy()");
        AppController.getInstance().removeActivity(this);
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppController.Debug("WebActivity = onNewIntent()");
        if(intent == null) return;

        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            AppController.Debug("uri : " + uri.toString());
            if (String.valueOf(uri).startsWith("obvolio://" + AppController.getInstance().getMainURL() + "/")) {
                mainUrl = uri.toString();
                mainUrl = mainUrl.replace("obvolio://", "");
                AppController.Debug("WebActivity - onCreate(ACTION_VIEW)_mainURL : " + mainUrl);
                webView.loadUrl(mainUrl);
            } else if (String.valueOf(uri).startsWith("BANK_TRANSFER_SCHEME")) {

            } else if (String.valueOf(uri).startsWith("PAYPIN_SCHEME")) {
                webView.loadUrl("javascript:doPostProcess();");
            } else if (String.valueOf(uri).startsWith("PAYNOW_SCHEME")) {

            }
        } else {
            AppController.Debug("WebActivity - onNewIntent(!Intent.ACTION_VIEW)");
            bjData = (BJ_DATA) intent.getSerializableExtra("USER_DATA");
            if(bjData != null) {
                AppController.Debug("WebActivity - onNewIntent(bjData.bjKey) : " + bjData.bjKey);
                HttpConnection.getWebURL(WebActivity.this, mainHandler, intent.getStringExtra("WEB_KEY"), intent.getIntExtra("TYPE", 0), String.valueOf(bjData.bjKey));
            }
        }
    }

    @Override
    protected void onPause() {
        if(webView != null)
            webView.onPause();

        AppController.Debug("WebActivity - onPause()");
        if (CookieSyncManager.getInstance() != null) {
            CookieSyncManager.getInstance().stopSync();
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        AppController.Debug("WebActivity - onRestoreInstanceState()");
    }

    @Override
    protected void onResume() {
        AppController.Debug("WebActivity - onResume()");
        if(webView != null)
            webView.onResume();
        CookieSyncManager.createInstance(this).startSync();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AppController.Debug("WebActivity - onSaveInstanceState()");
        savedInstanceState.putString("LOAD_URL", loadedUrl);
    }

    public void reload() {
        if(webView != null)
            webView.reload();
    }

    /**
     * Shows a dialog with one positive and one negative button, each calling the given listener
     * when clicked.
     */
    public void showAlert(String msg, String ok, DialogInterface.OnClickListener okClickListenr, String no, DialogInterface.OnClickListener noClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(ok, okClickListenr);
        builder.setNegativeButton(no, noClickListener);
        builder.show();
    }
}
