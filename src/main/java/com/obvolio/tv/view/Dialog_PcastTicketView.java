/*
 * A fan-room ticket purchase panel, built as a LinearLayout that inflates its own content. The
 * constructor wires the buttons and then asks the server for ticket data. The reply arrives on
 * ticketHandler, which stores it in the app's current live data and refreshes the counts, price
 * and buy-button state. Closing and buying are reported to the handlers the caller passed in:
 * closeHandler receives message -1, and purchaseHandler receives either message 7035 or the
 * server's reply to the buy request.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.network.HttpConnection;

public class Dialog_PcastTicketView extends LinearLayout {

    TextView saleTicketText;
    TextView myTicketText;
    TextView buyButton;
    TextView totalPriceText;
    TextView shortageText;
    TextView broadcastCountText;
    LinearLayout infoPanel;

    boolean notEnoughGold;
    Context context;
    Handler closeHandler;
    Handler purchaseHandler;

    /**
     * Bound to the main looper, so its callbacks can update views. Only what 3321 is handled: arg1
     * of 1 means success with a JOIN_FAN_ROOM_DATA in obj, and anything else carries an error
     * string that is shown as a toast when non-empty.
     */
    private Handler ticketHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 3321) {

                if (msg.arg1 == 1) { // success

                    // Removed before the null check, so the connection dialog closes even when obj
                    // is null.
                    AppController.getInstance().removeConnectDialog();

                    JOIN_FAN_ROOM_DATA data = (JOIN_FAN_ROOM_DATA) msg.obj;
                    if (data == null) return;

                    AppController.getInstance().getCurrentLiveData().fanRoomData = data;

                    refreshTicketTexts();

                } else {
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null && errorMsg.length() > 0) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private void initViews() {

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.dialog_pcast_ticket, this, true);

        infoPanel = (LinearLayout) findViewById(R.id.ticket_buy_panel);
        // Setting a click listener makes the panel clickable, so taps on it are consumed instead
        // of reaching views behind it.
        infoPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // do nothing
            }
        });

        saleTicketText = (TextView) findViewById(R.id.sale_ticket_count_text);
        myTicketText = (TextView) findViewById(R.id.my_ticket_count_text);
        totalPriceText = (TextView) findViewById(R.id.ticket_price_text);
        broadcastCountText = (TextView) findViewById(R.id.ticket_broadcast_count);

        TextView cancelButton = (TextView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeHandler.sendEmptyMessage(-1);
            }
        });

        buyButton = (TextView) findViewById(R.id.buy_ticket);
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both buttons close the panel first. With too little gold, purchaseHandler
                // receives 7035 instead of a buy request. notEnoughGold stays false until the
                // first refresh.
                closeHandler.sendEmptyMessage(-1);

                if (notEnoughGold) {
                    purchaseHandler.sendMessage(purchaseHandler.obtainMessage(7035,0,0));
                } else {
                    HttpConnection.joinFanRoomTicketProcess(purchaseHandler, "buy", AppController.getInstance().getCurrentLiveData().key );
                }
            }
        });

        shortageText = (TextView) findViewById(R.id.shortage_text);
    }

    private void refreshTicketTexts() {

        saleTicketText.setText( String.format(context.getResources().getString(R.string.ticket_sheet_format), AppController.getInstance().getCurrentLiveData().fanRoomData.saleTicketCount) );

        myTicketText.setText( String.format(context.getResources().getString(R.string.ticket_sheet_format), AppController.getInstance().getCurrentLiveData().fanRoomData.myTicketCount) );

        // The total is sale tickets times broadcast count, followed by the gold price. For
        // example, 2 tickets over 5 broadcasts at 300 gold shows the formatted 10 and " / 300G".
        totalPriceText.setText(String.format(context.getResources().getString(R.string.ticket_sheet_format), AppController.getInstance().getCurrentLiveData().fanRoomData.saleTicketCount * AppController.getInstance().getCurrentLiveData().fanRoomData.broadcastCount ) + " / " + AppController.getInstance().getCurrentLiveData().fanRoomData.saleGold + "G" );

        broadcastCountText.setText(String.format(context.getResources().getString(R.string.ticket_count_format), AppController.getInstance().getCurrentLiveData().fanRoomData.broadcastCount) );


        // update button
        if ( AppController.getInstance().getCurrentLiveData().fanRoomData.saleGold > AppController.getInstance().getCurrentLiveData().fanRoomData.haveGold ) { // not enough have gold
            // The button switches to the charge label only when saleGold exceeds haveGold. Equal
            // amounts count as enough, so 300 against 300 keeps the buy label.
            notEnoughGold = true;
            buyButton.setText(context.getResources().getString(R.string.ticket_buy_charge));
            shortageText.setVisibility(View.VISIBLE);
        } else {
            notEnoughGold = false;
            buyButton.setText(context.getResources().getString(R.string.ticket_buy));
            shortageText.setVisibility(View.GONE);
        }
    }

    public Dialog_PcastTicketView(Context context, Handler closeHandler, Handler purchaseHandler ) {
        super(context);
        this.context = context;
        this.closeHandler = closeHandler;
        this.purchaseHandler = purchaseHandler;

        // The views must exist before the request is sent, because the reply handler writes into
        // them.
        initViews();

        HttpConnection.joinFanRoomPurchaseTicket(context, ticketHandler, AppController.getInstance().getCurrentLiveData().key);
    }

    /**
     * Toggles the panel between GONE and VISIBLE and returns true when it is now visible. An
     * INVISIBLE panel counts as hidden and becomes visible.
     */
    public boolean infoView() {
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.GONE);
            return false;
        } else {
            infoPanel.setVisibility(View.VISIBLE);
            return true;
        }
    }

}
