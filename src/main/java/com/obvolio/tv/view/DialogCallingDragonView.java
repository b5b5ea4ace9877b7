/*
 * Shows a title-less dialog on a transparent window whose one text line, filled by setting, names
 * a user and a gold amount.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

import java.text.DecimalFormat;

public class DialogCallingDragonView extends Dialog {

    TextView textView;
    Context context;

    private void initView() {


        setContentView(R.layout.dialog_dragon_calling);

        setCanceledOnTouchOutside(false);

        textView = (TextView) findViewById(R.id.dialog_dragon_title);

        AppController.Debug("DialogCallingDragonView init()");
    }

    public DialogCallingDragonView(Context context) {
        super(context);
        this.context = context;
        // The title feature has to be dropped before any content is set, which is why initView
        // runs after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        initView();
    }

    /**
     * A null nickname becomes empty; DecimalFormat "###,###" groups the gold by thousands, e.g.
     * 1234567 becomes 1,234,567 under a comma-grouping locale, and both fill dragon_calling,
     * rendered as HTML.
     */
    public void setting(String userNick, int sendGold) {
        if (userNick == null) {
            userNick = "";
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        textView.setText(AppController.fromHtml(context.getString(R.string.dragon_calling, new String[]{userNick, decimalFormat.format(sendGold)})));

        AppController.Debug("DialogCallingDragonView setting(userNick, sendGold) : " + userNick + " , " + sendGold);
    }
}
