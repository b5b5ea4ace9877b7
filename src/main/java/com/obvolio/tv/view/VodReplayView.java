/*
 * Shows the replay videos of the current VOD in a two-column grid, with an empty-state layout when
 * there are none. The constructor and reset each clear the shared replay list in AppController,
 * register a connect dialog, and request the list through HttpConnection.replayVodList with this
 * view's handler. When message 3006 arrives, the handler toggles the empty layout, refreshes the
 * adapter over the shared list, and removes the dialog. The adapter is given the same handler, and
 * message 2060 is passed on to the parent handler.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_Vod_Replay;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

public class VodReplayView extends FrameLayout {
    Context context;
    LinearLayout emptyView;
    Handler parentHandler;
    Adapter_Vod_Replay adapter;
    /**
     * Main-looper handler shared by the list request and the adapter, so both replies are
     * processed on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2060:
                    // Re-sends to the parent with the same what and arg1. arg2 is set to 0 and obj
                    // is not carried over.
                    VodReplayView.this.parentHandler.sendMessage(VodReplayView.this.parentHandler.obtainMessage(2060, msg.arg1, 0));
                    return;
                case 3006:
                    // A missing or empty shared list shows the empty layout. In every case the
                    // adapter is refreshed and the connect dialog registered by the constructor or
                    // reset is removed.
                    if (AppController.getInstance().getRePlayVodDatas() == null || AppController.getInstance().getRePlayVodDatas().size() <= 0) {
                        VodReplayView.this.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        VodReplayView.this.emptyView.setVisibility(View.GONE);
                    }
                    VodReplayView.this.adapter.notifyDataSetChanged();
                    AppController.getInstance().removeConnectDialog();
                    return;
                default:
                    return;
            }
        }
    };

    private void setupView() {
        ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vod_replay, this);
        this.emptyView = findViewById(R.id.empty_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.replay_rv);
        // Two-column vertical grid that starts scrolled to the top.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new Adapter_Vod_Replay(this.context, this.handler);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.HORIZONTAL_LIST));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Clears the shared list and requests it for the current VOD's bjKey and key before inflating.
     * The 3006 handling uses adapter and emptyView, which setupView creates.
     */
    public VodReplayView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.parentHandler = handler;
        AppController.getInstance().setConnectDialog(new ConnectDialog(context));
        AppController.getInstance().getRePlayVodDatas().clear();
        HttpConnection.replayVodList(this.handler, AppController.getInstance().getCurrentVodData().bjKey, AppController.getInstance().getCurrentVodData().key);
        setupView();
    }

    /**
     * Repeats the constructor's request, but refreshes the adapter right after clearing, so the
     * old items disappear while the new list loads.
     */
    public void reset() {
        AppController.getInstance().setConnectDialog(new ConnectDialog(this.context));
        AppController.getInstance().getRePlayVodDatas().clear();
        this.adapter.notifyDataSetChanged();
        HttpConnection.replayVodList(this.handler, AppController.getInstance().getCurrentVodData().bjKey, AppController.getInstance().getCurrentVodData().key);
    }
}
