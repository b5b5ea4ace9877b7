/*
 * Shows one tabbed section of the main screen (live, VOD or coming soon): a tab strip above a
 * paging view with one page per theme, where the pages come from MainViewAdapter and the theme
 * lists and page views are held in AppController. Only the three-argument constructor builds the
 * content, through initViews. reFresh takes a snapshot of the current themes and, for live,
 * requests the theme list again. The handler then compares the snapshot with the new list, clears
 * cached data and resets page views when it differs, and refreshes one page. Page changes and
 * refreshes restart banner rolling through AppController's shared rolling handler.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BANNER_DATA;
import com.obvolio.tv.data.COMING_SOON_DATA;
import com.obvolio.tv.data.MainViewAdapter;
import com.obvolio.tv.data.THEME_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.TabStrip.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * The type passed to the constructor selects the theme list, the adapter content and the branches
 * taken in getSort, setSort, reFresh, reset and rollingBanner.
 */
public class MainView extends LinearLayout {
    /**
     * Values for the type field; TYPE_RANK has no branch in initViews, reFresh or rollingBanner,
     * and getSort returns "newest" for it.
     */
    public static final int TYPE_LIVE = 0;
    public static final int TYPE_VOD = 1;
    public static final int TYPE_COMING_SOON = 2;
    public static final int TYPE_RANK = 3;
    
    Context context;

    CustomViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    MainViewAdapter adapter;

    /**
     * Receives messages 4010 on page change and 7029 forwarded from this view's handler; it must
     * be set before initViews, because the adapter is built with it.
     */
    Handler parentHandler;

    private int type = TYPE_LIVE;

    // Themes captured before the last refresh, used to detect theme changes
    ArrayList<THEME_DATA> themes = new ArrayList<THEME_DATA>();

    /**
     * Runs on the main looper, so page views are reset and refreshed on the UI thread even when
     * the message is posted from elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Theme result for live; it acts only when arg1 is 1 and relies on themes holding
                // the snapshot taken in reFresh.
                case 805:
                    if (msg.arg1 == 1) {
                        AppController.Debug("MainView - " + "handleMessage(THEME_DATA)");

                        MainLiveView liveView = null;
                        // When the themes changed, every live theme key gets empty video and
                        // banner lists before the adapter is notified, so new pages start from
                        // empty data rather than data cached under an old layout.
                        if (checkLiveThemeChanged()) {
                            AppController.Debug("MainView - " + "handleMessage(isCangeThemeCheck)_true");
                            for (int i = 0; i < AppController.getInstance().getThemeDatas().liveThemes.size(); i++) {
                                ArrayList<VIDEO_DATA> data = new ArrayList<VIDEO_DATA>();
                                AppController.getInstance().setLiveData(AppController.getInstance().getThemeDatas().liveThemes.get(i).key, data);

                                ArrayList<BANNER_DATA> bannerData = new ArrayList<BANNER_DATA>();
                                AppController.getInstance().setBannerLiveData(AppController.getInstance().getThemeDatas().liveThemes.get(i).key, bannerData);
                            }

                            adapter.notifyDataSetChanged();
                            // Keeps every theme page alive; for example 4 themes give a limit of
                            // 3, and ViewPager raises any value below 1 to 1.
                            viewPager.setOffscreenPageLimit(AppController.getInstance().getThemeDatas().liveThemes.size() - 1);

                            AppController.Debug("MainView - " + "handleMessage(isCangeThemeCheck)_liveViewSize : " + AppController.getInstance().getLiveViewsSize());

                            for (int i = 0; i < AppController.getInstance().getThemeDatas().liveThemes.size(); i++) {
                                AppController.Debug("MainView - " + "handleMessage(isCangeThemeCheck)_reset : " + i);
                                AppController.Debug("MainView - " + "handleMessage(isCangeThemeCheck)_reset_themeKey : " + AppController.getInstance().getThemeDatas().liveThemes.get(i).key);
                                // Only views that already exist for a key are reset, since a page
                                // that was never created has no entry.
                                if (AppController.getInstance().getLiveViews(AppController.getInstance().getThemeDatas().liveThemes.get(i).key) != null) AppController.getInstance().getLiveViews(AppController.getInstance().getThemeDatas().liveThemes.get(i).key).reset();
                            }

                            liveView = AppController.getInstance().getLiveViews(0);

                        }else{
                            AppController.Debug("MainView - " + "handleMessage(isCangeThemeCheck)_false");
                            // Without a change, only the page on screen is refreshed, found
                            // through the key of the live theme at the current pager position.
                            liveView = adapter.getLiveView(AppController.getInstance().getThemeDatas().liveThemes.get(viewPager.getCurrentItem()).key);
                        }

                        liveView.reFresh();

                    }

                    break;

                // Same flow as 805 for the coming soon themes, but only the per-key coming soon
                // data is cleared; there is no banner data to reset.
                case 808:
                    if (msg.arg1 == 1) {

                        MainComingSoonView comingSoonView = null;
                        if (checkComingSoonThemeChanged()) {
                            AppController.Debug("MainView - " + "handleMessage(isCangeComingSoonThemeCheck)_true");
                            for (int i = 0; i < AppController.getInstance().getThemeDatas().comingSoonThemes.size(); i++) {
                                ArrayList<COMING_SOON_DATA> data = new ArrayList<COMING_SOON_DATA>();
                                AppController.getInstance().setComingSoonData(AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).key, data);
                            }

                            adapter.notifyDataSetChanged();
                            viewPager.setOffscreenPageLimit(AppController.getInstance().getThemeDatas().comingSoonThemes.size() - 1);


                            AppController.Debug("MainView - " + "handleMessage(isCangeComingSoonThemeCheck)_getComingSoonViewsSize : " + AppController.getInstance().getComingSoonViewsSize());

                            for (int i = 0; i < AppController.getInstance().getThemeDatas().comingSoonThemes.size(); i++) {
                                AppController.Debug("MainView - " + "handleMessage(isCangeComingSoonThemeCheck)_reset : " + i);
                                AppController.Debug("MainView - " + "handleMessage(isCangeComingSoonThemeCheck)_reset_themeKey : " + AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).key);
                                if (AppController.getInstance().getComingSoonViews(AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).key) != null) AppController.getInstance().getComingSoonViews(AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).key).reset();
                            }

                            comingSoonView = AppController.getInstance().getComingSoonViews(0);
                        }else{
                            AppController.Debug("MainView - " + "handleMessage(isCangeComingSoonThemeCheck)_false");
                            comingSoonView = adapter.getComingSoonView(AppController.getInstance().getThemeDatas().comingSoonThemes.get(viewPager.getCurrentItem()).key);
                        }

                        comingSoonView.reFresh();

                    }
                    break;

                // Passed up unchanged to the owning screen's handler.
                case 7029:
                    parentHandler.sendEmptyMessage(7029);
                    break;

            }
        }

    };

    /**
     * Must run after context, type and parentHandler are set, since the adapter and the tab strip
     * setup read them.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_row_view, this);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.pager);

        ArrayList<THEME_DATA> themeList;
        switch (type) {

            case TYPE_LIVE:
                themeList = AppController.getInstance().getThemeDatas().liveThemes;
                // Each listed type keeps all of its theme pages in memory by setting the limit to
                // the page count minus one; TYPE_RANK leaves the default limit.
                viewPager.setOffscreenPageLimit(themeList.size() - 1);
                break;
            case TYPE_VOD:
                themeList = AppController.getInstance().getThemeDatas().vodThemes;
                viewPager.setOffscreenPageLimit(themeList.size() - 1);
                break;
            case TYPE_COMING_SOON:
                themeList = AppController.getInstance().getThemeDatas().comingSoonThemes;
                viewPager.setOffscreenPageLimit(themeList.size() - 1);
                break;

        }

        adapter = new MainViewAdapter(context, parentHandler, handler, type);

        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        tabStrip.setDividerWidth(0);
        tabStrip.setIndicatorHeight(5);
        tabStrip.setBackgroundColor(Color.WHITE);
        // A tab is at least a third of the width returned by getScreenSize(0).
        tabStrip.setMinimumWidth(AppController.getInstance().getScreenSize(0) / 3);
        tabStrip.setIndicatorColor(context.getResources().getColor(R.color.main_tab_select));
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                AppController.Debug("MainView - " + "onTabReselected(position) : " + position);
            }
        });

        // Pressed and selected tabs use the same select color, and every other tab uses the plain
        // text color.
        ColorStateList colorTabs = createTextColors(context.getResources().getColor(R.color.main_tab_select), context.getResources().getColor(R.color.main_tab_select), context.getResources().getColor(R.color.main_tab_text));
        tabStrip.setTextColor(colorTabs);
        // Bound after setAdapter so the strip can build its tabs from the adapter's pages.
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Each page change tells the parent with message 4010 and moves banner rolling to the
            // new page; coming soon pages have no banner, so rolling is not restarted for them.
            @Override
            public void onPageSelected(int position) {
                AppController.Debug("MainView - " + "setOnPageChangeListener(onPageSelected)_position : " + position);

                parentHandler.sendMessage(parentHandler.obtainMessage(4010));

                if ( type != TYPE_COMING_SOON ) {
                    rollingBanner(position);
                }

            }

        });
    }

    /**
     * Reads the sort order from the page view on screen; live views are looked up by theme key,
     * while VOD and coming soon views are looked up by pager position. For any other type the
     * result is "newest".
     */
    public String getSort() {

        AppController.Debug("MainView - " + "getSort(type) : " + type);
        AppController.Debug("MainView - " + "getSort(currentItemPosition) : " + viewPager.getCurrentItem());

        String sort = "";
        switch (type) {

            case TYPE_LIVE:
                sort = adapter.getLiveView(AppController.getInstance().getThemeDatas().liveThemes.get(viewPager.getCurrentItem()).key).getSort();
                break;

            case TYPE_VOD:
                sort = adapter.getVodView(viewPager.getCurrentItem()).getSort();
                break;

            case TYPE_COMING_SOON:
                sort = adapter.getComingSoonView(viewPager.getCurrentItem()).getSort();
                break;

            default:
                sort = "newest";
        }

        return sort;
    }

    /**
     * Applies the sort to the page on screen only, using the same lookup as getSort; for TYPE_RANK
     * it does nothing.
     */
    public void setSort(String sort) {

        AppController.Debug("MainView - " + "setSort(type) : " + type);
        AppController.Debug("MainView - " + "setSort(sort) : " + sort);
        AppController.Debug("MainView - " + "setSort(currentItemPosition) : " + viewPager.getCurrentItem());

        switch (type) {

            case TYPE_LIVE:
                adapter.getLiveView(AppController.getInstance().getThemeDatas().liveThemes.get(viewPager.getCurrentItem()).key).setSort(sort);
                break;

            case TYPE_VOD:
                adapter.getVodView(viewPager.getCurrentItem()).setSort(sort);
                break;

            case TYPE_COMING_SOON:
                adapter.getComingSoonView(viewPager.getCurrentItem()).setSort(sort);
                break;

            case TYPE_RANK:
                break;

            default:
                break;
        }
    }

    /**
     * For live, the snapshot is taken before the theme request so the handler can compare it with
     * the reply, and this view's handler is passed as the receiver. Coming soon only takes the
     * snapshot and returns without restarting banners. VOD refreshes the current page directly.
     */
    public void reFresh() {


        switch ( type ) {
            case TYPE_LIVE:
                themes = AppController.getInstance().getThemeDatas().liveThemes;

                HttpConnection.getTheme(context, handler, 0);
                break;
            case TYPE_COMING_SOON:
                themes = AppController.getInstance().getThemeDatas().comingSoonThemes;
                return;
            case TYPE_VOD:

                adapter.getVodView(viewPager.getCurrentItem()).reFresh();
                break;
            default:
                return;

        }

        // Restarts banner rolling on the visible page for live and VOD.
        rollingBanner( viewPager.getCurrentItem() );

    }

    /**
     * Moves back to the first page, refreshes the view for position or key 0 of the current type,
     * and then notifies the adapter so the pager rebinds its pages.
     */
    public void reset() {

        viewPager.setCurrentItem(0);

        switch (type) {
            case TYPE_LIVE:
                adapter.getLiveView(0).reFresh();
                break;
            case TYPE_COMING_SOON:
                adapter.getComingSoonView(0).reFresh();
                break;
            case TYPE_VOD:
                adapter.getVodView(0).reFresh();
                break;
            case TYPE_RANK:

                break;

        }

        adapter.notifyDataSetChanged();

    }

    /**
     * This constructor and the next one only call super and never run initViews, so viewPager,
     * adapter and both handlers stay null; use the three-argument form.
     */
    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fields are assigned before initViews because it reads type, context and parentHandler.
     */
    public MainView(Context context, Handler parentHandler, int type) {
        super(context);

        this.context = context;
        this.type = type;
        this.parentHandler = parentHandler;

        initViews();
    }

    /**
     * Pending 2100 messages are always removed first, so at most one rolling cycle is queued after
     * this call. Live looks up its view by the theme key at position, while VOD indexes the VOD
     * view list by position and returns early when that list is empty. Other types return after
     * the removal, which leaves rolling stopped. Otherwise the banner pager of the chosen page is
     * registered and message 2100 is posted 2000 ms later.
     */
    public void rollingBanner( int position ) {

        AppController.Debug("MainView - rollingBanner()_position : "+position);

        AppController.getInstance().bannerRollingHandler.removeMessages( 2100 );
        switch (type) {
            case TYPE_LIVE:

                AppController.getInstance().setCurrentBannerPager(AppController.getInstance().getLiveViews( AppController.getInstance().getThemeDatas().liveThemes.get(position).key).adapter_mainHome_live.getBannerView());
                AppController.Debug("MainView - rollingBanner(BANNER_ROLLING)_live");

                break;
            case TYPE_VOD:
                if ( AppController.getInstance().getVodViews().size() > 0 ) {
                    AppController.getInstance().setCurrentBannerPager(AppController.getInstance().getVodViews().get(position).adapter_mainList_vod.getBannerView());
                    AppController.Debug("MainView - rollingBanner(BANNER_ROLLING)_vod");
                }else{
                    return;
                }

                break;
            default:
                return;
        }
        AppController.getInstance().bannerRollingHandler.sendEmptyMessageDelayed( 2100, 2000 );

    }

    /**
     * Returns true when the sizes differ, or at the first position whose key or listCount differs.
     * For example, a snapshot of A with 10 and B with 5 against a new list of A with 10 and B with
     * 6 returns true on the count check, and two empty lists return false.
     */
    private boolean checkComingSoonThemeChanged() {

        if ( themes.size() == AppController.getInstance().getThemeDatas().comingSoonThemes.size() ) {
            for (int i = 0; i < themes.size(); i++) {

                if ((themes.get(i).key != AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).key)) {
                    AppController.Debug("MainView - " + "isCangeComingSoonThemeCheck(key_not_same)");
                    return true;
                }

                if ((themes.get(i).listCount != AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).listCount)) {
                    AppController.Debug("MainView - " + "isCangeComingSoonThemeCheck(count_not_same)");
                    return true;
                }

            }
        }else{ AppController.Debug("MainView - " + "isCangeComingSoonThemeCheck(size_not_same)"); return true; }

        return false;

    }

    /**
     * Same comparison as the coming soon check, made against the live theme list.
     */
    private boolean checkLiveThemeChanged() {

        if ( themes.size() == AppController.getInstance().getThemeDatas().liveThemes.size() ) {
            for (int i = 0; i < themes.size(); i++) {

                if ((themes.get(i).key != AppController.getInstance().getThemeDatas().liveThemes.get(i).key)) {
                    AppController.Debug("MainView - " + "isCangeThemeCheck(key_not_same)");
                    return true;
                }

                if ((themes.get(i).listCount != AppController.getInstance().getThemeDatas().liveThemes.get(i).listCount)) {
                    AppController.Debug("MainView - " + "isCangeThemeCheck(count_not_same)");
                    return true;
                }

            }
        }else{ AppController.Debug("MainView - " + "isCangeThemeCheck(size_not_same)"); return true; }

        return false;

    }

    /**
     * ColorStateList picks the first entry whose states match, so pressed is tested before
     * selected, and the empty state array comes last as the fallback that matches any state.
     */
    private ColorStateList createTextColors(int pressedTextColor, int selectedTextColor, int defaultTextColor) {
        final int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_selected }, new int[0] };
        final int[] colors = new int[] { pressedTextColor, selectedTextColor, defaultTextColor };
        return new ColorStateList(states, colors);
    }
}
