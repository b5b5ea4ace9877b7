/*
 * Lets the user enter an ID, has it checked remotely, and then starts partner authentication,
 * within a panel that swaps between a find-password layout and a signup layout. An input filter
 * strips spaces. The check button shows only for 4 to 12 characters, and any edit clears an
 * earlier check. The check button sends HttpConnection.idCheck with resultHandler. A result of
 * 3330 is applied only if the field still holds the ID that was sent, and a true result enables
 * Next through idAvailable. Cancel resets the layout and sends 7051 to the owner.
 */
package com.obvolio.tv.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

public class Find_Password_View extends LinearLayout
{
	final static public int TYPE_FIND_PASSWORD=0;
	final static public int TYPE_SIGNUP=1;
	
	Context context;
	Handler handler;
	private int type=TYPE_FIND_PASSWORD;
	
	
	LinearLayout findPasswordLayout;
	LinearLayout signupLayout;
	EditText idInput;
	ImageButton checkButton;	// idcheck 
	LinearLayout errorLayout;
	TextView nextButton;
	LinearLayout cancelButton;
	
	/**
	 * Set while an idCheck request is outstanding, so repeated taps do not send again; every
	 * resultHandler message clears it.
	 */
	boolean checking=false;
	boolean idAvailable=false;
	/**
	 * The text sent with the last check, compared on reply to drop answers for text that has since
	 * changed.
	 */
	String requestedId;
	
	InputMethodManager inputMethodManager;
	// inputfilter
	public InputFilter idInputCheck=new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{
			// An empty source, as in a deletion, is accepted unchanged by returning null.
			if (source.length() <= 0)
			{
				return null;
			}

			
			// 스페이스 바 사용불가
			String text=source.subSequence(start, end).toString();
			// For example, pasting "ab cd" inserts "abcd" and shows the guide toast. Returning
			// null keeps the input as typed.
			if (text.indexOf(' ') >= 0)
			{
				Toast.makeText(context, context.getResources().getString(R.string.signup_guide4_1), Toast.LENGTH_SHORT).show();
				return text.replace(" ", "");
			}

			return null;
		}
	};
	
	
	
	
	private void init()
	{
		AppController.Debug("Find_Password_View - init()");
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_login_find_password5, this);
		
		idInput=(EditText)findViewById(R.id.idInput);
		checkButton=(ImageButton)findViewById(R.id.checkButton);
		errorLayout=(LinearLayout)findViewById(R.id.errorLayout);
		nextButton=(TextView)findViewById(R.id.nextButton);
		
		findPasswordLayout=(LinearLayout)findViewById(R.id.findPasswordLayout);
		signupLayout=(LinearLayout)findViewById(R.id.signupLayout);
		cancelButton=(LinearLayout)findViewById(R.id.closeButton);
		
		
		idInput.setFilters(new InputFilter[]{idInputCheck});
		idInput.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// 입력이 바뀔때마다 체크 버튼 활성/비활성(안보임)
				if(s.length()>=4 && s.length()<=12)
				{
					checkButton.setVisibility(View.VISIBLE);
				}
				else
				{
					checkButton.setVisibility(View.GONE);
				}
				
				
				// 입력이 바뀔때마다 에러메세지/다음 버튼 비활성(비활성)
				errorLayout.setVisibility(View.GONE);
				nextButton.setBackgroundColor(context.getResources().getColor(R.color.login_bt4));
				
				// Every edit drops a passed check, so Next needs a new check on the current text.
				idAvailable=false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
		});
		
		
		// idcheck
		checkButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Taps are ignored until resultHandler clears checking.
				if(!checking)
				{
					checking=true;
					
					requestedId=idInput.getText().toString();
					HttpConnection.idCheck(getResultHandler(), requestedId);
				}
			}
		});
		
		
		// next_button
		nextButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// id check.
				if(!idAvailable) return;
				
				
				AppController.getInstance().partnerAuthResult="";
				
				AppController.getInstance().userAuthPartner(context, "U", "FINDID", AppController.TAG);
			}
		});
		
		
		// cancel button. 
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// init my type
				setType(TYPE_FIND_PASSWORD);
				
				// process close
				handler.sendEmptyMessage(7051); 
			}
		});
		
	}
	
	
	
	public Find_Password_View(Context context, Handler handler) 
	{
		super(context);
		
		AppController.Debug("Find_Password_View - Find_Password_View()");
		
		this.context=context;
		this.handler=handler;
		
		inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// init must run before reset, which uses idInput. Clearing the text fires the watcher, so
		// the check button starts hidden and idAvailable starts false.
		init();
		
		reset();
	}
	
	public String getUserID()
	{
		AppController.Debug("Find_Password_View - getUserID() : " + idInput.getText().toString());
		
		return idInput.getText().toString();
	}
	
	
	// get Handler.
	Handler getResultHandler()
	{
		return resultHandler;
	}
	
	
	private Handler resultHandler=new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 3330: 
				
				// arg1 1 means obj holds a Boolean result. For example, if "abcd" was sent and the
				// field now reads "abcde", the reply is dropped.
				if(msg.arg1==1)
				{
					if(idInput.getText().toString().equals(requestedId))
					{
						notifyIdCheck((Boolean)msg.obj);
					}
				}
				else
				{
					// Otherwise obj may hold an error text, which is shown only when it is
					// non-empty.
					String errorMSG=(String)msg.obj;
					if(errorMSG!=null && errorMSG.length()>0)
					{
						AppController.Debug("SignupView - handler(LOGIN_SIGNUP_ID_CHECK)_errorMSG : " + errorMSG);
						Toast.makeText(context, errorMSG, Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			}
			
			
			// Reached for every message, including other what values, so the next tap can send a
			// new check.
			checking=false;
		}
	};
	
	
	// UI update
	private void updateIdCheckUi(boolean available)
	{
		// checkbutton 비활성
		checkButton.setVisibility(View.GONE);
		
		// The check button is hidden either way and comes back on the next edit that gives a valid
		// length. A pass enables Next with colour login_bt2 and hides the keyboard; a fail shows
		// the error and resets Next to login_bt4.
		if(available)	// pass
		{
			idAvailable=true;
			
			// activate next button
			nextButton.setBackgroundColor(context.getResources().getColor(R.color.login_bt2));
			
			// hide keyboard
			inputMethodManager.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
		}
		else	// fail
		{
			errorLayout.setVisibility(View.VISIBLE);
			
			idAvailable=false;
			
			nextButton.setBackgroundColor(context.getResources().getColor(R.color.login_bt4));
		}
	}
	
	void notifyIdCheck(boolean pass)
	{
		updateIdCheckUi(pass);
	}
	
	
	
	/**
	 * clears the input and resets the type
	 */
	public void reset()
	{
		idInput.setText("");
		idInput.requestFocus();
		
		// init my type
		setType(TYPE_FIND_PASSWORD);
	}
	
	
	
	
	/**
	 * my type setting
	 * 
	 * @param type TYPE_FIND_PASSWORD or TYPE_SIGNUP
	 */
	public void setType(int type)
	{
		// Each known type shows one layout and hides the other. Any other value only stores the
		// type.
		this.type=type;
		
		switch(type)
		{
		case TYPE_FIND_PASSWORD:

			signupLayout.setVisibility(View.GONE);
			findPasswordLayout.setVisibility(View.VISIBLE);
			
			break;
			
		case TYPE_SIGNUP:
			
			findPasswordLayout.setVisibility(View.GONE);
			signupLayout.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	
}
