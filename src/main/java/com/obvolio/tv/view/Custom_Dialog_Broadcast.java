/*
 * Shows a web page with an agree checkbox, gated by a timestamp kept in SharedPreferences under
 * AppController.TAG. The constructor asks isShow: if true it builds and shows the dialog,
 * otherwise it sends message 7057 to the caller's handler at once. The OK button sends 7057, saves
 * the agree time and dismisses; close only dismisses.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class Custom_Dialog_Broadcast extends Dialog {
    Context context;
    Handler handler;
    CheckBox agreeCheckBox;

    String url = "http://load.example/info/obey.htm";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private void initViews() {

        setContentView(R.layout.dialog_broadcast);

        // The window is 9/10 of getScreenSize(0) wide and 2/3 of getScreenSize(1) high. With 1920
        // for the latter, the window is 1280 high and the web view below is 960.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = AppController.getInstance().getScreenSize(0) * 9 / 10;
        params.height = AppController.getInstance().getScreenSize(1) * 2/3;
        getWindow().setAttributes(params);

        // Back can still cancel, which, like the close button, sends nothing and saves nothing.
        setCanceledOnTouchOutside(false);

        WebView webView = (WebView)findViewById(R.id.web_view);
        AppController.getInstance().setUserAgent(context, webView.getSettings());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams)webView.getLayoutParams();
        pp.height = AppController.getInstance().getScreenSize(1) / 2;
        webView.setLayoutParams(pp);


        agreeCheckBox = (CheckBox) findViewById(R.id.broadcast_agree);

        View cancelButton = (TextView) findViewById(R.id.dialog_close);
        View openButton = (TextView) findViewById(R.id.dialog_ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(7057);
                saveAgreeTime();
                dismiss();
            }
        });

        // Showing happens here, so callers need not call show().
        show();

    }


    public Custom_Dialog_Broadcast(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        prefs = context.getSharedPreferences(AppController.TAG, 0);
        editor = prefs.edit();

        if(isShow()) {
            initViews();
        } else {
            handler.sendEmptyMessage(7057);
        }

    }

    /**
     * Zero means no stored agreement and always shows. Otherwise elapsed milliseconds are cut to
     * whole days by integer division, and only more than 7 counts. So 7 days 23 hours gives day 7
     * and hides, while 8 days gives 8 and shows.
     */
    public boolean isShow() {
        long saveTime = prefs.getLong("MAKE_BROADCAST_AGREE", 0);
        AppController.Debug("Custom_Dialog_Broadcast - isShow(saveTime) : " +saveTime );
        if(saveTime == 0) {
            return true;
        }

        long cTime = System.currentTimeMillis() - saveTime;
        AppController.Debug("Custom_Dialog_Broadcast - isShow(cTime) : " +cTime );
        long millis = cTime / 1000;
        long sec = millis;
        long min = sec / 60;
        long hour = min / 60;
        int day = (int)(hour / 24);

        AppController.Debug("Custom_Dialog_Broadcast - isShow(day) : " + day);

        if(day > 7) {
            // When called from the constructor, initViews has not run and agreeCheckBox is still
            // null, so this stores 0.
            saveAgreeTime();
            return true;
        }
        return false;
    }

    /**
     * Only a checked box stores the current time; anything else stores 0, so the dialog shows
     * again next time. commit writes synchronously.
     */
    private void saveAgreeTime() {
        if(agreeCheckBox != null && agreeCheckBox.isChecked()) {
            editor.putLong("MAKE_BROADCAST_AGREE", System.currentTimeMillis());
        } else {
            editor.putLong("MAKE_BROADCAST_AGREE", 0);
        }
        editor.commit();
    }



}
