/*
 * Shows a full-screen dialog with a WebView that loads the given url after a userInfo cookie
 * carrying the user key, app version and language has been written. The page's JavaScript alert
 * and confirm calls appear as native AlertDialogs. Every navigation goes through
 * WebViewLinkClient: intent: urls launch another app or its store page, and ppappcall urls act as
 * commands. A command posts a handler message, starts an activity on the host Activity, or updates
 * shared AppController state, then destroys the WebView and closes the dialog. Any other url loads
 * in place, and all of this is set up from the constructor.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatDialog;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.WebActivity;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Custom_Dialog_Web extends AppCompatDialog {
    
    /**
     * Created in initView and destroyed by WebViewLinkClient after any ppappcall command, just
     * before the dialog closes.
     */
    WebView 		webView;
    /**
     * Assigned in writeCookie; prepareCookies reads it right after, so writeCookie must run first.
     */
    CookieManager 	cookieManager;


    String url;

    /**
     * Must be an Activity, because the link handler casts it to Activity to start activities and
     * activities for result, and those results return to that Activity.
     */
    Context context;
    /**
     * Receives the message codes posted by link commands, and is handed to
     * HttpConnection.getVideoDetailData for the live command.
     */
    Handler handler;

    /**
     * Builds the dialog and starts loading; the constructor calls it once after context, handler
     * and url are set, since it reads all three.
     */
    private void initView() {
        setContentView(R.layout.dialog_web);

        // A transparent background plus MATCH_PARENT width and height let the page fill the
        // screen; the null check skips this when the dialog has no window.
        if(getWindow() != null){
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // A tap outside does not close the dialog; closing comes from a ppappcall command or from
        // cancelling the dialog.
        setCanceledOnTouchOutside(false);

        webView = (WebView)findViewById(R.id.web);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AppController.getInstance().setWebViewWebSetting(webView);
        AppController.getInstance().setUserAgent(context, webView.getSettings());


        webView.setWebViewClient(new WebViewLinkClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("Custom_Dialog_Web - onJsAlert(url) : " + url);
                AppController.Debug("Custom_Dialog_Web - onJsAlert(message) : " + message);

                new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();

                return true;
            };

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("Custom_Dialog_Web - onJsConfirm");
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
            };
        });

        // Cookies are written before loadUrl so the very first request for url already carries the
        // userInfo cookie.
        prepareCookies(url);
        webView.loadUrl(url);

    }
    private void prepareCookies(String url){
        writeCookie(url);
        AppController.Debug("Custom_Dialog_Web - cookie : " + cookieManager.getCookie(url));
    }
    /**
     * Builds a cookie of the form userInfo=key|A|VERSION|1|language; a user key of zero or below
     * is written as 0, e.g. key 42 gives userInfo=42|A|<VERSION>|1|<language>;.
     */
    private void writeCookie(String url) {

        AppController.Debug("Custom_Dialog_Web - setCookie : " + url);

        // createInstance must run before CookieSyncManager.getInstance().sync() below can be
        // called.
        CookieSyncManager.createInstance(context);

        cookieManager = CookieManager.getInstance();
        String preCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);

        AppController.Debug("Custom_Dialog_Web - preCookie : " + preCookie);

        String userInfo = "userInfo=";

        if (AppController.getInstance().getUserData().key <= 0) {
            userInfo = userInfo + "0" + "|" + "A" + "|";
        } else {
            userInfo = userInfo + AppController.getInstance().getUserData().key + "|" + "A" + "|";
        }

        userInfo = userInfo + "" + AppController.VERSION + "|" + 1 + "|" + AppController.getInstance().getLanguage() + ";";

        AppController.Debug("Custom_Dialog_Web - cookieString : " + userInfo);

        // 비교
        // preCookie가 있고, 동일하면
        // 삭제하지 않음
        if(preCookie != null &&
                preCookie.contains("" + (AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION + "|" + 1 + "|" + AppController.getInstance().getLanguage())))
        {


        }
        else{

            // removeAllCookies clears every cookie in the app's WebView cookie store, not only
            // those for url, before the new userInfo cookie is set; null means no completion
            // callback.
            cookieManager.removeAllCookies(null);
            cookieManager.setCookie(url, userInfo);
            android.webkit.CookieSyncManager.getInstance().sync();


        }
    }
    /**
     * Decides for each navigation whether the WebView loads the url (return false) or the app
     * handles it (return true).
     */
    class WebViewLinkClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            AppController.Debug("Custom_Dialog_Web - onReceivedSslError(error.url) : " + error.getUrl());
            // the default handling cancels the load
            super.onReceivedSslError(view, handler, error);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false means that you are going to load this url in the back webView itself.
            // Returning true means that you need to handle what to do with the url  e.g. open web page in a Browser

            AppController.Debug("Custom_Dialog_Web - shouldOverrideUrlLoading(url) : " + url);

            // 구글 플레이 처리
            if (url.startsWith("intent:")) {
                // Declared outside the try so the ActivityNotFoundException handler can still use
                // it to open the store page.
                String packageName = null;
                try {
                    Intent intent = null;
                    // URI_INTENT_SCHEME turns the intent: url into an Intent; adding BROWSABLE and
                    // clearing component and selector leaves only activities that match implicitly
                    // and accept browsable links.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME );
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    packageName = intent.getPackage();
                    ((Activity)context).startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    if(packageName != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="+packageName));
                        try {
                            ((Activity)context).startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                        return true;
                    }
                    // With no package, or on a parse failure, control falls through to return
                    // false and the WebView is left to load the intent: url itself.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (url.startsWith("ppappcall")) {
                // The type= parameter picks the command; wv_exit_start_broadcast is tested before
                // wv_exit because a url with the longer type also contains type=wv_exit.
                if (url.contains("type=wv_exit_start_broadcast")) {
                    AppController.Debug("Custom_Dialog_Web - shouldOverrideUrlLoading(wv_exit_start_broadcast)");

                    // Message code 3054 goes to the handler with no arguments.
                    handler.sendMessage(handler.obtainMessage(3054));
                }
                else if (url.contains("type=webview")) {
                    // isStoreResult is set true only here; every other command except
                    // wv_exit_start_broadcast and apply_mission sets it false.
                    AppController.getInstance().isStoreResult = true;

                    // split keeps everything after the first target= up to the next one or the url
                    // end, so target must come last; e.g. ...&target=abc%2F1 gives sArray[1]
                    // abc%2F1, decoded to abc/1, and without target= nothing starts.
                    String[] sArray = url.split("target=");
                    if (sArray != null && sArray.length > 1) {
                        try {

                            Intent webIntent = new Intent(context, WebActivity.class);
                            // The result comes back to the host Activity under request code 1027.
                            webIntent.putExtra("URL",  URLDecoder.decode(sArray[1], "UTF-8"));
                            ((Activity)context).startActivityForResult(webIntent, 1027);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }


                }
                else if (url.contains("type=wv_exit")) {
                    AppController.getInstance().isStoreResult = false;

                    // Only with &after=go_main present is the main screen reloaded; otherwise the
                    // command just closes the dialog.
                    if(url.contains("&after=go_main") == true){
                        AppController.getInstance().goMainActivityWithReload(context);
                    }

                }
                else if (url.contains("type=live")) {
                    AppController.getInstance().isStoreResult = false;

                    String[] sArray = url.split("target=");
                    if (sArray.length > 1) {
                        try {
                            // The decoded target, read as for type=webview, is passed with handler
                            // as the first argument.
                            HttpConnection.getVideoDetailData(handler, URLDecoder.decode(sArray[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }


                }
                else if (url.contains("type=sign_up")) {
                    AppController.getInstance().isStoreResult = false;

                    Intent signUpIntent = new Intent(context, New_LoginSignupActivity.class);
                    // Global app data chooses New_GlobalLoginSignupActivity, otherwise
                    // New_LoginSignupActivity; SIGNUP is set true and the result returns under
                    // request code 1001.
                    if(AppController.getInstance().getAppData().isGlobal) {
                        signUpIntent = new Intent(context, New_GlobalLoginSignupActivity.class);
                    }
                    else{
                        signUpIntent = new Intent(context, New_LoginSignupActivity.class);
                    }
                    signUpIntent.putExtra("SIGNUP",true);
                    ((Activity)context).startActivityForResult(signUpIntent, 1001);
                }
                else if (url.contains("type=login")) {
                    AppController.getInstance().isStoreResult = false;

                    // goLogin receives request code 1002.
                    AppController.getInstance().goLogin(context, 1002);
                }
                else if (url.contains("type=url")) {
                    AppController.getInstance().isStoreResult = false;

                    String[] sArray = url.split("target=");

                    if (sArray.length > 1) {
                        // Opens the decoded target in an outside app through ACTION_VIEW; if no
                        // app can show it, the ActivityNotFoundException is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        try {
                            intent.setData(Uri.parse(URLDecoder.decode(sArray[1], "UTF-8")));
                            context.startActivity(intent);
                        } catch (UnsupportedEncodingException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else if (url.contains("type=memo")) {
                    AppController.getInstance().isStoreResult = false;

                    // The nickname is everything after the first nick=, decoded;
                    // MessageSendActivity starts with TYPE 4.
                    String[] sArray = url.split("nick=");
                    if (sArray.length > 1) {
                        Intent intent = new Intent(context, MessageSendActivity.class);
                        intent.putExtra("TYPE", 4);
                        try {
                            intent.putExtra("USER_NICK", URLDecoder.decode(sArray[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(intent);
                    }

                }
                else if (url.contains("type=apply_mission")) {

                    // The count is the text after mission_info_list_count= to the url end, so it
                    // must come last and hold only digits or Integer.parseInt throws; e.g.
                    // ...&mission_info_list_count=3 sets missionCount to 3.
                    String[] sArray = url.split("mission_info_list_count=");

                    int missionCount = Integer.parseInt(sArray[1]);

                    AppController.getInstance().getMAKE_ROOM().missionCount = missionCount;

                    // Message 1032 carries Boolean false as its obj.
                    handler.sendMessage(handler.obtainMessage(1032, false));

                }
                // Every ppappcall url, including one with an unrecognized type, ends here: the
                // WebView is destroyed, the dialog closed, and true returned so the url is not
                // loaded.
                webView.destroy();
                dismiss();
                return true; // return true to prevent webpage opening
            }
            // Any url that is neither intent: nor ppappcall, and an intent: url whose launch
            // failed without a package, loads inside the WebView.
            return false;
        }
    }
    /**
     * Stores context, handler and url before initView, which reads all three, so loading begins
     * during construction.
     */
    public Custom_Dialog_Web(Context context, Handler handler, String url)
    {
        super(context);
        this.context = context;
        this.handler = handler;
        this.url = url;
        initView();
    }


}
