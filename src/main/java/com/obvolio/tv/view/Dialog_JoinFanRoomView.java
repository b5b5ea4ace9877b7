/*
 * Builds the content of a fan-room join prompt from a JOIN_FAN_ROOM_DATA record: bjNick, required
 * and own level, ticket counts, total price and broadcast count. When the user's gold covers the
 * sale price, the join button buys a ticket through HttpConnection. Otherwise the prompt shows the
 * insufficient notice and the join button passes the gold case to joinHandler. Cancel and join
 * both first send the empty message -1 to dismissHandler.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.network.HttpConnection;

public class Dialog_JoinFanRoomView extends LinearLayout {

    /**
     * Values of joinType; initView always picks one of them, so the default below is always
     * replaced.
     */
    public final static int JOIN_TYPE_TICKET_PURCHASE	= 1;
    public final static int JOIN_TYPE_GOLD			    = 2;

    int 				joinType = JOIN_TYPE_TICKET_PURCHASE;
    int 				joinMode;
    Context 			context;
    Handler 			dismissHandler;
    Handler 			joinHandler;
    /**
     * Read throughout initView, so it must be non-null, and myLevelName must be non-null too
     * because its length is checked.
     */
    JOIN_FAN_ROOM_DATA 	data;
    TextView 			bjNickView;
    TextView 			joinLevelView;
    TextView 			myLevelView;
    TextView 			saleTicketView;
    TextView 			myTicketView;
    TextView 			totalPriceView;
    TextView 			broadcastCountView;
    TextView 			insufficientView;
    TextView 			joinButton;

    private void initView(){
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.dialog_join_fan_room_view, this);

        bjNickView = (TextView)findViewById(R.id.join_fan_room_bj_nick);
        joinLevelView = (TextView)findViewById(R.id.join_fan_room_join_level);
        myLevelView = (TextView)findViewById(R.id.join_fan_room_my_level);
        saleTicketView = (TextView)findViewById(R.id.join_fan_room_sale_ticket);
        myTicketView = (TextView)findViewById(R.id.join_fan_room_my_ticket);
        totalPriceView = (TextView)findViewById(R.id.join_fan_room_total_price);
        broadcastCountView = (TextView)findViewById(R.id.join_fan_room_broadcast_count);
        joinButton = (TextView)findViewById(R.id.join_fan_room_join);

        TextView cancel = (TextView)findViewById(R.id.join_fan_room_cancel);

        saleTicketView.setText(String.format(context.getResources().getString(R.string.ticket_count_texy), data.saleTicketCount));
        myTicketView.setText(String.format(context.getResources().getString(R.string.ticket_count_texy), data.myTicketCount));
        // Total tickets are saleTicketCount times broadcastCount, followed by the gold price; e.g.
        // 2 tickets for 5 broadcasts at 300 gold shows the ticket text for 10, then "/ 300G".
        totalPriceView.setText(String.format(context.getResources().getString(R.string.ticket_count_texy), data.saleTicketCount * data.broadcastCount) + "/ " +data.saleGold + "G" );
        broadcastCountView.setText(String.format(context.getResources().getString(R.string.broadcast_count), data.broadcastCount));
        bjNickView.setText(data.bjNick);
        joinLevelView.setText(String.format(context.getResources().getString(R.string.join_level), data.joinLevelName));
        // An empty level name is shown as a dash.
        myLevelView.setText((data.myLevelName.length() > 0) ? data.myLevelName : "-");

        insufficientView = (TextView)findViewById(R.id.join_fan_room_insufficient);

        // Having at least the sale gold selects ticket purchase, so 300 of 300 still qualifies;
        // anything less selects the gold mode and reveals the insufficient notice.
        if(data.haveGold >= data.saleGold){
            joinType = JOIN_TYPE_TICKET_PURCHASE;
            joinButton.setText(context.getResources().getString(R.string.fan_room_join_1));
        }


        else {
            joinType = JOIN_TYPE_GOLD;
            joinButton.setText(context.getResources().getString(R.string.fan_room_join_2));
            insufficientView.setVisibility(View.VISIBLE);
        }


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissHandler.sendEmptyMessage(-1);
            }
        });

        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss message goes out before the join action, so the prompt closes
                // whichever path follows.
                dismissHandler.sendEmptyMessage(-1);

                // Ticket purchase calls joinFanRoomTicketProcess with action "buyuse" and the VOD
                // key, passing joinHandler; the gold case posts message 7035 with both args 0 to
                // joinHandler.
                if(joinType == JOIN_TYPE_TICKET_PURCHASE){

                    // 티켓 구매처리
                    HttpConnection.joinFanRoomTicketProcess(joinHandler, "buyuse", data.vodKey);

                }
                else if(joinType == JOIN_TYPE_GOLD){

                    joinHandler.sendMessage(joinHandler.obtainMessage(7035, 0, 0));
                }
            }
        });


    }
    /**
     * mode is kept in joinMode; all fields are set before initView, which reads data and both
     * handlers.
     */
    public Dialog_JoinFanRoomView(Context context, Handler dismissHandler, Handler joinHandler, int mode, JOIN_FAN_ROOM_DATA data){
        super(context);

        this.context 		= context;

        this.dismissHandler = dismissHandler;
        this.joinHandler 	= joinHandler;
        this.joinMode 		= mode;
        this.data 			= data;

        initView();
    }

}
