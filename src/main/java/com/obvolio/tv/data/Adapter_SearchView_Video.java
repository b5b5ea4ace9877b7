/*
 * Binds the VOD search results in AppController's shared search data (searchVodDatas) to
 * RecyclerView rows in the same way as the live search adapter, and adds a charged label from the
 * price, a duration text and a date text. The constructor reads shared sizes. onCreateViewHolder
 * inflates and sizes each row, the holder sizes its images, and onBindViewHolder fills a row from
 * the entry at its position. Row taps go to the constructor's Handler as message 2060, and the
 * fan-book area opens a web page through AppController.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.squareup.picasso.Picasso;

public class Adapter_SearchView_Video extends RecyclerView.Adapter<Adapter_SearchView_Video.ListItemViewHolder> {
    /**
     * Thumbnail and blur width, computed from itemHeight at a 4 : 2.65 ratio; it stays 0 until the
     * constructor runs.
     */
    int itemWidth = 0;
    int itemHeight = 0;

    private Context context;
    private Handler handler;
    int sideMargin;
    int topMargin;

    /**
     * As an inner class it reads the adapter's itemWidth and itemHeight, which the adapter
     * constructor sets before any holder is built.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView video_IV;
        public ImageView adult_IV;
        public TextView title_TV;
        public TextView bj_TV;
        public TextView joinCount_TV;
        public TextView likeCount_TV;
        public ImageView joinCount_IV;
        public ImageView likeCount_IV;
        public FrameLayout back_FL;
        public TextView type_TV;
        public TextView charged_TV;
        public LinearLayout fanbook_LL;

        public ImageView new_bj_IV;

        public TextView duration_TV;
        public FrameLayout dragon_FL;
        public ImageView dragon_IV;
        public TextView level_TV;

        public ImageView blur_IV;

        public TextView date_TV;

        public ListItemViewHolder(View view) {
            super(view);
            video_IV = view.findViewById(R.id.video_IV);
            adult_IV = view.findViewById(R.id.adult_IV);
            title_TV = view.findViewById(R.id.title_TV);
            bj_TV = view.findViewById(R.id.bj_TV);
            joinCount_TV = view.findViewById(R.id.joinCount_TV);
            likeCount_TV = view.findViewById(R.id.likeCount_TV);
            joinCount_IV = view.findViewById(R.id.joinCount_IV);
            likeCount_IV = view.findViewById(R.id.likeCount_IV);
            back_FL = view.findViewById(R.id.back_FL);
            type_TV = view.findViewById(R.id.type_TV);
            charged_TV = view.findViewById(R.id.charged_TV);
            fanbook_LL = view.findViewById(R.id.fanbook_LL);

            new_bj_IV = view.findViewById(R.id.new_bj_IV);

            duration_TV = view.findViewById(R.id.duration_TV);
            dragon_FL = view.findViewById(R.id.dragon_FL);
            dragon_IV = view.findViewById(R.id.dragon_IV);

            // Sizes the thumbnail to the computed item size; the blur overlay below is sized the
            // same so it covers the thumbnail.
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
            layoutParam.width = itemWidth;
            layoutParam.height = itemHeight;
            video_IV.setLayoutParams(layoutParam);

            blur_IV = view.findViewById(R.id.blur_IV);
            layoutParam = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
            layoutParam.width = itemWidth;
            layoutParam.height = itemHeight;
            blur_IV.setLayoutParams(layoutParam);

            // The date view is looked up by the date_vod_TV id.
            date_TV = view.findViewById(R.id.date_vod_TV);
        }
    }

    /**
     * Uses the same dimension resources as the live adapter, so rows in both lists share height
     * and margins.
     */
    public Adapter_SearchView_Video(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        sideMargin = context.getResources().getDimensionPixelSize(R.dimen.search_item_side_margin);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.search_item_top_margin);
        context.getResources().getDimensionPixelSize(R.dimen.search_item_bottom_margin);

        this.handler = handler;

        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.search_item_height);
        // The integer product is divided as a float and then truncated; for example, a 530 px
        // height gives 2120 / 2.65 = 800 px.
        itemWidth = (int) (itemHeight * 4 / 2.65f);
    }

    @Override
    public int getItemCount() {
        // Reads the shared VOD list on every call, so its size must match what the adapter was
        // last notified of.
        return AppController.getInstance().getSearch_datas().searchVodDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position) {
        // The tags carry the position so the click listeners read it at tap time.
        holder.fanbook_LL.setTag(position);
        holder.back_FL.setTag(position);

        // adult must be non-null. "Y" shows the adult badge, and shows the blur overlay only while
        // isBlur is on, loading the blur image only for a non-empty blur_url.
        if(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).adult.equals("Y")) {
            if (AppController.getInstance().getAppData().isBlur) {
                if (AppController.getInstance().getAppData().blur_url.length() > 0)
                    Picasso.get()
                            .load(AppController.getInstance().getAppData().blur_url)
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.blur_placeholder)
                            .into(holder.blur_IV);
                holder.blur_IV.setVisibility(View.VISIBLE);
            } else {
                holder.blur_IV.setVisibility(View.GONE);
            }
            holder.adult_IV.setVisibility(View.VISIBLE);
        }
        else {
            holder.blur_IV.setVisibility(View.GONE);
            holder.adult_IV.setVisibility(View.GONE);
        }

        // Concatenating with an empty string turns the counts into strings before setText.
        holder.bj_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).bjNick);
        holder.joinCount_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).viewCount + "");
        holder.likeCount_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).likeCount + "");


        if(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).thumnail_path != null
                && AppController.getInstance().getSearch_datas().searchVodDatas.get(position).thumnail_path.length()>0) {


            // Unlike live thumbnails, VOD thumbnails use Picasso's default caching, so a repeat
            // bind may be served from cache.
            Picasso.get()
                    .load(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).thumnail_path)
                    .placeholder(R.drawable.search_thumb_placeholder)
                    .fit()
                    .centerCrop()
                    .into(holder.video_IV);
        }
        else {
            // Cancelling stops an earlier request for this recycled view from landing over the
            // placeholder.
            Picasso.get().cancelRequest(holder.video_IV);
            holder.video_IV.setImageResource(R.drawable.search_thumb_placeholder);
        }
        RecyclerView.LayoutParams vItem;
        // Only the last row gets a bottom margin of sideMargin; other rows are reset to 0 because
        // views are recycled.
        if (position == (AppController.getInstance().getSearch_datas().searchVodDatas.size()-1)) {
            vItem = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            vItem.bottomMargin = sideMargin;
        }
        else {
            vItem = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            vItem.bottomMargin = 0;
        }

        holder.back_FL.setLayoutParams(vItem);
        holder.title_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).title);

        // The listener reads the entry's bjKey through the tag and passes it to
        // AppController.moveWebPage with "P".
        holder.fanbook_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BJ_DATA bj = new BJ_DATA();
                bj.bjKey = AppController.getInstance().getSearch_datas().searchVodDatas.get((int)v.getTag()).bjKey;
                AppController.moveWebPage(context, "P", bj);
            }
        });

        // Sends message 2060 with the tapped position as arg1.
        holder.back_FL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                handler.sendMessage(handler.obtainMessage(2060, pos, 0));
            }
        });

        // A newTag below 8 shows the new badge.
        if(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).newTag < 8) {
            holder.new_bj_IV.setVisibility(View.VISIBLE);
        } else {
            holder.new_bj_IV.setVisibility(View.GONE);
        }

        // price is a string. Null or empty hides the charged label; otherwise it is parsed with
        // Integer.parseInt and the label shows only above 0, so "500" shows it and "0" hides it. A
        // non-numeric string throws NumberFormatException during binding.
        if(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).price != null
            && AppController.getInstance().getSearch_datas().searchVodDatas.get(position).price.length()>0) {
            if(Integer.parseInt(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).price)>0)
                holder.charged_TV.setVisibility(View.VISIBLE);
            else {
                holder.charged_TV.setVisibility(View.GONE);
            }
        } else {
            holder.charged_TV.setVisibility(View.GONE);
        }

        // deviceType 1 or 2 shows the mobile label; any other value shows the PC label.
        if(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).deviceType == 2
            || AppController.getInstance().getSearch_datas().searchVodDatas.get(position).deviceType == 1) {
            holder.type_TV.setText(R.string.device_mobile_label);
        } else {
            holder.type_TV.setText(R.string.device_pc_label);
        }

        // duration is shown as stored, while date is first formatted by AppController.getVodDate.
        holder.duration_TV.setText(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).duration);
        holder.date_TV.setText(AppController.getVodDate(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).date));

        // 드래곤 아이콘 표시
        if(AppController.getInstance().getSearch_datas().searchVodDatas.get(position).dragonCount > 0) {
            holder.dragon_FL.setVisibility(View.VISIBLE);
            holder.dragon_IV.setVisibility(View.VISIBLE);
        } else {
            holder.dragon_FL.setVisibility(View.GONE);
            holder.dragon_IV.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the root RecyclerView.LayoutParams,
        // which the cast below depends on.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_video, parent, false);


        // Height, top margin and side margins are set once per view; the bottom margin is set per
        // position in onBindViewHolder.
        RecyclerView.LayoutParams vItem = (RecyclerView.LayoutParams) view.getLayoutParams();
        vItem.height = itemHeight;
        vItem.topMargin = topMargin;
        vItem.leftMargin = sideMargin;
        vItem.rightMargin = sideMargin;
        view.setLayoutParams(vItem);

        return new ListItemViewHolder(view);
    }
}
