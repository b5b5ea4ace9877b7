/*
 * A LinearLayout whose WebView shows AppController.MAIN_RANK_URL. Before each explicit load, a
 * userInfo cookie is set carrying the user key, VERSION and language. Every finished page signals
 * 7029 to resultHandler. RankWebViewClient handles "intent:" links by starting activities. It
 * handles "ppappcall" links natively by type: video detail, signup, login, external URL or a user
 * dialog. Other links load in the WebView.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainRankView extends LinearLayout {

    Context context;
    Handler resultHandler;

    WebView webView;
    CookieManager cookieManager;

    /**
     * handleMessage only calls the default, so replies sent here, such as those from
     * getVideoDetailData for ppappcall live links, cause no action.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public MainRankView(Context context, Handler resultHandler) {
        super(context);
        this.context = context;
        this.resultHandler = resultHandler;

        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.main_rank_view, this);

        // WebView settings and the user agent are applied before the first loadUrl, so the first
        // request already uses them.
        webView = (WebView) findViewById(R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(webView);
        AppController.getInstance().setUserAgent(context, webView.getSettings());
        webView.setWebViewClient(new RankWebViewClient());

        loadUrl(AppController.MAIN_RANK_URL);
    }

    /**
     * After a login change, loadUrl is called so the cookie is rebuilt for the new user. Otherwise
     * a plain reload keeps the existing cookie.
     */
    public void reFresh(boolean isLogin){
        AppController.Debug("MainRankView - reFresh(isLogin) : "+isLogin);
        if(isLogin) loadUrl(AppController.MAIN_RANK_URL);
        else webView.reload();
    }

    /**
     * setCookie must run before loadUrl so the request carries the cookie. It also assigns
     * cookieManager, which the debug line reads.
     */
    private void loadUrl(String url){
        setCookie(url);

        AppController.Debug("MainRankView - cookie : "+ cookieManager.getCookie(url));

        webView.loadUrl(url);
    }

    /**
     * Builds "userInfo=<key>|A|<VERSION>|1|<language>;", using 0 for a user key of 0 or less. For
     * user 42, this gives "userInfo=42|A|<VERSION>|1|<language>;".
     */
    private void setCookie(String url){
        AppController.Debug("MainRankView - setCookie : "+ url);
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();
        String cookieString = null;
        String preCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);

        AppController.Debug("MainRankView - preCookie : "+ preCookie);
        if(AppController.getInstance().getUserData().key <= 0){
            cookieString = "userInfo=0|A|";
        } else{
            cookieString = "userInfo="+ AppController.getInstance().getUserData().key +"|"+ "A" +"|";
        }
        cookieString += ""+ AppController.VERSION +"|"+ 1 +"|"+ AppController.getInstance().getLanguage() +";";

        // If the stored cookie already contains the same key, VERSION and language, nothing is
        // written. Otherwise the cookies are replaced.
        AppController.Debug("MainRankView - cookieString : "+ cookieString);
        // only replace the cookies when the stored user info differs
        if((preCookie != null && preCookie.contains(AppController.getInstance().getUserData().key +"|A|"+ AppController.VERSION +"|"+ 1 +"|"+ AppController.getInstance().getLanguage()))){

        } else {
            // removeAllCookies clears the cookies of every site in the app's WebViews, not only
            // this URL, before the new value is set and synced.
            cookieManager.removeAllCookies(null);

            cookieManager.setCookie(url, cookieString);
            CookieSyncManager.getInstance().sync();
        }
    }

    class RankWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppController.Debug("MainRankView - onPageFinished()");

            // Sent on every finished page, including reloads and navigations inside the WebView.
            resultHandler.sendEmptyMessage(7029);
        }

        /**
         * Defers to the default handling, which cancels the load on an SSL error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppController.Debug("AgreeView - onReceivedSslError(error.url) : "+ error.getUrl());
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("MainRankView - shouldOverrideUrlLoading(url) : "+ url);
            // The intent is restricted to browsable targets, with component and selector cleared,
            // so the URI's action and data choose the app. If no app handles it and a package is
            // named, its market page opens. Other failures return false, leaving the URL to the
            // WebView.
            if (url.startsWith("intent:")) {
                String pkgName = null;
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    pkgName = intent.getPackage();

                    ((Activity) context).startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // app not installed: open its store page instead
                    if (pkgName != null) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + pkgName));

                        try {
                            ((Activity) context).startActivity(marketIntent);
                        } catch (ActivityNotFoundException ex2) {
                            ex2.printStackTrace();
                        }
                        return true;
                    } else
                        e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            } else if(url.startsWith("ppappcall")){
                if(url.contains("type=live")){
                    String tempSP[] = url.split("target=");
                    if(tempSP.length < 2) return true;
                    try {
                        HttpConnection.getVideoDetailData(handler, URLDecoder.decode(tempSP[1], "UTF-8"));
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                } else if(url.contains("type=sign_up")){
                    // The first Intent is replaced at once, because isGlobal decides which signup
                    // activity opens.
                    Intent target = new Intent(context, New_LoginSignupActivity.class);
                    if(AppController.getInstance().getAppData().isGlobal)  target = new Intent(context, New_GlobalLoginSignupActivity.class);
                    else  target = new Intent(context, New_LoginSignupActivity.class);
                    target.putExtra("SIGNUP", true);
                    ((Activity) context).startActivityForResult(target, 1001);
                } else if(url.contains("type=login")){
                    AppController.getInstance().goLogin(context, 1002);
                } else if(url.contains("type=url")){
                    String[] tempSp = url.split("target=");
                    if(tempSp.length < 2) return true;
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    try {
                        target.setData(Uri.parse(URLDecoder.decode(tempSp[1], "UTF-8")));
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                    context.startActivity(target);
                } else if(url.contains("type=show_bj_layer")){
                    // Reads the second and third "&"-separated parameters by position. For
                    // "…?type=show_bj_layer&bj_user_key=7&vod_key=ab", this yields 7 and "ab",
                    // URL-decoded.
                    int bjUserKey = 0;
                    String vodKey = "";

                    String[] linkParams = url.split("&");
                    try {
                        if(linkParams[1].contains("bj_user_key"))bjUserKey = Integer.parseInt(URLDecoder.decode(linkParams[1].split("=")[1], "UTF-8"));
                        if(linkParams[2].contains("vod_key"))vodKey = URLDecoder.decode(linkParams[2].split("=")[1], "UTF-8");
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }

                    // The dialog opens only when both values were found. It receives
                    // resultHandler, so its results go to the owner.
                    if(bjUserKey != 0 && vodKey.length() > 0){
                        Custom_Dialog custom_dialog = new Custom_Dialog(context, bjUserKey, vodKey, resultHandler);
                        custom_dialog.show();
                    } else {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }
}
