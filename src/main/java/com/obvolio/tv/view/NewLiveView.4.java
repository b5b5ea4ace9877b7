package com.obvolio.tv.view;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {
    LinearLayout autoPanel;
    TextView amountText;
    LinearLayout userListLayout;
    Adapter_NewLive_Item itemAdapter;
    LinearLayout dusanContainer;
    FrameLayout bottomLayout;
    Adapter_NewLive_Item itemAdapter2;
    InputMethodManager inputMethodManager;
    Dialog_DragonView dragonDialog;
    LinearLayout slideLayout;
    Animation slideAnimation;
    FrameLayout framePanel;
    private RTCView rtcView;
    DialogCallingDragonView callingDragonDialog;
    WebView webView;
    FrameLayout controlFrame;
    LinearLayout webViewContainer;
    Menu_Land_Live_View landMenuView;
    FrameLayout badgeContainer;
    TextView webViewText;
    USER_DATA userData;
    public WebView chat_WV;
    ImageButton chatToggleButton;
    LinearLayout infoLayout;
    public ValueCallback<Uri[]> filePathCallbackLollipop;
    TextView countText;
    TextView userNicText;
    LinearLayout bottomBar3;
    ImageView dusanIcon;
    TextView unitText;
    LiveLayout liveLayout;
    RecyclerView recyclerView;
    private LinearLayout bottomBar4;
    RecyclerView gridItemList;
    LinearLayout chatEditPanel;
    private View anchorView;
    private PopupWindow popupWindow;
    LinearLayout userListPanel;
    FrameLayout bottomFrame;
    EditText chatInput;
    FrameLayout emoticonFrame;
    FrameLayout emoticonFrame2;
    public UserListWebView userListWebView;
    FrameLayout emoticonLayout2;
    LinearLayout backgroundLayout;
    TextView chatBottomView;
    ImageButton backButton2;
    boolean isMuted = false;
    boolean mutedByVolume = false;
    boolean isDraggable = true;
    boolean isFullScreen = false;
    boolean emoticonShown = false;
    boolean isKeyboardShown = false;
    boolean chatMenuOpen = false;
    /**
     * Compared with 1 and 2 throughout, which match Configuration.ORIENTATION_PORTRAIT and
     * ORIENTATION_LANDSCAPE. Portrait branches use getScreenSize(0) and landscape branches use
     * getScreenSize(1).
     */
    public int orientation = 1;
    boolean chatFrozen = false;
    private int videoWidth;
    private int videoHeight;
    boolean autoRotateLocked;
    float touchDownX;
    float touchUpX;
    float downY;
    float touchUpY;
    int sendType;
    boolean chatInputLocked;
    int aniStep;
    int dragonEffectNum;
    boolean dragonSentBySelf;
    String dragonMessage;
    int currentStatus;
    ScrollView chatScrollView;
    FrameLayout noticeFrame;
    TextView noticeText;
    ScrollView loveScroll;
    boolean forceMuteAfterVol;
    boolean chatEnabled;
    /**
     * Elements are cast to LinearLayout when resized.
     */
    ArrayList chatItems;
    public Handler handler;
    private Handler callbackHandler;
    Handler activityHandler;
    Context context;
    boolean isAttached;

    private class AdParamsInterface {
        @JavascriptInterface
        public void setAndADParams(String orderID, String productID, String productName, String price) {
            AppController.Debug("LiveVideoActivity - setAndADParams(orderID) : " + orderID);
            AppController.Debug("LiveVideoActivity - setAndADParams(productID) : " + productID);
            AppController.Debug("LiveVideoActivity - setAndADParams(productName) : " + productName);
            AppController.Debug("LiveVideoActivity - setAndADParams(price) : " + price);
        }
    }

    private void applyKeyboardLayout() {
        AppController.Debug("LiveView - bottomTop_keyboard()");
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
        p.width = AppController.getInstance().getScreenSize(0);
        if (AppController.getInstance().getCurrentLiveData() != null) {
            // screenType 2 keeps the full video height. screenType 1 gives half in portrait (600
            // gives 300) and 0 in landscape. Any other screenType leaves the previous height in
            // place.
            if (AppController.getInstance().getCurrentLiveData().screenType == 2) {
                p.height = this.videoHeight;
                AppController.Debug("LiveView - bottomTop_keyboard(p.height) : " + p.height);
            } else if (AppController.getInstance().getCurrentLiveData().screenType == 1) {
                if (this.orientation == 1) {
                    p.height = this.videoHeight / 2;
                } else {
                    p.height = 0;
                }
                AppController.Debug("LiveView - bottomTop_keyboard(p.height) : " + p.height);
            }
        } else {
            p.height = this.videoHeight;
        }
        this.bottomLayout.setLayoutParams(p);
        if (this.chatBottomView != null) {
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)this.chatBottomView.getLayoutParams();
            if (this.orientation == 1) {
                p2.height = this.videoHeight / 2;
            } else {
                p2.height = 0;
            }
            this.chatBottomView.setLayoutParams(p2);
        }
        // Scrolls the chat to its end so the newest lines stay visible after the resize.
        if (this.chat_WV != null) {
            AppController.Debug("LiveView - bottomTop_keyboard(pageDown)");
            this.chat_WV.pageDown(true);
        }
    }

    private void attachUserList() {
        // A view can have only one parent, so it must be removed before addView. The landscape
        // branch expects the list to sit in userListLayout at this point.
        if (this.orientation == 2) {
            this.userListLayout.removeView(this.userListWebView);
            this.emoticonFrame.addView(this.userListWebView);
        } else if (this.orientation == 1) {
            if (this.userListWebView.getParent() instanceof FrameLayout) {
                this.emoticonFrame.removeView(this.userListWebView);
            }
            // Still attached means it is already in place, and adding again would throw.
            if (this.userListWebView.getParent() != null) {
                return;
            }
            this.userListLayout.addView(this.userListWebView);
        }
    }

    private void applyNormalLayout() {
        AppController.Debug("LiveView - bottomTop_nomal(videoViewHeight) : " + this.videoHeight);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.bottomLayout.getLayoutParams();
        p.width = AppController.getInstance().getScreenSize(0);
        p.height = this.videoHeight;
        this.bottomLayout.setLayoutParams(p);
        if (this.chatBottomView != null) {
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)this.chatBottomView.getLayoutParams();
            p2.height = 0;
            this.chatBottomView.setLayoutParams(p2);
        }
        if (this.chat_WV != null) {
            AppController.Debug("LiveView - bottomTop_nomal(pageDown)");
            this.chat_WV.pageDown(true);
        }
    }

    private void setupUserList() {
        AppController.Debug("LiveVideoActivity - usersSetting()");
        this.userListLayout = this.findViewById(2131297780);
        this.userListWebView = new UserListWebView(this.context, this.handler, 1);
        this.userListLayout.addView(this.userListWebView);
        // Layout params exist only after addView assigns them, so this must follow the add. -1 is
        // MATCH_PARENT for both dimensions.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.userListWebView.getLayoutParams();
        p.height = -1;
        p.width = -1;
        this.userListWebView.setLayoutParams(p);
        this.userListPanel = this.findViewById(2131297206);
        this.emoticonFrame = this.findViewById(2131297207);
    }

    /**
     * The popup, bottomBar4 and emoticonLayout2 all take the keyboard height, so the emoticon
     * panel covers exactly the area the soft keyboard used.
     */
    private void changeKeyboardHeight(int keyboardHeight) {
        AppController.Debug("LiveVideoActivity - changeKeyboardHeight(height) : " + keyboardHeight);
        if (this.popupWindow != null) {
            this.popupWindow.setHeight(keyboardHeight);
            if (this.orientation == 1) {
                this.popupWindow.setWidth(AppController.getInstance().getScreenSize(0));
            }
            else if (this.orientation == 2) {
                this.popupWindow.setWidth(AppController.getInstance().getScreenSize(1));
            }
        }
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.bottomBar4.getLayoutParams();
        p.height = keyboardHeight;
        this.bottomBar4.setLayoutParams(p);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)this.emoticonLayout2.getLayoutParams();
        p2.height = keyboardHeight;
        this.emoticonLayout2.setLayoutParams(p2);
    }

    private void setupVlcView() {
        AppController.Debug("LiveView - vlcSetting()");
        // The same liveLayout is reused across calls. Clearing framePanel first keeps it from
        // being added twice.
        if (this.framePanel.getChildCount() > 0) {
            this.framePanel.removeAllViews();
        }
        if (this.liveLayout == null) {
            this.liveLayout = new LiveLayout(this.context, this.handler);
        }
        this.liveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLiveView.this.showVideoViewMenu();
            }
        });
        this.framePanel.addView(this.liveLayout);
    }

    private void setChatEditVisible(final boolean visible) {
        AppController.Debug("PortraitLiveView - chatEditVisible(value) : " + visible);
        if (visible) {
            this.chatEditPanel.setVisibility(View.VISIBLE);
            this.chatToggleButton.setImageResource(2131230822);
            // Both layouts get the same bottom padding so content sits above the edit panel.
            // bottomBar3 keeps its existing right padding.
            this.bottomBar3.setPadding(0,
                    0,
                    this.bottomBar3.getPaddingRight(),
                    context.getResources().getDimensionPixelSize(2131165346));
            backgroundLayout.setPadding(0,
                    0,
                    0, context.getResources().getDimensionPixelSize(2131165346));
            chatInput.requestFocus();
        } else {
            this.chatEditPanel.setVisibility(View.GONE);
            this.chatToggleButton.setImageResource(2131230821);
            this.bottomBar3.setPadding(0, 0, this.bottomBar3.getPaddingRight(), 0);
            backgroundLayout.setPadding(0,0,0, 0);
            chatInput.clearFocus();
        }
    }

    private void runJavascript(String script) {
        loadChatPage(script);
    }

    private void openChat() {
        AppController.Debug("LiveView - chatOpen()");
        if (this.orientation == 2) {
            if (userListPanel.getVisibility() == 0)
                userListPanel.setVisibility(View.GONE);
        }
        // A key of 0 or less is treated as not logged in, and the exit dialog is shown instead of
        // the chat editor.
        if (AppController.getInstance().getUserData().key <= 0) {
            this.showExitDialog();
            return;
        }

        AppController.Debug("LiveView - chatOpen(isDusanOpen) : " + this.chatEnabled);
        // Leaving the chatEnabled mode restores the default "1 G" amount and hides autoPanel.
        if (this.chatEnabled) {
            this.chatEnabled = false;

            dusanIcon.setVisibility(View.VISIBLE);
            backButton2.setImageResource(2131230890);
            autoPanel.setVisibility(View.GONE);
            amountText.setText("1");
            unitText.setText(" G");
        }
        // With the emoticon popup open, this call only closes it and leaves the editor state
        // unchanged.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            applyNormalLayout();
            hideEmoticonView();
            return;
        }

        this.chatMenuOpen = false;
        if (slideLayout.getVisibility() == 0) {
            slideLayout.startAnimation(slideAnimation);
        }
        // 8 is View.GONE and 0 is View.VISIBLE. Opening requests focus and shows the keyboard,
        // while closing hides it and clears isKeyboardShown.
        if (chatEditPanel.getVisibility() == 8) {
            setChatEditVisible(true);
            chatInput.requestFocus();
            inputMethodManager.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
            hidePlayerMenu();
        } else {
            setChatEditVisible(false);
            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            chatInput.clearFocus();
            isKeyboardShown = false;
        }
        setSendViewVisible(false);
    }

    private void setupWebView() {
        this.webViewContainer = this.findViewById(2131297798);
        this.webViewText = this.findViewById(2131297800);
        this.webView = this.findViewById(2131297797);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(this.webView);
        AppController.getInstance().setUserAgent(context, this.webView.getSettings());
        this.webView.addJavascriptInterface(new AdParamsInterface(), AppController.JAVASCRIPT_INTERFACE_NAME);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView2, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                AppController.Debug("NewLiveView - onShowFileChooser(5.0+)");
                // Returning true means this view owns the callback. The WebView opens no further
                // chooser until onReceiveValue is called on it, even with null.
                filePathCallbackLollipop = filePathCallback;
                // The actual picker is started from the activity side via message 7200.
                activityHandler.sendEmptyMessage(7200);
                return true;
            }
        });
        this.webView.setWebViewClient(new LiveWebViewClient());
    }

    private void setupChatView() {
        chat_WV = findViewById(2131296611);
        backgroundLayout = findViewById(2131296608);
        chatBottomView = findViewById(2131296609);
        chat_WV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(chat_WV);
        AppController.getInstance().setUserAgent(context, chat_WV.getSettings());
        AppController.Debug("LiveVideoActivity - javascript(chatViewSetting)");
        chat_WV.setWebViewClient(new ChatWebViewClient(this));
        chat_WV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction2 = event.getAction();
                switch (eventAction2) {
                    case MotionEvent.ACTION_DOWN:
                        AppController.Debug("LiveView - onTouch(chat_WV)_ACTION_DOWN");
                        touchDownX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        chatWebTouch(touchDownX, downY, event.getX(), event.getY());
                        AppController.Debug("LiveView - onTouch(chat_WV)_ACTION_UP");
                        break;
                }
                // Returns false so the WebView still scrolls and handles clicks. This listener
                // only records the down and up points. ACTION_CANCEL is not tracked, so touchDownX
                // and downY may keep stale values.
                return false;
            }
        });
        chat_WV.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AppController.Debug("LiveVideoActivity - onJsAlert(url) : " + url);
                AppController.Debug("LiveVideoActivity - onJsAlert(message) : " + message);
                // Returning true makes the page wait on result. The dialog is not cancelable, so
                // OK is the only way out and it always confirms.
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                AppController.Debug("LiveVideoActivity - onJsConfirm");
                // Same contract as the alert: YES confirms, NO cancels, and back or outside taps
                // cannot leave the page blocked.
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void handleChatWebTouch() {
        AppController.Debug("LiveVideoActivity - chatWebTouch()");
        // In landscape a tap on the chat only toggles the video menu. In portrait it closes dusan
        // mode, emoticons, the chat menu and the keyboard. The player menu appears only when
        // nothing else was open.
        if (orientation == 2) {
            showVideoViewMenu();
        } else if (orientation == 1) {
            if (chatEnabled) {
                chatEnabled = false;

                dusanIcon.setVisibility(View.VISIBLE);
                backButton2.setImageResource(2131230890);
                autoPanel.setVisibility(View.GONE);
                amountText.setText("1");
                unitText.setText(" G");
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                applyNormalLayout();
                hideEmoticonView();
            }
            if (chatMenuOpen) {
                chatMenuOpen = false;
                if (slideLayout.getVisibility() == 0) {
                    slideLayout.startAnimation(slideAnimation);
                }
                setSendViewVisible(false);
                applyNormalLayout();
                bottomLayout.setVisibility(View.VISIBLE);
            } else if (chatEditPanel.getVisibility() == View.GONE) {
                showPlayerMenu();
            }
            if (isKeyboardShown) {
                inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
            setChatEditVisible(false);
        }
    }

    private void onEmoticonClick() {
        AppController.Debug("LiveVideoActivity - clickEmoticon(getSticonDatas).size : " + AppController.getInstance().getSticonDatas().size());
        // A null popupWindow falls to the else branch. If the keyboard is up, the emoticon panel
        // replaces it. Otherwise this second press closes the panel.
        if (this.popupWindow != null && !this.popupWindow.isShowing()) {
            hidePlayerMenu();
            this.emoticonShown = true;
            AppController.Debug("LiveVideoActivity - onClick(emo_IB)_11111_isKeyboard : " + this.isKeyboardShown);
            applyKeyboardLayout();
            this.bottomBar4.setVisibility(View.VISIBLE);
        } else {
            AppController.Debug("LiveVideoActivity - onClick(emo_IB)_isKeyboard : " + this.isKeyboardShown);
            if (!this.isKeyboardShown) {
                applyNormalLayout();
                hideEmoticonView();
                this.emoticonShown = false;
                return;
            }
            hidePlayerMenu();
            this.emoticonShown = true;
            this.bottomBar4.setVisibility(View.VISIBLE);
            applyKeyboardLayout();
        }
        showEmoticonView();
    }

    private void appendDusanDigit(int digit) {
        if (chatFrozen) return;
        if (autoRotateLocked) return;
        // The 8-digit cap keeps the value within int range (at most 99999999), so parseInt below
        // cannot overflow.
        if (amountText.getText().toString().length() >= 8) return;
        // Appending a digit to the text, e.g. "12" + 3 gives "123". Re-parsing drops leading
        // zeros, so "0" + 5 shows "5".
        String uv = amountText.getText().toString() + digit;
        // The 300 limit applies only while chatEnabled. "30" + 1 = 301 is clamped to "300" with a
        // toast.
        if (chatEnabled && Integer.parseInt(uv) > 300) {
            Toast.makeText(context, context.getResources().getString(2131689759), Toast.LENGTH_SHORT).show();
            amountText.setText("300");
            return;
        }
        amountText.setText(Integer.parseInt(uv) + "");
    }

    private void hideUserList() {
        setSendViewVisible(false);
        userListLayout.setVisibility(View.GONE);
    }

    /**
     * Parses a two-level message: the outer JSON holds the real payload as a string under
     * "json_str". A missing key or malformed JSON at either level throws and returns false.
     * Returns true when the message is consumed here, either as a site_key message for the current
     * broadcast or as a popup for another broadcast. A dragon event for the current broadcast, or
     * any sg_key other than 48, returns false.
     */
    private boolean handleDragonMessage(final String msg) {
        AppController.Debug("LiveView - dragonCheck(msg) : " + msg);

        JSONObject data1;
        String json_str;
        int sg_key;
        String vod_key;
        String bj_nick;
        String nick;
        int send_gold;
        int sg_effect_num;
        int user_key;
        boolean isSelfMsg;
        try {
            data1 = new JSONObject(msg);
            json_str = data1.getString("json_str");
            data1 = new JSONObject(json_str);
            sg_key = data1.getInt("sg_key");
            vod_key = data1.getString("vod_key");
            bj_nick = data1.getString("bj_nick");
            nick = data1.getString("nick");
            send_gold = data1.getInt("send_gold");
            sg_effect_num = data1.getInt("sg_effect_num");
            user_key = data1.getInt("user_key");
            isSelfMsg = AppController.getInstance().getUserData().key == user_key;
            if (sg_key != 48) {
                return false;
            }

            if (AppController.getInstance().getCurrentLiveData().key.equals(vod_key)) { // 현재 방송인 경우
                // This checks the raw outer string, so "site_key" anywhere in the message, even
                // inside json_str, returns true before any animation state is touched.
                if (msg.contains("site_key")) return true;
                // Restarts the effect from step 0 with this event's values and hides the badge and
                // calling dialog, so a new event replaces one already in progress.
                this.aniStep = 0;
                this.dragonEffectNum = sg_effect_num;
                this.dragonSentBySelf = isSelfMsg;
                this.dragonMessage = nick;
                this.currentStatus = send_gold;
                this.setDragonBadgeVisibility(View.GONE);
                if (this.callingDragonDialog != null)
                    this.callingDragonDialog.dismiss();
                return false;
            }

            // 현재 방송이 아닌 다른 방송인 경우 팝업메세지
            if (this.dragonDialog == null)
                this.dragonDialog = new Dialog_DragonView(context);
            this.dragonDialog.setting(bj_nick, nick, vod_key, handler);
            if (!this.dragonDialog.isShowing())
                this.dragonDialog.show();

        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void applyDusanButtonWidths() {
        AppController.Debug("NewLiveView - dusanBTNOrientationSetting()");
        AppController.Debug("NewLiveView - dusanBTNOrientationSetting(navigationHeight) : " + AppController.getInstance().getNavigationHeight());
        // Every chatItems element must be a LinearLayout inside a LinearLayout parent, or the
        // casts throw. Each item gets a quarter of the width. For example, 1080 / 4 = 270 in
        // portrait. In landscape, 1794 + 126 navigation = 1920, which gives 480 per item.
        for (int i = 0; i < chatItems.size(); i++) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)((LinearLayout)chatItems.get(i))
                    .getLayoutParams();
            p.width = (orientation == 1 ?
                    AppController.getInstance().getScreenSize(0) :
                    AppController.getInstance().getScreenSize(1) + AppController.getInstance().getNavigationHeight()) / 4;
            ((LinearLayout)chatItems.get(i)).setLayoutParams(p);
        }
    }

    private void setupDusanPanel() {
        AppController.Debug("NewLiveView - dusanSetting(1)");
        this.backButton2 = this.findViewById(2131297515);
        this.autoPanel = this.findViewById(2131297516);
        this.backButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen) return;
                if (autoRotateLocked) return;
                // Enabled mode starts at "10" with autoPanel shown, and disabled mode goes back to
                // "1 G". In landscape, INVISIBLE keeps dusanIcon's space, while in portrait GONE
                // collapses it.
                chatEnabled = !chatEnabled;
                if (chatEnabled) {
                    if (orientation == 2) {
                        dusanIcon.setVisibility(View.INVISIBLE);
                    } else {
                        dusanIcon.setVisibility(View.GONE);
                    }
                    backButton2.setImageResource(2131230891);
                    autoPanel.setVisibility(View.VISIBLE);
                    amountText.setText("10");
                    unitText.setText(" " + getResources().getString(2131689713));
                } else {
                    dusanIcon.setVisibility(View.VISIBLE);
                    backButton2.setImageResource(2131230890);
                    autoPanel.setVisibility(View.GONE);
                    amountText.setText("1");
                    unitText.setText(" G");
                }
            }
        });
        this.dusanContainer = this.findViewById(2131297517);
        AppController.Debug("NewLiveView - dusanSetting(2)");
        // Without current live data no dusan items are built and dusanContainer stays empty.
        if (AppController.getInstance().getCurrentLiveData() == null) {
            return;
        }

        for (int i = 0; i < AppController.getInstance().getCurrentLiveData().dusanData.size(); ++i) {
            // Adds a separator before every item except the first. The upper bound always holds
            // inside the loop.
            if (i > 0 && i < AppController.getInstance().getCurrentLiveData().dusanData.size()) {
                TextView line = new TextView(context);
                dusanContainer.addView(line);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)line.getLayoutParams();
                p.width = context.getResources().getDimensionPixelSize(2131165352);
                p.height = -1;
                line.setLayoutParams(p);
                line.setBackgroundColor(Color.parseColor("#323232"));
            }
            addEmoticonItem(i);
        }
        AppController.Debug("NewLiveView - dusanSetting(3)");
    }
}
