/*
 * Builds one quiz popup from a shared layout, revealing sections by the type constant passed in:
 * timeout, heart use, no hearts left, or a view-only timeout. setupContent sizes the container and
 * picks the icon and visible sections in a switch. It greys the heart counter when the quiz does
 * not allow heart use, then wires two buttons. The confirm button only dismisses. The left button
 * either spends a heart through the chat connection, shows a toast when hearts are not allowed, or
 * posts message 7075 for every other type. Back presses and outside touches cannot close it.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.QUIZ_DATA;

public class Custom_Dialog_Quiz extends Dialog {
    /**
     * These are the values for type, chosen by the caller. They select the switch case in
     * setupContent and, for 1 and 2, the heart-use path of the left button.
     */
    public final static int QUIZ_DIALOG_TYPE_TIMEOUT = 1;
    public final static int QUIZ_DIALOG_TYPE_HEART_USE = 2;
    public final static int QUIZ_DIALOG_TYPE_HEART_NOT = 3;
    public final static int QUIZ_DIALOG_TYPE_TIMEOUT_ONLY_VIEW = 4;

    Context context;
    Handler handler;
    int type;

    LinearLayout container;

    QUIZ_DATA quizData;

    /**
     * This constructor leaves quizData null, so it fits only the HEART_NOT and TIMEOUT_ONLY_VIEW
     * types, because TIMEOUT and HEART_USE read quizData.isHeartUse in setupContent.
     */
    public Custom_Dialog_Quiz(Context context, Handler handler, int type) {
        super(context);
        this.context = context;
        this.handler = handler;

        this.type = type;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupContent();

    }

    public Custom_Dialog_Quiz(Context context, Handler handler, int type, QUIZ_DATA quizData) {
        super(context);
        this.context = context;
        this.handler = handler;

        this.type = type;
        this.quizData = quizData;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupContent();
    }
    private void setupContent() {
        setContentView(R.layout.custom_dialog_quiz);

        container = (LinearLayout)findViewById(R.id.container);
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        // The cast truncates the float product, so 1080 gives 864 pixels.
        containerParams.width = (int)(AppController.getInstance().getScreenSize(0) * 0.8f);
        containerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(containerParams);

        ImageView icon = (ImageView)findViewById(R.id.icon);

        TextView timeOutMsg = (TextView)findViewById(R.id.timeOutMsg);
        LinearLayout heartUseLayout = (LinearLayout)findViewById(R.id.heartUseLayout);
        LinearLayout heartNotLayout = (LinearLayout)findViewById(R.id.heartNotLayout);
        TextView heartNotMessage = (TextView)findViewById(R.id.heartNotMessage);

        LinearLayout viewOnlyResultTimeoutLayout = (LinearLayout)findViewById(R.id.viewOnlyResultTimeoutLayout);

        LinearLayout heartMsgLayout = (LinearLayout)findViewById(R.id.heartMsgLayout);
        TextView heart = (TextView)findViewById(R.id.heart);

        TextView buttonConfirm = (TextView)findViewById(R.id.buttonConfirm);
        FrameLayout buttonCancelLayout = (FrameLayout)findViewById(R.id.buttonCancelLayout);

        ImageView heartIcon = (ImageView)findViewById(R.id.heartIcon);

        // Any type outside 1 to 4 matches no case and leaves every optional section at its layout
        // default; its left button then posts 7075.
        switch(type) {
            case QUIZ_DIALOG_TYPE_TIMEOUT:
                icon.setImageResource(R.drawable.popup_quiz_clock);
                timeOutMsg.setVisibility(View.VISIBLE);
                heartMsgLayout.setVisibility(View.VISIBLE);
                // The user's quizHeart count is copied into the text once, when the dialog is
                // built.
                heart.setText(AppController.getInstance().getUserData().quizHeart+"");
                break;
            case QUIZ_DIALOG_TYPE_HEART_USE:
                icon.setImageResource(R.drawable.popup_iii_heart_break);
                heartUseLayout.setVisibility(View.VISIBLE);
                heartMsgLayout.setVisibility(View.VISIBLE);
                heart.setText(AppController.getInstance().getUserData().quizHeart+"");
                break;
            case QUIZ_DIALOG_TYPE_HEART_NOT:
                icon.setImageResource(R.drawable.popup_quiz_empty_heart);
                heartNotLayout.setVisibility(View.VISIBLE);
                heartNotMessage.setVisibility(View.VISIBLE);
                // Here the left button leaves the quiz (7075), so its label says so.
                ((TextView) buttonCancelLayout.getChildAt(0)).setText(R.string.quiz_exit);
                break;
            case QUIZ_DIALOG_TYPE_TIMEOUT_ONLY_VIEW:
                icon.setImageResource(R.drawable.popup_quiz_clock);
                viewOnlyResultTimeoutLayout.setVisibility(View.VISIBLE);
                buttonCancelLayout.setVisibility(View.GONE);
                // The cast requires buttonConfirm to sit in a LinearLayout. With the cancel button
                // gone, weight 1 lets confirm take the row's free width.
                LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) buttonConfirm.getLayoutParams();
                confirmParams.weight = 1.0f;
                buttonConfirm.setLayoutParams(confirmParams);
                buttonConfirm.setText(context.getResources().getString(R.string.confirm));
                break;
        }

        // This uses the same pairing of types as the cancel handler below, so the greyed heart
        // counter matches the toast that button will show.
        if ((type==QUIZ_DIALOG_TYPE_HEART_USE || type==QUIZ_DIALOG_TYPE_TIMEOUT) && quizData.isHeartUse == false) {
            heartMsgLayout.setBackgroundColor(Color.parseColor("#cccccc"));
            heartIcon.setImageResource(R.drawable.ip_quiz_heart_no);
            heart.setTextColor(Color.parseColor("#bbbaba"));
        }

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spending a heart goes straight to the chat connection with the quiz number, not
                // through the handler.
                if (type == QUIZ_DIALOG_TYPE_HEART_USE || type == QUIZ_DIALOG_TYPE_TIMEOUT) {
                    if (quizData.isHeartUse == false) {
                        Toast.makeText(context, context.getResources().getString(R.string.not_data_quiz_use_heart), Toast.LENGTH_SHORT).show();
                    }else {
                        AppController.getInstance().getChat().userHeart(quizData.num);
                    }
                }else {
                    handler.sendEmptyMessage(7075);
                }
                // The dialog is dismissed on every path, including after the toast.
                dismiss();
            }
        });
    }
}
