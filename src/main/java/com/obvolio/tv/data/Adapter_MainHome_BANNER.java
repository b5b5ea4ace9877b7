/*
 * Supplies the pages of a ViewPager banner whose images come from AppController's live or VOD
 * banner list for one cateKey, picked by bannerType. getCount and instantiateItem look the list up
 * again on every call, so the pages follow whatever AppController holds at that moment. ViewPager
 * gets each built view back as its page key, matches it through isViewFromObject and passes it to
 * destroyItem for removal.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Adapter_MainHome_BANNER extends PagerAdapter {

    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    private int cateKey;
    //0 : live   1 : vod
    private int bannerType = 0;

    /**
     * The handler receives the click messages; cateKey and bannerType choose the backing list and
     * are set only here.
     */
    public Adapter_MainHome_BANNER(Context context, Handler hander, int cateKey, int bannerType) {
        AppController.Debug("Adapter_MainHome_BANNER(cateKey) : " + cateKey);
        this.context = context;
        this.handler = hander;
        this.inflater = LayoutInflater.from(context);
        this.cateKey = cateKey;
        this.bannerType = bannerType;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        int results = 0;
        // A bannerType other than 0 or 1 gives zero pages, so no page is built.
        if (bannerType == 0) {
            results = AppController.getInstance().getBannerLiveData(cateKey).size();
        } else if (bannerType == 1) {
            results = AppController.getInstance().getBannerVodData(cateKey).size();
        }

        return results;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // Inflated with no parent and attached by addView below; that must happen before
        // returning, since isViewFromObject matches the returned object to the child view by
        // identity.
        View layout = inflater.inflate(R.layout.custom_row_main_home_banner, null);
        ImageView img = (ImageView) layout.findViewById(R.id.btn_image);

        if (bannerType == 0) {
            // An empty path shows the store_noimage drawable without starting a load; NO_CACHE
            // makes Picasso skip its disk cache and fetch the image over the network.
            if ("".equals(AppController.getInstance().getBannerLiveData(cateKey).get(position).imgPath)
                    || 0 >= AppController.getInstance().getBannerLiveData(cateKey).get(position).imgPath.length()) {
                img.setImageResource(R.drawable.store_noimage);
            } else {
                Picasso.get()
                        .load(AppController.getInstance().getBannerLiveData(cateKey).get(position).imgPath)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(img);
            }

        } else if (bannerType == 1) {
            if ("".equals(AppController.getInstance().getBannerVodData(cateKey).get(position).imgPath)
                    || 0 >= AppController.getInstance().getBannerVodData(cateKey).get(position).imgPath.length()) {
                img.setImageResource(R.drawable.store_noimage);
            } else {
                Picasso.get()
                        .load(AppController.getInstance().getBannerVodData(cateKey).get(position).imgPath)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(img);
            }
        }

        ((ViewPager) view).addView(layout, 0);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("Adapter_MainHome_BANNER - onClick(view)");

                // The message carries what 2060 and arg1 -1 on every page, so the receiver cannot
                // tell which banner was tapped.
                handler.sendMessage(handler.obtainMessage(2060, -1, 0));
            }
        });

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
