package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.HttpConnection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the live screen's chat web view, item and emoticon panels, sender badges and orientation
 * switching. Emoticon key clicks arrive through KeyClickListener.
 */
public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {
    /**
     * Category codes that setItemCheck compares with sendType and passes to setItemType.
     */
    public static int SEND_TYPE_ADULT = 3;
    public static int SEND_TYPE_GOLDCON = 1;
    public static int SEND_TYPE_ITEM = 4;
    public static int SEND_TYPE_STICON = 2;
    Context context;
    public Handler handler;
    LinearLayout webViewContainer, slideLayout, backgroundLayout, bottomBar;
    FrameLayout badgeContainer, loveBadgeLayout, dragonBadgeLayout, chatBackLayout,
            bottomLayout, chatLayout, stickerPanel, framePanel, chatPanel,
            leftLayout, centerLayout, rightLayout;
    ScrollView chatScrollView, loveScroll;
    TextView balanceText, loveUsersText, amountText, countText;
    SoftKeyboardDectectorView keyboardDetector;
    RecyclerView recyclerView;
    Adapter_NewLive_Item itemAdapter;
    EditText chatInput;
    ImageButton backButton, chatToggleButton, ticketButton;
    ImageView iconImage, clearFocusIcon;
    Menu_Land_Live_View landMenuView;
    public MissionWebView missionWV;
    public WebView chat_WV;
    LiveLayout liveLayout;
    private RTCView rtcView;
    private FrameLayout rtcContainer;
    DialogCallingDragonView callingDragonDialog;
    private boolean rtcStarted;
    Dialog_DragonView dragonDialog;
    NotiMissionRollingView missionRollingView;
    Animation showAnimation, slideAnimation;
    USER_DATA userData;
    Adapter_EmoticonsGrid emoticonsAdapter;
    InputMethodManager inputMethodManager;
    ConstraintLayout rootLayout;

    private PopupWindow popupWindow;
    /**
     * 1 is portrait and 2 is landscape, as mapped in showEffect and set by setLandscape.
     */
    public int orientation = 1;
    private int videoWidth;
    private int videoHeight;
    int landKeyHeight, lastItemPosition, lastBigItemPosition;
    boolean chatMenuOpen = false, skipItemCheck, isActive, dragonSentBySelf, autoRotateLocked, disconnected;
    boolean chatFrozen = false;
    int chatHeight = 0;
    int sendType, dragonEffectNum, currentStatus, aniStep;
    String lastDragonText, dragonMessage;

    private void setDragonBadge() {
        AppController.Debug("LiveVideoActivity - setDragonBadge()");
        if (badgeContainer == null) {
            badgeContainer = new FrameLayout(context);
            chatPanel.addView(badgeContainer);
        }

        if (dragonBadgeLayout == null) {
            dragonBadgeLayout = new FrameLayout(context);
            badgeContainer.addView(dragonBadgeLayout);

            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, context.getResources().getDisplayMetrics());
            badgeParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, context.getResources().getDisplayMetrics());
            dragonBadgeLayout.setLayoutParams(badgeParams);

            chatScrollView = new ScrollView(context);
            chatScrollView.setBackgroundResource(2131230805);
            chatScrollView.setVisibility(View.GONE);

            balanceText = new TextView(context);
            FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // Badge views are built once, on the first call. The scroll height is chosen from the
            // user count at that moment and is not recalculated later. With more than 2 users it
            // is fixed at 2/5 of videoHeight, e.g. 1000 gives 400px; otherwise it wraps its
            // content.
            if (AppController.getInstance().getCurrentLiveData().dragonSendUsers.size() > 2) {
                chatScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, videoHeight * 2 / 5));
                scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                chatScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                scrollParams.gravity = Gravity.CENTER;
            }

            scrollParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());
            scrollParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());

            balanceText.setLayoutParams(scrollParams);
            chatScrollView.addView(balanceText);
            balanceText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            dragonBadgeLayout.addView(chatScrollView);

            // The icon below is getScreenSize(0)/6 wide, and this margin is the same width less a
            // dimension, so the list starts that many pixels inside the icon's right edge. With
            // getScreenSize(0)=1080 the icon is 180px wide.
            FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) chatScrollView.getLayoutParams();
            chatParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6
                    - context.getResources().getDimensionPixelSize(2131165353);
            chatScrollView.setLayoutParams(chatParams);

            ImageView dragonIcon = new ImageView(context);
            dragonIcon.setLayoutParams(new FrameLayout.LayoutParams(
                    AppController.getInstance().getScreenSize(0) / 6,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            dragonIcon.setImageResource(2131230803);
            dragonBadgeLayout.addView(dragonIcon);

            dragonIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatScrollView.getVisibility() == View.VISIBLE) {
                        chatScrollView.setVisibility(View.GONE);
                    } else {
                        chatScrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Rebuilt on every call: one formatted line per user, then the closing line. An empty list
        // gives only the closing line. The result goes through fromHtml, so the format strings may
        // carry markup.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < AppController.getInstance().getCurrentLiveData().dragonSendUsers.size(); i++) {
            builder.append(context.getString(2131689712,
                    AppController.getInstance().getCurrentLiveData().dragonSendUsers.get(i)));
        }
        builder.append(context.getString(2131689711, "감사합니다!"));
        balanceText.setText(AppController.fromHtml(builder.toString()));
    }

    private void hidePanels() {
        // Unlike handleBackPressed, this leaves the chat edit hidden, sets chatFrozen and returns
        // to portrait only after the keyboard is hidden.
        chatFrozen = true;
        if (webViewContainer.getVisibility() == View.VISIBLE) {
            removeWebView();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            applyNormalLayout();
            hideEmoticonView();
        }
        if (chatMenuOpen) {
            chatMenuOpen = false;
            if (slideLayout.getVisibility() == View.VISIBLE) {
                slideLayout.startAnimation(slideAnimation);
            }
            setChatEditVisible(false);
            setSendViewVisible(false);
            applyNormalLayout();
            bottomLayout.setVisibility(View.VISIBLE);
        }
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        if (orientation == 2) {
            setPortrait();
        }
    }

    private void refreshDataSetting() {
        landMenuView.dataSetting();
    }

    /**
     * 아이템 체크
     */
    private void setItemCheck(int Position, boolean isKeyboardOpen) {

        // Positions index one combined list: goldcons first, then sticons, then adult sticons
        // (only when that list is non-empty and the live data has isAdultSticon set), then items.
        // With 5 goldcons, 10 sticons and 4 adult sticons enabled, 0-4 are goldcon, 5-14 sticon,
        // 15-18 adult and 19 on item; with adult off, 15 on is item. Negative positions are
        // ignored.
        if (Position < 0) return;
        // The skip flag swallows exactly one call and is cleared by it, whatever the position.
        if (skipItemCheck) {
            skipItemCheck = false;
            return;
        }

        // The keyboard-open and keyboard-closed lists track their last position separately, so a
        // repeat in one does not block a change in the other.
        if (!isKeyboardOpen) {
            if (Position == lastItemPosition) return;
            // The position is recorded before the type check, so a repeat of this position is
            // ignored even if the early return below fired.
            lastItemPosition = Position;
            AppController.Debug("NewLiveView - setItemCheck(position)_noBig : " + Position);

            // Returns when the position falls in the category already selected, so setItemType
            // runs only when the category changes.
            if (Position >= 0 && Position < AppController.getInstance().getLiveGoldconDatas().size()) {
                if (sendType == SEND_TYPE_GOLDCON) return;
            } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0) {
                if (AppController.getInstance().getCurrentLiveData().isAdultSticon) {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size() +
                            AppController.getInstance().getLiveSticonAdultDatas().size()) {
                        if (sendType == SEND_TYPE_ADULT) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                } else {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                }
            } else {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    if (sendType == SEND_TYPE_STICON) return;
                } else {
                    if (sendType == SEND_TYPE_ITEM) return;
                }
            }
        } else {
            if (Position == lastBigItemPosition) return;
            lastBigItemPosition = Position;
            AppController.Debug("NewLiveView - setItemCheck(position)_big : " + Position);

            if (Position >= 0 && Position < AppController.getInstance().getLiveGoldconDatas().size()) {
                if (sendType == SEND_TYPE_GOLDCON) return;
            } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0) {
                if (AppController.getInstance().getCurrentLiveData().isAdultSticon) {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size() +
                            AppController.getInstance().getLiveSticonAdultDatas().size()) {
                        if (sendType == SEND_TYPE_ADULT) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                } else {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                }
            } else {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    if (sendType == SEND_TYPE_STICON) return;
                } else {
                    if (sendType == SEND_TYPE_ITEM) return;
                }
            }
        }

        // Same category split as above, repeated to pick the new type; keep all three copies in
        // step when the ranges change.
        int type;
        if (Position >= 0 && Position < AppController.getInstance().getLiveGoldconDatas().size()) {
            type = SEND_TYPE_GOLDCON;
        } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0) {
            if (AppController.getInstance().getCurrentLiveData().isAdultSticon) {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    type = SEND_TYPE_STICON;
                } else if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size() +
                        AppController.getInstance().getLiveSticonAdultDatas().size()) {
                    type = SEND_TYPE_ADULT;
                } else {
                    type = SEND_TYPE_ITEM;
                }
            } else {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    type = SEND_TYPE_STICON;
                } else {
                    type = SEND_TYPE_ITEM;
                }
            }
        } else {
            if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                    AppController.getInstance().getLiveSticonDatas().size()) {
                type = SEND_TYPE_STICON;
            } else {
                type = SEND_TYPE_ITEM;
            }
        }
        setItemType(type);
    }

    private void showStoreDialog() {
        // No dialog for a user key of 0 or less, or when the app data has the store disabled.
        if (AppController.getInstance().getUserData().key <= 0) return;
        if (!AppController.getInstance().getAppData().isStore) return;
        // The message is padded with a newline on each side.
        String message =
                "\n" + getResources().getString(2131689840) + "\n";
        Custom_Dialog dialog = new Custom_Dialog(context, handler, "",
                message,
                context.getResources().getString(2131689636),
                context.getResources().getString(2131689942),
                2078);
        dialog.show();
    }

    /**
     * Forces landscape: orientation becomes 2 before the layout helpers and SystemBar run, and
     * panels, chat input, emoticon popup and share/report buttons are closed or hidden.
     */
    private void setLandscape() {
        AppController.Debug("LiveVideoActivity - setLandscape()");
        itemAdapter.setPortrait(false);

        liveLayout.getEffectView().gunHideEffect();

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        orientation = 2;

        landMenuView.setOrientation(2);
        if (badgeContainer != null) badgeContainer.setVisibility(View.GONE);
        backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        chat_WV.loadUrl("javascript:set_background(0)");

        applyOrientationToViews();
        attachUserList();
        moveViewsForOrientation();

        leftLayout.setPadding(context.getResources().getDimensionPixelSize(2131165370), 0,
                context.getResources().getDimensionPixelSize(2131165370), 0);
        centerLayout.setPadding(context.getResources().getDimensionPixelSize(2131165360), 0,
                context.getResources().getDimensionPixelSize(2131165353), 0);
        rightLayout.setPadding(context.getResources().getDimensionPixelSize(2131165353), 0,
                context.getResources().getDimensionPixelSize(2131165354), 0);
        chatPanel.setPadding(0, context.getResources().getDimensionPixelSize(2131165366), 0, 0);
        FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) stickerPanel.getLayoutParams();
        panelParams.height = context.getResources().getDimensionPixelSize(2131165356);
        stickerPanel.setLayoutParams(panelParams);

        if (landMenuView.more_LL.getVisibility() == View.VISIBLE) {
            landMenuView.more_LL.setVisibility(View.GONE);
        }
        landMenuView.window_IB.setVisibility(View.GONE);
        landMenuView.scale_IB.setVisibility(View.GONE);
        clearFocusIcon.setVisibility(View.VISIBLE);

        AppController.Debug("LiveVideoActivity - setLandscape()");
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.startAnimation(slideAnimation);
        }
        chatInput.setText("");
        chatInput.clearFocus();

        if (popupWindow != null && popupWindow.isShowing()) {
            hideEmoticonView();
        }

        changeKeyboardHeight(landKeyHeight);

        landMenuView.full_IB.setImageResource(2131231745);
        landMenuView.share_IB.setVisibility(View.GONE);
        landMenuView.report_IB.setVisibility(View.GONE);

        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) chat_WV.getLayoutParams();
        // The chat web view takes half of getScreenSize(1), e.g. 1920 gives 960px. It is then
        // hidden together with the chat layout.
        webParams.width = (AppController.getInstance().getScreenSize(1) / 2);
        chat_WV.setLayoutParams(webParams);

        chatLayout.setVisibility(GONE);
        chat_WV.setVisibility(GONE);
        setChatEditVisible(false);
        setSendViewVisible(false);
        bottomLayout.setVisibility(GONE);

        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        SystemBar(orientation);
        setScaleType(false);
        hidePlayerMenu();
        applyButtonWidths();
        if (missionWV != null) {
            missionWV.getBackLayout().setBackgroundColor(Color.BLACK);
        }
    }

    private void handleBackPressed() {
        // When disconnected, the activity finishes at once with no confirmation dialog.
        if (disconnected) {
            finishActivity();
        } else {
            // Returns to portrait before closing panels.
            if (orientation == 2) {
                setPortrait();
            }

            if (webViewContainer.getVisibility() == View.VISIBLE) {
                removeWebView();
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                applyNormalLayout();
                hideEmoticonView();
            }
            if (chatMenuOpen) {
                chatMenuOpen = false;
                if (slideLayout.getVisibility() == View.VISIBLE) {
                    slideLayout.startAnimation(slideAnimation);
                }
                // The chat edit is shown again here, unlike in hidePanels.
                setChatEditVisible(true);
                setSendViewVisible(false);
                applyNormalLayout();
                bottomLayout.setVisibility(View.VISIBLE);
            }

            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);

            // The finish dialog is not shown once the activity is already finishing.
            if (!((Activity) context).isFinishing()) {
                AppController.Debug("NewLiveView - isFinishing(false)");
                Custom_Dialog_Finish_Message dialog = new Custom_Dialog_Finish_Message(context, handler);
                dialog.show();
            }
        }
    }

    private void addManager(int level) {
        // Builds a quoted, comma-separated argument list for the page script. Live key 12, user
        // key 34 and level 2 give '12','34','2','34'.
        String managerMSG = "'" + AppController.getInstance().getCurrentLiveData().key + "','"
                + AppController.getInstance().getUserData().key + "','"
                + level + "','" + AppController.getInstance().getUserData().key + "'";
        AppController.Debug("NewLiveView - addManager(managerMSG) : " + managerMSG);

        chat_WV.loadUrl("javascript:userManager(" + managerMSG + ")");
    }

    private void showEffect(String msg) {
        AppController.Debug("LiveVideoActivity - showEffect(msg) : " + msg);

        // Runs before any parsing, for every message. It pins the requested orientation to the
        // current one (1 portrait, 2 landscape), so the sensor no longer rotates the screen,
        // unless auto-rotate is locked.
        if (!autoRotateLocked) {
            if (orientation == 1) {
                AppController.Debug("LiveVideoActivity - showEffect(ORIENTATION_PORTRAIT)");
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 2) {
                AppController.Debug("LiveVideoActivity - showEffect(ORIENTATION_LANDSCAPE)");
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // The substring test only screens out messages that lack the keys. A message that passes
        // can still fail to parse or lack user_key, and any JSONException is caught, so no effect
        // is shown.
        if (msg.contains("sg_effect_name") && msg.contains("sg_effect_num") && msg.contains("json_str")) {
            try {
                JSONObject object = new JSONObject(msg);
                String jsonStr = object.getString("json_str");
                AppController.Debug("LiveVideoActivity - showEffect(jsonStr) : "
                        + jsonStr);

                JSONObject jsonObject = new JSONObject(jsonStr);
                String itemType = jsonObject.getString("sg_effect_name");
                AppController.Debug("LiveVideoActivity - showEffect(itemType) : "
                        + itemType);
                int itemNum = jsonObject.getInt("sg_effect_num");
                AppController.Debug("LiveVideoActivity - showEffect(itemNum) : "
                        + itemNum);
                int userKey = jsonObject.getInt("user_key");

                boolean isMe = false;
                if (AppController.getInstance().getUserData().key == userKey) {
                    isMe = true;
                }

                // Checked in this order, so a name containing both "Lady" and "Man" maps to 0.
                // Names matching none are ignored.
                if (itemType.contains("Lady")) {
                    liveLayout.effectView.showEffect(0, itemNum, isMe);
                } else if (itemType.contains("Man")) {
                    liveLayout.effectView.showEffect(1, itemNum, isMe);
                } else if (itemType.contains("CoinEffect")) {
                    // Only the coin effect reads send_gold; a missing key throws and is caught
                    // below.
                    int goldCount = jsonObject.getInt("send_gold");
                    liveLayout.effectView.showGoldEffect(goldCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLoveBadge() {
        AppController.Debug("LiveVideoActivity - setLoveBadge()");
        if (badgeContainer == null) {
            badgeContainer = new FrameLayout(context);
            chatPanel.addView(badgeContainer);
        }

        if (loveBadgeLayout == null) {
            loveBadgeLayout = new FrameLayout(context);
            badgeContainer.addView(loveBadgeLayout);

            FrameLayout.LayoutParams loveParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            loveParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, context.getResources().getDisplayMetrics());
            // 15dp plus a third of videoHeight, e.g. 900 gives 300px plus 15dp. This puts the love
            // badge below the dragon badge, whose top margin is 9dp.
            loveParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    15, context.getResources().getDisplayMetrics()) + (videoHeight / 3);
            loveBadgeLayout.setLayoutParams(loveParams);

            loveScroll = new ScrollView(context);
            loveScroll.setBackgroundResource(2131230805);
            loveScroll.setVisibility(View.GONE);

            loveUsersText = new TextView(context);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // As in setDragonBadge, the height is fixed from the user count when first created.
            if (AppController.getInstance().getCurrentLiveData().loveSendUsers.size() > 2) {
                loveScroll.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, videoHeight * 2 / 5));
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                loveScroll.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                textParams.gravity = Gravity.CENTER;
            }

            textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());
            textParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());
            loveUsersText.setLayoutParams(textParams);
            loveScroll.addView(loveUsersText);
            loveUsersText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            loveBadgeLayout.addView(loveScroll);

            FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) loveScroll.getLayoutParams();
            scrollParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6
                    - context.getResources().getDimensionPixelSize(2131165353);
            loveScroll.setLayoutParams(scrollParams);

            ImageView loveIcon = new ImageView(context);
            loveIcon.setLayoutParams(new FrameLayout.LayoutParams(
                    AppController.getInstance().getScreenSize(0) / 6,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            loveIcon.setImageResource(2131230804);
            loveBadgeLayout.addView(loveIcon);

            loveIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loveScroll.getVisibility() == View.VISIBLE) {
                        loveScroll.setVisibility(View.GONE);
                    } else {
                        loveScroll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < AppController.getInstance().getCurrentLiveData().loveSendUsers.size(); i++) {
            builder.append(context.getString(2131689712,
                    AppController.getInstance().getCurrentLiveData().loveSendUsers.get(i)));
        }
        builder.append(context.getString(2131689711, "감사합니다!"));
        loveUsersText.setText(AppController.fromHtml(builder.toString()));
    }

    private void noOp() {

    }

    private void stopRTC() {
        AppController.Debug("NewLiveView - stopRTC()");
        // Only a started session is stopped. The container is hidden, the view removed and the
        // message sent on every call, even if RTC never started.
        if (rtcStarted) {
            rtcView.stopRTC();
        }
        rtcStarted = false;
        if (rtcContainer != null) rtcContainer.setVisibility(View.GONE);
        if (rtcContainer != null) rtcContainer.removeView(rtcView);
        landMenuView.setVisibilityRTCButtons(false);
        handler.sendEmptyMessage(8027);
    }

    private void bottomSetting() {
        AppController.Debug("LiveView - bottomSetting()");

        bottomBar = findViewById(R.id.bottomBar);
        bottomLayout = findViewById(R.id.newLive_bottom_FL);
        chatBackLayout = findViewById(R.id.chatBack_FL);
        // The listener removes itself after the first layout pass. Until then chatHeight stays 0,
        // and anything reading it earlier sees 0.
        chatBackLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // layout이 모두 완성되었으므로 해당 이벤트를 listener에서 제거
                        chatBackLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // 이 지점부터 각 view의 크기를 가져올 수 있음
                        chatHeight = chatBackLayout.getMeasuredHeight();
                        AppController.Debug("LiveVideoActivity - onGlobalLayout(app.height) : "
                                + AppController.getInstance().getScreenSize(1));
                        AppController.Debug("LiveVideoActivity - onGlobalLayout(chatBack_FL)_height : "
                                + chatHeight);
                    }
                });
        chatLayout = findViewById(R.id.chatLayout);

        // applyNormalLayout and setupChatView run here, before the listener above has fired.
        applyNormalLayout();
        setupChatView();

        initViews();
        setupMissionBar();
    }

    private void ticketSetting() {
        AppController.Debug("LiveVideoActivity - ticketSetting()");
        // Nothing happens when the user key is 0 or less, and the ticket button keeps its current
        // visibility.
        if (AppController.getInstance().getUserData().key > 0) {
            // A purchase-ticket room the user has not joined as a fan triggers a join request.
            // Otherwise the ticket button is hidden.
            if (AppController.getInstance().getCurrentLiveData().isPurchaseTicket
                    && !AppController.getInstance().getCurrentLiveData().isFanRoom) {
                HttpConnection.joinFanRoomPurchaseTicket(context, handler,
                        AppController.getInstance().getCurrentLiveData().key);
            } else {
                ticketButton.setVisibility(View.GONE);
            }
        }
    }

}
