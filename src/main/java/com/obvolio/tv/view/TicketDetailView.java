/*
 * Shows a read-only summary of the room's ticket, which is kept in AppController's MAKE_ROOM. The
 * constructor installs a connect dialog, inflates the layout and asks HttpConnection for ticket
 * data. The reply comes back as message 3313 on a main-looper handler, which removes the dialog,
 * stores the ticket and fills every text view through setData. An info button shows an overlay,
 * and tapping the overlay hides it again.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

public class TicketDetailView extends LinearLayout {
	Context context;

	
	FrameLayout ticketInfoLayout;
	TextView remainingText, fanLevelText, countText, startCountText, liveBuyerCountText, buyerCountText;
	
	
	/**
	 * Runs on the main looper, so the reply can touch views whichever thread sends it. As a field
	 * initializer it already exists before the constructor body runs, so it can be passed to
	 * ticketData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 3313 :
				AppController.getInstance().removeConnectDialog();
				TICKET_DATA ticket_data = (TICKET_DATA)msg.obj;
				// A null reply keeps the ticket already stored in MAKE_ROOM, and setData still
				// shows that ticket.
				if( ticket_data != null ) AppController.getInstance().getMAKE_ROOM().ticket = ticket_data;
				setData();
				break;
			}
		}
	};
	
	
	public TicketDetailView( Context context ) {
		super( context );
		
		this.context = context;
		AppController.getInstance().setConnectDialog( new ConnectDialog( context ) );
		
		initViews();
		
		// Sent last, after initViews, because the reply calls setData, which needs every text view
		// to be found already.
		HttpConnection.ticketData( handler, true );
	}
	
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.view_ticket_detail, this );
		
		
		remainingText = (TextView)findViewById( R.id.view_ticket_detail_remaining_money_text );
		fanLevelText = (TextView)findViewById( R.id.view_ticket_detail_fan_level_text );
		countText = (TextView)findViewById( R.id.view_ticket_detail_count_text );
		startCountText = (TextView)findViewById( R.id.view_ticket_detail_start_count_text );
		liveBuyerCountText = (TextView)findViewById( R.id.view_ticket_detail_live_buyer_count_text );
		buyerCountText = (TextView)findViewById( R.id.view_ticket_detail_buyer_count_text );
		
		
		View ticketInfoButton = (ImageView)findViewById( R.id.view_ticket_detail_info_button );
		ticketInfoLayout = (FrameLayout)findViewById( R.id.view_ticket_detail_info_layout );
		
		ticketInfoButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ticketInfoLayout.setVisibility( View.VISIBLE );
			}
		});
		ticketInfoLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ticketInfoLayout.setVisibility( View.GONE );
			}
		});
	}
	
	
	/**
	 * Reads every value from the ticket in MAKE_ROOM and reuses one buffer, cleared with
	 * setLength(0) before each field.
	 */
	private void setData() {
		AppController.Debug( "TicketDetailView - setData(fanLevel) : " + AppController.getInstance().getMAKE_ROOM().ticket.fanLevel );
		StringBuffer text = new StringBuffer();

		text.append( context.getResources().getString( R.string.ticket_remain ) );
		// Remaining seats are startCount minus enterCount, over startCount: startCount 10 and
		// enterCount 3 give the label followed by " 7 / 10".
		text.append( " " + ( AppController.getInstance().getMAKE_ROOM().ticket.startCount - AppController.getInstance().getMAKE_ROOM().ticket.enterCount ) + " / " + AppController.getInstance().getMAKE_ROOM().ticket.startCount );
		remainingText.setText( text.toString() );

		// The fan level text comes from FAN_LEVEL_STRING_VALUES. Apart from level 127, a level n
		// is read as index n - 1 with " FREE" appended, so level 3 shows entry 2 followed by "
		// FREE".
		text.setLength( 0 );
		// fan level 127 maps to the last entry of the fan level list
		String fanLevel = "";
		if( AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == 127 ) fanLevel = AppController.getInstance().FAN_LEVEL_STRING_VALUES.get( AppController.getInstance().FAN_LEVEL_STRING_VALUES.size() - 1 );
		else fanLevel = AppController.getInstance().FAN_LEVEL_STRING_VALUES.get( AppController.getInstance().getMAKE_ROOM().ticket.fanLevel - 1 ) + " FREE";
		text.append( fanLevel );
		fanLevelText.setText( text.toString() );

		text.setLength( 0 );
		// The last four fields are plain numbers; prefixing "" turns each int into its decimal
		// text.
		text.append( "" + AppController.getInstance().getMAKE_ROOM().ticket.count );
		countText.setText( text.toString() );

		text.setLength( 0 );
		text.append( "" + AppController.getInstance().getMAKE_ROOM().ticket.startCount );
		startCountText.setText( text.toString() );

		text.setLength( 0 );
		text.append( "" + AppController.getInstance().getMAKE_ROOM().ticket.live_purchaseUserCount );
		liveBuyerCountText.setText( text.toString() );

		text.setLength( 0 );
		text.append( "" + AppController.getInstance().getMAKE_ROOM().ticket.purchaseUserCount );
		buyerCountText.setText( text.toString() );
	}
}
