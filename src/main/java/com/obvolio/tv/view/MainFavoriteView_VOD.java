/*
 * Shows the user's favorite VOD items in a vertical list backed by the favorites list held by
 * AppController. It fetches that list in pages of LIMIT through HttpConnection.favoriteVOD. Every
 * reply arrives on the main-thread handler, which redraws the list, shows or hides the empty
 * placeholder and tells the parent handler whether anything is shown. The handler also clears the
 * loading flag the scroll listener checks before sending another page request. The adapter sends
 * item taps back to the same handler, where the current mode decides between opening the item and
 * toggling its selection.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_MainList_Video;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class MainFavoriteView_VOD extends LinearLayout {
    public static final int MODE_NOMAL = 0;
    public static final int MODE_DELTE = 1;
    public static final String MAIN_LIST_VOD_REPLAY = "3";
    public static final String MAIN_LIST_VOD_HIGHLIGHT = "2";
    public static final int LIMIT = 20;
    LinearLayoutManager layoutManager;
    Adapter_MainList_Video adapter;
    Context context;
    Handler parentHandler;
    EndlessRecyclerOnScrollListener scrollListener;
    LinearLayout emptyLayout;

    /**
     * sortType is never reassigned in this class, so every favoriteVOD request sorts by "newest".
     */
    String sortType = "newest";
    /**
     * Read by the click branch of the handler: only MODE_NOMAL and MODE_DELTE give a tap any
     * effect, and any other value makes taps do nothing.
     */
    private int mode = MODE_NOMAL;
    String type = MAIN_LIST_VOD_REPLAY;
    /**
     * Set true only in onLoadMore and cleared by every 3011 reply, so further load-more calls are
     * ignored until the pending page answers.
     */
    boolean loading = false;


    // 일반모드, 삭제 모드 변경
    public void setMode(int m) {
        // Any value other than 0 puts the adapter into edit mode, but the click handler acts only
        // on MODE_NOMAL and MODE_DELTE, so callers should pass one of those two constants.
        AppController.Debug("MainFavoriteView_VOD - setMode(type) : " + m);
        mode = m;
        if (m == 0) {
            adapter.setEdit(false);
        } else {
            adapter.setEdit(true);
        }
    }

    /**
     * Bound to the main looper, so replies and adapter taps update views on the UI thread. It uses
     * adapter, scrollListener and emptyLayout, which exist only after initView has run.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // favorite VOD list response
            if (msg.what == 3011) {
                AppController.Debug("MainListView_Live - handleMessage(CONNECT_NETWORK_LIST_VOD)__msg.arg1 : " + msg.arg1);
                // With arg2 0 the reply either empties the shared list (arg1 0) or restarts the
                // endless-scroll state (any other arg1), then redraws. With any other arg2 the
                // list is redrawn only when arg1 is 1.
                if (msg.arg2 == 0) {
                    if (msg.arg1 == 0) {
                        AppController.getInstance().getFavorite_VOD_Datas().clear();
                    } else {
                        scrollListener.onReset();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.arg1 == 1) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Placeholder and parent message follow the list as it stands after this reply:
                // for example, 0 items shows empty_LL and sends 2050, while 25 items hides it and
                // sends 2051.
                if (AppController.getInstance().getFavorite_VOD_Datas() != null && AppController.getInstance().getFavorite_VOD_Datas().size() > 0) {
                    parentHandler.sendEmptyMessage(2051);
                    emptyLayout.setVisibility(GONE);
                } else {
                    parentHandler.sendEmptyMessage(2050);
                    emptyLayout.setVisibility(VISIBLE);
                }

                parentHandler.sendEmptyMessage(7029);
                // Cleared whatever the reply's args are, so a failed page fetch does not block
                // later load-more requests.
                loading = false;

                AppController.getInstance().removeConnectDialog();
            } else if (msg.what == 2060) {
                // item click from the adapter
                int position = msg.arg1;
                // Normal mode opens the tapped item through mvController; delete mode flips its
                // isSelect flag and redraws so the row reflects the new state.
                if (mode == MODE_NOMAL) {
                    AppController.mvController.moveCheck(context, AppController.getInstance().getFavorite_VOD_Datas().get(position));
                } else if (mode == MODE_DELTE) {
                    AppController.getInstance().getFavorite_VOD_Datas().get(position).isSelect = !AppController.getInstance().getFavorite_VOD_Datas().get(position).isSelect;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        ;
    };

    /**
     * Switches the type, returns to normal mode and the top, and requests offset 0. The shared
     * list itself is replaced only when the handler processes the reply.
     */
    private void changeType(String newType) {
        type = newType;
        setMode(MODE_NOMAL);
        layoutManager.scrollToPosition(0);

        AppController.Debug("MainFavoriteView_VOD - favoriteVOD(changeType)");
        HttpConnection.favoriteVOD(handler, 0, LIMIT, sortType, type);
    }

    private void initView() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as parent lets the findViewById calls below search the inflated
        // layout.
        li.inflate(R.layout.favorite_vod_content_layout, MainFavoriteView_VOD.this);

        emptyLayout = findViewById(R.id.empty_LL);
        RecyclerView recyclerView = findViewById(R.id.favorite_vod_RV);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given this view's handler, through which its item taps arrive as message
        // 2060.
        adapter = new Adapter_MainList_Video(context, handler, MainListView_Vod.MAIN_LIST_TYPE_RANK);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // initScrollListener hands layoutManager to the listener, so it must run after the layout
        // manager is created.
        initScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initScrollListener() {
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Fewer than LIMIT items means even the first page was not full, so nothing more
                // is requested. For example, 15 items stops here, while 40 items goes on to ask
                // for offset 40.
                if (AppController.getInstance().getFavorite_VOD_Datas().size() < LIMIT) {
                    return;
                }
                AppController.Debug("MainListView_Live - onLoadMore(live_RV)_page : " + page);
                if (loading) {
                    return;
                }
                loading = true;
                AppController.Debug("MainFavoriteView_VOD - makeScrollListener(new)");
                // The current list size is the offset, so the next LIMIT items follow the ones
                // already loaded.
                HttpConnection.favoriteVOD(handler, AppController.getInstance().getFavorite_VOD_Datas().size(), LIMIT, sortType, type);
            }
        };
    }

    public MainFavoriteView_VOD(Context context, Handler parentHandler) {
        super(context);
        this.context = context;
        this.parentHandler = parentHandler;

        AppController.Debug("MainFavoriteView_VOD - favoriteVOD(new)");
        // The first page is requested before initView creates the adapter and views the handler
        // later uses.
        HttpConnection.favoriteVOD(handler, 0, LIMIT, sortType, type);
        initView();
    }

    public void reFresh() {
        setMode(MODE_NOMAL);

        AppController.Debug("MainFavoriteView_VOD - favoriteVOD(reFresh)");
        // Keeps the current type and sort and asks again from offset 0.
        HttpConnection.favoriteVOD(handler, 0, LIMIT, sortType, type);
    }

    public void reLoad() {
        // Redraws from the shared list only; no request is made.
        adapter.notifyDataSetChanged();
    }

    public void reSetting() {
        layoutManager.scrollToPosition(0);
        // changeType sets type and scrolls to the top again itself, then requests offset 0 in
        // normal mode.
        type = MAIN_LIST_VOD_REPLAY;

        AppController.Debug("MainFavoriteView_VOD - favoriteVOD(reSetting)");
        changeType(MAIN_LIST_VOD_REPLAY);
    }


}
