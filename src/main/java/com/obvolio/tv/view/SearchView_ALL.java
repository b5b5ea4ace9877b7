/*
 * Shows combined search results in three stacked sections (live, VOD and bj), each built from a
 * list in AppController's shared search data and capped at five rows. Each setup method empties
 * its container and rows list before refilling them, so reSetting and reset can run repeatedly and
 * always mirror the current data. A tapped row either goes to mvController.moveCheck or, for bj
 * rows, opens a Custom_Dialog for logged-in users. The more buttons and bj rows talk to the owning
 * view through the handler passed in, and live and VOD rows are handed clickHandler.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

import java.util.ArrayList;

public class SearchView_ALL extends ScrollView{
	
	Context context;
	/**
	 * Owning view's handler. The more buttons post what 7019 with it, and bj rows and their
	 * dialogs receive it as well.
	 */
	Handler handler;
	
	TextView liveMoreButton, vodMoreButton, bjMoreButton;
	LinearLayout liveContainer, bjContainer, vodContainer;
	FrameLayout liveEmptyLayout, vodEmptyLayout, bjEmptyLayout;
	
	/**
	 * Rows currently shown in each section, kept so click listeners can be attached after the
	 * build loop. These are raw lists, cast back to the row type when used.
	 */
	ArrayList liveRows = new ArrayList();
	ArrayList vodRows = new ArrayList();
	ArrayList bjRows = new ArrayList();
	
	/**
	 * Type codes read from arg2 in clickHandler. Live rows are created with 0 and VOD rows with 1,
	 * matching these values.
	 */
	public static final int LIVE = 0;
	public static final int VOD = 1;

	public SearchView_ALL(Context _context, Handler _handler) {
		super(_context);
		
		this.context = _context;
		this.handler = _handler;
		
		initViews();
	}
	
	private void initViews(){
		AppController.Debug("SearchView_ALL - init()");
		((LayoutInflater) this.context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_search_all,
        this);

		liveContainer = (LinearLayout) findViewById(R.id.live_container);
		vodContainer = (LinearLayout) findViewById(R.id.vod_container);
		bjContainer = (LinearLayout) findViewById(R.id.bj_container);
		
		liveEmptyLayout = (FrameLayout) findViewById(R.id.empty_live);
		vodEmptyLayout = (FrameLayout) findViewById(R.id.empty_vod);
		bjEmptyLayout = (FrameLayout) findViewById(R.id.empty_bj);
		
		liveMoreButton = (TextView) findViewById(R.id.live_more);
		vodMoreButton = (TextView) findViewById(R.id.vod_more);
		bjMoreButton = (TextView) findViewById(R.id.bj_more);
		
		// Each more button asks the owner to switch tabs: 1 for live, 2 for VOD, 3 for bj, which
		// map to SearchView's spinner constants.
		liveMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(7019, 1));
			}
		});
		
		vodMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(7019, 2));
			}
		});
		
		bjMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(7019, 3));
			}
		});
		
		setupLiveList();
		setupVodList();
		setupBjList();
	}

	public void reSetting(){
		// Scrolls back to the top, then rebuilds all three sections from whatever the shared lists
		// now hold.
		setScrollY(0);
		
		setupLiveList();
		setupVodList();
		setupBjList();
	}
	
	private void setupLiveList(){
		AppController.Debug("SearchView_ALL - liveSetting()");
		// Clearing both the rows list and the container first stops repeated calls from stacking
		// duplicate rows.
		liveRows.clear();
		liveContainer.removeAllViews();
		
		if(AppController.getInstance().getSearch_datas().searchLiveDatas.size() > 0){
			liveContainer.setVisibility(View.VISIBLE);
			liveEmptyLayout.setVisibility(View.GONE);
			
			// The loop breaks after index 4 even when the list is longer, so eight results give
			// rows 0 to 4.
			for (int i = 0; i < AppController.getInstance().getSearch_datas().searchLiveDatas.size(); i++) {
				
				// Each row gets its list index and type 0, the values clickHandler expects in arg1
				// and arg2.
				Row_Live_Search_View row = new Row_Live_Search_View(context, clickHandler, i, 0);
				liveContainer.addView(row);
				
				int inset = context.getResources().getDimensionPixelSize(R.dimen.search_result_left);
				int top = context.getResources().getDimensionPixelSize(R.dimen.search_row_inset_top);
				int separatro = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
				int height = context.getResources().getDimensionPixelSize(R.dimen.search_total_row_height);
				
				// The cast relies on addView having given the row LinearLayout params. Height and
				// margins come from dimension resources.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
				params.height = height;
				params.topMargin = top;
				params.leftMargin = inset;
				params.rightMargin = inset;
				row.setLayoutParams(params);
				
				liveRows.add(row);
				
				// only the first five results are shown here
				if(i == 4) break;
			}
		}else{
			liveContainer.setVisibility(View.GONE);
			liveEmptyLayout.setVisibility(View.VISIBLE);
		}
		
		AppController.Debug("SearchView_ALL - liveSetting(size) : " + AppController.getInstance().getSearch_datas().searchLiveDatas.size());
		// Visibility follows liveListCount, not the list size: a count of 6 shows the button,
		// while a count of 5 hides it.
		if(AppController.getInstance().getSearch_datas().liveListCount > 5){
			liveMoreButton.setVisibility(View.VISIBLE);
		}else{
			liveMoreButton.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < liveRows.size(); i++) {
			((Row_Live_Search_View)liveRows.get(i)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View _v) {
					
					Row_Live_Search_View v = (Row_Live_Search_View) _v;
					
					AppController.getInstance();
					// The row's getPosition() result is the index into the shared live list used
					// for the move.
					AppController.mvController.moveCheck(context, AppController.getInstance().getSearch_datas().searchLiveDatas.get(v.getPosition()));
				}
			});
		}
	}
	
	private void setupVodList(){
		AppController.Debug("SearchView_ALL - vodSetting()");
		vodRows.clear();
		vodContainer.removeAllViews();
		
		if(AppController.getInstance().getSearch_datas().searchVodDatas.size() > 0){
			vodContainer.setVisibility(View.VISIBLE);
			vodEmptyLayout.setVisibility(View.GONE);
			
			for (int i = 0; i < AppController.getInstance().getSearch_datas().searchVodDatas.size(); i++) {
				
				// VOD rows carry type 1; sizing and the five-row cap match the live section.
				Row_VOD_Search_View row = new Row_VOD_Search_View(context, clickHandler, i, 1);
				vodContainer.addView(row);
				
				int inset = context.getResources().getDimensionPixelSize(R.dimen.search_result_left);
				int top = context.getResources().getDimensionPixelSize(R.dimen.search_row_inset_top);
				int separatro = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
				int height = context.getResources().getDimensionPixelSize(R.dimen.search_total_row_height);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
				params.height = height;
				params.topMargin = top;
				params.leftMargin = inset;
				params.rightMargin = inset;
				row.setLayoutParams(params);
				
				vodRows.add(row);
				
				if(i == 4) break;
			}
		}else{
			vodContainer.setVisibility(View.GONE);
			vodEmptyLayout.setVisibility(View.VISIBLE);
		}
		
		AppController.Debug("SearchView_ALL - vodSetting(size) : " + AppController.getInstance().getSearch_datas().searchVodDatas.size());
		if(AppController.getInstance().getSearch_datas().vodListCount > 5){
			vodMoreButton.setVisibility(View.VISIBLE);
		}else{
			vodMoreButton.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < vodRows.size(); i++) {
			((Row_VOD_Search_View)vodRows.get(i)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View _v) {
					
					Row_VOD_Search_View v = (Row_VOD_Search_View) _v;
					
					AppController.getInstance();
					AppController.mvController.moveCheck(context, AppController.getInstance().getSearch_datas().searchVodDatas.get(v.getPosition()));
				}
			});
		}
	}
	
	private void setupBjList(){
		AppController.Debug("SearchView_ALL - bjSetting()");
		bjRows.clear();
		bjContainer.removeAllViews();
		
		if(AppController.getInstance().getSearch_datas().searchBJDatas.size() > 0){
			bjContainer.setVisibility(View.VISIBLE);
			bjEmptyLayout.setVisibility(View.GONE);
			
			for (int i = 0; i < AppController.getInstance().getSearch_datas().searchBJDatas.size(); i++) {
				
				// bj rows get the owner's handler instead of clickHandler and keep their default
				// layout params.
				Row_BJ_Search_View row = new Row_BJ_Search_View(context, handler, i);
				bjContainer.addView(row);
				
				bjRows.add(row);
				
				if(i == 4) break;
			}
		}else{
			bjContainer.setVisibility(View.GONE);
			bjEmptyLayout.setVisibility(View.VISIBLE);
		}
		
		AppController.Debug("SearchView_ALL - bjSetting(size) : " + AppController.getInstance().getSearch_datas().searchBJDatas.size());
		if(AppController.getInstance().getSearch_datas().bjListCount > 5){
			bjMoreButton.setVisibility(View.VISIBLE);
		}else{
			bjMoreButton.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < bjRows.size(); i++) {
			((Row_BJ_Search_View)bjRows.get(i)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View _v) {
					
					// A user key above zero counts as logged in; any other key only shows the
					// login toast. The dialog gets the selected entry's bjKey and vodKey plus the
					// owner's handler.
					if(AppController.getInstance().getUserData().key > 0){
						Row_BJ_Search_View v = (Row_BJ_Search_View) _v;
						
						new Custom_Dialog(context, AppController.getInstance().getSearch_datas().searchBJDatas.get(v.getPosition()).bjKey, AppController.getInstance().getSearch_datas().searchBJDatas.get(v.getPosition()).vodKey, handler).show();
					}else{
						Toast.makeText(context, context.getResources().getString(R.string.login_popup_1), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Resets the shared data through reSet and rebuilds all three sections from it, then hides
	 * every more button whatever the counts now say.
	 */
	public void reset(){
		AppController.getInstance().getSearch_datas().reSet();
		
		setupLiveList();
		setupVodList();
		setupBjList();
		
		liveMoreButton.setVisibility(View.GONE);
		vodMoreButton.setVisibility(View.GONE);
		bjMoreButton.setVisibility(View.GONE);
	}
	
	/**
	 * Bound to the main looper and handed to live and VOD rows. Message types other than 2060, and
	 * arg2 values other than LIVE or VOD, are ignored.
	 */
	private Handler clickHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1: row position, arg2: LIVE or VOD
			case 2060:
				int position = msg.arg1;
				int vodType = msg.arg2;
				
				if(vodType == LIVE){
					AppController.mvController.moveCheck(context, AppController.getInstance().getSearch_datas().searchLiveDatas.get(position));
				}else if(vodType == VOD){
					AppController.mvController.moveCheck(context, AppController.getInstance().getSearch_datas().searchVodDatas.get(position));
				}
				
				break;
			}
		}
	};
}
