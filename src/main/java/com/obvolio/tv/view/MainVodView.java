/*
 * Shows the video list for one category key, with a theme banner on top and more pages added as
 * the user scrolls. Video and banner data are kept in AppController per cateKey, and
 * HttpConnection results come back as messages to uiHandler, which updates the adapter and the
 * empty and loading views. Loading runs in a fixed order: getDataDown asks for the banner, the 806
 * result asks for the first list page, and the first 3003 result calls getDataDown on the next
 * view in AppController's view list. Categories therefore load one after another. The loading flag
 * stops page requests from overlapping, and every 3003 result clears it.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.WebActivity;
import com.obvolio.tv.data.Adapter_MainList_Vod;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BANNER_DATA;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Built in code only, through the constructor that takes an event handler and a category key. The
 * handler receives notices such as 4010 and 7029.
 */
public class MainVodView extends LinearLayout {

	Context context;
	LinearLayoutManager layoutManager;
	RecyclerView recyclerView;
    public Adapter_MainList_Vod adapter_mainList_vod;

    LinearLayout emptyLayout;
	FrameLayout loadingView;

	Handler eventHandler;

	/**
	 * Page size for each list request. onLoadMore treats a stored list shorter than this as
	 * complete and asks for nothing more.
	 */
	public static final int LIMIT = 20;
	public static final String MAIN_LIST_VOD_HIGHLIGHT = "2";
	public static final String MAIN_LIST_VOD_REPLAY = "3";
	public static final String MAIN_LIST_VOD_REPLAY_HIGHLIGHT = "vod";
	String sort = "newest";
	String listType = MAIN_LIST_VOD_REPLAY_HIGHLIGHT;
	int cateKey = 0;

	/**
	 * loading is true while a list request from onLoadMore or reFresh is pending. firstLoad stays
	 * true until the first list result arrives, which starts banner rolling and the chain to the
	 * next category.
	 */
	boolean loading = false, firstLoad = true;
	int pageIndex = 0;

	EndlessRecyclerOnScrollListener scrollListener;
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_vod_view, this);

		emptyLayout = findViewById(R.id.noContent_LL);
		// Each press on the empty-content view sends 4010 to the owner's handler. It returns
		// false, so the touch is not consumed.
		emptyLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					eventHandler.sendEmptyMessage(4010);
				}
				return false;
			}
		});

		loadingView = (FrameLayout) findViewById(R.id.loading_FL);
		loadingView.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Swallows clicks so the content below the loading overlay is not touched
			}
		});

        recyclerView = (RecyclerView) findViewById(R.id.vod_RV);
		// This listener is set apart from the endless listener added below, and both stay active.
		// Every scroll state change sends 4010 to the owner.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				eventHandler.sendEmptyMessage(4010);
			}
		});

		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		layoutManager.scrollToPosition(0);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is given uiHandler, so the messages it sends are handled in the switch below
		// with this view's cateKey.
		adapter_mainList_vod = new Adapter_MainList_Vod(context, uiHandler, cateKey);
		recyclerView.setAdapter(adapter_mainList_vod);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		initScrollListener();
		recyclerView.addOnScrollListener(scrollListener);

		// Only category 0 loads when it is built. Other categories wait until the view before them
		// in the list calls getDataDown on its first result.
		if(cateKey == 0)
			HttpConnection.getThemeBanner(uiHandler, cateKey, "vod");
	}

	private void initScrollListener() {
		scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				AppController.Debug("MainVodView - onLoadMore(vodData.size) : "+AppController.getInstance().getVodData(cateKey).size());
				// The next request starts at the current stored size. For example, with 40 videos
				// stored it asks for offset 40, limit 20. A first page of 12 items stays under
				// LIMIT, so no further pages are requested.
				if(AppController.getInstance().getVodData(cateKey).size() < LIMIT)
					return;

				// Triggered only when new data needs to be appended to the list
				AppController.Debug("MainVodView - onLoadMore(live_RV)_page : "+page);
				AppController.Debug("MainVodView - onLoadMore(live_RV)_page : "+totalItemsCount);
				if(!loading) {
					loading = true;
					HttpConnection.listVodData(uiHandler, cateKey, AppController.getInstance().getVodData(cateKey).size(), LIMIT, sort, listType);
				}
			}
		};
	}
	
	/**
	 * The fields must be set before initView, because initView passes cateKey to the adapter and
	 * decides from it whether to load now.
	 */
	public MainVodView(Context context, Handler eventHandler, int cateKey) {
		super(context);
		AppController.Debug("MainVodView(cateKey) : "+cateKey);
		this.context = context;
		this.eventHandler = eventHandler;
		this.cateKey = cateKey;
		initView();
	}
	
	public String getSort() {
		AppController.Debug("MainVodView - getSort(cateKey) : "+cateKey);
		AppController.Debug("MainVodView - getSort(SORT) : "+sort);
		return sort;
	}
	
	/**
	 * Going back to the top and resetting the endless listener restarts page counting before the
	 * banner and the first page are reloaded in the new order.
	 */
	public void setSort(String sort) {
		AppController.Debug("MainLiveView - setSort(sort) : "+sort);
		this.sort = sort;
		layoutManager.scrollToPosition(0);
		scrollListener.onReset();
		getDataDown();
	}

	public void getDataDown() {
		HttpConnection.getThemeBanner(uiHandler, cateKey, "vod");
	}

	public int getCateKey() {
		return cateKey;
	}

	/**
	 * Bound to the main looper, so both network results and adapter messages update the views on
	 * the UI thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch(msg.what) {
				case 3003: // CONNECT_NETWORK_LIST_VOD
					if(loadingView.getVisibility() == View.VISIBLE)
						loadingView.setVisibility(View.GONE);

					AppController.Debug("MainVodView - handleMessage(CONNECT_NETWORK_LIST_VOD)__msg.arg1 : "+msg.arg1);
					AppController.Debug("MainVodView - handleMessage(CONNECT_NETWORK_LIST_VOD)__msg.arg2 : "+msg.arg2);
					// When arg2 is 0, an arg1 of 0 empties the stored list and any other arg1
					// resets the endless listener, and the list is redrawn in both cases. When
					// arg2 is not 0, the list is redrawn only when arg1 is 1. The loading overlay
					// is hidden first in every case.
					if(msg.arg2 == 0) {
						if(msg.arg1 == 0)
							AppController.getInstance().getVodData(cateKey).clear();
						else
							scrollListener.onReset();

						recyclerView.getRecycledViewPool().clear();
						recyclerView.stopScroll();
						adapter_mainList_vod.notifyDataSetChanged();
					} else if(msg.arg1 == 1) {
						recyclerView.getRecycledViewPool().clear();
						recyclerView.stopScroll();
						adapter_mainList_vod.notifyDataSetChanged();
					}

					AppController.Debug("MainVodView - handleMessage(vodData)_Size : " + AppController.getInstance().getVodData(cateKey).size());
					AppController.Debug("MainVodView - handleMessage(vodData)_cateKey : "+cateKey);
					if(AppController.getInstance().getVodData(cateKey) != null && AppController.getInstance().getVodData(cateKey).size() > 0) {
						emptyLayout.setVisibility(View.GONE);
						AppController.Debug("MainVodView - handleMessage(noContent_LL)_GONE");
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
						AppController.Debug("MainVodView - handleMessage(noContent_LL)_VISIBLE");
					}

					if (AppController.getInstance().getBannerVodData(cateKey).size() > 0)  {
						adapter_mainList_vod.bannerRefresh();
					}

					// Finds this view's position in the view list by cateKey, where the last match
					// wins. For example, with keys 0, 5 and 7, the view for key 5 is at index 1,
					// so its first result starts loading the view at index 2. The last view starts
					// nothing.
					if(firstLoad) {
						firstLoad = false;
						if(cateKey == 0)
							rollingBanner();

						// Chain loading into the next category view
						int index = 0;
						for(int i = 0; i < AppController.getInstance().getVodViews().size(); i++) {
							if(AppController.getInstance().getVodViews().get(i).getCateKey() == cateKey)
								index = i;
						}

						if(index + 1 < AppController.getInstance().getVodViews().size()) {
							AppController.getInstance().getVodViews().get(index + 1).getDataDown();
						}
					}

					// Cleared after every list result, even a failed one, so reFresh and
					// onLoadMore can send requests again.
					loading = false;
					eventHandler.sendEmptyMessage(7029);
					break;

				case 806: // theme banner result
					// The list is requested after the banner result, even a failed one, so getDataDown
					// reloads both, in that order. Banners are stored only when the app data holds
					// a non-empty version.
					if (msg.arg1 == 1) {
						if(AppController.getInstance().getAppData().version != null && AppController.getInstance().getAppData().version.length() > 0)
							AppController.getInstance().setBannerVodData(cateKey, (ArrayList<BANNER_DATA>) msg.obj);

						HttpConnection.listVodData(uiHandler, cateKey, 0, LIMIT, sort, listType);
					} else {
						Toast.makeText(context, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
						HttpConnection.listVodData(uiHandler, cateKey, 0, LIMIT, sort, listType);
					}
					break;

				case 3007: // video detail result
					if (msg.arg1 == 1) {
						VIDEO_DATA video = (VIDEO_DATA) msg.obj;
                        if (video != null) {
							AppController.mvController.moveCheck(context, video);

                        } else {
                            Toast.makeText(context, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                        }
					} else {
						Toast.makeText(context, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
					}
					break;

				case 3044: // CONNECT_NETWORK_GET_WEB_URL
					if(msg.arg1 == 1) {

						String url = (String) msg.obj;
						AppController.Debug("MainVodView - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : "+url);
						intent = new Intent(context, WebActivity.class);
						intent.putExtra("URL", url);
						context.startActivity(intent);

					} else {
						Toast.makeText(context, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
					}
					break;

				// An arg1 of -1 is passed on as a 7028 banner click for the adapter's current
				// banner position. Any other value must be a valid index into the stored videos.
				case 2060: // arg1 == -1 means the current banner, otherwise a list position
					if (msg.arg1 == -1)
						uiHandler.sendMessage(uiHandler.obtainMessage(7028, adapter_mainList_vod.getCurrentADPosition(), 0));
					else {
						VIDEO_DATA video = AppController.getInstance().getVodData(cateKey).get(msg.arg1);
						AppController.mvController.moveCheck(context, video);
					}
					break;

				case 7028: // HANDLER_MSG_BANNER_CLICK
					AppController.Debug("MainVodView - handleMessage(HANDLER_MSG_BANNER_CLICK) : "+msg.arg1);
					// arg1 is an index into this category's banner list. The link is matched
					// against substrings in the order below, and the first match wins, so a link
					// holding both "webview" and "url" is treated as a webview.
					String url = AppController.getInstance().getBannerVodData(cateKey).get(msg.arg1).linkURL;
					AppController.Debug("MainVodView - handleMessage(HANDLER_MSG_BANNER_CLICK)_url : "+url);
					if (url.contains("login")) {
						// A user key of 0 or less means nobody is logged in. Login is then opened
						// with request code 1002.
						if (AppController.getInstance().getUserData().key <= 0)
							AppController.getInstance().goLogin(context, 1002);
						else
							Toast.makeText(context, getResources().getString(R.string.already_logged_in), Toast.LENGTH_SHORT).show();
					} else if (url.contains("sign_up")) {
						if (AppController.getInstance().getUserData().key <= 0) {
							intent = new Intent(context, New_LoginSignupActivity.class);
							// The app data's isGlobal flag picks the global sign-up screen. The
							// screen is started for result 1001, so context must be an Activity or
							// the cast fails.
							if(AppController.getInstance().getAppData().isGlobal)
								intent = new Intent(context, New_GlobalLoginSignupActivity.class);
							else
								intent = new Intent(context, New_LoginSignupActivity.class);

							intent.putExtra("SIGNUP", true);
							((Activity) context).startActivityForResult(intent, 1001);
						} else
							Toast.makeText(context, getResources().getString(R.string.already_logged_in), Toast.LENGTH_SHORT).show();

					} else if (url.contains("webview")) {
						try {
							// The text after "view_type=" is split on "&no=". When it contains
							// "no" and a second part exists, that part is decoded as the second parameter. For
							// example "view_type=notice&no=12" gives "notice" and "12", while
							// "view_type=event" gives "event" and "".
							String[] temp = url.split("view_type=");
							boolean type = false;
							// The check covers the whole rest of the link, so "view_type=notice"
							// also contains "no" and sets type. With only one part, no still stays
							// "".
							if (temp[1].contains("no")) {
								type = true;
								temp = temp[1].split("&no=");
							} else {
								temp = temp[1].split("&no=");
							}

							String code = URLDecoder.decode(temp[0], "UTF-8");
							String no = "";
							if (type && temp.length > 1) {
								no = URLDecoder.decode(temp[1], "UTF-8");

							}

							// The result comes back as message 3044, which opens WebActivity with
							// the returned URL.
							HttpConnection.getWebURL(context, uiHandler, code, 0, no);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (url.contains("url")) {
						// Everything after "target=" is URL-decoded and opened with ACTION_VIEW. A
						// link without "target=" does nothing.
						String[] temp = url.split("target=");
						if (temp.length < 2) break;
						try {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(temp[1], "UTF-8")));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						context.startActivity(intent);
					} else if (url.contains("memo")) {
						Intent intentMemo = new Intent(context, MessageSendActivity.class);
						intentMemo.putExtra("TYPE", 4);
						context.startActivity(intentMemo);
					} else if (url.contains("live")) {
						// The target is passed on without decoding. The detail result comes back
						// as 3007, which hands the video to moveCheck or shows a not-found toast.
						String[] temp = url.split("target=");
						if (temp.length < 2) break;
						HttpConnection.getVideoDetailData(uiHandler, temp[1]);
					}
					break;
			}
		}
	};

    /**
     * If a load is already running, this only sends 7029 and starts nothing new. Otherwise it
     * shows the overlay, goes back to the top, and reloads the banner and then the list. The first
     * 3003 result hides the overlay again.
     */
    public void reFresh() {

        if (loading) {
            eventHandler.sendEmptyMessage(7029);
            return;
        }

        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.stopScroll();
        scrollListener.onReset();
        layoutManager.scrollToPosition(0);

        getDataDown();
    }

	/**
	 * Always rolls the banner of the first view in the list, not this one. Pending 2100 messages
	 * are removed before a new one is scheduled 2000 ms later, so repeated calls do not stack
	 * timers.
	 */
	public void rollingBanner() {

		AppController.getInstance().bannerRollingHandler.removeMessages(2100);
		if (AppController.getInstance().getVodViews().size() > 0) {
			AppController.getInstance().setCurrentBannerPager(AppController.getInstance().getVodViews().get(0).adapter_mainList_vod.getBannerView());

			AppController.Debug("MainView - rollingBanner(BANNER_ROLLING)_vod");
			AppController.getInstance().bannerRollingHandler.sendEmptyMessageDelayed(2100, 2000L);
		}
	}
}
