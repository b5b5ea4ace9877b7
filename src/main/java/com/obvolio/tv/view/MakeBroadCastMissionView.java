/*
 * Inflates the broadcast-mission layout when constructed and shows the given message in its title
 * text; position is an integer the caller sets and reads back.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;

public class MakeBroadCastMissionView extends LinearLayout{
    /**
     * Starts at 0 and is only stored here; this class never reads it itself.
     */
    private int position = 0;

    Context context;
    String message;

    TextView titleView;

    public MakeBroadCastMissionView(Context context, String message){
        super(context);

        this.context = context;
        this.message = message;

        // Runs in the constructor, so titleView already shows the message when the view is
        // returned.
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_make_broadcast_mission, this);

        titleView = (TextView) findViewById(R.id.text_view_title);
        titleView.setText(message);

        ImageView closeBtn = (ImageView) findViewById(R.id.image_view_close_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
