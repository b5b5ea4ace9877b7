/*
 * Shows the VOD list held by AppController under two tabs, replay and highlight. The selected tab
 * sets the type that HttpConnection.listVodData receives along with page, sort order and offset.
 * Every path that changes type, sort or page clears the shared list and asks for offset 0.
 * onLoadMore appends pages of LIMIT, using the list size as offset and the loading flag to avoid
 * overlapping requests. The main-thread handler redraws on each 3003 reply, clears loading and
 * closes the connect dialog. updateTabs reads the type field, so callers set type before calling
 * it.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_MainList_Video;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class MainListView_Vod extends LinearLayout {

    public static final int LIMIT = 20;
    public static final String MAIN_LIST_VOD_REPLAY = "3";
    public static final String MAIN_LIST_VOD_HIGHLIGHT = "2";
    public static final String MAIN_LIST_VOD_REPLAY_HIGHLIGHT = "vod";
    //라이브,랭킹,VOD
    public static final int MAIN_LIST_TYPE_LIVE = 0;
    /**
     * The mode passed to Adapter_MainList_Video here and in MainFavoriteView_VOD.
     */
    public static final int MAIN_LIST_TYPE_RANK = 1;
    public static final int MAIN_LIST_TYPE_VOD = 2;
    public static final int MAIN_LIST_VOD_BROADCAST_TYPE_PANGPANG = 3;
    LinearLayoutManager layoutManager;
    Adapter_MainList_Video adapter;
    Context context;
    Handler parentHandler;
    EndlessRecyclerOnScrollListener scrollListener;
    LinearLayout emptyLayout;
    String sortOrder = "newest";
    /**
     * Sent with every listVodData request; typeReSetting sets it to its index, while reSetting and
     * setSort set it to 0.
     */
    int page = 0;
    TextView replayTab;
    TextView highlightTab;

    /**
     * Starts as replay and is changed only by changeType, setSort and typeReSetting.
     */
    String type = MAIN_LIST_VOD_REPLAY;
    boolean loading = false;


    private void changeType(String newType) {
        AppController.Debug("MainListView_Vod - changeType(type) : " + newType);

        // type has to be assigned before updateTabs, which styles the tabs from this field rather
        // than from its argument.
        type = newType;
        updateTabs(newType);
        layoutManager.scrollToPosition(0);

        AppController.Debug("MainListView_Vod - listVodData(2)");
        AppController.getInstance().getlistVodDatas().clear();
        // Redrawing right after the clear removes the old rows while the new first page loads.
        // Because the list is now empty, the offset sent below is 0.
        adapter.notifyDataSetChanged();
        HttpConnection.listVodData(handler, page, AppController.getInstance().getlistVodDatas().size(), LIMIT, sortOrder, type);
    }

    private void updateTabs(String type) {
        // Only the replay and highlight types restyle the tabs; any other value leaves both tabs
        // as they were.
        if (this.type.equals(MAIN_LIST_VOD_REPLAY)) {
            replayTab.setTextColor(Color.BLACK);
            replayTab.setBackgroundResource(R.drawable.vod_tab_replay_on);
            highlightTab.setTextColor(Color.parseColor("#837e69"));
            highlightTab.setBackgroundResource(R.drawable.vod_tab_highlight_off);
        } else if (this.type.equals(MAIN_LIST_VOD_HIGHLIGHT)) {
            highlightTab.setTextColor(Color.BLACK);
            highlightTab.setBackgroundResource(R.drawable.vod_tab_highlight_on);
            replayTab.setTextColor(Color.parseColor("#837e69"));
            replayTab.setBackgroundResource(R.drawable.vod_tab_replay_off);
        }
    }

    private void initView() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.main_list_vod_view, MainListView_Vod.this);

        //상단 2개의 메뉴 TextView
        replayTab = findViewById(R.id.list_vod_replay_TV);
        highlightTab = findViewById(R.id.list_vod_highlight_TV);

        // A tap reloads from offset 0 even when that tab is already active.
        replayTab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                changeType(MAIN_LIST_VOD_REPLAY);
            }
        });

        highlightTab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                changeType(MAIN_LIST_VOD_HIGHLIGHT);
            }
        });

        //데이터 없을 때 보여줌
        emptyLayout = findViewById(R.id.empty_LL);
        //RecyclerView 초기화
        RecyclerView recyclerView = findViewById(R.id.list_vod_RV);
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down is forwarded to the parent; returning false lets the
                // RecyclerView still scroll and handle row taps.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    parentHandler.sendEmptyMessage(7030);
                }
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        // Built with MAIN_LIST_TYPE_RANK, the same mode the favorites view uses for its adapter.
        adapter = new Adapter_MainList_Video(context, handler, MAIN_LIST_TYPE_RANK);
        recyclerView.setAdapter(adapter);

        //RecyclerView간에 분류선 추가
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        //RecyclerView클릭 이벤트 설정
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, recyclerView, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the shared VOD list directly, so it must match the rows the
                // adapter shows.
                AppController.mvController.moveCheck(context, AppController.getInstance().getlistVodDatas().get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        initScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initScrollListener() {
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A list shorter than LIMIT means no full page came back, so nothing further is
                // requested; for example, 8 items stops here.
                if (AppController.getInstance().getlistVodDatas().size() < LIMIT) {
                    return;
                }
                AppController.Debug("MainListView_Vod - onLoadMore(live_RV)_page : " + page);
                AppController.Debug("MainListView_Vod - onLoadMore(live_RV)_totalItemsCount : " + totalItemsCount);
                if (loading) {
                    return;
                }
                loading = true;
                // Sends the current type so the appended page matches the active tab. The list
                // size is the offset, and this.page is explicit because the parameter shadows the
                // field.
                HttpConnection.listVodData(handler, MainListView_Vod.this.page, AppController.getInstance().getlistVodDatas().size(), LIMIT, sortOrder, type);
            }
        };
    }

    public MainListView_Vod(Context context, Handler parentHandler) {
        super(context);
        this.context = context;
        this.parentHandler = parentHandler;

        AppController.Debug("MainListView_Vod - listVodData(1)");
        // The offset is the shared list's current size, which is not cleared before this first
        // request, so leftover items shift where it starts.
        HttpConnection.listVodData(handler, page, AppController.getInstance().getlistVodDatas().size(), LIMIT, sortOrder, type);
        initView();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // VOD list response
            if (msg.what == 3003) {
                AppController.Debug("MainListView_Vod - handleMessage(CONNECT_NETWORK_LIST_VOD)__msg.arg1 : " + msg.arg1);
                // With arg2 0, arg1 0 empties the shared list and any other arg1 restarts the
                // endless-scroll state, then the list is redrawn. Otherwise it is redrawn only for
                // arg1 1.
                if (msg.arg2 == 0) {
                    if (msg.arg1 == 0) {
                        AppController.getInstance().getlistVodDatas().clear();
                    } else {
                        scrollListener.onReset();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.arg1 == 1) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // This reply does not change emptyLayout or tell the parent whether the list is
                // empty; it only clears loading, closes the dialog and sends 7029.
                loading = false;
                AppController.getInstance().removeConnectDialog();
                parentHandler.sendEmptyMessage(7029);
            }
        }

        ;
    };

    public void reFresh() {
        // Clearing first makes the offset 0; type, sort and page are kept.
        AppController.getInstance().getlistVodDatas().clear();
        HttpConnection.listVodData(handler, page, AppController.getInstance().getlistVodDatas().size(), LIMIT, sortOrder, type);
    }

    public void reSetting() {
        // page and sortOrder are reset before changeType, so its request already uses them.
        page = 0;
        sortOrder = "newest";

        // changeType then marks the replay tab, scrolls to the top, clears and redraws the list,
        // and requests offset 0.
        changeType(MAIN_LIST_VOD_REPLAY);
    }

    public void getNetworkData() {

    }

    public void setSort(String sort) {
        // A new sort also switches back to the replay tab and restarts at page 0 and offset 0. The
        // adapter is redrawn only when the reply arrives.
        page = 0;
        sortOrder = sort;
        layoutManager.scrollToPosition(0);

        type = MAIN_LIST_VOD_REPLAY;
        // type is assigned just above, so updateTabs shows replay as the active tab.
        updateTabs(type);
        AppController.Debug("MainListView_Vod - listVodData(2)");
        AppController.getInstance().getlistVodDatas().clear();
        HttpConnection.listVodData(handler, page, AppController.getInstance().getlistVodDatas().size(), LIMIT, sortOrder, type);
    }

    public void typeReSetting(int index) {
        // index becomes the page sent to listVodData, while sort returns to "newest" and type to
        // replay.
        page = index;
        sortOrder = "newest";
        layoutManager.scrollToPosition(0);
        type = MAIN_LIST_VOD_REPLAY;

        // Styles the tabs directly instead of through updateTabs, using R.color.point_color for
        // the inactive highlight text.
        replayTab.setTextColor(Color.BLACK);
        replayTab.setBackgroundResource(R.drawable.vod_tab_replay_on);

        highlightTab.setTextColor(getResources().getColor(R.color.point_color));
        highlightTab.setBackgroundResource(R.drawable.vod_tab_highlight_off);

        AppController.Debug("MainListView_Vod - listVodData(2)");
        AppController.getInstance().getlistVodDatas().clear();
        // The list was just cleared, so this asks for offset 0 of the given page.
        HttpConnection.listVodData(handler, page, AppController.getInstance().getlistVodDatas().size(), LIMIT, sortOrder, type);
    }
}
