/*
 * Shows the live list held by AppController in a vertical RecyclerView, requesting it in pages of
 * LIMIT through HttpConnection.listLiveData with the current page and sort order. Replies reach
 * the main-thread handler, which redraws, reports to the parent whether the list has items and
 * clears the loading flag. That flag stops onLoadMore from sending overlapping page requests.
 * reFresh, reSetting and setSort each clear the shared list first, so their request uses offset 0.
 * Tapping a row opens that live item, and any touch-down on the list also notifies the parent.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_MainList_Live;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class MainListView_Live extends LinearLayout {

    public static final int LIMIT = 20;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Adapter_MainList_Live adapter;
    Context context;
    Handler parentHandler;
    EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Sent with every listLiveData request; reSetting and setSort put it back to 0.
     */
    int page = 0;
    String sortOrder = "newest";
    /**
     * Set only by onLoadMore and cleared by every 3002 reply, so scrolling cannot queue a second
     * page while one is pending.
     */
    boolean loading = false;

    private void initView() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.main_vod_view, MainListView_Live.this);

        recyclerView = findViewById(R.id.list_live_RV);
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down is reported to the parent. Returning false leaves the event to
                // the RecyclerView, so scrolling and row taps still work.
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

        // page is an int, so the adapter receives its value at this moment (0); later changes to
        // the field do not reach the adapter.
        adapter = new Adapter_MainList_Live(context, handler, page);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, recyclerView, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the shared live list directly, so it must match the rows the
                // adapter shows.
                AppController.mvController.moveCheck(context, AppController.getInstance().getListLiveDatas().get(position));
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
                // A list shorter than LIMIT means the last reply was not a full page, so no more
                // is asked for; for example, 12 items stops here, 20 goes on with offset 20.
                if (AppController.getInstance().getListLiveDatas().size() < LIMIT) {
                    return;
                }
                AppController.Debug("MainListView_Live - onLoadMore(live_RV)_page : " + page);
                AppController.Debug("MainListView_Live - onLoadMore(live_RV)_totalItemsCount : " + totalItemsCount);
                if (loading) {
                    return;
                }
                loading = true;
                // The field is named through MainListView_Live.this because onLoadMore's own page
                // parameter shadows it.
                HttpConnection.listLiveData(handler, MainListView_Live.this.page, AppController.getInstance().getListLiveDatas().size(), LIMIT, sortOrder);
            }
        };
    }

    public MainListView_Live(Context context, Handler parentHandler) {
        super(context);
        this.context = context;
        this.parentHandler = parentHandler;

        // The offset is the shared list's current size, which is not cleared here, so if it
        // already holds items this first request continues after them instead of starting at 0.
        HttpConnection.listLiveData(handler, page, AppController.getInstance().getListLiveDatas().size(), LIMIT, sortOrder);
        initView();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // live list response
            if (msg.what == 3002) {
                AppController.Debug("MainListView_Live - handleMessage(CONNECT_NETWORK_LIST_LIVE)__msg.arg1 : " + msg.arg1);
                // With arg2 0, arg1 1 restarts the endless-scroll state, arg1 0 empties the shared
                // list, and the list is redrawn for any arg1. With other arg2 values it is redrawn
                // only when arg1 is 1.
                if (msg.arg2 == 0) {
                    if (msg.arg1 == 1) {
                        scrollListener.onReset();
                    } else if (msg.arg1 == 0) {
                        AppController.getInstance().getListLiveDatas().clear();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.arg1 == 1) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Sends 2051 when the list holds items and 2050 when it is empty, for example
                // after a cleared list gets no rows back.
                if (AppController.getInstance().getListLiveDatas() != null && AppController.getInstance().getListLiveDatas().size() > 0) {
                    parentHandler.sendEmptyMessage(2051);
                } else {
                    parentHandler.sendEmptyMessage(2050);
                }
                // Cleared on every 3002 reply, so load-more can resume even after a failed page.
                loading = false;
                AppController.getInstance().removeConnectDialog();

                parentHandler.sendEmptyMessage(7029);
            }
        }
    };

    public void reFresh() {
        // Clearing first makes the size passed as offset 0, so the list reloads from its first
        // page with the current page and sort.
        AppController.getInstance().getListLiveDatas().clear();
        HttpConnection.listLiveData(handler, page, AppController.getInstance().getListLiveDatas().size(), LIMIT, sortOrder);
    }

    public void reSetting() {
        page = 0;
        sortOrder = "newest";
        layoutManager.scrollToPosition(0);
        AppController.getInstance().getListLiveDatas().clear();
        // After the reset the request is page 0, offset 0, "newest", starting from the top.
        HttpConnection.listLiveData(handler, page, AppController.getInstance().getListLiveDatas().size(), LIMIT, sortOrder);
    }

    public void setSort(String sort) {
        page = 0;
        // The new sort takes effect from the first page: page goes to 0 and the cleared list makes
        // the offset 0.
        sortOrder = sort;
        layoutManager.scrollToPosition(0);
        AppController.getInstance().getListLiveDatas().clear();
        HttpConnection.listLiveData(handler, page, AppController.getInstance().getListLiveDatas().size(), LIMIT, sortOrder);
    }
}
