/*
 * Shows a read-only summary of the room's ticket. The constructor registers a connect dialog,
 * inflates the layout and finds six text views, then requests ticket data with messageHandler as
 * the reply target. When the reply with code 3313 arrives on the main thread, the handler removes
 * the dialog, stores a non-null TICKET_DATA on the room object held by the AppController
 * singleton, and fills every text from that stored ticket.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

public class Dialog_TicketDetailView extends LinearLayout
{
    Context context;

    TextView purchaseCountText;

    TextView livePurchaseCountText;

    TextView startCountText;

    /**
     * Bound to the main looper so the reply, whatever thread posts it, touches views on the UI
     * thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message activityMSG)
        {
            switch(activityMSG.what)
            {
                // ticket data response
                case 3313:
                {
                    AppController.getInstance().removeConnectDialog();
                    TICKET_DATA t = (TICKET_DATA)activityMSG.obj;

                    // A null payload keeps whatever ticket the room already holds, and the texts
                    // are still filled from it.
                    if(t != null)
                    {
                        AppController.getInstance().getMAKE_ROOM().ticket = t;
                    }

                    onTicketReceived();
                }
                break;
            }
        }
    };

    private void onTicketReceived()
    {
        updateTicketTexts();
    }

    TextView ticketCountText;

    TextView fanLevelText;

    //락티켓 방송 현황
    TextView liveTicketText;

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_ticket_detail, this);

        //락티켓 방송 현황
        liveTicketText = (TextView)findViewById(R.id.detailLiveTicket);

        fanLevelText = (TextView)findViewById(R.id.detailFanLevel);

        ticketCountText = (TextView)findViewById(R.id.detailTicketCount);

        startCountText = (TextView)findViewById(R.id.detailStartCount);

        livePurchaseCountText = (TextView)findViewById(R.id.detailLivePurchaseCount);

        purchaseCountText = (TextView)findViewById(R.id.detailPurchaseCount);
    }

    private void updateTicketTexts()
    {
        // One buffer is reused for all six texts; setLength(0) between them keeps each text from
        // carrying the previous one's content.
        StringBuffer sb = new StringBuffer();

        sb.append(context.getResources().getString(R.string.ticket_pcast_txt) + "PCAST ");
        sb.append(AppController.getInstance().getMAKE_ROOM().ticket.startCount + "회 중 ");
        // Subtraction runs before the string join, so startCount 10 and enterCount 3 append 7.
        sb.append(AppController.getInstance().getMAKE_ROOM().ticket.startCount - AppController.getInstance().getMAKE_ROOM().ticket.enterCount + "회 방송 ");

        liveTicketText.setText(sb.toString());

        sb.setLength(0);

        // Fan levels are 1-based against a 0-based list: fanLevel 1 reads entry 0.
        sb.append(AppController.getInstance().FAN_LEVEL_STRING_VALUES.get(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel-1) + " FREE");
        fanLevelText.setText(sb.toString());

        sb.setLength(0);

        sb.append(String.format(context.getResources().getString(R.string.ticket_tickets_string), AppController.getInstance().getMAKE_ROOM().ticket.count));

        ticketCountText.setText(sb.toString());

        sb.setLength(0);

        sb.append(AppController.getInstance().getMAKE_ROOM().ticket.startCount + "회");
        startCountText.setText(sb.toString());

        sb.setLength(0);
        // The same person template serves both purchase counts; only the field passed differs.
        sb.append(String.format(context.getResources().getString(R.string.ticket_person_string), AppController.getInstance().getMAKE_ROOM().ticket.live_purchaseUserCount));
        livePurchaseCountText.setText(sb.toString());

        sb.setLength(0);
        sb.append(String.format(context.getResources().getString(R.string.ticket_person_string), AppController.getInstance().getMAKE_ROOM().ticket.purchaseUserCount));
        purchaseCountText.setText(sb.toString());
    }

    public Dialog_TicketDetailView(Context _context)
    {
        super(_context);

        context = _context;

        // Registered before the request so the reply handler's removeConnectDialog has a dialog to
        // dismiss.
        AppController.getInstance().setConnectDialog(new ConnectDialog(_context));

        // Views are found before the request is sent, since the reply fills them.
        initViews();

        HttpConnection.ticketData(messageHandler, true);
    }
}
