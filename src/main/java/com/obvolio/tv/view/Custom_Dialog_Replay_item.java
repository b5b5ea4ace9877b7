/*
 * Lets the user send a paid item with a message on the current replay. setupContent sizes the
 * popup and shows the user's gold next to the item's price. It also keeps a live character count
 * under the text box. The send button turns the item into a type and key pair. It passes them to
 * HttpConnection.sendReplayItem together with the dialog's Handler, the current VOD's key and the
 * typed text, then closes at once without waiting.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.LIVE_ITEM_DATA;
import com.obvolio.tv.network.HttpConnection;

public class Custom_Dialog_Replay_item extends Dialog {
    Context context;
    Handler handler;
    LIVE_ITEM_DATA item;
    LinearLayout container;
    TextView countText;

    EditText input;

    public Custom_Dialog_Replay_item(Context context, Handler handler, LIVE_ITEM_DATA item) {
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
        setContentView(R.layout.custom_dialog_replay_item);

        container = (LinearLayout)findViewById(R.id.container);
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        // The width is the full getScreenSize(0) width minus one padding_standard dimension, which
        // getDimensionPixelSize converts to pixels.
        containerParams.width = AppController.getInstance().getScreenSize(0) - context.getResources().getDimensionPixelSize(R.dimen.padding_standard);
        containerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(containerParams);

        input = (EditText)findViewById(R.id.input);
        // The hint is formatted with the current VOD's bjNick, so getCurrentVodData must be
        // non-null when the dialog is built; the send button reads it again for the key.
        input.setHint(String.format(context.getResources().getString(R.string.live_item_hint_not), AppController.getInstance().getCurrentVodData().bjNick));
        countText = (TextView)findViewById(R.id.countText);

        ImageView imageViewType = (ImageView)findViewById(R.id.imageViewType);
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // type 0 and other items.
        if (item.type != 0) {
            imageViewType.setVisibility(View.VISIBLE);
        }else {
            imageViewType.setVisibility(View.INVISIBLE);
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This shows the whole text length after each change rather than the count
                // argument, which only covers the edited span.
                countText.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageButton closeButton = (ImageButton)findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView have = (TextView)findViewById(R.id.have);
        TextView need = (TextView)findViewById(R.id.need);
        // Both amounts go through the same live_item_gold string and fromHtml, once for the user's
        // gold and once for the price.
        have.setText(AppController.fromHtml(context.getString(R.string.live_item_gold, String.valueOf(AppController.getInstance().getUserData().gold))));
        need.setText(AppController.fromHtml(context.getString(R.string.live_item_gold, String.valueOf(item.gold))));

        TextView sendButton = (TextView)findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = 0;
                int key = 0;

                // Type 0 items are sent as NewLiveView.SEND_TYPE_NONE with their gold amount as
                // the key, so a type 0 item costing 100 sends key 100. Typed items send their own
                // type and key.
                if (item.type == 0) {
                    type = NewLiveView.SEND_TYPE_NONE;
                    key = item.gold;
                }else {
                    type = item.type;
                    key = item.key;
                }

                HttpConnection.sendReplayItem(handler, type, key, AppController.getInstance().getCurrentVodData().key, input.getText().toString());
                dismiss();
            }
        });
    }
}
