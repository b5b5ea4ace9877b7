/*
 * Shows the replay VOD list kept in AppController as cards with a thumbnail, counts, badges and a
 * title, and turns a card tap into a Handler message. The constructor works out a shared thumbnail
 * height and a side margin from the screen and a dimension resource. Each holder applies that
 * height once when it is created, and each bind sets the card's margins by even or odd position.
 * Every bind reads item fields straight from AppController.getInstance().getRePlayVodDatas(),
 * which also gives getItemCount.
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

import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;

import com.squareup.picasso.Picasso;

public class Adapter_Vod_Replay extends RecyclerView.Adapter {

    private Context context = null;
    private Handler handler = null;
    /**
     * Thumbnail frame height in pixels, fixed in the constructor and read by each
     * ListItemViewHolder when it is built.
     */
    int imageHeight = 0;
    /**
     * Half of the vod_replay_List_LR_padding dimension, in pixels; each card gets this margin on
     * one side.
     */
    int itemMargin;

    public Adapter_Vod_Replay(Context c, Handler h) {
        context = c;
        handler = h;
        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.vod_replay_List_LR_padding) / 2;
        // Takes half of the screen size value returned for 0, subtracts two margins and multiplies
        // by 0.6. With 1080 and a 20 px padding dimension, itemMargin is 10 and the height is (540
        // - 20) * 0.6 = 312.
        imageHeight = (int) (((AppController.getInstance().getScreenSize(0) / 2) - (itemMargin * 2)) * 0.6f);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_vod_replay, viewGroup, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        onBindViewHolder((ListItemViewHolder) holder, position);
    }

    public void onBindViewHolder(ListItemViewHolder holder, final int position) {

        // The position is stored as a tag so that the click listener reads the position of the
        // latest bind for this view.
        holder.back_LL.setTag(position);
        if(AppController.getInstance().getRePlayVodDatas().get(position).adult.equals("Y"))
        {
            holder.adult_IV.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.adult_IV.setVisibility(View.GONE);
        }

        holder.joinCount_TV.setText("" + AppController.getInstance().getRePlayVodDatas().get(position).viewCount);
        holder.likeCount_TV.setText("" + AppController.getInstance().getRePlayVodDatas().get(position).likeCount);

        // A null or empty path shows the default image. The pending Picasso request is cancelled
        // first, so a load started for an earlier item on this recycled holder cannot replace the
        // default.
        if(AppController.getInstance().getRePlayVodDatas().get(position).thumnail_path == null || AppController.getInstance().getRePlayVodDatas().get(position).thumnail_path.length() <= 0)
        {
            Picasso.get().cancelRequest(holder.video_IV);
            holder.video_IV.setImageResource(R.drawable.broadcast_default);
        }
        else
        {
            Picasso.get()
                    .load(AppController.getInstance().getRePlayVodDatas().get(position).thumnail_path)
                    .placeholder(R.drawable.broadcast_default)
                    .fit()
                    .centerCrop()
                    .into(holder.video_IV);
        }

        // Both margins are set in each branch because holders move between even and odd positions.
        // Item 0 then has itemMargin on its right and item 1 on its left, which together make up
        // the full padding dimension between them.
        RecyclerView.LayoutParams params;

        // Even items get the gap on the right, odd items on the left
        if(position % 2 == 0)
        {
            params = (RecyclerView.LayoutParams)holder.back_LL.getLayoutParams();
            params.rightMargin = itemMargin;
            params.leftMargin = 0;
        }
        else
        {
            params = (RecyclerView.LayoutParams)holder.back_LL.getLayoutParams();
            params.rightMargin = 0;
            params.leftMargin = itemMargin;
        }

        holder.back_LL.setLayoutParams(params);

        holder.title_TV.setText(AppController.getInstance().getRePlayVodDatas().get(position).title);

        holder.back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends what-code 2060 with the tagged position as arg1 and 0 as arg2.
                handler.sendMessage(handler.obtainMessage(2060, (Integer)v.getTag(), 0));
            }
        });

        // The charged label shows only when price is non-null, non-empty and parses to more than
        // 0, so "0" hides it. The null and length checks come first, so parseInt never sees null
        // or an empty string.
        if(AppController.getInstance().getRePlayVodDatas().get(position).price != null && AppController.getInstance().getRePlayVodDatas().get(position).price.length() > 0 && Integer.parseInt(AppController.getInstance().getRePlayVodDatas().get(position).price) > 0)
        {
            holder.charged_TV.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.charged_TV.setVisibility(View.GONE);
        }

        // deviceType 1 or 2 gets the web label, and any other value gets the mobile label.
        if(AppController.getInstance().getRePlayVodDatas().get(position).deviceType == 2 || AppController.getInstance().getRePlayVodDatas().get(position).deviceType == 1)
        {
            holder.type_TV.setText(R.string.vod_web_type);
        }
        else
        {
            holder.type_TV.setText(R.string.vod_mob_type);
        }

        // type "1" gets the pcast list colour; any other value gets the ncast colour.
        if(AppController.getInstance().getRePlayVodDatas().get(position).type.equals("1"))
        {
            holder.type_TV.setBackgroundColor(context.getResources().getColor(R.color.pcast_list_color));
        }
        else
        {
            holder.type_TV.setBackgroundColor(context.getResources().getColor(R.color.ncast_list_color));
        }

        holder.duration_TV.setText(AppController.getInstance().getRePlayVodDatas().get(position).duration);
        holder.date_TV.setText(AppController.getVodDate(AppController.getInstance().getRePlayVodDatas().get(position).date));
        // The dragon icon shows only for a count above 0.
        int dragonCount = AppController.getInstance().getRePlayVodDatas().get(position).dragonCount;

        if (dragonCount > 0) {
            holder.dragon_IV.setVisibility(View.VISIBLE);
        } else {
            holder.dragon_IV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return AppController.getInstance().getRePlayVodDatas().size();
    }

    /**
     * Non-static, so that its constructor can read the outer adapter's imageHeight.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView adult_IV = null;
        public TextView joinCount_TV = null;
        public TextView likeCount_TV = null;
        public TextView charged_TV = null;
        public FrameLayout imgBack_FL = null;
        public ImageView video_IV = null;
        public LinearLayout back_LL = null;
        public TextView title_TV = null;
        public TextView date_TV = null;
        public TextView duration_TV = null;
        public TextView type_TV = null;
        public ImageView dragon_IV = null;

        public ListItemViewHolder(final View itemView) {
            super(itemView);
            joinCount_TV = (TextView) itemView.findViewById(R.id.joinCount_TV);
            likeCount_TV = (TextView) itemView.findViewById(R.id.likeCount_TV);
            adult_IV = (ImageView) itemView.findViewById(R.id.adult_IV);
            type_TV = (TextView) itemView.findViewById(R.id.type_TV);
            charged_TV = (TextView) itemView.findViewById(R.id.charged_TV);
            video_IV = (ImageView) itemView.findViewById(R.id.video_IV);
            back_LL = (LinearLayout) itemView.findViewById(R.id.back_LL);
            duration_TV = (TextView) itemView.findViewById(R.id.duration_TV);
            date_TV = (TextView) itemView.findViewById(R.id.date_TV);
            title_TV = (TextView) itemView.findViewById(R.id.title_TV);
            dragon_IV = (ImageView) itemView.findViewById(R.id.dragon_IV);
            imgBack_FL = (FrameLayout) itemView.findViewById(R.id.imgBack_FL);

            // Applied once per holder rather than on each bind, since imageHeight is the same for
            // every item. The cast needs imgBack_FL's parent to supply LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgBack_FL.getLayoutParams();
            params.height = imageHeight;
            imgBack_FL.setLayoutParams(params);
        }
    }
}
