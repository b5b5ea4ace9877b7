/*
 * Offers two ways to pass on a VIDEO_DATA item: share calls AppController.share, and the other
 * button copies the share URL to the clipboard; both then dismiss. Title and message come from
 * resource strings through fromHtml. The constructor builds the views but does not call show().
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;

public class Custom_Dialog_Invite extends Dialog {
    Context context;
    Handler handler;
    /**
     * Computed in initViews from video; copyShareUrl reads it, so it is set only once initViews
     * has run, which the constructor does.
     */
    String shareUrl;
    VIDEO_DATA video;
    LinearLayout container;

    /**
     * Puts the URL on the clipboard as a plain-text clip labelled "URL", replacing the current
     * clip, then shows a toast.
     */
    private void copyShareUrl() {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", shareUrl);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getResources().getString(R.string.check_clip_board), Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        setContentView(R.layout.dialog_invite);
        shareUrl = AppController.getInstance().getShareURL(video);
        container = (LinearLayout)findViewById(R.id.dialog_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Multiplied as float, then truncated: 1080 gives 972.
        params.width = (int)(AppController.getInstance().getScreenSize(0)*0.9f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);

        TextView title = (TextView)findViewById(R.id.dialog_live_title);
        // share_message2 takes bjNick, then title, as its two arguments.
        title.setText(AppController.fromHtml(context.getString(R.string.share_message2, video.bjNick, video.title)));

        TextView message = (TextView)findViewById(R.id.dialog_live_message);
        message.setText(AppController.fromHtml(context.getString(R.string.share_message1, context.getString(R.string.app_name))));

        TextView shareTextView = (TextView)findViewById(R.id.dialog_share);
        TextView authButton = (TextView)findViewById(R.id.dialog_auth);

        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().share(context, video);
                dismiss();
            }
        });

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyShareUrl();
                dismiss();
            }
        });

    }

    /**
     * Cancel settings stay at Dialog's defaults. initViews reads video's fields, so video has to
     * be non-null.
     */
    public Custom_Dialog_Invite(Context context, Handler handler, VIDEO_DATA video) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.video = video;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
    }
}
