/*
 * Asks the user to finish or continue, showing title and currentDusan in an HTML-formatted
 * resource string. It reports the choice to the caller's handler as a message with no payload. The
 * constructor builds the views but leaves show() to the caller.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

/**
 * Not cancelable, so it closes only through finish (3402, stop) or continue (3401, climb on). Both
 * dismiss after sending.
 */
public class Custom_Dialog_Dusan_Pause extends Dialog {
    Context context;
    Handler handler;
    String title;
    /**
     * Turned into a string before formatting, so it fills a string placeholder.
     */
    int currentDusan;
    LinearLayout container;

    /**
     * The container is 3/4 of getScreenSize(0) wide with wrapped height. The text goes through
     * fromHtml, so markup in the resource is rendered.
     */
    private void initViews() {
        setContentView(R.layout.dialog_dusan_pause);
        container = (LinearLayout)findViewById(R.id.dialog_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = AppController.getInstance().getScreenSize(0) * 3/4;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);

        ((TextView)findViewById(R.id.dusan_text)).setText(AppController.fromHtml(context.getResources().getString(R.string.dialog_dusan_pause, title, ""+currentDusan)));
        TextView finishButton = (TextView)findViewById(R.id.dialog_dusan_finish);
        TextView continueButton = (TextView)findViewById(R.id.dialog_continue);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent before dismiss, so the handler gets the choice even though the dialog
                // closes right after.
                handler.sendMessage(handler.obtainMessage(3402));
                dismiss();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(3401));
                dismiss();
            }
        });

    }

    /**
     * title and currentDusan must be stored before initViews, which reads them while filling the
     * text.
     */
    public Custom_Dialog_Dusan_Pause(final Context context, Handler handler, String title, int currentDusan) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.currentDusan = currentDusan;
        this.title = title;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        AppController.Debug("Custom_Dialog_Dusan - title : " + title );
        AppController.Debug("Custom_Dialog_Dusan - currentDusan : " + currentDusan);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
    }
}
