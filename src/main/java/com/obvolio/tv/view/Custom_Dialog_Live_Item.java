/*
 * Shows one live item in a fixed popup that only its own buttons close, since back presses and
 * outside touches are disabled. setupContent compares the item's gold price with the user's gold
 * from AppController. When the user is short, it shows the shortfall and a single button that
 * posts message 7035. Otherwise it shows the item's text and two buttons that post 3410 or 3411,
 * with the item's key as arg1 and its type as arg2. Each button dismisses the dialog after
 * posting, so the owning Handler does the follow-up work.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.LIVE_ITEM_DATA;

public class Custom_Dialog_Live_Item extends Dialog {
    Context context;
    Handler handler;
    LinearLayout container;
    LIVE_ITEM_DATA item;

    /**
     * The no-title feature is requested before setupContent calls setContentView, which Android
     * requires; the transparent window background lets the layout's own container shape show.
     */
    public Custom_Dialog_Live_Item(Context context, Handler handler, LIVE_ITEM_DATA item) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.item = item;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupContent();
    }

    private void setupContent() {
        setContentView(R.layout.custom_dailog_live_item);

        container = (LinearLayout)findViewById(R.id.container);
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a getScreenSize(0) of 1080 gives
        // 1080 * 5 / 6 = 900 pixels.
        containerParams.width = AppController.getInstance().getScreenSize(0) * 5 / 6;
        containerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(containerParams);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(item.name);

        ImageButton closeButton = (ImageButton)findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView contentText = (TextView)findViewById(R.id.content);

        // The check is strictly greater, so a user whose gold equals the price takes the normal
        // branch. With a price of 500 and 300 gold, the message receives the shortfall 200.
        if (item.gold > AppController.getInstance().getUserData().gold) {
            contentText.setText(AppController.fromHtml(context.getString(R.string.live_item_need_gold, String.valueOf(item.gold - AppController.getInstance().getUserData().gold))));
            LinearLayout itemButtonLayout = (LinearLayout)findViewById(R.id.itemButtonLayout);
            itemButtonLayout.setVisibility(View.GONE);

            TextView goldStationButton = (TextView)findViewById(R.id.goldStationButton);
            goldStationButton.setVisibility(View.VISIBLE);
            goldStationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendMessage(handler.obtainMessage(7035, 0, 0));
                    dismiss();
                }
            });
        }else {
            contentText.setText(item.content);

            TextView itemCancel = (TextView) findViewById(R.id.itemCancel);
            TextView itemSend = (TextView) findViewById(R.id.itemSend);
            // Non-gift items get the left button relabelled to the use string; gifts keep the
            // layout's label.
            if (!item.isGift) {
                itemCancel.setText(context.getResources().getString(R.string.use));
            }

            itemCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only non-gift items send a message here; for gifts this button just closes the
                    // dialog.
                    if (!item.isGift) {
                        handler.sendMessage(handler.obtainMessage(3410, item.key, item.type));
                    }
                    dismiss();
                }
            });
            itemSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendMessage(handler.obtainMessage(3411, item.key, item.type));
                    dismiss();
                }
            });
        }
    }
}
