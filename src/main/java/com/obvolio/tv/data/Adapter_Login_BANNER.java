/*
 * Feeds a ViewPager with login banner pages built from AppController's login banner list.
 * instantiateItem inflates a page, sets its image, adds it to the pager and returns the view
 * itself as the page key. isViewFromObject matches that key by identity, and destroyItem removes
 * the same view. Tapping any page sends message 2060 to the handler given at construction.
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

// PAGER에서 View를 생성 해주는 Adapter를 생성하기 위해 PagerAdapter 상속
public class Adapter_Login_BANNER extends PagerAdapter {

    private Context context;
    private Handler handler;
    private LayoutInflater inflater;

    public Adapter_Login_BANNER(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // The inflater is created once from the constructor's context and reused for every page.
        inflater = LayoutInflater.from(this.context);
    }

    // ViewPager 데이터 갯수 지정
    @Override
    public int getCount() {
        return AppController.getInstance().getLoginBannerData().size();
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Each page is keyed by its own view, so an identity comparison is enough.
        return container == object;
    }

    // (필수) ViewPager가 보여줄 위젯(뷰)을 제작하는 부분으로 보여줄 데이터를 위젯에 설정하면됨. 이미지를 로딩할 때 유용
    @Override
    public Object instantiateItem(ViewGroup contatiner, int position) {
        View container = inflater.inflate(R.layout.login_item_banner, null);

        ImageView banner_IV = (ImageView) container.findViewById(R.id.banner_IV);
        // An empty imgPath uses the bundled banner drawable. Otherwise Picasso loads the path with
        // NO_CACHE, which skips the disk cache and fetches from the network each time a page is
        // built.
        if (AppController.getInstance().getLoginBannerData().get(position).imgPath.equals("") || AppController.getInstance().getLoginBannerData().get(position).imgPath.length() <= 0) {
            banner_IV.setImageResource(R.drawable.banner);
        } else {
            Picasso.get().load(AppController.getInstance().getLoginBannerData().get(position).imgPath).networkPolicy(NetworkPolicy.NO_CACHE).into(banner_IV);
        }

        ((ViewPager) contatiner).addView(container, 0);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("Adapter_MainHome_BANNER - onClick(view)");
                // The message carries arg1 -1 and arg2 0 and no page position, so the receiver
                // cannot tell which banner was tapped.
                handler.sendMessage(handler.obtainMessage(2060, -1, 0));
            }
        });

        return container;
    }

    // (필수) 더이상 보여지지 않는 페이지 삭제시 사용
    @Override
    public void destroyItem(View contatiner, int position, Object object) {
        ((ViewPager) contatiner).removeView((View) object);
    }
}
