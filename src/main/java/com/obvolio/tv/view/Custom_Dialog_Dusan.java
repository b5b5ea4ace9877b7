/*
 * Shows a non-cancelable summary of one DUSAN_DATA item: its image, its title, the range 1 to
 * endGold, the sum from getTotalGold, and info built from goldTic and goldCycle. The start button
 * sends message 3400 carrying the same data object to the caller's handler; close only dismisses.
 * The constructor builds the views but does not call show().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DUSAN_DATA;
import com.squareup.picasso.Picasso;

public class Custom_Dialog_Dusan extends Dialog {
    Context context;
    Handler handler;
    DUSAN_DATA data;
    int totalGold = 0;
    LinearLayout container;


    private void initViews() {
        setContentView(R.layout.dialog_dusan);
        container = (LinearLayout)findViewById(R.id.dialog_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = AppController.getInstance().getScreenSize(0) * 3/4;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);


        ImageView imageView = (ImageView)findViewById(R.id.dusan_image);
        // Only the exact string "N" picks the local drawable; any other value, including "n",
        // loads imgPath with Picasso.
        if(data.isAuto.equals("N")) {
            imageView.setImageResource(R.drawable.ic_no_break_red);
        } else {
            Picasso.get().load(data.imgPath).into(imageView);
        }

        ((TextView)findViewById(R.id.dusan_button_text)).setText(data.title);

        // Recomputed here from endGold, overwriting the constructor's reset to 0.
        totalGold = getTotalGold(data);

        ((TextView)findViewById(R.id.dusan_total_gold)).setText(AppController.fromHtml(context.getString(R.string.dialog_dusan_total_gold, String.valueOf(totalGold))));

        TextView currentText = (TextView)findViewById(R.id.dusan_current);
        TextView maxText = (TextView)findViewById(R.id.dusan_max);

        // The shown range matches what getTotalGold sums: 1 through endGold.
        currentText.setText("1");
        maxText.setText("" + data.endGold);

        View cancelButton = (TextView) findViewById(R.id.dialog_close);
        TextView startButton = (TextView) findViewById(R.id.dialog_dusan_start);
        // The label is the title with the resource text appended directly, without a separator.
        startButton.setText(data.title+context.getResources().getString(R.string.dusan_start_info));
        ((TextView)findViewById(R.id.dialog_dusan_info)).setText(String.format(context.getResources().getString(R.string.str_dialog_dusan_info), data.goldTic));
        ((TextView)findViewById(R.id.dialog_dusan_info2)).setText(""+data.goldCycle);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // obtainMessage puts data in obj; the message goes out before dismiss.
                handler.sendMessage(handler.obtainMessage(3400, data));
                dismiss();
            }
        });
    }

    public Custom_Dialog_Dusan(Context context, Handler handler, DUSAN_DATA data) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.data = data;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        totalGold = 0;
        initViews();
    }

    /**
     * Sums 1 through endGold one step at a time: endGold 5 gives 15, and endGold 0 or below gives
     * 0 because the loop never runs. Static, so callers can get the total without a dialog.
     */
    public static int getTotalGold(DUSAN_DATA data) {
        int total = 0;
        for(int i = 1; i <= data.endGold; i++) {
            total += i;
        }

        AppController.Debug("Custom_Dialog_Dusan - getTotalGold(endGold) : " + data.endGold);
        AppController.Debug("Custom_Dialog_Dusan - getTotalGold(totalGold) : " + total);

        return total;
    }
}
