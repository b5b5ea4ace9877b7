/*
 * Lets the user view and edit the room's ticket settings: the fan level from a spinner and the
 * ticket and start counts from two edit fields, with the entered count and sales totals beside
 * them. Construction inflates a compact or full layout, builds the spinner from the current
 * ticket, then requests ticket data, and the first 3313 reply fills the form through
 * initTicketFrom. A 3303 reply stores the new count and set, marks ticketDataRequested and asks
 * for ticket data again, so the next 3313 signals closeHandler and parentHandler instead of
 * refilling the form. All ticket values live in the MAKE_ROOM ticket shared through AppController.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.CustomSpinnerAdapter;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.network.HttpConnection;

public class TicketSettingView extends LinearLayout {
	Context context;
	Handler parentHandler, closeHandler;
	int viewType;

	Spinner fanLevelSpinner;
	CustomSpinnerAdapter fanLevelAdapter;
	EditText ticketCountEdit, startCountEdit;
	TextView enterCountText, totalSalesText, totalGoldText;
	FrameLayout ticketInfoLayout;
	
	LinearLayout infoLayout;
	
	int ticketCountValue, startCountValue;
	
	boolean compact = false;
	/**
	 * Set only by the 3303 reply; it decides whether a later 3313 reply fills the form or closes
	 * it.
	 */
	boolean ticketDataRequested = false;
	/**
	 * True only while both fields hold positive numbers; onInputChanged updates it on each edit.
	 */
	boolean inputValid = false;
	
	/**
	 * Returns -1 and shows a toast when the field is empty. A count past int range also returns -1.
	 */
	public int getTicketCount() {
		int value = -1;
		
		if( ticketCountEdit.getText().toString().length() > 0 ) { try { value = Integer.parseInt( ticketCountEdit.getText().toString() ); } catch( NumberFormatException e ) {} }
		else Toast.makeText( context, context.getResources().getString( R.string.alert_no_ticket_count ), Toast.LENGTH_SHORT ).show();
		
		return value;
	}
	
	/**
	 * Follows the same rules as getTicketCount, for the start count field: -1 with a toast when
	 * the field is empty, and -1 without a toast when the text does not parse as an int.
	 */
	public int getBroadcastCount() {
		int value = -1;
		
		if( startCountEdit.getText().toString().length() > 0 ) { try { value = Integer.parseInt( startCountEdit.getText().toString() ); } catch( NumberFormatException e ) {} }
		else Toast.makeText( context, context.getResources().getString( R.string.alert_no_no_broadcast_count ), Toast.LENGTH_SHORT ).show();
		
		return value;
	}
	
	
	/**
	 * Toggles infoLayout and returns whether it is now visible.
	 */
	public boolean infoView() {
		if( infoLayout.getVisibility() == View.VISIBLE ) {
			infoLayout.setVisibility( View.GONE );
			return false;
		}
		
		else {
			infoLayout.setVisibility( View.VISIBLE );
			return true;
		}
	}
	
	private Handler responseHandler = new Handler( Looper.getMainLooper() ) {
		public void handleMessage( Message msg ) {
			switch( msg.what ) {
			case 3303 :
				AppController.getInstance().removeConnectDialog();
				// Only a positive arg1 updates user data and the room ticket; with zero or less
				// they stay as they were, yet ticket data is still requested below.
				if( msg.arg1 > 0 ) {						// ticket count
					AppController.getInstance().getUserData().ticketCount = msg.arg1;
					AppController.getInstance().getUserData().ticketSet = msg.arg2;				// ticket set
					AppController.getInstance().getMAKE_ROOM().ticket.count = msg.arg1;
					AppController.getInstance().getMAKE_ROOM().ticket.set = msg.arg2;
				}
				// Must be set before the request, so that its 3313 reply takes the closing branch
				// rather than refilling the form.
				ticketDataRequested = true;
				HttpConnection.ticketData( responseHandler, false );
				break;
				
			case 3313 :
				TICKET_DATA ticket_data = (TICKET_DATA)msg.obj;
				if( ticket_data != null ) AppController.getInstance().getMAKE_ROOM().ticket = ticket_data;
				// -1 goes to closeHandler and 2033 to parentHandler only after a 3303 reply;
				// otherwise this is the first load and the form is filled.
				if( ticketDataRequested ) {
					closeHandler.sendEmptyMessage( -1 );
					parentHandler.sendEmptyMessage( 2033 );
				}
				else initTicketFrom();
				break;
			}
		}
	};
	
	
	public TicketSettingView( Context context, Handler parentHandler, int viewType, boolean compact ) {
		super( context );
		
		this.context = context;
		this.parentHandler = parentHandler;
		this.viewType = viewType;
		this.compact = compact;
		
		// initViews ends with the ticket data request; responseHandler is a field initializer, so
		// it already exists when that request is sent.
		initViews();
	}
	
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( compact ? R.layout.view_ticket_setting_compact : R.layout.view_ticket_setting, this );
		
		// Built before ticket data is requested, so the spinner exists by the time a reply reaches
		// initTicketFrom.
		makeGradeSpinner();
		
		View ticketInfoButton = (ImageView)findViewById( R.id.view_ticket_detail_info_button );
		ticketInfoLayout = (FrameLayout)findViewById( R.id.view_ticket_detail_info_layout );

		ticketInfoButton.setOnClickListener( new OnClickListener() {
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
		
		
		infoLayout = (LinearLayout)findViewById( R.id.view_ticket_setting_info_layout );
		// consumes clicks so they do not reach the views underneath
		infoLayout.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
			}
		});
		
		
		ticketCountEdit = (EditText)findViewById( R.id.view_ticket_setting_count_edit );
		startCountEdit = (EditText)findViewById( R.id.view_ticket_setting_start_count_edit );
		
		// Each keystroke in either field reruns onInputChanged, and so do the setText calls made
		// by initTicketFrom.
		ticketCountEdit.addTextChangedListener( new TextWatcher () {
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
					onInputChanged();
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			
			@Override
			public void afterTextChanged( Editable s ) {}
		});
		
		startCountEdit.addTextChangedListener( new TextWatcher () {
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
					onInputChanged();
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			
			@Override
			public void afterTextChanged( Editable s ) {}
		});
		
		enterCountText = (TextView)findViewById( R.id.view_ticket_setting_enter_count_text );
		totalSalesText = (TextView)findViewById( R.id.view_ticket_setting_total_sales_text );
		totalGoldText = (TextView)findViewById( R.id.view_ticket_setting_total_gold_text );
		
		// Sent last, since the reply reaches initTicketFrom, which uses the spinner, both edit
		// fields and the three total texts found above.
		HttpConnection.ticketData( responseHandler, false );
	}
	
	
	private void initTicketFrom() {
		AppController.Debug( "Dialog_TicketSettingView - initTicket()" );
		
		// Selects the fanLevels entry whose id matches. If several match, the last one wins. If
		// none match, the selection from makeGradeSpinner stays.
		for( int i = 0; i < AppController.getInstance().getMAKE_ROOM().fanLevels.size(); i++ )
			if( AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == AppController.getInstance().getMAKE_ROOM().fanLevels.get( i ).id )
				fanLevelSpinner.setSelection( i );
		ticketCountEdit.setText( "" + AppController.getInstance().getMAKE_ROOM().ticket.count );
		startCountEdit.setText( "" + AppController.getInstance().getMAKE_ROOM().ticket.startCount );
		// These three run after the two setText calls, whose watchers have already written
		// input-based totals, so the ticket's own enterCount and totals are what stay on screen.
		enterCountText.setText( "" + AppController.getInstance().getMAKE_ROOM().ticket.enterCount );
		// Sales are count times enterCount and gold is countGold times enterCount: count 5,
		// countGold 50 and enterCount 4 give 20 and 200.
		totalSalesText.setText( "" + ( AppController.getInstance().getMAKE_ROOM().ticket.count * AppController.getInstance().getMAKE_ROOM().ticket.enterCount ) );
		totalGoldText.setText( "" + ( AppController.getInstance().getMAKE_ROOM().ticket.countGold * AppController.getInstance().getMAKE_ROOM().ticket.enterCount ) );
		
		// A ticket that cannot be changed makes the form read-only by disabling the spinner and
		// both edit fields.
		if( !AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket ) {
			fanLevelSpinner.setEnabled( false );
			ticketCountEdit.setEnabled( false );
			startCountEdit.setEnabled( false );
		}
	}
	
	
	private void makeGradeSpinner() {
		// The drop-down offset is 10 dp in compact mode and 31 dp otherwise, converted to pixels
		// for the screen density: at density 2.0, 31 dp gives 62 px.
		int pixel = compact ? (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics() ) : (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 31, getResources().getDisplayMetrics() );
		
		fanLevelSpinner = (Spinner)findViewById( R.id.view_ticket_setting_spinner );
		fanLevelSpinner.setDropDownVerticalOffset( pixel );
		fanLevelAdapter = new CustomSpinnerAdapter( context, CustomSpinnerAdapter.SPINNER_TYPE_DIALOG_LEFT_GRADE, AppController.getInstance().FAN_LEVEL_STRING_VALUES );
		fanLevelSpinner.setAdapter( fanLevelAdapter );
		
		fanLevelSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				// Position n in the adapter's FAN_LEVEL_STRING_VALUES is taken as entry n of
				// fanLevels, so both lists must keep the same order; the chosen id is written
				// straight into the shared ticket.
				AppController.getInstance().getMAKE_ROOM().ticket.fanLevel = AppController.getInstance().getMAKE_ROOM().fanLevels.get( position ).id;
			}

			@Override
			public void onNothingSelected( AdapterView<?> arg0 ) {}
		});
		
		AppController.Debug( "Dialog_TicketSettingView - makeGradeSpinner(fanLevel) : " + AppController.getInstance().getMAKE_ROOM().ticket.fanLevel );
		// fan level 127 selects the last entry of the fan level list
		if( AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == 127 ) fanLevelSpinner.setSelection( AppController.getInstance().FAN_LEVEL_STRING_VALUES.size() - 1 );
		else fanLevelSpinner.setSelection( AppController.getInstance().getMAKE_ROOM().ticket.fanLevel - 1 );
	}
	
	/**
	 * Recomputes the preview totals on every edit: with ticket count 5 and start count 20 it shows
	 * 20 entered, 100 sales and 1000 gold, which is sales times 10.
	 */
	private void onInputChanged() {
		AppController.Debug( "Dialog_TicketSettingView - setTicketData()" );
		
		try {
			// Both fields must be non-empty and both values above zero for inputValid to become
			// true; an empty field or a value of zero or less sets it false without touching the
			// texts.
			if( ticketCountEdit.getText().toString().length() > 0 && startCountEdit.getText().toString().length() > 0 ) {
				ticketCountValue = Integer.parseInt( ticketCountEdit.getText().toString() );
				startCountValue = Integer.parseInt( startCountEdit.getText().toString() );
				if( ticketCountValue > 0 && startCountValue > 0 ) {
					enterCountText.setText( "" + startCountValue );
					totalSalesText.setText( "" + ( ticketCountValue * startCountValue ) );
					totalGoldText.setText( "" + ( ( ticketCountValue * startCountValue ) * 10 ) );
					
					inputValid = true;
				}
				else {
					inputValid = false;
				}
			}
			else {
				inputValid = false;
			}
		}
		catch( NumberFormatException e ) {
			// input that is not a number leaves the current values unchanged
		}
	}
}
