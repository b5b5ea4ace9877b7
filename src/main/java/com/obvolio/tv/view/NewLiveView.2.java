package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DUSAN_DATA;
import com.obvolio.tv.network.HttpConnection;

/**
 * Live-view overlay that owns the chat input, the sticker and emoticon panels and the gold/dusan
 * send controls. Its listeners report to handler, which must be set before any of them can fire.
 * Most click handlers check the same guards in the same order before doing anything: chatFrozen,
 * then autoRotateLocked, then chatInputLocked, then login.
 */
public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {
    public static int SEND_TYPE_NONE;
    FrameLayout actionBarLayout;
    TextView closeText;
    LinearLayout autoPanel;
    TextView amountText;
    LinearLayout userListLayout;
    FrameLayout roofPanelLayout;
    Adapter_NewLive_Item itemAdapter2;
    FrameLayout stickerPanel;
    LinearLayout topLayout;
    LinearLayout bottomBarLayout;
    ImageButton emoticonButton;
    TextView countText2;
    InputMethodManager inputMethodManager;
    DUSAN_DATA dusanData;
    Adapter_EmoticonsGrid emoticonsAdapter;
    LinearLayout slideLayout;
    Animation showAnimation;
    Animation slideAnimation;
    Menu_Land_Live_View landMenuView;
    ImageButton closeButton;
    public WebView chat_WV;
    ImageButton ticketButton;
    ImageButton chatToggleButton;
    LinearLayout bottomBar2;
    ImageButton goldToggleButton;
    TextView countText3;
    ImageButton actionButton;
    TextView goldText;
    LinearLayout bottomBar3;
    LinearLayout amountContainer;
    ImageView dusanIcon;
    TextView unitText;
    FrameLayout stickerHeaderFrame;
    TextView stickerHintText;
    LiveLayout liveLayout;
    ImageButton backButton;
    private LinearLayout mainLayout;
    RecyclerView gridItemList;
    ImageView clearFocusIcon;
    LinearLayout storeGoldLayout;
    LinearLayout extraLayout;
    LinearLayout chatEditPanel;
    FrameLayout buttonLayout;
    LinearLayout bannerLayout;
    FrameLayout bannerFrame;
    FrameLayout leftLayout;
    private PopupWindow popupWindow;
    LinearLayout userListPanel;
    FrameLayout rightLayout;
    EditText chatInput;
    TextView loginHintText;
    FrameLayout chatOverlayLayout;
    FrameLayout bottomFrame;
    TextView countText;
    FrameLayout centerLayout;
    FrameLayout contentFrame;
    TextView chatBottomView;
    TextView decreaseText;
    ImageButton backButton2;
    boolean isInitialized = false;
    /**
     * Starts true, so every handler that checks it ignores clicks until it is cleared.
     */
    boolean chatInputLocked = true;
    boolean emoticonShown = false;
    boolean isKeyboardShown = false;
    boolean isSending = false;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    boolean chatFrozen = false;
    boolean isClosing = false;
    boolean isReconnecting = false;
    boolean autoRotateLocked;
    int sendType;
    boolean isFullScreen;
    boolean isPortraitLocked;
    boolean isMenuOpen;
    boolean chatEnabled;
    public Handler handler;
    boolean isChatVisible;
    boolean climbingPending;
    boolean goldOpenEnabled;
    Context context;
    boolean actionButtonEnabled;

    private void initViews() {
        bottomBarLayout = (LinearLayout) findViewById(R.id.bottomBar_LL);
        // This listener does nothing on purpose. Because the bar is clickable, taps on it are
        // consumed and do not reach the views underneath.
        bottomBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        chatEditPanel = (LinearLayout) findViewById(R.id.chatEditPanel_LL);
        bottomBar3 = (LinearLayout) findViewById(R.id.bottomBar3_LL);

        closeButton = (ImageButton) findViewById(R.id.close_IB);
        ticketButton = (ImageButton) findViewById(R.id.ticket_React);
        chatToggleButton = (ImageButton) findViewById(R.id.chatOpen_IB);
        goldToggleButton = (ImageButton) findViewById(R.id.goldOpen_IB);

        actionButton = (ImageButton) findViewById(R.id.action_React);
        // Read once at init, so changing actionButtonEnabled afterwards does not update visibility
        // by itself.
        if (this.actionButtonEnabled)
            this.actionButton.setVisibility(View.VISIBLE);
        else
            this.actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7219);
            }
        });

        ticketButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                if (NewLiveView.this.chatInputLocked)
                    return;

                AppController.Debug("LiveVideoActivity - onClick(ticket_TV)");
                // In landscape, the user list panel is closed first so it is not left open beside
                // the ticket dialog.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && userListPanel.getVisibility() == View.VISIBLE) {
                    closeUserWeb();
                }
                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    resetLiveState(NewLiveView.this);
                    return;
                }
                new Custom_Dialog(NewLiveView.this.context, NewLiveView.this.handler,
                        getResources().getString(R.string.str_syncing_ticket), 2071).show();
            }
        });

        chatToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                if (NewLiveView.this.chatInputLocked)
                    return;

                AppController.Debug("LiveVideoActivity - onClick(chatOpen_IB)");
                refreshState(NewLiveView.this);
            }
        });

        goldToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NewLiveView.this.goldOpenEnabled)
                    return;
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                AppController.Debug("NewLiveView - onClick(goldOpen_IB)_1");

                if (NewLiveView.this.chatInputLocked)
                    return;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE && userListPanel.getVisibility() == View.VISIBLE) {
                    userListPanel.setVisibility(View.GONE);
                }
                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    resetLiveState(NewLiveView.this);
                    return;
                }

                AppController.Debug("NewLiveView - onClick(goldOpen_IB)_2");

                // chatEnabled selects the send mode. Leaving it here resets the amount to "1" with
                // a " G" unit, which is within the gold-mode minimum of 1.
                if (NewLiveView.this.chatEnabled) {
                    NewLiveView.this.chatEnabled = false;
                    dusanIcon.setVisibility(View.VISIBLE);
                    backButton2.setImageResource(R.drawable.selector_emo_btn);
                    autoPanel.setVisibility(View.GONE);

                    amountText.setText("1");
                    unitText.setText(" G");
                } else {
                    // The balance is refreshed from user data each time the panel opens, because
                    // it may have changed since the view was built.
                    NewLiveView.this.goldText.setText(AppController.makeStringComma(""
                            + AppController.getInstance().getUserData().gold));

                    if (NewLiveView.getKeyboardPopup(NewLiveView.this) != null && NewLiveView.getKeyboardPopup(NewLiveView.this).isShowing()) {
                        NewLiveView.dismissPopupWindow(NewLiveView.this);
                    }
                    if (chatOverlayLayout.getVisibility() == View.VISIBLE)
                        toggleMissionPanel(NewLiveView.this, false);

                    NewLiveView.invokeKeyboardLayout(NewLiveView.this);
                    AppController.Debug("LiveVideoActivity - onClick(goldOpen_IB)_isKeyboard : " + NewLiveView.this.isKeyboardShown);

                    // Portrait hides the keyboard only when it is tracked as shown. Landscape
                    // always hides it and resets the flag.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (NewLiveView.this.isKeyboardShown) {
                            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                            NewLiveView.this.isKeyboardShown = false;
                        }

                        updatePanelState(NewLiveView.this, false);
                        applySendViewVisible(NewLiveView.this, true);

                        // Checked again at this point. When it is false, the portrait path stops
                        // before refreshLandscapeLayout.
                        if (!NewLiveView.this.goldOpenEnabled)
                            return;

                        refreshLandscapeLayout(NewLiveView.this);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                        NewLiveView.this.isKeyboardShown = false;

                        updatePanelState(NewLiveView.this, false);
                        applySendViewVisible(NewLiveView.this, true);
                    }
                }
            }
        });

        // The listener reads chatInput when clicked, so it is fine that chatInput is assigned only
        // below.
        clearFocusIcon = findViewById(R.id.clearFocusIcon);
        clearFocusIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
        });

        chatInput = (EditText) findViewById(R.id.chat_ET);
        loginHintText = (TextView) findViewById(R.id.login_TV);

        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action. Returning false when not logged in, or
                // for other actions, leaves them to the IME's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (AppController.getInstance().getUserData().key <= 0) {
                        resetLiveState(NewLiveView.this);
                        return false;
                    }
                    NewLiveView.applySendChatMessage(NewLiveView.this);
                    return true;
                }
                return false;
            }
        });
        loginHintText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getUserData().key <= 0) {
                    resetLiveState(NewLiveView.this);
                }
            }
        });
        chatInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppController.Debug("LiveVideoActivity - OnFocusChangeListener(chat_ET)__hasFocus : " + hasFocus);
            }
        });

        chatInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppController.Debug("LiveVideoActivity - onClick(chat_ET)");
                if (NewLiveView.this.chatInputLocked)
                    return;

                // close the emoticon popup before the keyboard opens
                if (NewLiveView.this.emoticonShown ||
                        (NewLiveView.getKeyboardPopup(NewLiveView.this) != null
                                && NewLiveView.getKeyboardPopup(NewLiveView.this).isShowing())) {
                    NewLiveView.dismissPopupWindow(NewLiveView.this);
                }
                // Forces the soft keyboard visible only on the first tap. Later taps just re-mark
                // it shown and relayout.
                if (!NewLiveView.this.isKeyboardShown) {
                    ((Activity) NewLiveView.this.context).getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                NewLiveView.this.isKeyboardShown = true;
                NewLiveView.invokeKeyboardLayout(NewLiveView.this);
                AppController.Debug("LiveVideoActivity - onClick(chat_ET)__1");
            }
        });

        emoticonButton = (ImageButton) findViewById(R.id.emo_IB);
        emoticonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    resetLiveState(NewLiveView.this);
                    return;
                }
                AppController.Debug("LiveVideoActivity - onClick(emo_IB)__isKeyboard : " + NewLiveView.this.isKeyboardShown);

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    NewLiveView.this.isKeyboardShown = false;
                } else {
                    if (NewLiveView.this.isKeyboardShown) {
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    }
                }

                // popup not showing yet: load the sticker list first
                if (NewLiveView.getKeyboardPopup(NewLiveView.this) != null && !NewLiveView.getKeyboardPopup(NewLiveView.this).isShowing()) {
                    // Without current live data there is no key to request the list for, so the
                    // tap does nothing.
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }

                    HttpConnection.liveSticonList(handler, AppController.getInstance().getCurrentLiveData().key);
                } else {
                    hideEmoticonPopup(NewLiveView.this);
                }
            }
        });

        countText2 = (TextView) findViewById(R.id.count2_TV);
        // Unlike the other send controls, this path does not check chatInputLocked.
        countText2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    resetLiveState(NewLiveView.this);
                    return;
                }
                NewLiveView.applySendChatMessage(NewLiveView.this);
            }
        });

        countText3 = (TextView) findViewById(R.id.count3_TV);

        bottomBar2 = (LinearLayout) findViewById(R.id.bottomBar2_LL);
        bottomBar2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                if (NewLiveView.this.chatInputLocked)
                    return;

                AppController.Debug("LiveVideoActivity - onClick(sendGift_LL)");
                if (AppController.getInstance().getCurrentLiveData() == null) {
                    return;
                }
                // While a climb is pending, dusanData must be non-null. Auto ("Y") climbs ignore
                // the tap silently; manual ones post 3403 instead of sending.
                if (NewLiveView.this.climbingPending) {
                    if (NewLiveView.this.dusanData.isAuto.equals("Y")) {
                        return;
                    } else {
                        handler.sendMessage(handler.obtainMessage(3403));
                        return;
                    }
                }

                boolean mode_dusan = NewLiveView.this.chatEnabled;
                // parseInt throws on non-numeric text. This relies on amountText only ever holding
                // digits, which the +/- handlers keep true by writing whole numbers and stopping
                // before 8 digits.
                int value = Integer.parseInt(amountText.getText().toString());

                if (mode_dusan) {
                    if (value <= 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.str_least_sel_dusan),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A one-off manual dusan: endGold is the chosen amount and tic and cycle are
                    // both 1. The title is the amount followed by a fixed suffix, e.g. "25" plus
                    // the suffix.
                    DUSAN_DATA data = new DUSAN_DATA();
                    data.title = amountText.getText().toString() + "\ub450\uc0b0";
                    data.isAuto = "N";
                    data.endGold = Integer.parseInt(amountText.getText().toString());
                    data.goldTic = 1;
                    data.goldCycle = 1;

                    applyShowDusanDialog(NewLiveView.this, data);
                } else {
                    if (value <= 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.str_least_sel_gold),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // not enough gold
                    if (Integer.parseInt(amountText.getText().toString()) > AppController.getInstance().getUserData().gold) {
                        NewLiveView.showStoreBridge(NewLiveView.this);
                        return;
                    }

                    int value1 = Integer.parseInt(amountText.getText().toString());
                    // Set before the request so a send in flight can be told apart from an idle
                    // view.
                    isSending = true;
                    HttpConnection.sendLiveItem(context, handler, SEND_TYPE_NONE, value1,
                            AppController.getInstance().getCurrentLiveData().key, false);
                }
            }
        });

        goldText = (TextView) findViewById(R.id.gold2_TV);
        goldText.setText(AppController.makeStringComma("" + AppController.getInstance().getUserData().gold));
        unitText = (TextView) this.findViewById(R.id.unit_TV);

        decreaseText = (TextView) this.findViewById(R.id.decrease_TV);
        closeText = (TextView) this.findViewById(R.id.close2_TV);
        amountText = (TextView) this.findViewById(R.id.amount_TV);

        amountContainer = (LinearLayout) this.findViewById(R.id.amount_LL);

        decreaseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                int value = Integer.parseInt(amountText.getText().toString());

                // dusan mode keeps at least 10, gold mode at least 1
                if (NewLiveView.this.chatEnabled) {
                    if (value - 1 < 10)
                        return;
                } else {
                    if (value - 1 < 1)
                        return;
                }

                amountText.setText("" + (value - 1));
            }
        });

        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                // Blocks once the text reaches 8 characters. That keeps the value far below int
                // overflow for parseInt: 9999999 can still go to 10000000, then stops.
                if (amountText.getText().toString().length() >= 8)
                    return;

                int value = Integer.parseInt(amountText.getText().toString());

                // Gold mode caps the amount at the current balance. Dusan mode caps it at 300
                // instead, so 300 cannot go to 301.
                if (!NewLiveView.this.chatEnabled && value + 1 > AppController.getInstance().getUserData().gold) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_lack_gold),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (NewLiveView.this.chatEnabled) {
                    if (value + 1 > 300) {
                        Toast.makeText(context, context.getResources().getString(R.string.str_limit_gold),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                amountText.setText("" + (value + 1));

            }
        });

        amountContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                // Highlights the amount field to show it is being edited.
                amountText.setTextColor(Color.parseColor("#c04a4a"));
                amountContainer.setBackgroundResource(R.drawable.bg_ticket_dark_2);

                // Starts the slide-in only when the layout is hidden, so repeated taps do not
                // restart the animation. slideLayout and showAnimation must be non-null by then.
                if (slideLayout.getVisibility() == View.GONE) {
                    slideLayout.startAnimation(showAnimation);
                }
            }
        });

        dusanIcon = findViewById(R.id.dusan_IV);
        stickerHeaderFrame = (FrameLayout) findViewById(2131297526);
        stickerHintText = (TextView) findViewById(R.id.sticker_hint_TV);
        backButton = (ImageButton) findViewById(R.id.back_IB);

        dusanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                // Only available outside dusan mode.
                if (NewLiveView.this.chatEnabled)
                    return;

                stickerHeaderFrame.setVisibility(View.VISIBLE);
                stickerHintText.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);
                // scroll the item list to the current send type
                LinearLayoutManager manager = ((LinearLayoutManager) gridItemList.getLayoutManager());
                manager.scrollToPositionWithOffset(
                        itemAdapter2.getType(sendType, AppController.getInstance().getCurrentLiveData().isAdultSticon), 0);
                gridItemList.invalidate();

                // In portrait the video area is stretched to MATCH_PARENT while the sticker panel
                // is open.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setVideoHeightBridge(NewLiveView.this, LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerHeaderFrame.setVisibility(View.GONE);
                stickerHintText.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setVideoHeightBridge(NewLiveView.this, sendType);
                }
            }
        });

        // Assigned after the listeners that use it. Those listeners read the field only at click
        // time.
        stickerPanel = (FrameLayout) findViewById(R.id.stickerFrame_FL);

        initViews2();

        storeGoldLayout = (LinearLayout) this.findViewById(R.id.store_gold_LL);
        // This only ever makes the store row visible. If isStore is false, the row keeps its
        // layout visibility.
        if (AppController.getInstance().getAppData().isStore) {
            storeGoldLayout.setVisibility(View.VISIBLE);
        }
        storeGoldLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                // Posts 7035 with both args 0.
                handler.sendMessage(handler.obtainMessage(7035, 0, 0));
            }
        });

        bannerLayout = (LinearLayout) findViewById(2131297531);
        bannerFrame = (FrameLayout) findViewById(R.id.bannerFrame_FL);
        leftLayout = (FrameLayout) findViewById(2131297688);
        rightLayout = (FrameLayout) findViewById(2131296540);
        bottomFrame = (FrameLayout) findViewById(2131297529);
        centerLayout = (FrameLayout) findViewById(2131297687);
        contentFrame = (FrameLayout) findViewById(2131296539);

        extraLayout = (LinearLayout) this.findViewById(R.id.amountLess_LL);
    }

    /**
     * Static pass-through so code holding only a NewLiveView reference can trigger updateLayout.
     */
    static void applyUpdateLayout(NewLiveView view) {
        view.updateLayout();
    }

    private void updateChatVisibility() {
        // Keeps the menu's chat state in step with the WebView. GONE rather than INVISIBLE means
        // the hidden chat takes no space.
        landMenuView.setChat(isChatVisible);
        if (isChatVisible) {
            chat_WV.setVisibility(View.VISIBLE);
        } else {
            chat_WV.setVisibility(View.GONE);
        }
    }

    /**
     * Static pass-through to setMessage for the given view.
     */
    static void applySetMessage(NewLiveView view, String message) {
        view.setMessage(message);
    }
}
