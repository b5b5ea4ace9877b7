/*
 * A FrameLayout that shows one category's live list, with a banner header, in a vertical
 * RecyclerView. Loading takes two steps: a theme-banner request whose reply (806) requests the
 * first list page, whose reply (3002) redraws the adapter. The adapter reads its rows from
 * per-category lists held in AppController under cateKey. On first load, each view starts loading
 * the view for the next live theme, and the last one signals 7029 on nextHandler. Later loads
 * report 7029 to parentHandler. The isLoading flag makes reFresh and load-more wait until the 3002
 * reply arrives.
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
import com.obvolio.tv.data.Adapter_MainList_Live;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MainLiveView extends FrameLayout {

    /**
     * Page size, used both as the request count and as the load-more threshold. If fewer than 20
     * items are cached, for example 15, the first page came back short, so onLoadMore asks for
     * nothing more.
     */
    public static final int LIMIT = 20;

    Context context;
    Handler parentHandler;
    Handler nextHandler;

    public Adapter_MainList_Live adapter_mainHome_live;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    EndlessRecyclerOnScrollListener endlessScrollListener;
    LinearLayout emptyLayout;
    FrameLayout loadingLayout;

    /**
     * Selects which AppController lists this view reads and writes. A value of 0 also starts
     * loading in initView and turns on banner rolling after the first load.
     */
    int cateKey = 0;
    String sort = "like";
    /**
     * Set by reFresh and onLoadMore and cleared only at the end of 3002 handling. While it is set,
     * both calls return early.
     */
    boolean isLoading = false;
    /**
     * Decides where the first list reply goes: along the theme chain or to nextHandler. Later
     * replies go to parentHandler. reset() sets it back so the chain runs again.
     */
    boolean isFirstLoad = true;

    public int getCateKey(){
        return cateKey;
    }

    public MainLiveView(Context context, Handler parentHandler, Handler nextHandler, int cateKey) {
        super(context);
        this.context = context;
        this.parentHandler = parentHandler;
        this.nextHandler = nextHandler;
        this.cateKey = cateKey;
        initView();
    }

    /**
     * Starts the two-step load. The banner reply in turn requests list items 0 to LIMIT in the
     * current sort.
     */
    public void getDataDown(){
        AppController.Debug("MainLiveView - getDataDown(cateKey) : "+ cateKey);
        HttpConnection.getThemeBanner(handler, cateKey, "live");
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.main_live_view, this);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        // ACTION_DOWN on the empty placeholder notifies the parent with 4010. Returning false
        // leaves the touch unconsumed.
        emptyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    parentHandler.sendEmptyMessage(4010);
                }
                return false;
            }
        });

        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
        // swallows clicks while the loading overlay is shown
        loadingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.live_RV);
        // This listener is set separately from the endless listener added below, so both receive
        // scroll callbacks. Every scroll-state change sends 4010 to the parent.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {

                parentHandler.sendEmptyMessage(4010);
            }
        });
        layoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given this view's handler, so item and banner clicks come back here as
        // 2060.
        adapter_mainHome_live = new Adapter_MainList_Live(context, handler, cateKey);
        recyclerView.setAdapter(adapter_mainHome_live);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        initScrollListener();
        recyclerView.addOnScrollListener(endlessScrollListener);

        // Only category 0 loads on construction. Other categories wait for getDataDown from the
        // previous view in the chain, or from reFresh or setSort.
        if(cateKey == 0) HttpConnection.getThemeBanner(handler, cateKey, "live");
    }

    private void initScrollListener() {
        // Requests the next page at offset equal to the cached size. With 40 items cached, it asks
        // for 20 items starting at 40. It does nothing if the list is shorter than LIMIT or a load
        // is running.
        endlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount, RecyclerView recyclerView) {
                AppController.Debug("MainLiveView - onLoadMore(liveData.size) : "+ AppController.getInstance().getLiveData(cateKey).size());
                if(AppController.getInstance().getLiveData(cateKey).size() < LIMIT){
                    return;
                }

                AppController.Debug("MainLiveView - onLoadMore(live_RV)_currentPage : "+ current_page);
                if(isLoading){
                    return;
                }
                isLoading = true;
                HttpConnection.listLiveData(handler, cateKey, AppController.getInstance().getLiveData(cateKey).size(), LIMIT, sort);
            }
        };
    }

    /**
     * When a load is already running, it replies 7029 to the parent at once so the parent is not
     * left waiting. Otherwise it shows the overlay, returns to the top, resets pagination and
     * reloads. After the first load, completion arrives as 7029 on parentHandler.
     */
    public void reFresh(){
        if(isLoading) {
            parentHandler.sendEmptyMessage(7029);
            return;
        }
        isLoading = true;
        AppController.Debug("MainLiveView - reFresh(cateKey)cateKey : "+ cateKey );
        loadingLayout.setVisibility(VISIBLE);
        recyclerView.stopScroll();
        layoutManager.scrollToPosition(0);
        endlessScrollListener.onReset();
        getDataDown();
    }

    public String getSort() {
        return sort;
    }

    /**
     * Reloads from the top in the new sort. Unlike reFresh, it neither checks nor sets isLoading
     * and shows no overlay.
     */
    public void setSort(final String sort) {
        AppController.Debug("MainLiveView - setSort(sort) : " + sort);
        this.sort = sort;
        layoutManager.scrollToPosition(0);
        endlessScrollListener.onReset();
        getDataDown();
    }

    public void reset(){
        isFirstLoad = true;
    }

    /**
     * Points AppController's rolling at this adapter's banner pager and restarts message 2100
     * after 2000 ms. Removing pending 2100 messages first keeps repeated calls from stacking
     * timers.
     */
    public void rollingBanner(){
        AppController.Debug("MainView - rollingBanner(BANNER_ROLLING)_live");
        if(adapter_mainHome_live == null) return;

        AppController.getInstance().setCurrentBannerPager(adapter_mainHome_live.getBannerView());
        AppController.getInstance().bannerRollingHandler.removeMessages(2100);
        AppController.getInstance().bannerRollingHandler.sendEmptyMessageDelayed(2100, 2000L);
    }

    int pageNo = 0;
    ArrayList items = new ArrayList();
    /**
     * Bound to the main looper, so network replies update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Intent i;
            switch (msg.what) {
                // The banner list is stored only on success and when the app data has a non-empty
                // version. The list request follows either way, so a failed banner still loads the
                // list.
                case 806: // theme banner loaded
                    if (msg.arg1 == 1) {
                        if (AppController.getInstance().getAppData().version != null && AppController.getInstance().getAppData().version.length() > 0) {
                            AppController.getInstance().setBannerLiveData(cateKey, (ArrayList) msg.obj);
                        }
                    } else Toast.makeText(context, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
                    HttpConnection.listLiveData(handler, cateKey, 0, LIMIT, sort);
                    break;
                case 3002: // CONNECT_NETWORK_LIST_LIVE
                    AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_LIST_LIVE)_cateKey_msg.arg1 : "+ cateKey +"_"+ msg.arg1);
                    AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_LIST_LIVE)__msg.arg2 : "+ msg.arg2);
                    if(loadingLayout.getVisibility() == View.VISIBLE) loadingLayout.setVisibility(View.GONE);

                    // When arg2 is 0, an arg1 of 1 resets pagination and an arg1 of 0 empties the
                    // cached list, and both redraw. When arg2 is non-zero, only an arg1 of 1
                    // redraws. Stopping the scroll and clearing the recycled pool before
                    // notifyDataSetChanged makes every row bind again with fresh holders.
                    if (msg.arg2 == 0) {
                        if (msg.arg1 == 1) {
                            endlessScrollListener.onReset();
                        } else if (msg.arg1 == 0) {
                            AppController.getInstance().getLiveData(cateKey).clear();
                        }
                        recyclerView.stopScroll();
                        recyclerView.getRecycledViewPool().clear();
                        adapter_mainHome_live.notifyDataSetChanged();
                    } else {
                        if (msg.arg1 == 1) {
                            recyclerView.stopScroll();
                            recyclerView.getRecycledViewPool().clear();
                            adapter_mainHome_live.notifyDataSetChanged();
                        }
                    }

                    // The placeholder follows the cached list size: it is shown when the list is
                    // null or empty.
                    if(AppController.getInstance().getLiveData(cateKey) != null && AppController.getInstance().getLiveData(cateKey).size() > 0){
                        emptyLayout.setVisibility(View.GONE);
                    } else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    // The banner header is redrawn only when this category has banner data.
                    if(AppController.getInstance().getBannerLiveData(cateKey) != null && AppController.getInstance().getBannerLiveData(cateKey).size() > 0){
                        adapter_mainHome_live.bannerRefresh();
                    }

                    if(isFirstLoad){
                        isFirstLoad = false;
                        if(cateKey == 0) rollingBanner();

                        AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_LIST_LIVE)__liveThemeSize : "+ AppController.getInstance().getThemeDatas().liveThemes.size());
                        // Finds this view's index among liveThemes. The last match wins, and it
                        // stays 0 if none matches. For keys [0,5,9], view 5 is at index 1 and
                        // loads view 9. View 9 is at index 2, and 3 is not less than 3, so it
                        // sends 7029 on nextHandler.
                        int position = 0;
                        for(int i2=0; i2<AppController.getInstance().getThemeDatas().liveThemes.size(); i2++){
                            if(AppController.getInstance().getThemeDatas().liveThemes.get(i2).key == cateKey) position = i2;
                        }

                        AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_LIST_LIVE)__position : "+ position);
                        // load the next theme's view in turn; the last one reports completion
                        int tempPosition = position + 1;
                        if(tempPosition < AppController.getInstance().getThemeDatas().liveThemes.size()){
                            AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_LIST_LIVE)__getDataDown_key : "+ AppController.getInstance().getThemeDatas().liveThemes.get(tempPosition).key);
                            AppController.getInstance().getLiveViews(AppController.getInstance().getThemeDatas().liveThemes.get(tempPosition).key).getDataDown();
                        } else{
                            nextHandler.sendEmptyMessage(7029);
                        }
                    } else{
                        parentHandler.sendEmptyMessage(7029);
                    }


                    // The flag is released here, after the list reply has been fully applied, so
                    // reFresh and load-more can run again.
                    isLoading = false;
                    break;
                // An arg1 of -1 means the banner. It is reposted as 7028 with the adapter's
                // current banner index. Any other index opens that cached item only if it lies
                // within the list.
                case 2060: // list item click, -1 means the banner
                    int curPosition = msg.arg1;
                    if(curPosition == -1) {
                        handler.sendMessage(handler.obtainMessage(7028, adapter_mainHome_live.getCurrentADPosition(), 0));
                    } else if(AppController.getInstance().getLiveData(cateKey).size() > curPosition){
                        AppController.mvController.moveCheck(context, AppController.getInstance().getLiveData(cateKey).get(msg.arg1));
                    }
                    break;
                // The link of the banner at arg1 is dispatched by the first keyword it contains,
                // tested in the order login, sign_up, webview, url, memo, live. A link containing
                // "login" takes that branch even if it also holds a later keyword.
                case 7028: // HANDLER_MSG_BANNER_CLICK
                    String url = null;

                    AppController.Debug("MainLiveView - handleMessage(HANDLER_MSG_BANNER_CLICK) : "+ msg.arg1);
                    url = AppController.getInstance().getBannerLiveData(cateKey).get(msg.arg1).linkURL;

                    AppController.Debug("MainLiveView - handleMessage(HANDLER_MSG_BANNER_CLICK)_url : "+ url);
                    // The login screen opens only for a user key of 0 or less. A logged-in user
                    // gets the status_error toast instead.
                    if(url.contains("login")){//로그인 화면 이동
                        if(AppController.getInstance().getUserData().key <= 0) AppController.getInstance().goLogin(context, 1002);
                        else Toast.makeText(context, getResources().getString(R.string.status_error), Toast.LENGTH_SHORT).show();
                    } else if(url.contains("sign_up")){ //회원가입 화면 이동
                        if (AppController.getInstance().getUserData().key <= 0) {
                            Intent target;

                            // isGlobal picks the signup activity. startActivityForResult with 1001
                            // casts context, so this view must live in an Activity.
                            if(AppController.getInstance().getAppData().isGlobal)  target = new Intent(context, New_GlobalLoginSignupActivity.class);
                            else  target = new Intent(context, New_LoginSignupActivity.class);

                            target.putExtra("SIGNUP", true);
                            ((Activity) context).startActivityForResult(target, 1001);
                        } else{
                            Toast.makeText(context, getResources().getString(R.string.status_error), Toast.LENGTH_SHORT).show();
                        }
                    } else if(url.contains("webview")){
                        // Takes the text after "view_type=" and splits it at "&no=". For
                        // "view_type=notice&no=12", it passes "notice" and "12", URL-decoded, to
                        // getWebURL. The reply arrives as 3044.
                        String[] tempSp = url.split("view_type=");
                        try{
                            if(tempSp[1].contains("&no=")){
                                tempSp = tempSp[1].split("&no=");
                                HttpConnection.getWebURL(context, handler, URLDecoder.decode(tempSp[0], "UTF-8"), 0, URLDecoder.decode(tempSp[1], "UTF-8"));
                            } else{
                                HttpConnection.getWebURL(context, handler, URLDecoder.decode(tempSp[1], "UTF-8"), 0, "");
                            }
                        } catch(UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                    } else if(url.contains("url")){
                        // Opens the URL-decoded text after "target=" with ACTION_VIEW. A link
                        // without "target=" stops at break.
                        String[] tempSp = url.split("target=");
                        if(tempSp.length < 2) break;
                        Intent target = null;
                        try {
                            target = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(tempSp[1], "UTF-8")));
                        } catch(UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                        context.startActivity(target);
                    } else if(url.contains("memo")){ //쪽지 보내기 팝업
                        i = new Intent(context, MessageSendActivity.class);
                        i.putExtra("TYPE", 4);
                        context.startActivity(i);
                    } else if(url.contains("live")){ //방송 상세정보 얻기
                        // The text after "target=" is passed undecoded to getVideoDetailData,
                        // whose reply arrives as 3007.
                        String[] temp = url.split("target=");
                        if(temp != null && temp.length > 1) HttpConnection.getVideoDetailData(handler, temp[1]);
                    }
                    break;
                case 3044: // CONNECT_NETWORK_GET_WEB_URL
                    // On success, opens the returned address in WebActivity. Otherwise it shows
                    // the generic error toast.
                    if(msg.arg1 == 1) {
                        String targetUrl = (String) msg.obj;
                        AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : " + targetUrl);
                        i = new Intent(context, WebActivity.class);
                        i.putExtra("URL", targetUrl);
                        context.startActivity(i);
                    } else  Toast.makeText(context, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
                    break;


                case 3007: // video detail loaded
                    // Moves to the video only when the reply succeeded and carries data. A null
                    // result or a failure shows the live_end toast.
                    if (msg.arg1 == 1) {
                        VIDEO_DATA tempData = (VIDEO_DATA) msg.obj;
                        if(tempData != null) AppController.mvController.moveCheck(context, tempData);
                        else Toast.makeText(context, getResources().getString(R.string.live_end), Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(context, getResources().getString(R.string.live_end), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
