/*
 * Binds the live-broadcast search results held in AppController's shared search data
 * (searchLiveDatas) to RecyclerView rows, one row per entry. The constructor reads size and margin
 * dimensions once. onCreateViewHolder inflates and sizes each row, the holder constructor sizes
 * the thumbnail and blur images, and onBindViewHolder fills a row from the entry at its position.
 * Because rows are recycled, binding sets visibility, text and layout weights on both sides of
 * each condition, and applyDefaultLayout undoes the fan-room layout. Taps are reported to the
 * Handler given to the constructor, or open a web page through AppController.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.graphics.Color;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Adapter_SearchView_Live extends RecyclerView.Adapter<Adapter_SearchView_Live.ListItemViewHolder> {
    /**
     * Pixel width of the thumbnail and blur images, derived from itemHeight in the constructor at
     * a 4 : 2.65 ratio.
     */
    int itemWidth;
    /**
     * Pixel height of each row and of its thumbnail and blur images, read from
     * R.dimen.search_item_height.
     */
    int itemHeight = 0;

    private Context context;
    /**
     * Receives a message with what 2060 and the row position in arg1 when a row is tapped.
     */
    private Handler handler;
    /**
     * Used as each row's left and right margin, and as the bottom margin of the last row only.
     */
    int sideMargin;
    int topMargin;

    /**
     * Caches a row's child views so binding needs no lookups. As a non-static inner class it reads
     * the adapter's itemWidth and itemHeight, which the adapter constructor sets before any holder
     * can exist.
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
        public TextView charged_TV;
        public TextView type_TV;

        public LinearLayout duration_Live_LL;
        public LinearLayout duration_Vod_LL;
        public TextView duration_live_TV;
        public TextView duration_vod_TV;

        public LinearLayout fanInfo_LL;
        public TextView grade_TV;
        public TextView ticketCount_TV;
        public LinearLayout fanbook_LL;

        public ImageView new_bj_IV;
        public LinearLayout info_LL;
        public LinearLayout title_LL;
        public ImageView grade_IV;
        public FrameLayout dragon_FL;
        public ImageView dragon_IV;

        public ImageView blur_IV;

        public TextView date_vod_TV;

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
            charged_TV = view.findViewById(R.id.charged_TV);
            type_TV = view.findViewById(R.id.type_TV);

            fanInfo_LL = view.findViewById(R.id.fanInfo_LL);
            ticketCount_TV = view.findViewById(R.id.ticketCount_TV);
            grade_TV = view.findViewById(R.id.grade_TV);
            fanbook_LL = view.findViewById(R.id.fanbook_LL);

            new_bj_IV = view.findViewById(R.id.new_bj_IV);

            info_LL = view.findViewById(R.id.info_LL);
            title_LL = view.findViewById(R.id.title_LL);
            grade_IV = view.findViewById(R.id.grade_IV);
            dragon_FL = view.findViewById(R.id.dragon_FL);
            dragon_IV = view.findViewById(R.id.dragon_IV);

            // Forces the thumbnail to the computed item size; the cast holds only while video_IV
            // sits directly inside a FrameLayout in row_search_live.
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
            layoutParam.width = itemWidth;
            layoutParam.height = itemHeight;
            video_IV.setLayoutParams(layoutParam);

            blur_IV = view.findViewById(R.id.blur_IV);
            // The blur overlay gets the same size so it covers the thumbnail exactly.
            layoutParam = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
            layoutParam.width = itemWidth;
            layoutParam.height = itemHeight;
            blur_IV.setLayoutParams(layoutParam);

            duration_Live_LL = view.findViewById(R.id.duration_Live_LL);
            duration_Vod_LL = view.findViewById(R.id.duration_Vod_LL);
            duration_live_TV = view.findViewById(R.id.duration_live_TV);
            duration_vod_TV = view.findViewById(R.id.duration_vod_TV);
            date_vod_TV = view.findViewById(R.id.date_vod_TV);
        }
    }

    /**
     * Reads the dimensions once, so every row created later shares the same size and margins.
     */
    public Adapter_SearchView_Live(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        sideMargin = context.getResources().getDimensionPixelSize(R.dimen.search_item_side_margin);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.search_item_top_margin);
        context.getResources().getDimensionPixelSize(R.dimen.search_item_bottom_margin);

        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.search_item_height);
        // itemHeight * 4 is integer arithmetic done before the float division, and the cast
        // truncates; for example, a height of 265 px gives 1060 / 2.65 = 400 px wide.
        itemWidth = (int) (itemHeight * 4 / 2.65f);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list on each call, so changes to that list reach the RecyclerView only
        // once this adapter is notified.
        return AppController.getInstance().getSearch_datas().searchLiveDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position) {
        // Positions go into the view tags so the click listeners below read the position at tap
        // time rather than a value captured when the listener was made.
        holder.fanbook_LL.setTag(position);
        holder.back_FL.setTag(position);

        // adult must be non-null. For "Y" the adult badge shows, and the blur overlay shows only
        // while the app-wide isBlur flag is on. The blur image is loaded only for a non-empty
        // blur_url, but the overlay is made visible in both cases.
        if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).adult.equals("Y")) {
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

        // deviceType 1 and 2 both map to the mobile label; any other value, including 0, shows the
        // PC label.
        if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).deviceType == 2
            || AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).deviceType == 1) {
            holder.type_TV.setText(R.string.device_mobile_label);
        } else {
            holder.type_TV.setText(R.string.device_pc_label);
        }
        // Live rows never show the charged label.
        holder.charged_TV.setVisibility(View.GONE);


        // A fan room that uses tickets narrows the title to weight 0.25 against 0.5 for the info
        // block and cuts the title to one line, which leaves room for fanInfo_LL. Every other row
        // gets the default layout.
        if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).isFanRoom && AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).isTicketUse) {

            holder.fanInfo_LL.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title_LL.getLayoutParams();
            params.weight = 0.25f;
            holder.title_LL.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.info_LL.getLayoutParams();
            params.weight = 0.5f;
            holder.info_LL.setLayoutParams(params);

            holder.title_TV.setLines(1);

            // The ticket count is inserted into the ticket_sheet_format resource string with
            // String.format.
            holder.ticketCount_TV.setText(String.format(context.getResources().getString(R.string.ticket_sheet_format), AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).ticketCount));

            // Grades 1 to 89 index the icon and color arrays at grade - 1, but look up FAN_GRADES
            // by the grade itself; grade 3, for example, uses LIST_GRADES[2], LIST_GRADES_COLOR[2]
            // and FAN_GRADES.get(3).
            if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).grade >= 1 && AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).grade < 90) {
                holder.grade_IV.setImageResource(AppController.LIST_GRADES[AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).grade-1]);
                holder.grade_TV.setText(String.format(context.getResources().getString(R.string.fan_grade_over), AppController.FAN_GRADES.get(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).grade)));
                holder.grade_TV.setTextColor(context.getResources().getColor(AppController.LIST_GRADES_COLOR[AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).grade-1]));
                holder.grade_IV.setVisibility(View.VISIBLE);
            }
            else if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).grade == 127) {
                holder.grade_IV.setVisibility(View.GONE);
                holder.grade_TV.setText(context.getResources().getString(R.string.fan_grade_all));
                holder.grade_TV.setTextColor(Color.GRAY);
            }
            else {
                // Any other grade, such as 0 or anything from 90 up other than 127, falls back to
                // the default layout and hides the fan info.
                applyDefaultLayout(holder);
            }

        } else {
            applyDefaultLayout(holder);
        }

        holder.bj_TV.setText(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).bjNick);
        // Concatenating with an empty string turns the counts into strings before setText.
        holder.joinCount_TV.setText(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).viewCount + "");
        holder.likeCount_TV.setText(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).likeCount + "");

        // A null or empty thumbnail path takes the else branch.
        if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).thumnail_path != null
                && AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).thumnail_path.length()>0) {

            // Live thumbnails bypass both Picasso's network-side cache and its memory cache, so
            // each bind fetches the image again rather than reusing a stored copy.
            Picasso.get()
                    .load(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).thumnail_path)
                    .placeholder(R.drawable.search_thumb_placeholder)
                    .fit()
                    .centerCrop()
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(holder.video_IV);
        }
        else {
            // Cancelling first stops an earlier request for this recycled view from finishing
            // later and overwriting the placeholder.
            Picasso.get().cancelRequest(holder.video_IV);
            holder.video_IV.setImageResource(R.drawable.search_thumb_placeholder);
        }

        RecyclerView.LayoutParams vItem;
        // Only the last row gets a bottom margin, equal to sideMargin. Every other row is reset to
        // 0, because a recycled view may have been the last row before.
        if (position == (AppController.getInstance().getSearch_datas().searchLiveDatas.size()-1)) {
            vItem = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            vItem.bottomMargin = sideMargin;
        }
        else {
            vItem = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            vItem.bottomMargin = 0;
        }

        holder.back_FL.setLayoutParams(vItem);
        holder.title_TV.setText(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).title);
        // A fresh listener replaces the old one on each bind. It looks up bjKey through the tag
        // and passes it to AppController.moveWebPage with the "P" argument.
        holder.fanbook_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BJ_DATA bj = new BJ_DATA();
                bj.bjKey = AppController.getInstance().getSearch_datas().searchLiveDatas.get((int)v.getTag()).bjKey;
                AppController.moveWebPage(context, "P", bj);
            }
        });

        // Posts message 2060 to the constructor's handler, with the tapped position as arg1 and 0
        // as arg2.
        holder.back_FL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                handler.sendMessage(handler.obtainMessage(2060, pos, 0));
            }
        });

        // Any newTag value below 8, negatives included, shows the new badge.
        if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).newTag < 8) {
            holder.new_bj_IV.setVisibility(View.VISIBLE);
        } else {
            holder.new_bj_IV.setVisibility(View.GONE);
        }

        // 드래곤 아이콘 표시
        if(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).dragonCount > 0) {
            holder.dragon_FL.setVisibility(View.VISIBLE);
            holder.dragon_IV.setVisibility(View.VISIBLE);
        } else {
            holder.dragon_FL.setVisibility(View.GONE);
            holder.dragon_IV.setVisibility(View.GONE);
        }

        // 라이브 방송시간 표시
        holder.duration_Live_LL.setVisibility(View.VISIBLE);
        // Live rows always show the live duration block and hide the VOD one; the row layout
        // contains both.
        holder.duration_Vod_LL.setVisibility(View.GONE);
        // The dragon icon is raised by live_side_padding in every live row.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) holder.dragon_IV.getLayoutParams();
        param.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.live_side_padding);
        holder.dragon_IV.setLayoutParams(param);
        // An empty result clears the text view, so no earlier value stays on a recycled view.
        String live_duration = AppController.getLiveGapTime(AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).date);
        if(live_duration.length()>0)
            holder.duration_live_TV.setText(live_duration + "");
        else
            holder.duration_live_TV.setText("");

    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the root RecyclerView.LayoutParams,
        // which the cast below depends on.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_live, parent, false);


        RecyclerView.LayoutParams vItem = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Height, top margin and side margins are fixed once per view here; the bottom margin
        // varies by position and is set in onBindViewHolder.
        vItem.height = itemHeight;
        vItem.topMargin = topMargin;
        vItem.leftMargin = sideMargin;
        vItem.rightMargin = sideMargin;
        view.setLayoutParams(vItem);

        return new ListItemViewHolder(view);
    }

    /**
     * Restores the layout for rows without fan info: fan info hidden, title and info at equal
     * weights of 0.5, and a two-line title. It has to run for these rows because a recycled holder
     * may still carry the fan-room settings.
     */
    private void applyDefaultLayout(ListItemViewHolder holder) {

        holder.fanInfo_LL.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title_LL.getLayoutParams();
        params.weight = 0.5f;
        holder.title_LL.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) holder.info_LL.getLayoutParams();
        params.weight = 0.5f;
        holder.info_LL.setLayoutParams(params);

        holder.title_TV.setLines(2);
    }
}
