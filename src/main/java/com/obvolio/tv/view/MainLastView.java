/*
 * Full-screen panel that hosts a LastView and opens the video it reports. The root layer swallows
 * taps so nothing beneath reacts, and the back button only hides this panel. The embedded LastView
 * is handed this class's handler. On a 3007 reply that handler closes the connect dialog, then
 * either opens the returned VIDEO_DATA or shows a not-found toast.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;

public class MainLastView extends LinearLayout {

    Context context;
    Handler parentHandler;
    LastView lastView;

    private void initView() {
        AppController.Debug("MainLastView - init()");
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_main_last, MainLastView.this);

        // consumes clicks so they do not reach the views underneath
        FrameLayout rootFL = findViewById(R.id.last_root_FL);
        rootFL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageButton backBtn = findViewById(R.id.last_back_IB);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides rather than removes the panel, so the embedded LastView and its state stay
                // in place for the next time the panel is shown.
                MainLastView.this.setVisibility(GONE);
            }
        });

        FrameLayout contentFL = findViewById(R.id.last_content_FL);

        // LastView gets this class's handler, so its data replies are handled here.
        lastView = new LastView(context, handler);
        contentFL.addView(lastView);
    }

    /**
     * Bound to the main looper, so the toast and navigation run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // VOD data response
            if (msg.what == 3007) {
                AppController.getInstance().removeConnectDialog();
                
                // Only arg1 1 with a non-null obj opens the video. Both arg1 1 with a null obj and
                // any other arg1 show the same not-found toast.
                if (msg.arg1 == 1) {
                    VIDEO_DATA item = (VIDEO_DATA)msg.obj;
                    if(item != null)
                    	AppController.mvController.moveCheck(context, item);
                    else
                    	Toast.makeText(context, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public MainLastView(Context context, Handler parentHandler) {
        super(context);
        AppController.Debug("MainLastView - MainLastView()");
        this.context = context;
        this.parentHandler = parentHandler;
        // initView runs in the constructor, so lastView exists before reset can call reSetting on
        // it.
        initView();
    }

    public void reset() {
        AppController.Debug("MainLastView - reset()");
        lastView.reSetting();
    }
}
