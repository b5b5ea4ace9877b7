/*
 * Lists the user's purchased videos in a RecyclerView that reads AppController's shared purchase
 * list; this code clears that list but never adds to it. onCreate requests the first page. The
 * endless scroll listener asks for the next page at offset equal to the current list size, and
 * loadingMore stops overlapping requests. Each list reply notifies the adapter, toggles the empty
 * view and clears loadingMore. A tap or an adapter message passes the chosen item to moveCheck,
 * and onActivityResult handles the returns from login.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_Purchased_Vod;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.RecyclerViewOnItemClickListener;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class Purchased_VOD_Activity extends BaseActivity {

	/**
	 * This is the page size, and also the stop test: a list shorter than LIMIT is treated as
	 * having no more pages.
	 */
	public static final int LIMIT = 20;
	/**
	 * These are the list-type values sent with each request; only the replay type is used here.
	 */
	public static final String MAIN_LIST_VOD_HIGHLIGHT = "2";
	public static final String MAIN_LIST_VOD_REPLAY = "3";

	LinearLayoutManager layoutManager;
	Adapter_Purchased_Vod adapter;
	LinearLayout emptyView;
	EndlessRecyclerOnScrollListener scrollListener;

	String listType = MAIN_LIST_VOD_REPLAY;

	/**
	 * Passed to the adapter and to AppController, so both can post messages to this screen.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg)
		{
			// purchased VOD list
			if(msg.what == 3042) {

				AppController.Debug("Purchased_VOD_Activity - handleMessage(CONNECT_NETWORK_LIST_PURCHASED_VOD)" + "__msg.arg1 : "+msg.arg1);

				// With arg2 0, arg1 0 clears the shared list and any other arg1 resets the scroll
				// listener, and then the adapter refreshes. With arg2 nonzero, the adapter
				// refreshes only when arg1 is 1.
				if(msg.arg2 == 0){
					if(msg.arg1 == 0) {
						AppController.getInstance().getPurchase_VOD_Datas().clear();
					}else{
						scrollListener.onReset();
					}

					adapter.notifyDataSetChanged();
				}else{
					if(msg.arg1 == 1){
						adapter.notifyDataSetChanged();
					}
				}

				// The empty view shows when the shared list is null or holds no items.
				if(AppController.getInstance().getPurchase_VOD_Datas() == null || AppController.getInstance().getPurchase_VOD_Datas().size() <= 0)
					emptyView.setVisibility(View.VISIBLE);
				 else
				 	emptyView.setVisibility(View.GONE);

				// Cleared on every list reply, so the next scroll can request again.
				loadingMore = false;

				AppController.getInstance().removeConnectDialog();

			// move to the selected video
			}else if(msg.what == 2060) {

				// arg1 is an index into the shared list and must be within its size.
				int pos = msg.arg1;

				AppController.mvController.moveCheck(Purchased_VOD_Activity.this, AppController.getInstance().getPurchase_VOD_Datas().get(pos));

			// login result
			}else if(msg.what == 7020) {
				// A successful login updates the main activity's login state and profile, if it
				// exists.
				if(msg.arg1 == 1){
					if(AppController.getInstance().getMainActivity() != null){
						AppController.getInstance().getMainActivity().setLogin(true, true);
						AppController.getInstance().getMainActivity().setProfileData(false);
					}
				}
			}
		}
	};

	private void initViews(){

		((ImageButton)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		emptyView = (LinearLayout) findViewById(R.id.empty_view);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(Purchased_VOD_Activity.this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		layoutManager.scrollToPosition(0);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new Adapter_Purchased_Vod(Purchased_VOD_Activity.this, handler);
		recyclerView.setAdapter(adapter);

		// Item taps read the shared list at the tapped position.
		recyclerView.addItemDecoration(new DividerItemDecoration(Purchased_VOD_Activity.this, DividerItemDecoration.VERTICAL_LIST));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(Purchased_VOD_Activity.this, recyclerView,
				new RecyclerViewOnItemClickListener.OnItemClickListener() {

					@Override
					public void onItemLongClick(View view, int position) {
					}

					@Override
					public void onItemClick(View view, int position) {
						AppController.mvController.moveCheck(Purchased_VOD_Activity.this, AppController.getInstance().getPurchase_VOD_Datas().get(position));
					}
				}));

		// The listener takes layoutManager, so it is built after the layout manager is created.
		initScrollListener();
		recyclerView.addOnScrollListener(scrollListener);

	}

	/**
	 * Clears the shared list and asks for offset 0 with the given type.
	 */
	private void reloadList(String listType){

		this.listType = listType;

		AppController.getInstance().setConnectDialog(new ConnectDialog(Purchased_VOD_Activity.this));

		layoutManager.scrollToPosition(0);
		AppController.getInstance().getPurchase_VOD_Datas().clear();

		HttpConnection.purchaseVodData(handler, 0, Purchased_VOD_Activity.LIMIT, listType);

	}

	private void initScrollListener() {

		scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int current_page, int totalItemCount, RecyclerView view) {

				//Check if last page
				int size = AppController.getInstance().getPurchase_VOD_Datas().size();
				// Example: 12 items stops here; 40 items requests offset 40.
				if(size < LIMIT)
					return;

				AppController.Debug("Purchased_VOD_Activity - onLoadMore(live_RV)_page" + " : "+current_page);

				if(loadingMore)
					return;

				loadingMore = true;

				HttpConnection.purchaseVodData(handler, AppController.getInstance().getPurchase_VOD_Datas().size(), Purchased_VOD_Activity.LIMIT, listType);

			}
		};
	}

	boolean loadingMore = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After login results 1025 or 1002 with a signed-in user (key > 0), the user details are
		// refreshed and any pending loginVideoData is opened.
		if(resultCode == RESULT_OK){

			if((requestCode == 1025 || requestCode == 1002)){

				if(AppController.getInstance().getUserData().key > 0){

					HttpConnection.userDetailInfo(handler);

					if(AppController.getInstance().loginVideoData != null){
						AppController.mvController.moveCheck(Purchased_VOD_Activity.this, AppController.getInstance().loginVideoData);
					}
				}

			}

		}else if(resultCode == RESULT_CANCELED){
			// Cancelled results 1002 or 1001 reset the user to an empty USER_DATA.
			if( requestCode == 1002 || 
				requestCode == 1001){
				AppController.getInstance().setUserData(new USER_DATA());
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchased_vod);

		AppController.getInstance().setContext(Purchased_VOD_Activity.this);
		// This lets AppController-driven messages, such as login results, reach this screen's
		// handler.
		AppController.getInstance().setHandler(handler);

		HttpConnection.purchaseVodData(handler, 0, Purchased_VOD_Activity.LIMIT, listType);
		initViews();

		AppController.getInstance().addActivity(Purchased_VOD_Activity.this);
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().removeActivity(Purchased_VOD_Activity.this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Scrolls to the top and restores the replay type. Then reloadList clears the shared list and
	 * issues another first-page request.
	 */
	public void reSetting()
	{
		layoutManager.scrollToPosition(0);

		listType = MAIN_LIST_VOD_REPLAY;

		HttpConnection.purchaseVodData(handler, 0, Purchased_VOD_Activity.LIMIT, MAIN_LIST_VOD_REPLAY);

		reloadList(MAIN_LIST_VOD_REPLAY);
	}
}
