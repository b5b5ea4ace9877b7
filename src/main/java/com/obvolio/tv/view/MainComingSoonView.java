/*
 * Shows one category's coming-soon list in a RecyclerView, with the items kept in AppController
 * under cateKey and fetched by HttpConnection into dataHandler. dataHandler takes list results
 * (3008), which refresh the adapter and empty view, and item picks (2060), which open a web page
 * for the item's user. On its first result each view asks the view of the next theme in
 * comingSoonThemes to load, and the last one sends 7029 to completeHandler; only category 0 starts
 * this chain at construction. Further pages load on scroll, using the current list size as the
 * offset and LIMIT as the page size.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_MainList_ComingSoon;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.COMING_SOON_DATA;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class MainComingSoonView extends FrameLayout{
	
	/**
	 * Page size; a list shorter than this means no further pages are requested.
	 */
	public final static int LIMIT = 20;
    
	Context context;
	Handler eventHandler;
	Handler completeHandler;

	LinearLayout emptyView;
	
	RecyclerView recyclerView;
	MyLinearLayoutManager layoutManager;
	public Adapter_MainList_ComingSoon adapter_mainHome_comingSoon;
	
	EndlessRecyclerOnScrollListener scrollListener;

	// cate match keys
    int cateKey = 0;
    /**
     * Sent with every request; setSort changes it and reloads from the first page.
     */
    String sort = "newest";
    
    /**
     * Blocks overlapping load-more requests until a 3008 result clears it.
     */
    boolean loading = false;
    /**
     * True until the first 3008 result, which then runs the theme chain instead of notifying
     * eventHandler; reset() sets it again.
     */
    boolean firstLoad = true;
    
    public MainComingSoonView(Context con, Handler hand, Handler complete, int cateKey) {
		super(con);
        this.context = con;
        this.eventHandler = hand;
        this.completeHandler = complete;
        this.cateKey = cateKey;
        
        initViews();
        
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_coming_soon_view, this);
		
		emptyView = (LinearLayout)findViewById(R.id.empty_view);
		emptyView.setOnTouchListener(new  View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN sends 4010, and returning false leaves the touch unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					eventHandler.sendEmptyMessage(4010);
				}
				return false;
			}
			
		});
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				eventHandler.sendEmptyMessage(4010);
			}
		});
		layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        
        // The adapter is given dataHandler, where 2060 messages with an item index are handled.
        adapter_mainHome_comingSoon = new Adapter_MainList_ComingSoon(context, dataHandler, cateKey);
        recyclerView.setAdapter(adapter_mainHome_comingSoon);
        
		DividerItemDecoration horizontalDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);

        recyclerView.addItemDecoration(horizontalDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        initLoadMoreListener();
        recyclerView.addOnScrollListener(scrollListener);

		// Other categories stay empty until getDataDown() is called, which the chain in
		// dataHandler does.
		if(cateKey == 0){
			HttpConnection.listComingSoonData(dataHandler, cateKey, 0, LIMIT, sort);
		}

    }
    
	private void initLoadMoreListener(){
		scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int currentPage, int totalItemCount, RecyclerView rv) {
				AppController.Debug("MainComingSoonView - onLoadMore(getComingSoonData.size) : " + AppController.getInstance().getComingSoonData(cateKey).size());
				// With 12 items the first page was short, so nothing happens; with 20 the request
				// uses offset 20 and limit 20.
				if(AppController.getInstance().getComingSoonData(cateKey).size() < MainComingSoonView.LIMIT ){
					return;
				}
			    
				AppController.Debug("MainComingSoonView - onLoadMore(live_RV)_currentPage : " + currentPage);
				if(loading){
					return;
				}
				
				loading = true;
				
				HttpConnection.listComingSoonData(dataHandler, cateKey, AppController.getInstance().getComingSoonData(cateKey).size(), LIMIT, sort);
			}
		};
	}
	
	private Handler dataHandler = new Handler (Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
			if(msg.what == 3008){
				AppController.Debug("MainComingSoonView - handleMessage(CONNECT_NETWORK_LIST_COMING_SOON)_cateKey_msg.arg1 : " + cateKey + "_" + msg.arg1);
				AppController.Debug("MainComingSoonView - handleMessage(CONNECT_NETWORK_LIST_COMING_SOON)__msg.arg2 : " + msg.arg2);

				// With arg2 0, arg1 1 resets the scroll listener and arg1 0 clears the stored list
				// before the adapter refreshes; with nonzero arg2 only arg1 1 refreshes it.
				if(msg.arg2 == 0){
					if( msg.arg1 == 1 ){
						scrollListener.onReset();
					}else if(msg.arg1 == 0){
						AppController.getInstance().getComingSoonData(cateKey).clear();
					}
					
					adapter_mainHome_comingSoon.notifyDataSetChanged();
				}else if( msg.arg1 == 1 ){
					adapter_mainHome_comingSoon.notifyDataSetChanged();
				}
				
				// The empty view shows when the list is null or has no items.
				if( AppController.getInstance().getComingSoonData(cateKey) != null
						&& AppController.getInstance().getComingSoonData(cateKey).size() > 0 ){
					emptyView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				
				if(firstLoad){
					firstLoad = false;
					
					AppController.Debug("MainComingSoonView - handleMessage(CONNECT_NETWORK_LIST_COMING_SOON)__comingSoonThemeSize : " + AppController.getInstance().getThemeDatas().comingSoonThemes.size());
					int position = 0;
					// The last theme whose key matches wins; with no match position stays 0. With
					// keys 0, 5, 9 and cateKey 5, position is 1 and the view for key 9 loads next;
					// with cateKey 9, 3 is not below 3, so the dialog closes and 7029 goes to
					// completeHandler.
					for(int j = 0; j < AppController.getInstance().getThemeDatas().comingSoonThemes.size(); j++){
						if(AppController.getInstance().getThemeDatas().comingSoonThemes.get(j).key == cateKey){
							position = j;
						}
					}
					
					AppController.Debug("MainComingSoonView - handleMessage(CONNECT_NETWORK_LIST_COMING_SOON)__position : " + position);
					if( (position + 1) < AppController.getInstance().getThemeDatas().comingSoonThemes.size() ){
						int getDataDownKey = AppController.getInstance().getThemeDatas().comingSoonThemes.get(position + 1).key;
						
						AppController.Debug("MainComingSoonView - handleMessage(CONNECT_NETWORK_LIST_COMING_SOON)__getDataDown_key : " + getDataDownKey);
						AppController.getInstance().getComingSoonViews(getDataDownKey).getDataDown();
						
					}else{
						
						AppController.getInstance().removeConnectDialog();
						
						completeHandler.sendEmptyMessage(7029);
					}
				}else{
					// After the first load, results go to eventHandler rather than
					// completeHandler.
					AppController.getInstance().removeConnectDialog();
					
					eventHandler.sendEmptyMessage(7029);
				}
				loading = false;
			}else if(msg.what == 2060){
				// arg1 indexes this category's list; the item's userKey becomes bjKey for
				// moveWebPage with mode "P".
				int pos = msg.arg1;
				
				BJ_DATA data = new BJ_DATA();
				data.bjKey = AppController.getInstance().getComingSoonData(cateKey).get(pos).userKey;
				
				AppController.moveWebPage(context, "P", data);
			}
        }
    };
    
    // reset all data
    public void reset(){
    	// Fetches nothing; it only makes the next 3008 result run the chain again.
    	firstLoad = true;
    }
	
	// get live category number
    public int getCateKey(){
    	return cateKey;
    }
    
    // reFresh all data
    public void reFresh(){
    	// Scrolls to the top and resets paging before requesting the first page again.
    	AppController.Debug("MainComingSoonView - reFresh(cateKey)cateKey : " + cateKey);
		layoutManager.scrollToPosition(0);
		scrollListener.onReset();
		getDataDown();
    }
    
    // get data from server
  	public void getDataDown(){
  		AppController.Debug("MainComingSoonView - getDataDown(cateKey) : " + cateKey);
  		
		// Always requests from offset 0, so the result starts the list over.
		HttpConnection.listComingSoonData(dataHandler, cateKey, 0, MainComingSoonView.LIMIT, sort);
  	}

    
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		// The new sort takes effect from the first page: scroll and paging reset, then a fresh
		// request.
		AppController.Debug("MainComingSoonView - setSort(sort) : " + sort);
		this.sort = sort;
		layoutManager.scrollToPosition(0);
		scrollListener.onReset();
		getDataDown();
	}
}
