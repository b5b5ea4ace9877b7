/*
 * Shows a login panel that switches between three states: a find prompt with a find button, a list
 * of found IDs, and a not-found panel. The find button starts partner authentication through
 * AppController, and the owner later passes the results to setIDs, which picks the state. Row
 * selections from the adapter arrive as messages 7053 and 7054 on relayHandler and are forwarded
 * to the owner's handler. Both close controls send 7051 to the owner. Moving to the find or result
 * state also reports 7055 to the owner, with arg1 set to 1 or 0.
 */
package com.obvolio.tv.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.USER_DATA;

import java.util.ArrayList;

public class Find_ID_View extends LinearLayout
{
	/**
	 * Panel states for setType: 0 shows the find prompt, 1 shows the result list and 2 shows the
	 * not-found panel.
	 */
	final int TYPE_FIND_ID=0;
	final int TYPE_SHOW_RESULT=1;
	final int TYPE_NOT_FOUND=2;
	
	Context context;
	Handler handler;
	int type=TYPE_FIND_ID;
	
	ArrayList ids;
	
	
	// variables
	LinearLayout emptyLayout;
	LinearLayout findButton;
	LinearLayout notFoundLayout;
	LinearLayout closeButton;
	LinearLayout inputLayout;
	LinearLayout footerLayout;
	
	TextView helpLink;
	TextView closeLink;
	
	// recyclerview
	RecyclerView resultList;
	Adapter_ID adapter;
	
	
	// Find_ID_View init
	private void init()
	{
		AppController.Debug("Find_ID_View - init()");
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view itself, so the findViewById lookups below find its
		// children and must come after this call.
		inflater.inflate(R.layout.view_login_id_find4, this);
		
		
		// layout 
		emptyLayout=(LinearLayout)findViewById(R.id.emptyLayout);
		
		// empty layout find button
		findButton=(LinearLayout)findViewById(R.id.findButton);
		
		notFoundLayout=(LinearLayout)findViewById(R.id.signupLayout);
		
		// not found layout close button
		closeButton=(LinearLayout)findViewById(R.id.closeButton);
		
		// input_id_side
		inputLayout=(LinearLayout)findViewById(R.id.inputLayout);
		footerLayout=(LinearLayout)findViewById(R.id.footerLayout);
		
		// find_id_help_link
		helpLink=(TextView)findViewById(R.id.helpLink);
		
		// bottom close link
		closeLink=(TextView)findViewById(R.id.closeLink);
		
		
		// recyclerview
		resultList=(RecyclerView)findViewById(R.id.resultList);
		
		// The list is vertical and starts at the top row.
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		linearLayoutManager.scrollToPosition(0);
		resultList.setLayoutManager(linearLayoutManager);
		
		// relayHandler is a field initializer, so it is already built when the constructor calls
		// init, and the adapter reports row events to it.
		adapter=new Adapter_ID(context, relayHandler);
		resultList.setAdapter(adapter);
		
		DividerItemDecoration divider=new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
		resultList.addItemDecoration(divider);
		
		resultList.setItemAnimator(new DefaultItemAnimator());
		
		
		// listener 
		findButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Clears the shared partnerAuthResult before the partner authentication request
				// with these arguments is made.
				AppController.getInstance().partnerAuthResult="";
				AppController.getInstance().userAuthPartner(context, "U", "FINDID", AppController.TAG);
			}
		});
		
		
		closeButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// request close
				handler.sendEmptyMessage(7051);
			}
		});
		
		helpLink.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AppController.moveWebPage(context, "J");
			}
		});
		
		closeLink.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				handler.sendEmptyMessage(7051);
			}
		});
		
		
		
		
	}

	
	
	// relays the selected user from the adapter to the owner handler
	private Handler relayHandler=new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Both cases forward the same what value and the USER_DATA object. Handler.sendMessage
			// sets the target to the handler it is called on, so the message reaches the owner's
			// handler even though relayHandler obtained it.
			switch(msg.what)
			{
			case 7053:
				
				USER_DATA foundUser=(USER_DATA)msg.obj;
				
				// pass to LoginView
				handler.sendMessage(getRelayHandler().obtainMessage(msg.what, foundUser));
				
				
				break;
				
			case 7054:

				
				USER_DATA selectedUser=(USER_DATA)msg.obj;
				
				// pass to LoginView
				handler.sendMessage(getRelayHandler().obtainMessage(msg.what, selectedUser));
				
				
				break;
			}
		}
	};
	
	
	
	
	/**
	 * context and handler are stored before init, because inflation uses context and the click
	 * listeners send to handler.
	 */
	public Find_ID_View(Context context, Handler handler) 
	{
		super(context);

		AppController.Debug("Find_ID_View - Find_ID_View()");
		
		this.context=context;
		this.handler=handler;
		
		init();
		
	}
	
	
	Handler getRelayHandler()
	{
		return relayHandler;
	}
	
	
	
	
	/**
	 * Sets the visibility of all three panels on each call. The find and result states tell the
	 * owner 7055 with arg1 1 or 0; the not-found state sends nothing.
	 */
	private void setType(int type)
	{
		this.type=type;
		
		switch(type)
		{
		case TYPE_FIND_ID:
			
			emptyLayout.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			notFoundLayout.setVisibility(View.GONE);
			
			footerLayout.setVisibility(View.VISIBLE);
			
			
			// pass to login_view
			handler.sendMessage(handler.obtainMessage(7055, 1, 0));
			
			
			break;
			
			
		case TYPE_SHOW_RESULT:
			
			emptyLayout.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			notFoundLayout.setVisibility(View.GONE);
			
			footerLayout.setVisibility(View.VISIBLE);
			
			
			// pass to login_view
			handler.sendMessage(handler.obtainMessage(7055, 0, 0));
			
			
			break;
			
			
		case TYPE_NOT_FOUND:
			
			emptyLayout.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			notFoundLayout.setVisibility(View.VISIBLE);
			
			// INVISIBLE hides the footer but keeps its space in the layout, unlike GONE.
			footerLayout.setVisibility(View.INVISIBLE);
			
			
			break;
		}
	}
	
	
	
	/**
	 * resets the view to the find ID state
	 */
	public void reset()
	{
		// The constructor does not call this, so until reset or setIDs runs, panel visibility is
		// whatever the layout declares.
		setType(TYPE_FIND_ID);
	}
	
	
	
	
	/**
	 * shows the found IDs, or the not found state when there are none
	 */
	public void setIDs(ArrayList<USER_DATA> ids)
	{
		this.ids=ids;
		
		// null and an empty list both lead to the not-found panel. A list of two users is handed
		// to the adapter and shows the result list, and the owner gets 7055 with arg1 0.
		if(ids!=null && ids.size()>0)
		{
			adapter.setDatas(ids);
			
			setType(TYPE_SHOW_RESULT);
		}
		else
		{
			setType(TYPE_NOT_FOUND);
		}
		
	}
	
	
	
	

}
