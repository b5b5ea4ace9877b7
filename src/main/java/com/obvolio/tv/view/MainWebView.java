/*
 * Hosts a WebView that loads the app's home or webtoon page with a user-info cookie and turns page
 * requests into native actions. init() inflates the layout once and wires pull-to-refresh, the
 * chrome client (pop-up windows, JS dialogs, file chooser) and MainWebViewClient, then calls
 * loadURL(). loadURL() picks the URL by mainType and passes it to makeCookie(), which sets the
 * cookie and then loads the page, calling init() first if needed. Links starting with "ppappcall"
 * are caught in shouldOverrideUrlLoading and become messages to the owner's handler or activity
 * launches. mainWebHandler runs on the main looper, tracks the page's pop-up windows and retries
 * failed loads. reloadPending, hasError and errorCount are shared by the reload methods, the
 * client callbacks and that handler.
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
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.WebActivity;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

public class MainWebView extends LinearLayout {
    /**
     * Values for mainType: loadURL uses HOME_MAIN_URL for home and mainUrl for webtoon, and any
     * other value makes it return without loading.
     */
    public static final int MAIN_WEB_TYPE_HOME = 0;
    public static final int MAIN_WEB_TYPE_WEBTOON = 1;

    Context context;
    /**
     * Owner's handler; this view sends it requests such as 7200 (file chooser) and forwards pop-up
     * messages 7102 and 3007 to it.
     */
    Handler handler;
    private int mainType = MAIN_WEB_TYPE_HOME;

    WebView webView;
    CustomSwipeRefreshLayout swipeRefreshLayout;
    CookieManager cookieManager;
    /**
     * Rebuilt by every setCookie call; makeCookie writes it again when the cookie manager reports
     * no cookie for the URL.
     */
    String cookieString = "";
    FrameLayout popUpContainer;

    /**
     * Number of entries in popUps; the close message hides the container once it drops to zero.
     */
    private int popUpCount = 0;
    /**
     * Only ever incremented, so each Web_PopUp_View gets an id no earlier pop-up had.
     */
    private int nextPopUpId = 0;
    private ArrayList<Web_PopUp_View> popUps = new ArrayList();
    /**
     * Raw type; holds the page's pending file chooser callback until the owner takes it through
     * getFilePathCallbackLollipop and clears it with nullFilePathCallbackLollipop.
     */
    private ValueCallback filePathCallback; // FilePathCallback

    boolean initialized = false;
    /**
     * Set by invite and reLoad, cleared when the page reports type=loaded_main or a load error
     * arrives; while set, further invite and reLoad calls are ignored.
     */
    boolean reloadPending = false;
    /**
     * True until the first type=loaded_main, so message 7077 and startMobileApp() happen once per
     * instance.
     */
    boolean mainTabPending = true;
    boolean unusedFlag = false;
    /**
     * Webtoon page URL; stays empty until a 3044 message with arg1 == 1 fills it.
     */
    String mainUrl = "";
    boolean hasError = false;
    /**
     * Retry counter for failed loads; starts at 1, is reset to 1 on type=loaded_main, and reaching
     * 5 ends the process.
     */
    int errorCount = 1;

    /**
     * Nothing is inflated here; the view stays empty until init() runs, directly or through
     * loadURL()/makeCookie() when webView is still null.
     */
    public MainWebView(Context context, Handler handler, int type){
        super(context);

        this.context = context;
        this.handler = handler;
        this.mainType = type;
    }

    /**
     * setCookie must run first because it is what assigns cookieManager. If webView is null,
     * init() builds the view and its own loadURL() comes back here with webView set, so the page
     * is loaded by that nested call and setCookie runs twice.
     */
    private void makeCookie(String url){
        AppController.Debug("MainWebView - makeCookie(url) : "+url);

        setCookie(url);

        String currentCookie = cookieManager.getCookie(url);
        AppController.Debug("MainWebView - makeCookie_1 : "+currentCookie);
        if(currentCookie == null || currentCookie.length() <= 0){
            AppController.Debug("MainWebView - makeCookie_1_cookieString : "+cookieString);

            cookieManager.setCookie(url, cookieString);
            cookieManager.flush();
        }

        AppController.Debug("MainWebView - makeCookie_2 : " + currentCookie);

        if(webView == null){
            init();
        }else{
            webView.loadUrl(url);
        }
    }

    /**
     * Builds "userInfo=<profile>|A|<VERSION>|1|<language>;" and replaces the stored cookies only
     * when the stored cookie for url lacks that value. For example, with key 42 the check looks
     * for "42|A|<VERSION>|1|<language>", so a change of account, app version or language forces a
     * rewrite.
     */
    private void setCookie(String url){
        AppController.Debug("MainWebView - setCookie : "+url);



        String preCookie = "";

        cookieManager = CookieManager.getInstance();
        preCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);
        AppController.Debug("MainWebView - preCookie : "+preCookie);



        int profileNO = 0;

        profileNO = AppController.getInstance().getUserData().key;

        // A negative key is sent as profile 0.
        if(profileNO < 0) profileNO = 0;

        cookieString = "userInfo="+profileNO+"|A|"+AppController.VERSION+"|1|"+AppController.getInstance().getLanguage()+";";


        AppController.Debug("MainWebView - cookieString : "+cookieString);


        boolean setCookie = false;

        // A contains check, so any existing cookie that already holds the same value part is kept
        // as is.
        if(preCookie == null || !preCookie.contains(profileNO+"|A|"+AppController.VERSION+"|1|"+AppController.getInstance().getLanguage()) ){
            setCookie = true;
        }

        if(setCookie){
            // Clears every stored cookie for all sites before writing the new one; flush writes
            // the result to persistent storage.
            cookieManager.removeAllCookies(null);
            cookieManager.setCookie(url, cookieString);
            cookieManager.flush();
        }
    }


    /**
     * Unchecked: the raw field is returned as a Uri[] callback, which is what onShowFileChooser
     * stores in it.
     */
    public ValueCallback<Uri[]> getFilePathCallbackLollipop() {
        return filePathCallback;
    }

    /**
     * Returns the same list mainWebHandler and onBackPress modify.
     */
    public ArrayList<Web_PopUp_View> getPopUps() {
        return popUps;
    }

    public WebView getWebView() {
        return webView;
    }

    public void init(){
        // Guard so a second call cannot inflate the layout twice or reset the clients.
        if(initialized == true) return;
        initialized = true;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_fragment_main_web, this);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(webView);
        AppController.getInstance().setUserAgent(context, webView.getSettings());

        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                liveReFresh();
            }
        });
        // Lets the refresh gesture start only when the page is scrolled to the top; any positive
        // scrollY means the WebView can still scroll up.
        this.swipeRefreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            public boolean canSwipeRefreshChildScrollUp() {
                return webView.getScrollY() > 0;
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        popUpContainer = (FrameLayout) findViewById(R.id.frame_layout_pop_up_container);
        // consumes clicks so they don't reach the views below the pop-ups
        popUpContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                AppController.Debug("MainWebView - onCloseWindow()");
            }

            // Wraps the window-creation message in a new Web_PopUp_View with the next id, stacks
            // it in the container with 50/120 pixel margins and shows the container. Returning
            // true tells the WebView the new window is handled here; the POPUP_VIEW_OPEN message
            // repeats these steps.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Web_PopUp_View aPopUp = new Web_PopUp_View(context, resultMsg, mainWebHandler, nextPopUpId++);
                popUpCount++;

                popUpContainer.addView(aPopUp);

                popUps.add(aPopUp);
                // addView has just given the child FrameLayout parameters, so this cast holds.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) aPopUp.getLayoutParams();
                params.setMargins(50, 120, 50, 120);
                aPopUp.setLayoutParams(params);

                popUpContainer.setVisibility(View.VISIBLE);

                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("MainWebView - onJsAlert(url) : "+url);
                AppController.Debug("MainWebView - onJsAlert(message) : "+message);



                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setMessage(message);

                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("MainWebView - onJsConfirm");
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setMessage(message);

                b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();

                    }
                });
                b.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();

                    }
                });


                b.setCancelable(false);
                b.create().show();

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

                return super.onJsBeforeUnload(view, url, message, result);
            }

            // Returning true means this app owns filePathCallback and must answer it. Any earlier
            // callback is answered with null first so its request finishes, and message 7200 asks
            // the owner to handle the new one.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams)
            {
                // Double check that we don't have any existing callbacks
                AppController.Debug("MainWebView - onShowFileChooser(5.0+)");
                if(MainWebView.this.filePathCallback != null){
                    MainWebView.this.filePathCallback
                            .onReceiveValue(null);
                }
                MainWebView.this.filePathCallback
                        = filePathCallback;
                handler.sendEmptyMessage(7200);

                return true;
            }
        });
        webView.setWebViewClient(new MainWebViewClient());

        // First load; goes through makeCookie, which loads the page because webView now exists.
        loadURL();
    }

    /**
     * Shows a ConnectDialog and loads HOME_MAIN_URL + "/recom" with a fresh cookie; ignored while
     * a reload is pending.
     */
    public void invite(){
        if(reloadPending == true) {
            return;
        }
        AppController.Debug("MainWebView - invite()");
        AppController.getInstance().setConnectDialog(new ConnectDialog(context));
        reloadPending = true;
        makeCookie(AppController.getInstance().HOME_MAIN_URL+"/recom");
    }

    /**
     * Home pages are refreshed by calling the page's app_live_reload() script instead of
     * reloading, while webtoon pages reload mainUrl without rebuilding the cookie. The spinner is
     * stopped at once rather than on load completion. Needs init() to have run.
     */
    public void liveReFresh(){

        AppController.Debug("MainWebView - liveReFresh()");



        if(mainType == MAIN_WEB_TYPE_HOME) {
            webView.loadUrl("javascript:app_live_reload()");
        }else if(mainType == MAIN_WEB_TYPE_WEBTOON){
            String url = mainUrl;
            webView.loadUrl(url);
        }
        if(swipeRefreshLayout.isRefreshing() == true){
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Reached from init, reLoad and error retries; every path goes through makeCookie so the
     * cookie is checked before loading.
     */
    public void loadURL(){

        AppController.Debug("MainWebView - loadURL(mainType) : "+mainType);


        String url = null;

        switch (mainType){
            case MAIN_WEB_TYPE_HOME:
                url = AppController.getInstance().HOME_MAIN_URL;
                break;
            case MAIN_WEB_TYPE_WEBTOON:
                url = mainUrl;
                break;
            default:
                return;
        }

        makeCookie(url);
    }

    public void nullFilePathCallbackLollipop(){
        filePathCallback = null;
    }


    /**
     * Returns true when no pop-up is showing, so the caller handles back; otherwise destroys every
     * pop-up, hides the container and returns false to consume the back press.
     */
    public boolean onBackPress(){
        if(popUpContainer == null || popUpContainer.getVisibility() != View.VISIBLE){
            return true;
        }

        if(popUps != null && popUps.size() > 0){
            // walk backwards so removing an entry doesn't skip the next one
            for(int i = popUps.size() - 1; i >= 0; i--){
                popUps.get(i).setDestroy();
                popUpContainer.removeView(popUps.get(i));
                popUps.remove(i);
                popUpCount--;
            }
            // The count is set to zero outright once the list is emptied.
            popUpCount = 0;
        }

        popUpContainer.setVisibility(View.GONE);

        return false;
    }

    /**
     * While a reload is pending, only the refresh spinner is stopped. Only the home type shows a
     * ConnectDialog before loading.
     */
    public void reLoad(){
        AppController.Debug("MainWebView - reLoad()_______");

        if(reloadPending == true) {
            if (swipeRefreshLayout.isRefreshing() == true) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        AppController.Debug("MainWebView - reLoad()_______1");

        if(mainType == MAIN_WEB_TYPE_HOME){
            AppController.getInstance().setConnectDialog(new ConnectDialog(context));
        }
        reloadPending = true;
        loadURL();
    }

    /**
     * Bound to the main looper so pop-up and view changes requested from callbacks and network
     * code run on the UI thread.
     */
    private Handler mainWebHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            // Removes every pop-up whose tag equals arg1 through the iterator, which avoids a
            // ConcurrentModificationException while removing during the walk.
            if(msg.what == Web_PopUp_View.POPUP_VIEW_CLOSE){
                int viewType = msg.arg1;

                Iterator i = popUps.iterator();
                while (i.hasNext()) {
                    Web_PopUp_View aPopUp =  (Web_PopUp_View)i.next();
                    if((Integer)aPopUp.getTag() == viewType){
                        aPopUp.setDestroy();
                        popUpContainer.removeView(aPopUp);
                        i.remove();
                        popUpCount--;
                    }
                }
                if(popUpCount == 0){
                    popUpContainer.setVisibility(View.GONE);
                }
            }else if(msg.what == Web_PopUp_View.POPUP_VIEW_OPEN){
                // obj carries the window-creation message for a window opened from inside a
                // pop-up; it gets a new pop-up exactly as onCreateWindow does.
                Message newMsg = (Message) msg.obj;

                Web_PopUp_View aPopUp = new Web_PopUp_View(context, newMsg, mainWebHandler, nextPopUpId++);
                popUpCount++;

                popUpContainer.addView(aPopUp);

                popUps.add(aPopUp);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) aPopUp.getLayoutParams();
                params.setMargins(50, 120, 50, 120);
                aPopUp.setLayoutParams(params);

                popUpContainer.setVisibility(View.VISIBLE);

            }else if(msg.what == 7099){
                AppController.Debug("MainWebView - mainWebHandler(HANDLER_MSG_MAIN_WEB_ERROR) errorCount : "+errorCount);
                if(errorCount == 5){
                    Toast.makeText(context, context.getResources().getString(R.string.toast_need_recovery_by_restart), Toast.LENGTH_SHORT).show();
                    AppController.getInstance().bannerRollingHandler.removeMessages(2100);
                    ((Activity)context).finish();
                    AppController.requestKillProcess(context);
                }else{
                    hasError = false;
                    errorCount++;

                    loadURL();
                }
            }else if(msg.what == 3044){
                AppController.Debug("MainWebView - mainWebHandler(CONNECT_NETWORK_GET_WEB_URL)");
                if(msg.arg1 == 1){

                    mainUrl = (String) msg.obj;
                    AppController.Debug("MainWebView - mainWebHandler(CONNECT_NETWORK_GET_WEB_URL)_mainURL : "+mainUrl);

                    makeCookie(mainUrl);
                }
            }else if(msg.what == 7102){
                // pop-up ids are never reused, so MainActivity gets the pop-up's place in popUps
                int popUpIndex = -1;
                for(int k = 0; k < popUps.size(); k++){
                    // No break, so the last matching index wins; -1 is sent when no pop-up has
                    // that tag.
                    if((Integer)popUps.get(k).getTag() == msg.arg1) popUpIndex = k;
                }
                handler.sendMessage(handler.obtainMessage(7102, popUpIndex, 0));
            }else if(msg.what == 3007){ // a pop-up's live link: the activity opens the video
                handler.sendMessage(handler.obtainMessage(3007, msg.arg1, msg.arg2, msg.obj));
            }
        }
    };



    /**
     * Asynchronous; the result arrives on mainWebHandler as message 3044.
     */
    public void setURL(String aURL){

        HttpConnection.getWebURL(context, mainWebHandler, aURL, 0, "");
    }

    class MainWebViewClient extends WebViewClient{
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppController.Debug("MainWebView - onPageStarted(url) : "+url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppController.Debug("MainWebView - onPageFinished(url) : " + url);
            AppController.Debug("MainWebView - onPageFinished(isError) : "+hasError);

            if(hasError){
                mainWebHandler.sendEmptyMessageDelayed(7099, 1000);
            }
        }



        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppController.Debug("MainWebView - onReceivedError(errorCode) : "+errorCode);
            reloadPending = false;
            hasError = true;

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.error_no_have_ssl);
            builder.setPositiveButton("continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {

                            sslHandler.cancel();
                        }
                    });

            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            sslHandler.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String [] tempURL;
            String schemePrefix;

            boolean isHandle = false;
            Intent intent;
            String packageName;

            AppController.Debug("MainWebView - shouldOverrideUrlLoading(url) : "+url);

            schemePrefix = "intent:";

            if(url.startsWith(schemePrefix)){

                packageName = null;

                try{
                    // The parsed intent is made browsable and stripped of component and selector,
                    // so it only resolves to activities that accept browsable links for its action
                    // and data.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Read before startActivity so the catch block can still use it.
                    packageName = intent.getPackage();
                    ((Activity)context).startActivity(intent);
                    isHandle = true;
                }catch(ActivityNotFoundException e) {
                    // When the target app is missing but the intent named a package, its market
                    // details page is opened instead and the link counts as handled.
                    if(packageName != null){
                        Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                        intentMarket.setData(Uri.parse("market://details?id="+packageName));
                        try{
                            ((Activity)context).startActivity(intentMarket);
                        }catch(ActivityNotFoundException e2){
                            e2.printStackTrace();
                        }

                        isHandle = true;
                    }else{
                        isHandle = false;
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    isHandle = false;
                    e.printStackTrace();
                }

                return isHandle;
            }

            // Every ppappcall link returns true, even if no type matches. Types are tested with
            // contains in this order and the first match wins.
            schemePrefix = "ppappcall";

            if(url.startsWith(schemePrefix)){
                isHandle = true;
                if(url.contains("type=webview")) {
                    // Everything after "view_type=" is split on "&no=" with limit -1 so an empty
                    // trailing part is kept. Example: "view_type=abc%2F&no=12" gives "abc/" and
                    // "12" after decoding, which go to getWebURL with the owner's handler.
                    tempURL = url.split("view_type=");
                    if(tempURL.length > 1){
                        if(tempURL[1].contains("&no=")){
                            String [] viewtempURL = tempURL[1].split("&no=", -1);
                            try{
                                HttpConnection.getWebURL(context, handler, URLDecoder.decode(viewtempURL[0], "UTF-8"), 0, URLDecoder.decode(viewtempURL[1], "UTF-8"));
                            }catch(UnsupportedEncodingException e){
                                e.printStackTrace();
                            }
                        }else{
                            try{
                                HttpConnection.getWebURL(context, handler, URLDecoder.decode(tempURL[1], "UTF-8"), 0, "");
                            }catch(UnsupportedEncodingException e){
                                e.printStackTrace();
                            }

                        }

                    }else{
                        // Without view_type, the decoded text after "target=" opens in
                        // WebActivity.
                        tempURL = url.split("target=");
                        if(tempURL.length > 1){
                            try{
                                intent = new Intent(context, WebActivity.class);
                                intent.putExtra("URL", URLDecoder.decode(tempURL[1], "UTF-8"));
                                context.startActivity(intent);
                            }catch(UnsupportedEncodingException e){
                                e.printStackTrace();
                            }
                        }
                    }

                }else if(url.contains("type=wv_exit")) {
                    handler.sendEmptyMessage(7076);
                }else if(url.contains("type=live")) {
                    // Everything after the first "target=" is decoded and sent to
                    // getVideoDetailData with the owner's handler; the link is ignored without a
                    // target.
                    tempURL = url.split("target=");
                    if(tempURL.length < 2) return true;
                    try{
                        HttpConnection.getVideoDetailData(handler, URLDecoder.decode(tempURL[1], "UTF-8"));
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }

                    if(url.contains("&after=go_main") == true){
                        AppController.getInstance().goMainActivityWithReload(context);
                    }
                }else if(url.contains("type=sign_up")) {
                    // The sign-up activity depends on AppData.isGlobal and runs with request code
                    // 1001; login uses 1002.
                    if(AppController.getInstance().getAppData().isGlobal == true){
                        intent = new Intent(context, New_GlobalLoginSignupActivity.class);
                    }else{
                        intent = new Intent(context, New_LoginSignupActivity.class);
                    }
                    intent.putExtra("SIGNUP", true);
                    ((Activity)context).startActivityForResult(intent, 1001);
                }else if(url.contains("type=login")) {
                    AppController.getInstance().goLogin(context, 1002);
                }else if(url.contains("type=url")) {
                    tempURL = url.split("target=");
                    if(tempURL.length < 2) return true;

                    // Opens the decoded target in whichever external activity views it; a missing
                    // handler or bad encoding is only logged.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try{
                        intent.setData(Uri.parse(URLDecoder.decode(tempURL[1], "UTF-8")));
                        context.startActivity(intent);
                    }catch(UnsupportedEncodingException | ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }else if(url.contains("type=memo")) {
                    tempURL = url.split("nick=");
                    if(tempURL.length < 2) return true;

                    // If decoding fails, the activity still starts, without USER_NICK.
                    intent = new Intent(context, MessageSendActivity.class);
                    intent.putExtra("TYPE", 4);
                    try{
                        intent.putExtra("USER_NICK", URLDecoder.decode(tempURL[1], "UTF-8"));
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                }else if(url.contains("type=loaded_main")) {
                    AppController.Debug("MainWebView - shouldOverrideUrlLoading(move_main_tab)");
                    if(mainTabPending == true){
                        mainTabPending = false;
                        handler.sendEmptyMessage(7077);
                        webView.loadUrl("javascript:startMobileApp()");
                    }

                    if(reloadPending == true) {
                        reloadPending = false;
                        handler.sendEmptyMessage(7029);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    hasError = false;
                    errorCount = 1;
                }else if(url.contains("type=move_main_tab")) {
                    // The text after "&name=" is sent undecoded as obj of message 7219.
                    tempURL = url.split("&name=");

                    if(tempURL.length > 1){
                        handler.sendMessage(handler.obtainMessage(7219, tempURL[1]));
                    }
                }else if(url.contains("type=userauth_start")) {
                    // Partner authentication starts only when userCI is the string "false";
                    // user_PID is used when non-empty, otherwise AppController.TAG.
                    if(AppController.getInstance().getUserData().userCI != null && AppController.getInstance().getUserData().userCI.equals("false")){
                        if(AppController.getInstance().user_PID != null && AppController.getInstance().user_PID.length() > 0){
                            AppController.getInstance().userAuthPartner(context, "U", "MEMBER", AppController.getInstance().user_PID);
                        }else{
                            AppController.getInstance().userAuthPartner(context, "U", "MEMBER", AppController.TAG);
                        }
                    }
                }else if(url.contains("type=share")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.setType("text/plain");

                    String shareMassage = "";
                    try {

                        String shareURL = URLDecoder.decode(url, "UTF-8");





                        AppController.Debug("WebActivity - shouldOverrideUrlLoading(share)_url : "+shareURL);
                        String [] shareArray = shareURL.split("&");
                        for(int i= 0;i < shareArray.length;i++){
                            if(shareArray[i].contains("url=")){
                                shareMassage = shareMassage +shareArray[i].split("url=")[1];
                            }else if(shareArray[i].contains("title=")){
                                shareMassage = shareArray[i].split("title=")[1] + "\n\n" + shareMassage;
                            }
                        }

                        AppController.Debug("WebActivity - shouldOverrideUrlLoading(share)_shareURL : "+shareMassage);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMassage);

                        context.startActivity(Intent.createChooser(sendIntent, "\uacf5\uc720\ud558\uae30"));
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            return false;
        }
    }
}
