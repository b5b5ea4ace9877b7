/*
 * Shows the BJ favorites as a paged vertical list backed by AppController's shared favorite BJ
 * list. It requests pages of LIMIT rows through HttpConnection and redraws when the replies reach
 * messageHandler as 3010. The owning view drives it through setMode, reFresh, reLoad and
 * reSetting, and learns through listenerHandler whether rows exist (2051) or not (2050), plus 7029
 * when a reply with arg2 of 0 is handled. In normal mode a tap opens a Custom_Dialog for that row;
 * in delete mode a tap toggles the row's isSelect flag, which the owner reads when deleting.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_MainList_BJ;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class MainFavoriteView_BJ extends FrameLayout {
    Context context;
    Handler listenerHandler;
    /**
     * Page size for every request and also the threshold for loading more: a list shorter than
     * LIMIT is treated as complete.
     */
    public static int LIMIT = 20;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Adapter_MainList_BJ adapter;

    public static final int MODE_NOMAL = 0;
    public static final int MODE_DELTE = 1;
    /**
     * Read by the item click listener to choose between opening a row and toggling its mark.
     */
    private int mode = MODE_NOMAL;

    /**
     * The first page is requested before initView builds the adapter. The reply is delivered
     * through a main-looper Handler, so when this is constructed on the main thread the reply is
     * handled only after the constructor returns.
     */
    public MainFavoriteView_BJ(Context context, Handler messageHandler) {
        super(context);
        this.context = context;
        this.listenerHandler = messageHandler;
        HttpConnection.favoriteBJ(this.messageHandler, 0, LIMIT);
        initView();
    }

    /**
     * Leaves delete mode, scrolls to the top and requests the first page again.
     */
    public void reFresh(){
        setMode(MODE_NOMAL);
        layoutManager.scrollToPosition(0);
        HttpConnection.favoriteBJ(this.messageHandler, 0, LIMIT);
    }

    /**
     * Redraws from the shared list as it stands, without a request; the owner calls this after
     * clearing selection marks.
     */
    public void reLoad(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns off the adapter's edit display, scrolls to the top and requests the first page again.
     */
    public void reSetting(){
        adapter.setEdit(false);
        layoutManager.scrollToPosition(0);
        HttpConnection.favoriteBJ(this.messageHandler, 0, LIMIT);
    }

    public void setMode(int mode) {
        this.mode = mode;
        if(mode == MODE_NOMAL) adapter.setEdit(false);
            else adapter.setEdit(true);
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.favorite_bj_content_layout, this);

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new Adapter_MainList_BJ(context, messageHandler, 6002);
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(
                new RecyclerViewOnItemClickListener(context, recyclerView, new RecyclerViewOnItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        if(mode == MODE_NOMAL){
                            Custom_Dialog cd = new Custom_Dialog(context,  AppController.getInstance().getFavorite_BJ_Datas().get(position).bjKey ,AppController.getInstance().getFavorite_BJ_Datas().get(position).vodKey, messageHandler);
                            cd.show();
                        }else if(mode == MODE_DELTE){
                            // Flips the mark on the shared row and redraws the whole list so the
                            // change shows.
                            AppController.getInstance().getFavorite_BJ_Datas().get(position).isSelect = !AppController.getInstance().getFavorite_BJ_Datas().get(position).isSelect;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );
        initScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
    }

    EndlessRecyclerOnScrollListener scrollListener;
    boolean loading = false;
    private void initScrollListener() {
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // A list with fewer than LIMIT rows is treated as complete, so no further page is
                // requested. Otherwise the next page starts at the current row count; for example,
                // 20 rows loaded gives offset 20 and limit 20. The loading flag blocks new
                // requests until a 3010 reply clears it.
                if(AppController.getInstance().getFavorite_BJ_Datas().size() < LIMIT) return;
                AppController.Debug("MainListView_Live - onLoadMore(live_RV)_page : "+current_page);
                if(loading) return;
                loading = true;
                HttpConnection.favoriteBJ(messageHandler, AppController.getInstance().getFavorite_BJ_Datas().size(), LIMIT);
            }

        };
    }

    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 3010){
                // With arg2 of 0, an arg1 of 0 empties the shared list, while any other arg1 sends
                // 2051 and resets the endless scroll listener so paging starts over. Both paths
                // send 7029 and redraw. With a nonzero arg2, the list is redrawn only when arg1 is
                // 1.
                if(msg.arg2 == 0){
                    if(msg.arg1 == 0){
                        AppController.getInstance().getFavorite_BJ_Datas().clear();
                    }else{
                        listenerHandler.sendEmptyMessage(2051);
                        scrollListener.onReset();
                    }
                    listenerHandler.sendEmptyMessage(7029);
                    adapter.notifyDataSetChanged();
                }else{
                    if(msg.arg1 == 1) adapter.notifyDataSetChanged();
                }

                // After every 3010 the owner learns whether rows exist (2051) or not (2050), which
                // switches its header and edit controls.
                if(AppController.getInstance().getFavorite_BJ_Datas() != null && AppController.getInstance().getFavorite_BJ_Datas().size() > 0)
                    listenerHandler.sendEmptyMessage(2051);
                else listenerHandler.sendEmptyMessage(2050);

                // Cleared on every 3010, whatever its outcome, so the next scroll can request
                // another page.
                loading = false;
            }else if(msg.what == 3007){
                // A reply with arg1 of 1 and a VIDEO_DATA payload hands the video to
                // mvController.moveCheck and stops there. Any other outcome shows the
                // err_vod_saved message.
                if(msg.arg1 == 1){
                    VIDEO_DATA data = (VIDEO_DATA) msg.obj;
                    if(data != null){
                        AppController.mvController.moveCheck(context, data);
                        return;
                    }
                }
                Toast.makeText(context, getResources().getString(R.string.err_vod_saved), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
