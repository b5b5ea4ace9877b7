package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.LIVE_ITEM_DATA;
import com.obvolio.tv.data.MISSION_DATAS;
import com.obvolio.tv.network.HttpConnection;

/**
 * Live screen view. It holds chat, item lists, mission bar, emoticon panels and keyboard handling,
 * and it receives emoticon key clicks from the emoticons grid.
 */
public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener{

    FrameLayout contentFrame;
    TextView amountText;
    TextView countText;
    LinearLayout userListLayout;
    Adapter_NewLive_Item itemAdapter;                    // 아이템 보여주는 어댑터
    FrameLayout bottomLayout;
    Adapter_NewLive_Item itemAdapter2;                   // 아이템 보여주는 어댑터
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int portKeyHeight;
    GridLayoutManager gridLayoutManager;
    LinearLayout slideLayout;
    Animation slideAnimation;
    DialogCallingDragonView dragonDialog;
    WebView webView;
    FrameLayout controlFrame;
    LinearLayout webViewContainer;
    Menu_Land_Live_View landMenuView;
    FrameLayout emoticonFrame;
    CookieManager cookieManager;
    public WebView chat_WV;
    LinearLayout bottomBar;
    ImageView hostImage;
    TextView unitText;
    LiveLayout liveLayout;
    RecyclerView recyclerView;                           // 아이템 보여주는 뷰
    RecyclerView gridItemList;                           // 아이템 보여주는 뷰
    public MissionWebView missionWV;                     // 미션 WV
    FrameLayout anchorLayout;
    LinearLayoutManager linearLayoutManager;
    LinearLayout optionPanel;
    private View anchorView;
    private PopupWindow popupWindow;
    LinearLayout chatEditPanel;
    EditText chatInput;
    FrameLayout chatBackLayout;
    TextView chatBottomView;
    FrameLayout missionContainer;
    TextView decreaseText;
    LinearLayout missionBarLayout;                       // 미션 + 공지 슬라이드
    NotiMissionRollingView missionRollingView;
    FrameLayout emoticonLayout2;
    TextView sideTitle;
    LinearLayout userListPanel;
    TextView missionLabel;
    TextView closeText;
    SoftKeyboardDectectorView keyboardDetector;          // 소프트 키보드 감지 View
    TextView userCountText;
    boolean managerMode = false;
    boolean missionLocked = true;
    boolean emoticonShown = false;
    boolean isKeyboardShown = false;
    boolean chatMenuOpen = false;
    /**
     * The default of 1 equals Configuration.ORIENTATION_PORTRAIT.
     */
    public int orientation = 1;                          //가로 or 세로 모드에 따른 View 조정을 위해
    boolean isAnimating = false;
    private int delayMs = 500;
    boolean autoRotateLocked = false;
    private int videoHeight;
    boolean isFullScreen;
    boolean liveStarted;
    boolean chatBanned;
    int dragonEffectNum;                                 // 드래곤 효과 번호
    boolean dragonSentBySelf;
    String dragonMessage;
    int currentStatus;
    public Handler handler;
    String cookieDomain;
    Context context;

    static void prepareEmoticonPopup(NewLiveView view) {
        view.initEmoticonPopup();
    }

    /**
     * Adds a soft-keyboard detector and adjusts the panels on keyboard show and hide. Only
     * portrait changes the layout.
     */
    private void setupKeyboardDetector(){
        AppController.Debug("LiveVideoActivity - keyboardSetting()");

        keyboardDetector = new SoftKeyboardDectectorView(context);
        ((Activity) context).addContentView(keyboardDetector, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard(int keyboardHeight) {

                AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(orientation)");
                AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(keyHeight) : " + keyboardHeight);

                isKeyboardShown = true;

                // An open keyboard popup is dismissed through dismissPopupWindow, which hides the
                // emoticon view.
                if (NewLiveView.getKeyboardPopup(NewLiveView.this) != null && NewLiveView.getKeyboardPopup(NewLiveView.this).isShowing()) {
                    NewLiveView.dismissPopupWindow(NewLiveView.this);
                }

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // 처음 키보드가 올라올 때 세로 모드 키보드 높이를 저장한다.
                    if (!prefs.getBoolean("PORT_FIRST_KEYBOARD", false)) {

                        AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(port_keyboardHeight) : " + portKeyHeight);
                        AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(keyHeight) : " + keyboardHeight);

                        if (keyboardHeight > 0) {
                            // The panel takes the previously stored portKeyHeight before it is
                            // updated below, so on this show it can lag one measurement behind.
                            NewLiveView.setPanelHeight(NewLiveView.this, portKeyHeight); // 높이 보정값
                            // The flag and the new height are saved only when the measured height
                            // differs from the stored one. If they match, PORT_FIRST_KEYBOARD
                            // stays false and this first-show branch runs again on the next show.
                            if(portKeyHeight != keyboardHeight){
                                portKeyHeight = keyboardHeight;
                                prefsEditor.putBoolean("PORT_FIRST_KEYBOARD", true);
                                // This commit also writes the boolean put above, because both go
                                // through the same editor. The write is synchronous.
                                prefsEditor.putInt("PORT_KEY_HEIGHT", portKeyHeight).commit();
                            }
                        }

                    } else {
                        AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(PORT_KEY_HEIGHT) : " + prefs.getInt("PORT_KEY_HEIGHT", 0));

                        // After the first show, heights at or below the dimension from this
                        // resource are ignored and the stored height is kept.
                        if (keyboardHeight > (int) getResources().getDimension(2131165344)) {

                            prefsEditor.putInt("PORT_KEY_HEIGHT", keyboardHeight).commit();
                            portKeyHeight = keyboardHeight;

                            // Both emoticon panels are sized to the measured keyboard height, so
                            // the emoticon area matches the keyboard area.
                            LinearLayout.LayoutParams emoParams = (LinearLayout.LayoutParams) NewLiveView.getEmoticonPanel(NewLiveView.this).getLayoutParams();
                            emoParams.height = portKeyHeight;
                            NewLiveView.getEmoticonPanel(NewLiveView.this).setLayoutParams(emoParams);

                            LinearLayout.LayoutParams emoParams2 = (LinearLayout.LayoutParams) emoticonLayout2.getLayoutParams();
                            emoParams2.height = portKeyHeight;
                            emoticonLayout2.setLayoutParams(emoParams2);
                        }
                    }

                    // In portrait the order is: hide the emoticon panel, close the player menu,
                    // then switch to the keyboard layout.
                    NewLiveView.getEmoticonPanel(NewLiveView.this).setVisibility(GONE);

                    NewLiveView.closePlayerMenu(NewLiveView.this);

                    NewLiveView.invokeKeyboardLayout(NewLiveView.this);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(ORIENTATION_LANDSCAPE)");
                }
            }
        });

        keyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                AppController.Debug("LiveVideoActivity - onHiddenSoftKeyboard()");

                AppController.Debug("LiveVideoActivity - onHiddenSoftKeyboard(isEmo) : " + emoticonShown);

                // The emoticon panel stays visible when the keyboard hides only if emoticons were
                // toggled on.
                if (!emoticonShown) {
                    NewLiveView.getEmoticonPanel(NewLiveView.this).setVisibility(View.GONE);
                }

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // When the chat menu is open, it is closed and the keyboard layout is kept.
                    // Without the menu, the layout depends on whether emoticons are showing.
                    if(!chatMenuOpen){
                        if (!emoticonShown) // 이모티콘 보임이 아니면
                            NewLiveView.invokeNormalLayout(NewLiveView.this);
                        else
                            NewLiveView.invokeKeyboardLayout(NewLiveView.this);
                    }else{
                        NewLiveView.closePlayerMenu(NewLiveView.this);
                        NewLiveView.invokeKeyboardLayout(NewLiveView.this);
                    }
                }

                // The flag is cleared only after the layout calls above have run.
                isKeyboardShown = false;
            }
        });
    }

    static void dismissPopupWindow(NewLiveView view){
        view.hideEmoticonView();
    }

    /**
     * Builds the horizontal item list and the item grid. Both send the tapped item or open the
     * store.
     */
    private void setupRecyclerViews(){
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_land);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.Adapter mAdapter;

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        itemAdapter = new Adapter_NewLive_Item(context, handler, false);
        mAdapter = itemAdapter;
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, recyclerView, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With zero gold, every tap opens the store, even on items with key <= 0 or type
                // 4. The item checks below run only when gold is positive.
                if (AppController.getInstance().getUserData().gold > 0){

                    AppController.Debug("liveItemSetting - gold_RV(onItemClick)_position : " + position + "_______________________");

                    // The position indexes the shared send-item list. Both the horizontal list and
                    // the grid read from this same list.
                    final LIVE_ITEM_DATA data = (LIVE_ITEM_DATA) AppController.getInstance().getSendItemDatas().get(position);

                    if (data.key <= 0) {
                        return;
                    }

                    // Type 4 items open their own dialog without checking the price against the
                    // user's gold.
                    if(data.type == 4){
                        Custom_Dialog_Live_Item itemDia = new Custom_Dialog_Live_Item(context, handler, data);
                        itemDia.show();
                        return;
                    }

                    // The item is sent only when gold covers its price. Otherwise control falls
                    // through to the store below.
                    if (AppController.getInstance().getUserData().gold >= data.gold) {

                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.type : " + data.type);
                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.key : " + data.key);
                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.name : " + data.name);
                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.gold : " + data.gold);

                        HttpConnection.sendLiveItem(context, handler,  data.type, data.key, AppController.getInstance().getCurrentLiveData().key, false); // 아이템 전송

                        return;
                    }
                }

                NewLiveView.showStoreBridge(NewLiveView.this);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        gridItemList = (RecyclerView)findViewById(R.id.grid_RV);
        // The grid uses 3 columns on phones and 5 on tablets.
        if(!AppController.getInstance().isTablet) gridLayoutManager = new GridLayoutManager(context, 3);
        else    gridLayoutManager = new GridLayoutManager(context, 5);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.scrollToPosition(0);
        gridItemList.setLayoutManager(gridLayoutManager);

        RecyclerView.Adapter mAdapter2;

        RecyclerView.ItemDecoration dividerItemDecoration2 = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        itemAdapter2 = new Adapter_NewLive_Item(context, handler, true);
        mAdapter2 = itemAdapter2;
        gridItemList.setAdapter(mAdapter2);
        gridItemList.addItemDecoration(dividerItemDecoration2);
        gridItemList.setItemAnimator(new DefaultItemAnimator());
        gridItemList.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, gridItemList, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (AppController.getInstance().getUserData().gold > 0){

                    final LIVE_ITEM_DATA data = (LIVE_ITEM_DATA) AppController.getInstance().getSendItemDatas().get(position);

                    if (data.key <= 0) {
                        return;
                    }

                    if(data.type == 4){
                        Custom_Dialog_Live_Item itemDia = new Custom_Dialog_Live_Item(context, handler, data);
                        itemDia.show();
                        return;
                    }

                    if (AppController.getInstance().getUserData().gold >= data.gold) {
                        HttpConnection.sendLiveItem(context, handler,  data.type, data.key, AppController.getInstance().getCurrentLiveData().key, false); // 아이템 전송
                        return;
                    }
                }

                NewLiveView.showStoreBridge(NewLiveView.this);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        recyclerView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible.
                // The boolean tells applyMenuState which list is reporting: false for the
                // horizontal list, true for the grid.
                NewLiveView.applyMenuState(NewLiveView.this, linearLayoutManager.findFirstCompletelyVisibleItemPosition(), false);
            }
        });

        gridItemList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                NewLiveView.applyMenuState(NewLiveView.this, gridLayoutManager.findFirstCompletelyVisibleItemPosition(), true);
            }
        });
    }

    static void resetLiveState(NewLiveView view){
        view.showExitDialog();
    }

    private void loadChatPage(String url){

        // The cookie is set before loadUrl, so the first request already carries it. The whole URL
        // is kept as cookieDomain.
        setCookie(url);

        AppController.Debug("LiveVideoActivity - cookie : " + cookieManager.getCookie(url));

        webViewContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

        cookieDomain = url;
    }

    static void setupItemLists(NewLiveView view) {
        view.setupRecyclerViews();
    }

    private void setupLandMenu(){
        controlFrame = (FrameLayout)findViewById(2131297085);
        landMenuView = new Menu_Land_Live_View(context, handler);
        controlFrame.addView(landMenuView);
        setupUserList();

        // Screen type 2 hides the full-screen and scale buttons.
        if(AppController.getInstance().getCurrentLiveData().screenType == 2){
            landMenuView.full_IB.setVisibility(GONE);
            landMenuView.scale_IB.setVisibility(GONE);
        }
    }

    static void toggleMissionView(NewLiveView view, boolean show) {
        view.setMissionViewVisible(show);
    }

    /**
     * Shows or hides the mission web view and adjusts the surrounding panels to match.
     */
    private void setMissionViewVisible(boolean show){
        if (show) {
            // Showing the mission view first closes any open option panel, landscape chat editor
            // or send view.
            if (optionPanel.getVisibility() == VISIBLE) {
                openChat();
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE && chatEditPanel.getVisibility() == VISIBLE) {
                chatEditPanel.setVisibility(GONE);
            }

            if (chatMenuOpen) {
                setSendViewVisible(false);
            }

            // In portrait with a non-empty notice, the bottom layout is set to the video height.
            // The hide branch restores the normal layout under the same condition, so the two
            // always pair.
            if (orientation == Configuration.ORIENTATION_PORTRAIT && AppController.getInstance().getCurrentLiveData() != null
                    && AppController.getInstance().getCurrentLiveData().notice != null
                    && AppController.getInstance().getCurrentLiveData().notice.length() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.height = videoHeight;
                bottomLayout.setLayoutParams(params);
            }

            missionContainer.setVisibility(VISIBLE);
            missionWV.show();

            // The bottom bar is hidden while the mission view is up and shown again when it
            // closes.
            if (bottomBar.getVisibility() == VISIBLE) {
                bottomBar.setVisibility(GONE);
            }
        }
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT && AppController.getInstance().getCurrentLiveData() != null
                    && AppController.getInstance().getCurrentLiveData().notice != null
                    && AppController.getInstance().getCurrentLiveData().notice.length() > 0) {
                applyNormalLayout();
            }

            missionContainer.setVisibility(GONE);

            if (bottomBar.getVisibility() == GONE) {
                bottomBar.setVisibility(VISIBLE);
            }
        }
    }

    static void showDragonCalling(NewLiveView view) {
        view.showDragonDialog();
    }

    private void setupMissionBar(){
        missionBarLayout = (LinearLayout)findViewById(2131297103);
        missionLabel = (TextView)findViewById(2131297109);
        setupMissionWebView();

        missionRollingView = new NotiMissionRollingView(context, 1);
        missionBarLayout.addView(missionRollingView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) missionRollingView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        missionRollingView.setLayoutParams(params);

        missionBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored during animation, in full screen, or while missions are
                // locked. missionLocked starts as true.
                if (isAnimating || isFullScreen || missionLocked) {
                    return;
                }

                MISSION_DATAS missionData = AppController.getInstance().getCurrentLiveData().missionData;

                if (missionData != null && missionData.missions != null && missionData.missions.size() > 0) {
                    AppController.Debug("LiveVideoActivity - onClick(missionBack_LL)");

                    if (slideLayout.getVisibility() == VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }

                    if (userListLayout != null && userListLayout.getVisibility() == VISIBLE) {
                        userListLayout.setVisibility(GONE);
                    }

                    // With the chat menu open, a click only closes the send view and does not
                    // toggle missions.
                    if (chatMenuOpen) {
                        NewLiveView.applySendViewVisible(NewLiveView.this, false);
                        return;
                    }

                    if (missionContainer.getVisibility() == VISIBLE) {
                        NewLiveView.toggleMissionView(NewLiveView.this, false);
                    } else {
                        // 표시할 미션이 없으면 열지 않는다.
                        if (missionRollingView.itemCount == 0) {
                            return;
                        }
                        NewLiveView.toggleMissionView(NewLiveView.this, true);
                    }
                }
            }
        });

        // The mission list is requested after the views exist. The result arrives through the
        // handler.
        HttpConnection.getLiveMissionList(handler, AppController.getInstance().getCurrentLiveData().key);
    }

    static void refreshMissionBar(NewLiveView view) {
        view.updateMissionBarVisibility();
    }

    private void setupMissionWebView(){
        missionContainer = (FrameLayout)findViewById(2131297117);
        sideTitle = (TextView)findViewById(2131297112);

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) sideTitle.getLayoutParams();
        // The side title takes half of getScreenSize(1); for example, 1080 gives 540.
        titleParams.width = AppController.getInstance().getScreenSize(1) / 2;
        sideTitle.setLayoutParams(titleParams);

        missionWV = new MissionWebView(context, handler, AppController.getInstance().getCurrentLiveData().key, false, false);
        missionContainer.addView(missionWV);

        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) missionWV.getLayoutParams();
        webParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        missionWV.setLayoutParams(webParams);
    }

    static void loadMissionData(NewLiveView view) {
        view.applyMissionData();
    }

    /**
     * Shows the dragon calling dialog, then after 5 seconds dismisses it and plays the dragon
     * effect.
     */
    private void showDragonDialog(){
        // Nothing is shown while the activity is finishing.
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (dragonDialog == null) {
            dragonDialog = new DialogCallingDragonView(context);
        }
        // The dialog is reused, and its message and status are refreshed on each call before
        // showing.
        dragonDialog.setting(dragonMessage, currentStatus);
        if (!dragonDialog.isShowing()) {
            dragonDialog.show();
        }

        // 5초 후 다이얼로그를 닫고 드래곤 효과를 보여준다.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finishing check is repeated because the activity can end during the 5000 ms
                // delay. The effect plays only after the dialog is dismissed.
                if (((Activity) context).isFinishing()) {
                    return;
                }
                dragonDialog.dismiss();
                liveLayout.effectView.showEffect(1, dragonEffectNum, dragonSentBySelf);
            }
        }, 5000L);
    }

    static void closePlayerMenu(NewLiveView view) {
        view.hidePlayerMenu();
    }

    /**
     * Keeps the rolling view, the label and the side title matched to the orientation, and tells
     * the chat page its line mode: 0 for portrait, 1 for landscape.
     */
    private void applyMissionBarOrientation(){
        missionRollingView.setOrientation(orientation);

        String script;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            missionLabel.setVisibility(VISIBLE);
            missionBarLayout.setBackgroundColor(Color.WHITE);
            sideTitle.setVisibility(GONE);
            script = "javascript:set_chat_line_mode(0)";
        } else {
            missionLabel.setVisibility(GONE);
            missionBarLayout.setBackgroundColor(Color.TRANSPARENT);
            sideTitle.setVisibility(VISIBLE);
            script = "javascript:set_chat_line_mode(1)";
        }
        // The javascript: URL runs in whatever page chat_WV has loaded at the time.
        chat_WV.loadUrl(script);
    }

    static void openPlayerMenu(NewLiveView view) {
        view.showPlayerMenu();
    }

    private void updateMissionBarVisibility(){
        MISSION_DATAS missionData = AppController.getInstance().getCurrentLiveData().missionData;

        // 미션이나 공지가 있을 때만 보인다.
        if ((missionData != null && missionData.missions != null && missionData.missions.size() > 0)
                || (AppController.getInstance().getCurrentLiveData().notice != null
                && AppController.getInstance().getCurrentLiveData().notice.length() > 0)) {
            missionBarLayout.setVisibility(VISIBLE);
        } else {
            missionBarLayout.setVisibility(GONE);
        }
    }
}
