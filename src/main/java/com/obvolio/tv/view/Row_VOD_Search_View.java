/*
 * Builds one VOD row for the search results list, following the same pattern as the live row but
 * reading from searchVodDatas. The constructor computes the thumbnail size and then calls
 * bindViews. bindViews inflates row_vod_search into this FrameLayout, binds its children and fills
 * them from the entry at position. It also sets visibility for the adult, charged, new and dragon
 * markers. Row taps go to the Handler as message 2060; fanbook taps open a web page for the
 * entry's bjKey.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.squareup.picasso.Picasso;

public class Row_VOD_Search_View extends FrameLayout {
    /**
     * Thumbnail width, computed from itemHeight in the constructor before bindViews runs.
     */
    int itemWidth;
    int itemHeight = 0;

    /**
     * Index into searchVodDatas; it must stay valid while the row exists, because the fanbook
     * listener reads it again on click.
     */
    int position;
    /**
     * Passed through unchanged as arg2 of the tap message.
     */
    int extraValue;

    Handler handler;
    Context context;

    int dimenSmall;
    int dimenMedium;

    public ImageView adult_IV;
    public ImageView video_IV;
    public ImageView blur_IV;
    public ImageView joinCount_IV;
    public ImageView likeCount_IV;
    public TextView title_TV;
    public TextView bj_TV;
    public TextView joinCount_TV;
    public TextView likeCount_TV;
    public TextView level_TV;

    public TextView type_TV;
    public TextView charged_TV;

    public FrameLayout back_FL;
    public FrameLayout dragon_FL;
    public ImageView dragon_IV;

    public TextView duration_TV;
    public TextView date_TV;

    public LinearLayout fanbook_LL;
    public ImageView new_bj_IV;

    /**
     * Called only from the constructor, after itemWidth and itemHeight are set. The thumbnail and
     * blur views are sized from those fields.
     */
    private void bindViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_vod_search, this);

        video_IV = (ImageView) findViewById(R.id.video_iv);
        adult_IV = (ImageView) findViewById(R.id.adult_iv);
        title_TV = (TextView) findViewById(R.id.title_tv);
        bj_TV = (TextView) findViewById(R.id.bj_tv);

        joinCount_TV = (TextView) findViewById(R.id.view_tv);
        likeCount_TV = (TextView) findViewById(R.id.like_tv);

        joinCount_IV = (ImageView) findViewById(R.id.view_iv);
        likeCount_IV = (ImageView) findViewById(R.id.like_iv);

        back_FL = (FrameLayout) findViewById(R.id.back_fl);

        type_TV = (TextView) findViewById(R.id.type_tv);
        charged_TV = (TextView) findViewById(R.id.charged_tv);

        fanbook_LL = (LinearLayout) findViewById(R.id.fanbook_ll);
        new_bj_IV = (ImageView) findViewById(R.id.new_bj_iv);

        duration_TV = (TextView) findViewById(R.id.duration_tv);

        dragon_FL = (FrameLayout) findViewById(R.id.dragon_fl);
        dragon_IV = (ImageView) findViewById(R.id.dragon_iv);

        date_TV = (TextView) findViewById(R.id.date_tv);

        // The thumbnail and blur views are given identical sizes so the overlay lines up with the
        // image.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
        param.width = this.itemWidth;
        param.height = this.itemHeight;
        video_IV.setLayoutParams(param);

        blur_IV = (ImageView) findViewById(R.id.blur_iv);
        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
        param1.width = this.itemWidth;
        param1.height = this.itemHeight;
        blur_IV.setLayoutParams(param1);

        // The adult icon follows the entry's adult flag "Y". The blur overlay additionally
        // requires the app-wide isBlur flag, and its image is fetched only for a non-empty
        // blur_url.
        if (AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).adult.equals("Y") == true) {

            if (AppController.getInstance().getAppData().isBlur == true) {
                if (AppController.getInstance().getAppData().blur_url.length() > 0) {
                    Picasso.get().load(AppController.getInstance().getAppData().blur_url).fit().centerCrop().placeholder(R.drawable.blur).into(blur_IV);
                }
                blur_IV.setVisibility(View.VISIBLE);
            } else {
                blur_IV.setVisibility(View.GONE);
            }

            adult_IV.setVisibility(View.VISIBLE);
        } else {
            blur_IV.setVisibility(View.GONE);
            adult_IV.setVisibility(View.GONE);
        }

        bj_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).bjNick);

        // The "" prefix selects the String overload of setText rather than the resource-id
        // overload that takes an int.
        joinCount_TV.setText("" + AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).viewCount);
        likeCount_TV.setText("" + AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).likeCount);

        // Unlike the live row, this load uses Picasso's default caching, so a repeated thumbnail
        // can come from cache.
        if (AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).thumnail_path != null && AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).thumnail_path.length() > 0) {
            Picasso.get().load(AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).thumnail_path).placeholder(R.drawable.empty_video).fit().centerCrop().into(video_IV);
        } else
            video_IV.setImageResource(R.drawable.empty_video);

        title_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).title);

        // The bjKey is looked up at click time from the shared list and sent as the only field of
        // a new BJ_DATA.
        fanbook_LL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BJ_DATA bjData = new BJ_DATA();
                bjData.bjKey = AppController.getInstance().getSearch_datas().searchVodDatas.get(position).bjKey;
                AppController.moveWebPage(context, "P", bjData);
            }
        });

        // Sends message code 2060 with position as arg1 and extraValue as arg2 to the owner's
        // handler.
        back_FL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // tell the owner which row was selected
                handler.sendMessage(handler.obtainMessage(2060, position, extraValue));
            }
        });

        // The new-item icon shows for newTag values below 8 and is hidden from 8 upward.
        if (AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).newTag < 8) {
            new_bj_IV.setVisibility(View.VISIBLE);
        } else {
            new_bj_IV.setVisibility(View.GONE);
        }

        // The charged label shows only for a non-empty price string that parses to a positive
        // integer. For example, "500" shows it, while "0" or an empty string hides it.
        if (AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).price != null && AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).price.length() > 0
                && Integer.parseInt(AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).price) > 0) {
            charged_TV.setVisibility(View.VISIBLE);
        } else {
            charged_TV.setVisibility(View.GONE);
        }

        // deviceType 1 or 2 shows the live_mobile label, and anything else shows live_normal.
        if (AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).deviceType == 2 || AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).deviceType == 1){
            type_TV.setText(R.string.live_mobile);
        }else{
            type_TV.setText(R.string.live_normal);
        }

        // The duration string is shown as stored. The date goes through AppController.getVodDate
        // for display.
        duration_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).duration);
        date_TV.setText(AppController.getVodDate(AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).date));

        // The dragon frame and image are shown together only when dragonCount is above zero.
        if (AppController.getInstance().getSearch_datas().searchVodDatas.get(this.position).dragonCount > 0) {
            dragon_FL.setVisibility(View.VISIBLE);
            dragon_IV.setVisibility(View.VISIBLE);
        } else {
            dragon_FL.setVisibility(View.GONE);
            dragon_IV.setVisibility(View.GONE);
        }
    }

    public Row_VOD_Search_View(Context context, Handler handler, int position, int extraValue) {
        super(context);

        this.context = context;
        this.handler = handler;
        this.position = position;
        this.extraValue = extraValue;

        this.dimenSmall = context.getResources().getDimensionPixelSize(R.dimen.margin_small);
        this.dimenMedium = context.getResources().getDimensionPixelSize(R.dimen.margin_medium);
        context.getResources().getDimensionPixelSize(R.dimen.margin_large);

        this.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.right_width_height);
        // Truncated int result of (itemHeight * 4) / 2.65. For example, 265 px high gives 400 px
        // wide.
        this.itemWidth = (int) (this.itemHeight * 4 / 2.65f);

        bindViews();
    }

    public int getPosition() {
        return this.position;
    }
}
