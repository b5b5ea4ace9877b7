/*
 * Shows VOD search results in a vertical list backed by AppController's shared searchVodDatas
 * list, with each step of reply handling written to the debug log. search() stores the word and
 * asks for the first 20 entries. messageHandler handles the 3051 reply by resetting paging or
 * clearing the list, redrawing, telling the owner's handler and closing the connect dialog.
 * onLoadMore requests 20 more from the current list size while the loading flag is down. Row taps
 * and 2060 messages open the chosen entry through AppController.mvController.moveCheck.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_SearchView_Video;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class SearchView_Vod extends LinearLayout {								//	SearchView = Layout Container.
    RecyclerView recyclerView;
    Adapter_SearchView_Video adapter;
    Context context;
    Handler handler;
    LinearLayoutManager layoutManager;
    EndlessRecyclerOnScrollListener scrollListener;
    /**
     * An empty word makes onLoadMore return at once, so paging waits for search().
     */
    private String searchWord = "";
    /**
     * Guards onLoadMore against overlapping page requests; every 3051 reply clears it.
     */
    boolean loading = false;

    /**
     * Runs on the main looper so adapter calls in handleMessage happen on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3051:		// -> Search 결과.
                    AppController.Debug("SearchView_Vod - handleMessage(msg.what) : " + msg.what);

                    // arg2 of 0 with arg1 of 1 resets the scroll listener; with arg1 of 0 it
                    // clears searchVodDatas. Each case then forwards 3051 to the owner, and the
                    // redraw happens for any arg1. A nonzero arg2 redraws only when arg1 is 1.
                    if (msg.arg2 == 0) {
                        AppController.Debug("SearchView_Vod - handleMessage(msg.arg2 == 0)");

                        if (msg.arg1 == 1) {
                            AppController.Debug("SearchView_Vod - handleMessage(msg.arg1 == 1)");

                            scrollListener.onReset();
                            handler.sendEmptyMessage(3051);
                        } else if (msg.arg1 == 0) {
                            AppController.Debug("SearchView_Vod - handleMessage(msg.arg1 == 0)");

                            AppController.getInstance().getSearch_datas().searchVodDatas.clear();
                            handler.sendEmptyMessage(3051);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        AppController.Debug("SearchView_Vod - handleMessage(msg.arg1 == 1)");

                        if (msg.arg1 == 1) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Done for every 3051 reply regardless of branch, so paging is never left
                    // blocked by a reply that carried nothing.
                    loading = false;
                    AppController.getInstance().removeConnectDialog();
                    break;

                case 2060:  // 다른 View 선택, ARG1: 인덱스번호
                    // arg1 indexes searchVodDatas and must fall inside its current size.
                    int position = msg.arg1;
                    AppController.mvController.moveCheck(context, AppController.getInstance().getSearch_datas().searchVodDatas.get(position));
                    break;
            }
        }
    };

    private void initView() {
        AppController.Debug("SearchView_Vod - init()");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_searchview, this);
        recyclerView = (RecyclerView)findViewById(R.id.view_recyclerView);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter_SearchView_Video(context, messageHandler);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, recyclerView,
                new RecyclerViewOnItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position maps one-to-one onto the shared searchVodDatas, so adapter rows
                        // must follow that list's order.
                        AppController.mvController.moveCheck(context, AppController.getInstance().getSearch_datas().searchVodDatas.get(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {}
                }));

        // scrollListener has to exist before it is attached below and before messageHandler can
        // call onReset() on it.
        initScrollListener();

        recyclerView.setOnScrollListener(scrollListener);
        // The owner receives 3051 once when the view is built.
        handler.sendEmptyMessage(3051);
    }

    private void initScrollListener() {
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount, RecyclerView view) {
                // No word stored yet, so no page to request.
                if (searchWord.length() <= 0) {
                    return;
                }

                // Fewer than 20 entries is read as a short first page, leaving nothing more to
                // load.
                if (AppController.getInstance().getSearch_datas().searchVodDatas.size() < 20) {
                    return;
                }

                AppController.Debug("SearchView_Vod - onLoadMore(live_RV)_page : " + current_page);

                // Only one page request is let through until the reply lowers the flag.
                if (loading) {
                    return;
                } else {
                    loading = true;
                }

                // Pages continue from the list size: 20 entries loaded gives a call with 20 and
                // 20, covering the next block.
                HttpConnection.searchSelectData(
                        messageHandler,
                        searchWord,
                        "vod",
                        AppController.getInstance().getSearch_datas().searchVodDatas.size(),
                        20
                );
            }
        };
    }

    /**
     * Both fields are set before initView because it uses context for inflation and handler for
     * the first 3051.
     */
    public SearchView_Vod(Context context, Handler handler) {
        super(context);

        AppController.Debug("SearchView_Vod - SearchView_Vod()");

        this.context = context;
        this.handler = handler;

        initView();
    }

    /**
     * Resets scroll position to the top and redraws; shared data and search word stay as they are.
     */
    public void reSetting() {
        AppController.Debug("SearchView_Vod - reSetting()");

        layoutManager.scrollToPosition(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog set here is closed by messageHandler on the 3051 reply; the word is saved for
     * onLoadMore and the request starts at 0 for 20 entries.
     */
    public void search(String word) {
        AppController.getInstance().setConnectDialog(new ConnectDialog(context));

        AppController.Debug("SearchView_Vod - search(word) : " + word);

        this.searchWord = word;
        HttpConnection.searchSelectData(messageHandler, word,"vod", 0, 20);
    }
}
