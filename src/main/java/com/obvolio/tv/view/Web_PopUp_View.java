/*
 * Builds a vertical popup panel with a header row (title and close button) above a WebView that
 * serves as the new window requested by another WebView. Events go to the owner's Handler with the
 * popup id in arg1: POPUP_VIEW_CLOSE when the page closes itself, a load fails, the close button
 * is tapped or some handled links finish, and POPUP_VIEW_OPEN, carrying the resultMsg, when this
 * page opens yet another window. The constructor stores the context, handler and creation Message
 * before buildLayout runs, because setupWebView hands this WebView back to its opener through that
 * Message. Custom-scheme links are dispatched in shouldOverrideUrlLoading to activities or
 * HttpConnection requests, and setDestroy releases the WebView and the last dialog.
 */
package com.obvolio.tv.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The Context must be an Activity, since link handling casts it to Activity to start other
 * screens.
 */
public class Web_PopUp_View extends LinearLayout {

	/**
	 * Created in buildLayout and set to null by setDestroy, after which this view must not be used
	 * again.
	 */
	private WebView				webView ;
	TextView					titleView ;
	/**
	 * The creation Message from the opener's onCreateWindow; its obj must be a
	 * WebView.WebViewTransport, and it is consumed once in setupWebView.
	 */
	private Message				message ;
	private Handler				handler ;
	private Context				context ;
	/**
	 * Sent as arg1 of each obtained handler message and also stored as the view's tag, so the
	 * owner can tell which popup an event came from.
	 */
	private int					popupId ;

	/**
	 * Holds only the most recent JS alert or confirm dialog; a newer one overwrites the reference,
	 * and setDestroy dismisses whichever is held.
	 */
	private AlertDialog			dialog ;
	/**
	 * Replaced by onShowFileChooser and exposed to the owner through the two accessors below.
	 */
	private ValueCallback		filePathCallback ;

	/**
	 * Handler what-codes; CLOSE is posted when this popup should end, OPEN when the page requests
	 * a further window.
	 */
	public static int			POPUP_VIEW_CLOSE = 100 ;
	public static int			POPUP_VIEW_OPEN = 101 ;

	/**
	 * Needs context and handler already set; adds the header row first and the WebView second, so
	 * the header sits on top.
	 */
	private void buildLayout() {
		LinearLayout	page_layout ;
		page_layout = new LinearLayout( context );
		webView = new WebView( context ) ;
		titleView = new TextView( context ) ;
		ImageButton closeButton = new ImageButton( context );

		page_layout.addView( titleView );
		page_layout.addView( closeButton ) ;
		addView( page_layout );

		// getLayoutParams returns non-null only after addView, and adding to this LinearLayout
		// supplies LinearLayout.LayoutParams, which is why the cast follows addView.
		LayoutParams lp = (LayoutParams) page_layout.getLayoutParams() ;
		lp.height = AppController.reSize( 480f,  AppController.getInstance().getScreenSize(0) , 50f ) ;
		page_layout.setLayoutParams(lp) ;
		
		addView( webView );

		LayoutParams params = (LayoutParams) titleView.getLayoutParams();
		// Width 0 with weight 1 lets the title take all horizontal space left of the close button.
		params.width = 0;
		params.height = LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight=1.0f ;
		params.setMargins(5, 5, 5, 5 ) ;
		titleView.setGravity( Gravity.CENTER_VERTICAL ) ;
		titleView.setPadding( 10, 0, 10, 0 ) ;
		titleView.setLayoutParams( params ) ;
		titleView.setTextColor( Color.parseColor("#575757") ) ;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize( R.dimen.popup_webtitle_font_size )) ;
		titleView.setTypeface( Typeface.SERIF ) ;
		titleView.setTypeface( Typeface.SERIF, Typeface.BOLD ) ;
		titleView.setSingleLine( true ) ;
		
		closeButton.setBackgroundColor( Color.TRANSPARENT ) ;
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER ) ;
		LinearLayout.LayoutParams lp2 = (LayoutParams) closeButton.getLayoutParams() ;
		lp2.gravity = Gravity.RIGHT ;
		lp2.setMargins(10,10,20,10);
		lp2.width = AppController.reSize( 480f,  AppController.getInstance().getScreenSize(0) , 30f ) ;
		lp2.gravity = Gravity.CENTER_VERTICAL ;
		lp2.height = AppController.reSize( 480f,  AppController.getInstance().getScreenSize(0) , 30f ) ;
		closeButton.setBackgroundResource(R.drawable.photo_close_button_selector) ;
		closeButton.setLayoutParams(lp2);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only posts CLOSE; removing the view is left to the handler.
				Message txtMsg = handler.obtainMessage( POPUP_VIEW_CLOSE, popupId, 0, null );
				handler.sendMessage( txtMsg ) ;
			}
		}) ;
		
		lp = (LayoutParams) webView.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		// Height 0 with weight 1 makes the WebView fill all vertical space below the header.
		lp.height = 0 ;
		lp.weight = 1.0f ;
		lp.setMargins(0, 5, 0, 0 ) ;
		webView.setLayoutParams(lp);

		// Runs last because it needs the WebView already in place, and it finishes the
		// window-creation handshake.
		setupWebView() ;
	}

	/**
	 * Returns null when no file chooser request is pending.
	 */
	public ValueCallback<Uri[]> getFilePathCallbackLollipop() {
		return filePathCallback ;
	}

	public void nullFilePathCallbackLollipop() {
		this.filePathCallback = null ;
	}

	@SuppressLint("NewApi")
	private void setupWebView() {
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		AppController.getInstance().setWebViewWebSetting( webView ) ;
		AppController.getInstance().setUserAgent( context, webView.getSettings() );
		webView.setWebViewClient(new PopUpWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				AppController.Debug("Web_PopUp_View - onCloseWindow()") ;
				Message txtMsg = handler.obtainMessage( POPUP_VIEW_CLOSE, popupId, 0, null );
				handler.sendMessage( txtMsg ) ;
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				AppController.Debug("Web_PopUp_View - onCreateWindow()") ;

				Message txtMsg = handler.obtainMessage( POPUP_VIEW_OPEN, popupId, 0, resultMsg );
				handler.sendMessage( txtMsg ) ;
				return true ;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				AppController.Debug("Web_PopUp_View - onJsAlert");
				AppController.Debug("Web_PopUp_View - onJsAlert(message) : " + message);

				dialog = new AlertDialog.Builder( context ).setMessage( message )
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm() ;}
						}).setCancelable(false).create() ;

				dialog.show() ;

				return true ;
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				AppController.Debug("Web_PopUp_View - onJsBeforeUnload");
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm (WebView view, String url, String message, final JsResult result) {

				AppController.Debug("Web_PopUp_View - onJsConfirm");
				dialog = new AlertDialog.Builder( context ).setMessage(message)
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable( false )
						.create();

				dialog.show();

				return true ;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				AppController.Debug("Web_PopUp_View - onJsPrompt");
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				AppController.Debug("Web_PopUp_View - onShowFileChooser(5.0+)");
				// Any earlier callback is answered with null, then replaced.
				if (Web_PopUp_View.this.filePathCallback != null) {
					Web_PopUp_View.this.filePathCallback.onReceiveValue(null) ;
					Web_PopUp_View.this.filePathCallback = null ;
				}

				Web_PopUp_View.this.filePathCallback = filePathCallback ;
				handler.sendMessage( handler.obtainMessage(7102, popupId , 0 ) ) ;
                handler.sendEmptyMessage( 7200 ) ;
				return true ;
			}

		});
		// A message whose obj is not a WebViewTransport throws ClassCastException here, and a null
		// message throws NullPointerException.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
		AppController.Debug("resultMsg : " + message);
		transport.setWebView(webView);
		// Delivering the message hands this WebView to the opener, which then loads the new
		// window's page into it.
		message.sendToTarget();
	}

	/**
	 * message must be the resultMsg from an onCreateWindow call; the fields are assigned before
	 * buildLayout because setupWebView reads context, handler and message.
	 */
	public Web_PopUp_View(Context context, Message message, Handler handler, int popupId) {
		super(context);
		this.context = context ;
		this.handler = handler ;
		this.message = message ;

		this.setBackgroundResource( R.drawable.custom_pop_window_bg ) ;
		setOrientation( LinearLayout.VERTICAL );
		this.setTag( Integer.valueOf( popupId ) ) ;
		this.popupId = popupId ;
		buildLayout() ;
	}

	class PopUpWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Message txtMsg = handler.obtainMessage( POPUP_VIEW_CLOSE, popupId, 0, null );
			handler.sendMessage( txtMsg ) ;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default implementation cancels the load
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppController.Debug("Web_PopUp_View - shouldOverrideUrlLoading(url) : " + url ) ;
            String packagename = null;
            if (url.startsWith("intent:")) {
                // The parsed intent is limited to browsable activities and stripped of explicit
                // component, selector and URI-grant flags before launch.
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // The package is read before startActivity so the catch block can still use it
                    // when no activity matches.
                    packagename = intent.getPackage();
                    Activity act = (Activity) context;
                    act.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    if (packagename != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packagename));
                        Activity act = (Activity) context;
                        try {
                            act.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                        return true;
                    } else {
                        // Without a package there is no fallback, so false lets the WebView try
                        // the URL itself.
                        e.printStackTrace();
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            else if (url.startsWith("market:")) {
                // The market link opens in another activity and the popup closes; a negative
                // request code to startActivityForResult means no result is returned.
                Intent intent = new Intent();
                intent.setAction( Intent.ACTION_VIEW ) ;
                intent.setData(Uri.parse( url ));
                ((Activity)context).startActivityForResult( intent, -1 );
                Message txtMsg = handler.obtainMessage( POPUP_VIEW_CLOSE, popupId, 0, null );
                handler.sendMessage( txtMsg ) ;
            }
			else if (url.startsWith("ppappcall")) {
                AppController.Debug( "Web_PopUp_View - shouldOverrideUrlLoading(ppappcall)" ) ;

                // With &after=go_main, the main activity is also reloaded after the CLOSE is
                // posted.
                if (url.contains("type=wv_exit")) {
                    Message txtMsg = handler.obtainMessage(POPUP_VIEW_CLOSE, popupId, 0, null);
                    handler.sendMessage(txtMsg);
                    if (url.contains("&after=go_main")) {
                        AppController.getInstance().goMainActivityWithReload(context);
                    }
                } else if (url.contains("type=sign_up")) {
                    // A user key above zero counts as signed in and only shows a toast; otherwise
                    // the signup screen opens with SIGNUP=true, using the global variant when the
                    // app data says so, for request code 1001.
                    if (AppController.getInstance().getUserData().key > 0) {
                        Toast.makeText(context, getResources().getString(R.string.message_loggedin_message), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent ;
                        if( AppController.getInstance().getAppData().isGlobal ) {
                            intent = new Intent(context, New_GlobalLoginSignupActivity.class);
                        }
                        else {
                            intent = new Intent(context, New_LoginSignupActivity.class);
                        }
                        intent.putExtra("SIGNUP", true);

                        ((Activity) context).startActivityForResult(intent, 1001);
                    }
                } else if (url.contains("type=login")) {
                    // Same signed-in check; otherwise login starts with request code 1002.
                    if (AppController.getInstance().getUserData().key > 0) {
                        Toast.makeText(context, getResources().getString(R.string.message_loggedin_message), Toast.LENGTH_SHORT).show();
                    } else {
                        AppController.getInstance().goLogin(context ,1002);
                    }
                } else if (url.contains("type=webview")) {
                    // view_type= takes precedence; when it is absent, the decoded target= value is
                    // loaded into this popup instead.
                    String[] urls = url.split("view_type=");
                    String rurl = "";
                    if (urls == null || urls.length <= 1) {
                        urls = url.split("target=");
                        if (urls == null || urls.length <= 1) {
                            // Neither key present: the URL is consumed with no action.
                            return true;
                        }
                        try {
                            rurl = URLDecoder.decode(urls[1], "UTF-8");
                            webView.loadUrl(rurl);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // "view_type=3&no=12" becomes getWebURL(..., "3", 0, "12"). This branch needs
                    // "&no=" to be present, so it is taken only when "&no=" appears.
                    if (urls[1].contains("&no=")) {
                        String[] urlbox = urls[1].split("&no=");
                        try {
                            HttpConnection.getWebURL(context, handler, URLDecoder.decode(urlbox[0], "UTF-8"), 0, URLDecoder.decode(urlbox[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without &no=, only the first character after view_type= is passed, e.g.
                        // view_type=12&x=1 sends "1" with an empty number argument.
                        try {
                            HttpConnection.getWebURL(context, handler, URLDecoder.decode(urls[1].substring(0, 1), "UTF-8"), 0, "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (url.contains("type=url")) {
                    // The decoded target opens in an external browsable activity; this popup stays
                    // open.
                    String[] urls = url.split("target=");
                    if (urls.length <= 1) {
                        return true;
                    }

                    AppController.Debug( "Web_PopUp_View - shouldOverrideUrlLoading(urls[0]) : " + urls[0] ) ;
                    AppController.Debug( "Web_PopUp_View - shouldOverrideUrlLoading(urls[1]) : " + urls[1] ) ;

                    Intent intent = new Intent( Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        intent.setData(Uri.parse(URLDecoder.decode(urls[1], "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                } else if (url.contains("type=memo")) {
                    // Everything after nick= is decoded as the nickname, e.g. nick=a%20b&x=1 gives
                    // "a b&x=1"; the message screen opens with TYPE 4 and the popup closes.
                    String[] nicks = url.split("nick=");
                    if (nicks.length <= 1) {
                        return true;
                    }
                    Intent intent = new Intent(context, MessageSendActivity.class);
                    intent.putExtra("TYPE", 4);
                    try {
                        intent.putExtra("USER_NICK", URLDecoder.decode(nicks[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);

                    Message txtMsg = handler.obtainMessage(POPUP_VIEW_CLOSE, popupId, 0, null);
                    handler.sendMessage(txtMsg);
                } else if (url.contains("type=live")) {
                    // Requests video details for the decoded target; CLOSE is posted only if
                    // decoding succeeds, since it sits inside the try.
                    String[] urls = url.split("target=");
                    if (urls.length <= 1) {
                        return true;
                    }
                    try {
                        HttpConnection.getVideoDetailData(handler, URLDecoder.decode(urls[1], "UTF-8"));

                        Message txtMsg = handler.obtainMessage(POPUP_VIEW_CLOSE, popupId, 0, null);
                        handler.sendMessage(txtMsg);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if ( url.contains("play.google.com/store/apps/details") ) {
                // App-details links are opened with an explicit package in a separate activity,
                // and the popup closes.
                Intent browserIntent = new Intent( Intent.ACTION_VIEW ) ;
                browserIntent.setData( Uri.parse(url) ) ;
                browserIntent.setPackage("com.android.vending") ;
                context.startActivity( browserIntent ) ;
                Message txtMsg = handler.obtainMessage( POPUP_VIEW_CLOSE, popupId, 0, null );
                handler.sendMessage( txtMsg ) ;
            } else {
                // Every other URL loads normally inside this WebView.
                return false ;
            }

			return true ;
		}
	}

	/**
	 * A second call skips the WebView because it was set to null, but dismiss is called again on
	 * the same dialog.
	 */
	public void setDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
