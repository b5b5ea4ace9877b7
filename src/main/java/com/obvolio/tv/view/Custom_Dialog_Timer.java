/*
 * Offers six timer options as radio buttons and reports the choice to the owning Handler as
 * message 804. While open, it hands its timeText view to AppController as the Timer_TV. When a
 * timer is already running, it re-checks the stored timerType. Checking an option shows that
 * option's title from AppController.TIMER_TITLES and clears Timer_TV. Confirm stores the checked
 * index in timerType and posts it as arg1; either close button posts arg1 -1. Only these three
 * buttons close the dialog.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

import java.util.ArrayList;

public class Custom_Dialog_Timer extends Dialog {
    Context context;
    Handler handler;

    FrameLayout container;
    TextView timeText;
    ImageButton closeButton;
    LinearLayout headerLayout;
    LinearLayout footerLayout;

    RadioButton option1;
    RadioButton option2;
    RadioButton option3;
    RadioButton option4;
    RadioButton option5;
    RadioButton option6;
    TextView confirmButton;

    /**
     * This is the container's pixel width, 80% of getScreenSize(0) truncated, set once in
     * setupContent.
     */
    int width = 0;

    /**
     * This is a raw list of the six RadioButtons, so every read casts back to RadioButton.
     */
    ArrayList options = new ArrayList();

    public Custom_Dialog_Timer(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupContent();

    }

    private void setupContent() {
        setContentView(R.layout.custom_dialog_time);

        // Back presses and outside touches are ignored, so only the close, buttonClose and confirm
        // handlers end the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        container = (FrameLayout)findViewById(R.id.container);
        // The cast requires the container's parent to be a LinearLayout.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        containerParams.width = (int)(AppController.getInstance().getScreenSize(0) * 0.8f);
        containerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // For a getScreenSize(0) of 1080, this stores 864.
        width = containerParams.width;
        container.setLayoutParams(containerParams);

        timeText = (TextView)findViewById(R.id.timeText);

        closeButton = (ImageButton)findViewById(R.id.close);
        headerLayout = (LinearLayout)findViewById(R.id.top);
        footerLayout = (LinearLayout)findViewById(R.id.bottom);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here arg1 -1 marks a close without a choice, distinct from the 0 to 5 index that
                // confirm sends; buttonClose below posts the same message.
                handler.sendMessage(handler.obtainMessage(804, -1, 0));
                dismiss();
            }
        });

        TextView buttonClose = (TextView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(804, -1, 0));
                dismiss();
            }
        });

        // This registers timeText as AppController's Timer_TV; setTime clears that registration
        // once the user picks an option.
        AppController.getInstance().setTimer_TV(timeText);

        option1 = (RadioButton)findViewById(R.id.option1);
        option2 = (RadioButton)findViewById(R.id.option2);
        option3 = (RadioButton)findViewById(R.id.option3);
        option4 = (RadioButton)findViewById(R.id.option4);
        option5 = (RadioButton)findViewById(R.id.option5);
        option6 = (RadioButton)findViewById(R.id.option6);

        // List position is the option index used by setTime, TIMER_TITLES and timerType, so this
        // order must match option1 to option6.
        options.add(option1);
        options.add(option2);
        options.add(option3);
        options.add(option4);
        options.add(option5);
        options.add(option6);

        // A selection is restored only when timerType is 0 to 5; any other value matches no index
        // and leaves all options unchecked.
        if (AppController.getInstance().isTimer) {
            for (int i=0; i<options.size(); i++) {
                if (i == AppController.getInstance().timerType) {
                    ((RadioButton) options.get(AppController.getInstance().timerType)).setChecked(true);
                }
            }
            AppController.getInstance().setTimer_TV(timeText);
        }

        // Listeners are attached after the restore above, so restoring the checked option does not
        // call setTime or detach timeText.
        option1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTime(0);
                }
            }
        });

        option2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTime(1);
                }
            }
        });

        option3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTime(2);
                }
            }
        });

        option4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTime(3);
                }
            }
        });

        option5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTime(4);
                }
            }
        });

        option6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTime(5);
                }
            }
        });

        confirmButton = (TextView)findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lowest-index checked option wins. If none is checked, the loop ends without
                // posting or dismissing, so the dialog stays open.
                for (int i=0; i<options.size(); i++) {
                    if (((RadioButton)options.get(i)).isChecked()) {
                        // timerType is stored before posting, so it is already set when the
                        // message is handled.
                        AppController.getInstance().timerType = i;
                        handler.sendMessage(handler.obtainMessage(804, AppController.getInstance().timerType, 0));
                        dismiss();
                        break;
                    }
                }
            }
        });
    }


    /**
     * position is 0 to 5 from the option listeners and indexes TIMER_TITLES directly; checking
     * option3 calls setTime(2) and shows TIMER_TITLES[2].
     */
    private void setTime(int position) {
        AppController.Debug("Custom_Dialog_Timer - setTime(position) : " + position);
        String timeStr = AppController.TIMER_TITLES[position];
        AppController.Debug("Custom_Dialog_Timer - setTime(timeStr) : " + timeStr);

        // Setting Timer_TV to null leaves timeText showing the chosen title, with AppController no
        // longer holding this view.
        if (AppController.getInstance().getTimer_TV() != null) {
            AppController.getInstance().setTimer_TV(null);
        }

        timeText.setText(timeStr);
    }
}
