/*
 * Runs a search panel made of a text field, a type spinner and a content area that shows one of
 * four result views, all reading result lists held in the AppController singleton. The keyboard's
 * search action stores the word, clears the shared lists and calls doSearch. For the total tab,
 * doSearch starts a combined HTTP request; for the other tabs it hands the word to the active tab
 * view. Replies and child-view messages arrive on messageHandler, which is passed to every child
 * view. Changing the spinner swaps the child view and repeats the stored word, so searchType and
 * searchWord must match what the content area shows.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.Global;
import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.CustomSpinnerAdapter;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

public class SearchView extends LinearLayout{
	
	Context context;
	Handler uiHandler;
	
	LinearLayout emptyLayout;
	FrameLayout contentLayout;
	Spinner typeSpinner;
	EditText searchInput;
	ImageButton clearButton;
	
	SearchView_ALL allView;
	SearchView_Live liveView;
	SearchView_Vod vodView;
	SearchView_BJ bjView;
	
	/**
	 * Last word accepted by the search action. Empty means nothing has been searched, and
	 * setChangeView only repeats a search when this is non-empty.
	 */
	String searchWord = "";
	
	InputMethodManager inputMethodManager;
	
	/**
	 * These values equal spinner positions, because onItemSelected passes the position straight to
	 * setChangeView and the 7019 case selects positions by these constants.
	 */
	public static final int SEARCH_TYPE_TOTAL = 0;
	public static final int SEARCH_TYPE_LIVE = 1;
	public static final int SEARCH_TYPE_VOD = 2;
	public static final int SEARCH_TYPE_MC = 3;
	/**
	 * Starts at -1 so that the first setChangeView(SEARCH_TYPE_TOTAL) call in initViews gets past
	 * the same-value guard and builds the total view.
	 */
	private int searchType = -1;

	public SearchView(Context _context, Handler handler) {
		super(_context);
		
		AppController.Debug("SearchView_Live - SearchView_Live()");
		this.context = _context;
		this.uiHandler = handler;
		
		initViews();
	}
	
	private void initViews(){
		((LayoutInflater) this.context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_search,
        this);
		
		// Swallows touches so they do not reach the views underneath
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		inputMethodManager= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		searchInput = (EditText) findViewById(R.id.searchInput);
		
		ImageButton close = (ImageButton) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears results and hides the keyboard, then resets the field and spinner before
				// the whole panel is hidden.
				destroyData();
				layoutReset();
				setVisibility(View.GONE);
			}
		});
		
		emptyLayout = (LinearLayout) findViewById(R.id.empty_container);
		
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Shows the active clear icon while the field holds any text. clearButton is
				// assigned further down in initViews, before any typing can trigger this.
				if(s.length() > 0){
					clearButton.setImageResource(R.drawable.delete_btn_turn);
				}else{
					clearButton.setImageResource(R.drawable.delete_btn);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	String word = searchInput.getText().toString();
			    	AppController.Debug("SearchActivity - IME_ACTION_SEARCH(word) : " + word);
			    	
			    	// A word needs at least two characters: "a" only shows toast_search_2, while
			    	// "ab" is stored and searched.
			    	if(word.length() > 1){
			    		searchWord = word;
			    		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			    		
			    		// Drops the previous word's results from the shared lists before the new
			    		// request starts.
			    		destroyData();
			    		doSearch();
			    	}else{
			    		Toast.makeText(context, getResources().getString(R.string.toast_search_2), Toast.LENGTH_SHORT).show();
			    	}
			    	
			        // Returning true consumes the search action; any other IME action returns
			        // false and is left to default handling.
			        return true;
			    }else{
			        return false;
			    }
	        }
	    });
		
		clearButton = (ImageButton) findViewById(R.id.clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing on an empty field. Otherwise layoutReset empties the field, clears
				// searchWord and returns the spinner to the total tab.
				if(searchInput.getText().toString().length() > 0){
					destroyData();
					layoutReset();
				}
			}
		});
		
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
		// The drop-down spans the width from getScreenSize(0) and opens 40dp lower, converted for
		// the screen density; at density 2.0 the offset is 80px.
		typeSpinner.setDropDownWidth(AppController.getInstance().getScreenSize(0));
        int offsetPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        typeSpinner.setDropDownVerticalOffset(offsetPixel);
		
		CharSequence[] arrayType = getResources().getTextArray(R.array.search_type);
		CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(context, arrayType, CustomSpinnerAdapter.SPINNER_TYPE_SUB);
		typeSpinner.setAdapter(spinnerAdapter);
		
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AppController.Debug("SearchActivity - onItemSelected(position) : " + position);
				
				setChangeView(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
		
		// Builds the total view first; this depends on searchType still being -1 at this point.
		setChangeView(SEARCH_TYPE_TOTAL);
	}
	
	/**
	 * Only the total tab is searched from here: a ConnectDialog is registered and HttpConnection
	 * replies to messageHandler. The other tabs run their own search with the stored word. With
	 * searchType still -1, nothing happens.
	 */
	private void doSearch(){
		if(searchType == SEARCH_TYPE_TOTAL){
			AppController.getInstance().setConnectDialog(new ConnectDialog(context));
			HttpConnection.searchAllData(messageHandler, searchWord);
		}else if(searchType == SEARCH_TYPE_LIVE){
			liveView.search(searchWord);
		}else if(searchType == SEARCH_TYPE_VOD){
			vodView.search(searchWord);
		}else if(searchType == SEARCH_TYPE_MC){
			bjView.search(searchWord);
		}
	}
	
	/**
	 * Bound to the main looper so network replies and child-view messages can update views
	 * directly.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// "more" button in the total view: switch to the matching tab
			case 7019:
				
				// msg.obj is the Integer 1, 2 or 3 sent by SearchView_ALL's more buttons.
				// Selecting that spinner position leads to setChangeView, which repeats the stored
				// word on the new tab. Other values are ignored.
				if((Integer)msg.obj == 1){
					typeSpinner.setSelection(SEARCH_TYPE_LIVE);
				}else if((Integer)msg.obj == 2){
					typeSpinner.setSelection(SEARCH_TYPE_VOD);
				}else if((Integer)msg.obj == 3){
					typeSpinner.setSelection(SEARCH_TYPE_MC);
				}
				
				break;
				
				
			case Global.CONNECT_NETWORK_SEARCH_ALL:
				
				emptyLayout.setVisibility(View.GONE);
				
				AppController.Debug("SearchActivity - handler(CONNECT_NETWORK_SEARCH_ALL) : " + msg.arg1);
				
				// arg1 == 1 marks a successful reply. The total view is redrawn in every case, so
				// with no results each section shows its empty layout instead of the old rows.
				if(msg.arg1 == 1){
					if(AppController.getInstance().getSearch_datas().searchLiveDatas.size() > 0 || AppController.getInstance().getSearch_datas().searchVodDatas.size() > 0 || AppController.getInstance().getSearch_datas().searchBJDatas.size() > 0){
						allView.reSetting();
					}else{
						AppController.Debug("SearchActivity - handler(CONNECT_NETWORK_SEARCH_ALL)___NO_DATA");
						allView.reSetting();
						
						Toast.makeText(context, getResources().getString(R.string.toast_search_1), Toast.LENGTH_SHORT).show();
					}
				}else{
					allView.reSetting();
					Toast.makeText(context, getResources().getString(R.string.toast_search_1), Toast.LENGTH_SHORT).show();
				}
				
				// The dialog registered in doSearch is removed on every branch of this reply.
				AppController.getInstance().removeConnectDialog();
				break;
				
			// Shows the empty layout when the current tab has no results
			case 3051:
				
				// On the total tab, or before any tab is set, this returns without touching
				// emptyLayout. A null or empty list for the current tab falls through and shows
				// it; for example, the VOD tab with 0 VOD results makes emptyLayout visible.
				if(searchType == SEARCH_TYPE_LIVE){
					if(AppController.getInstance().getSearch_datas().searchLiveDatas != null){
						if(AppController.getInstance().getSearch_datas().searchLiveDatas.size() > 0){
							emptyLayout.setVisibility(View.GONE);
							return;
						}
					}
				}else if(searchType == SEARCH_TYPE_VOD){
					if(AppController.getInstance().getSearch_datas().searchVodDatas != null){
						if(AppController.getInstance().getSearch_datas().searchVodDatas.size() > 0){
							emptyLayout.setVisibility(View.GONE);
							return;
						}
					}
				}else if(searchType == SEARCH_TYPE_MC){
					if(AppController.getInstance().getSearch_datas().searchBJDatas != null){
						if(AppController.getInstance().getSearch_datas().searchBJDatas.size() > 0){
							emptyLayout.setVisibility(View.GONE);
							return;
						}
					}
				}else{
					return;
				}
				
				emptyLayout.setVisibility(View.VISIBLE);
				
				break;
				
			case 3007:
				
				// Only a reply with arg1 == 1 and a non-null VIDEO_DATA reaches
				// mvController.moveCheck. Every other case shows the network-failure toast.
				if(msg.arg1 == 1){
					VIDEO_DATA data = (VIDEO_DATA) msg.obj;
					
					if(data != null){
						AppController.mvController.moveCheck(context, data);
					}else{
						Toast.makeText(context, getResources().getString(R.string.toast_network_connect_state_fail), Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(context, getResources().getString(R.string.toast_network_connect_state_fail), Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			}
		}
	};
	
	private void setChangeView(int index){
		// Choosing the type already shown does nothing. This covers a spinner callback for
		// position 0 right after setup, which would otherwise rebuild the total view.
		if(searchType == index) return;
		searchType = index;

		// contentLayout holds one child at a time. Each tab view is created once, kept in its
		// field, and refreshed with reSetting on later visits.
		contentLayout.removeAllViews();
		
		if(searchType == SEARCH_TYPE_TOTAL){
			
			// The total view has empty layouts for each of its sections, so the shared one is
			// hidden.
			emptyLayout.setVisibility(View.GONE);
			
			if(allView == null){
				allView = new SearchView_ALL(context, messageHandler);
			}else{
				allView.reSetting();
			}
			
			contentLayout.addView(allView);
		}else if(searchType == SEARCH_TYPE_LIVE){

			if(liveView == null){
				liveView = new SearchView_Live(context, messageHandler);
			}else{
				liveView.reSetting();
			}
			
			contentLayout.addView(liveView);
		}else if(searchType == SEARCH_TYPE_VOD){
			
			if(vodView == null){
				vodView = new SearchView_Vod(context, messageHandler);
			}else{
				vodView.reSetting();
			}
			
			contentLayout.addView(vodView);
		}else if(searchType == SEARCH_TYPE_MC){
			
			if(bjView == null){
				bjView = new SearchView_BJ(context, messageHandler);
			}else{
				bjView.reSetting();
			}
			
			contentLayout.addView(bjView);
		}
		
		// With a stored word, the new tab searches at once; after searching "news" on the total
		// tab, picking VOD calls vodView.search("news").
		if(searchWord.length() > 0){
			doSearch();
		}
	}
	
	/**
	 * Clears only the three result lists in place and hides the keyboard; layoutReset goes further
	 * through allView.reset.
	 */
	public void destroyData(){
		AppController.getInstance().getSearch_datas().searchLiveDatas.clear();
		AppController.getInstance().getSearch_datas().searchVodDatas.clear();
		AppController.getInstance().getSearch_datas().searchBJDatas.clear();
		
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	
	/**
	 * Returns the panel to its starting state. searchWord is emptied before the spinner moves to
	 * the total tab, so the setChangeView that follows has no word and starts no search.
	 */
	public void layoutReset(){
		searchInput.setText("");
		clearButton.setImageResource(R.drawable.delete_btn);
		
		searchInput.setText("");
		searchWord = "";
		allView.reset();
		typeSpinner.setSelection(SEARCH_TYPE_TOTAL);
	}
}
