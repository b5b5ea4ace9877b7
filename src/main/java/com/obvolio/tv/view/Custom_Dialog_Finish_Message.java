/*
 * Shows a non-cancelable closing message for the key of AppController's current live data, with a
 * profile image and a favorite toggle. The constructor starts a request for the message, then
 * builds the views; replies come back on messageHandler on the main looper. A 3301 reply fills the
 * text, a 3108 reply toasts and asks for favorite data, and a 3046 reply stores the new BJ_DATA
 * and redraws the icon. Close sends 2079 to the caller's handler.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.FINISH_MESSAGE_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.Picasso;

public class Custom_Dialog_Finish_Message extends Dialog {
    Context context;
    Handler handler;
    LinearLayout container;
    ImageButton favoriteButton;
    TextView messageView;

    private void initViews() {
        setContentView(R.layout.dialog_finish_message);
        container = (LinearLayout)findViewById(R.id.dialog_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Width is getScreenSize(0) minus a margin dimension; height wraps.
        params.width = AppController.getInstance().getScreenSize(0) - context.getResources().getDimensionPixelSize(R.dimen.dialog_finish_broad_h_margin);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);

        favoriteButton = (ImageButton)findViewById(R.id.dialog_favorite_button);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses messageHandler, not the caller's handler, so the reply updates this dialog.
                HttpConnection.liveFavoriteUpdate(messageHandler, AppController.getInstance().getCurrentLiveData().bjKey);
            }
        });

        // The filled icon appears only when bjData exists and its uf_key is non-null and
        // non-empty; the same rule is applied on each 3046 reply.
        if(AppController.getInstance().getCurrentLiveData().bjData != null
                && AppController.getInstance().getCurrentLiveData().bjData.uf_key != null
                && !AppController.getInstance().getCurrentLiveData().bjData.uf_key.equals("") ) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_not_favorite);
        }


        messageView = (TextView)findViewById(R.id.dialog_message);
        ImageView profileIcon = (ImageView)findViewById(R.id.dialog_profile_icon);

        // The image address is the base image path with bjKey appended. The image is resized to a
        // square of the dimen size and center-cropped, with no_image shown meanwhile.
        Picasso.get().load(AppController.getInstance().getBaseImgPath() + AppController.getInstance().getCurrentLiveData().bjKey).resize(context.getResources().getDimensionPixelSize(R.dimen.dialog_finish_img_size), context.getResources().getDimensionPixelSize(R.dimen.dialog_finish_img_size)).centerCrop().placeholder(R.drawable.no_image).into(profileIcon);

        TextView closeButton = (TextView)findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2079);
                dismiss();
            }
        });

    }

    public Custom_Dialog_Finish_Message(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // messageHandler is a field initializer, so it is already set here. If this constructor
        // runs on the main thread, initViews finishes before any reply is handled, so messageView
        // is in place.
        HttpConnection.getFinishMessage(messageHandler, AppController.getInstance().getCurrentLiveData().bjKey);
        initViews();
    }

    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 3301) {
                FINISH_MESSAGE_DATA data = (FINISH_MESSAGE_DATA)msg.obj;

                if(data != null) {
                    // Every occurrence of the placeholder becomes the user's nickname, and the
                    // received object's message is changed in place.
                    if(data.message.contains(context.getResources().getString(R.string.message_replace_nick))) {
                        data.message = data.message.replace(context.getResources().getString(R.string.message_replace_nick), AppController.getInstance().getUserData().nickName);
                    }
                    messageView.setText(data.message);
                } else {
                    // A null reply falls back to the nickname followed by a fixed resource text.
                    messageView.setText(AppController.getInstance().getUserData().nickName+context.getResources().getString(R.string.message_replace_message) );
                }
            } else if(msg.what == 3046) {
                // Stored on the shared current live data even when null, which then shows the
                // empty icon.
                AppController.getInstance().getCurrentLiveData().bjData = (BJ_DATA)msg.obj;

                if(AppController.getInstance().getCurrentLiveData().bjData != null
                        && AppController.getInstance().getCurrentLiveData().bjData.uf_key != null
                        && !AppController.getInstance().getCurrentLiveData().bjData.uf_key.equals("") ) {
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_not_favorite);
                }

            } else if(msg.what == 3108) {
                String message = (String)msg.obj;
                // A null or empty message skips the toast, but favorite data is still requested
                // through the same handler.
                if(message != null && message.length() > 0) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                HttpConnection.favorite_PB_Data(messageHandler, AppController.getInstance().getCurrentLiveData().bjKey);
            }
        }
    };

}
