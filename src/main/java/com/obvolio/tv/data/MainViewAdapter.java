/*
 * Pages a ViewPager through the themes of one type, which are fetched fresh from AppController on
 * every call. The constructor and each notifyDataSetChanged run makeViews, which fills
 * AppController's shared view caches before the pager asks for pages. instantiateItem then looks
 * each page up in those caches. getItemPosition answers POSITION_NONE, so every data change makes
 * the pager drop and re-add all of its pages.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obvolio.tv.view.MainComingSoonView;
import com.obvolio.tv.view.MainLiveView;
import com.obvolio.tv.view.MainView;
import com.obvolio.tv.view.MainVodView;

import java.util.ArrayList;

/**
 * One page per theme of the MainView type. Every page view is made up front and kept in
 * AppController (live / coming soon by theme key, VOD by position), because each page, once
 * loaded, asks the next theme's view to load.
 */
public class MainViewAdapter extends PagerAdapter {
    Context context;
    Handler parentHandler;
    Handler nextHandler;
    int type;
    /**
     * VOD theme keys as of the last makeViews. On the first pass this list is empty, so any VOD
     * views already cached in AppController are kept whatever their key.
     */
    ArrayList<Integer> vodKeys = new ArrayList<Integer>();

    public MainViewAdapter(Context context, Handler parentHandler, Handler nextHandler, int type) {
        this.context = context;
        this.parentHandler = parentHandler;
        this.nextHandler = nextHandler;
        this.type = type;
        makeViews();
    }

    private ArrayList<THEME_DATA> getThemes() {
        switch (type) {
            case MainView.TYPE_LIVE:
                return AppController.getInstance().getThemeDatas().liveThemes;
            case MainView.TYPE_VOD:
                return AppController.getInstance().getThemeDatas().vodThemes;
            case MainView.TYPE_COMING_SOON:
                return AppController.getInstance().getThemeDatas().comingSoonThemes;
        }
        return new ArrayList<THEME_DATA>();
    }

    // 테마가 바뀌면 아직 없는 테마의 View 를 만든다
    private void makeViews() {
        ArrayList<THEME_DATA> themes = getThemes();
        for (int i = 0; i < themes.size(); i++) {
            int key = themes.get(i).key;
            // Live and coming-soon views are cached by theme key and made only when missing, so a
            // theme that moves to another position keeps its view.
            if (type == MainView.TYPE_LIVE && AppController.getInstance().getLiveViews(key) == null) {
                AppController.getInstance().setLiveViews(key, new MainLiveView(context, parentHandler, nextHandler, key));
            } else if (type == MainView.TYPE_VOD && AppController.getInstance().getVodViews().size() <= i) {
                AppController.getInstance().getVodViews().add(new MainVodView(context, parentHandler, key));
            } else if (type == MainView.TYPE_VOD && i < vodKeys.size() && vodKeys.get(i) != key) {
                AppController.getInstance().getVodViews().set(i, new MainVodView(context, parentHandler, key));
            } else if (type == MainView.TYPE_COMING_SOON && AppController.getInstance().getComingSoonViews(key) == null) {
                AppController.getInstance().setComingSoonViews(key, new MainComingSoonView(context, parentHandler, nextHandler, key));
            }
        }
        // The keys are recorded after the loop, so the check above compares against the previous
        // pass.
        if (type == MainView.TYPE_VOD) {
            vodKeys.clear();
            for (THEME_DATA theme : themes) vodKeys.add(theme.key);
        }
    }

    public MainLiveView getLiveView(int key) {
        return AppController.getInstance().getLiveViews(key);
    }

    public MainVodView getVodView(int position) {
        return AppController.getInstance().getVodViews().get(position);
    }

    public MainComingSoonView getComingSoonView(int position) {
        return AppController.getInstance().getComingSoonViews(getThemes().get(position).key);
    }

    private View getPage(int position) {
        switch (type) {
            case MainView.TYPE_LIVE:
                return getLiveView(getThemes().get(position).key);
            case MainView.TYPE_VOD:
                // VOD pages are found by position, not by key, so they depend on makeViews having
                // replaced the views whose theme changed.
                return getVodView(position);
            default:
                return getComingSoonView(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The caches must be filled before super notifies the pager, which then calls getCount and
        // instantiateItem.
        makeViews();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getThemes().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getThemes().get(position).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = getPage(position);
        // A cached view can still be attached to an earlier container, and a View has only one
        // parent. It is detached first because addView would otherwise throw
        // IllegalStateException.
        if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and re-create every page, so pages follow themes that were
        // added, removed or reordered.
        return POSITION_NONE;
    }
}
