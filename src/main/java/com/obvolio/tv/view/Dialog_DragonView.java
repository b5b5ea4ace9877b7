/*
 * Shows a title-less dialog on a transparent window with a main panel and a detail panel, swapped
 * by the show and back buttons. setting fills the title with two nicknames and stores the room
 * number and handler. The move button and the detail panel's button both post message 7059 with
 * the room number and then close the dialog. Until setting runs, those buttons only close it.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class Dialog_DragonView extends Dialog {
    Context context;

    FrameLayout mainLayout;
    FrameLayout detailLayout;

    TextView titleView;

    Handler handler;
    /**
     * Starts empty and stays non-null, because setting replaces a null room number with an empty
     * string.
     */
    String roomNum = "";


    private void initView() {


        setContentView(R.layout.dialog_dragon);

        mainLayout = (FrameLayout)findViewById(R.id.dialog_dragon_main_layout);
        detailLayout = (FrameLayout)findViewById(R.id.dialog_dragon_detail_layout);
        titleView = (TextView)findViewById(R.id.dialog_dragon_title);

        findViewById(R.id.dialog_dragon_move).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                AppController.Debug("Dialog_DragonView move room");

                // The null check lets the dialog still close when setting was never called.
                if(handler != null) {
                    // The room number travels as the message obj.
                    android.os.Message message = handler.obtainMessage(7059,  roomNum);
                    handler.sendMessage(message);
                }

                dismiss();
            }
        });

        findViewById(R.id.dialog_dragon_show).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Shows the detail panel by hiding the main one; the back button reverses this.
                mainLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.dialog_dragon_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                AppController.Debug("Dialog_DragonView move room");

                if(handler != null) {
                    // Same message as the move button, so both routes lead to the same room.
                    android.os.Message message = handler.obtainMessage(7059,  roomNum);
                    handler.sendMessage(message);
                }

                dismiss();
            }
        });

        findViewById(R.id.dialog_dragon_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                mainLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }
        });



        AppController.Debug("Dialog_DragonView init()");
    }

    public Dialog_DragonView(Context context) {
        super(context);
        this.context = context;
        // The title feature is dropped before initView sets the content, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        initView();
    }

    /**
     * Null strings become empty before use; the two nicknames fill dragon_show, rendered as HTML.
     */
    public void setting(String vjNick, String userNick, String roomNum, Handler handler) {

        this.handler = handler;

        if (vjNick == null) {
            vjNick = "";
        }

        if (userNick == null) {
            userNick = "";
        }
        if (roomNum == null) {
            roomNum = "";
        }

        this.roomNum = roomNum;

        titleView.setText(AppController.fromHtml(context.getString(R.string.dragon_show, new String[]{vjNick, userNick})));

        AppController.Debug("Dialog_DragonView setting(vjNick, userNick, roomNum) : " + vjNick + ", " + userNick +  ", " + roomNum);
    }

}
