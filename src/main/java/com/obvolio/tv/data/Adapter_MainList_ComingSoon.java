/*
 * Binds RecyclerView rows for the coming-soon list that AppController returns for one cateKey,
 * each with a thumbnail, title, nickname, recommendation count, date and adult badge. The
 * constructor derives the thumbnail width and row height from getScreenSize(0) and margin
 * dimensions. onCreateViewHolder applies the height and the top and side margins once per inflated
 * row, and the inner holder sizes the thumbnail from the same fields. bindItem then sets the
 * per-position content and bottom margin, and a tap posts the row's position to the handler.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Adapter_MainList_ComingSoon extends RecyclerView.Adapter<Adapter_MainList_ComingSoon.ListItemViewHolder> {
    private Context context;
    private Handler handler;
    int cateKey;
    int itemWidth = 0;
    int rowHeight = 0;
    int sideMargin = 0;
    int topMargin = 0;


    int adPosition = 0;

    public Adapter_MainList_ComingSoon(Context context, Handler handler, int cateKey) {
        this.context = context;
        sideMargin = context.getResources().getDimensionPixelSize(R.dimen.view_main_list_coming_soon_margin_side);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.view_main_list_coming_soon_margin_top);

        int COMING_SOON_RECOMMEND_IC = context.getResources().getDimensionPixelSize(R.dimen.im_coming_soon_recommend_ic);
        // Example: with getScreenSize(0) 1080, sideMargin 20 and an icon of 40, itemWidth is (1080
        // - 80) * 0.45 = 450 and rowHeight is (1080 - 40) / 3.7 = 281.08, truncated to 281. Both
        // are set before any holder is created, because the holder reads them.
        itemWidth = (int) ((AppController.getInstance().getScreenSize(0) - (sideMargin * 2 + COMING_SOON_RECOMMEND_IC)) * 0.45);
        rowHeight = (int) ((AppController.getInstance().getScreenSize(0) - (sideMargin * 2)) / 3.7f);

        AppController.Debug("Adapter_MainList_ComingSoon - (width) : " + itemWidth);
        AppController.Debug("Adapter_MainList_ComingSoon - (rowHeight) : " + rowHeight);
        this.handler = handler;
        this.cateKey = cateKey;
    }

    public int getCurrentADPosition() {
        return adPosition;
    }

    @Override
    public int getItemCount() {
        AppController.Debug("Adapter_MainList_ComingSoon - getItemCount() : " + AppController.getInstance().getComingSoonData(cateKey).size());
        return AppController.getInstance().getComingSoonData(cateKey).size();
    }

    /**
     * Each field re-reads the list by position, so the list must not shrink between getItemCount
     * and binding.
     */
    private void bindItem(final ListItemViewHolder holder, final int position) {
        holder.date_TV.setText(AppController.getInstance().getComingSoonData(cateKey).get(position).date);
        holder.nick_TV.setText("" + AppController.getInstance().getComingSoonData(cateKey).get(position).nick);
        holder.likeCount_TV.setText("" + AppController.getInstance().getComingSoonData(cateKey).get(position).recommentCount);
        // A null or empty thumbnail path cancels any request still running for this recycled
        // holder and shows store_noimage. Otherwise Picasso neither reads nor writes its memory or
        // disk cache and fetches the image again on each bind, with store_noimage as the
        // placeholder.
        if (null != AppController.getInstance().getComingSoonData(cateKey).get(position).thumNail_path
                && 0 < AppController.getInstance().getComingSoonData(cateKey).get(position).thumNail_path.length()) {

            Picasso.get()
                    .load(AppController.getInstance().getComingSoonData(cateKey).get(position).thumNail_path)
                    .placeholder(R.drawable.store_noimage)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(holder.comingSoon_IV);
        } else {
            Picasso.get().cancelRequest(holder.comingSoon_IV);
            holder.comingSoon_IV.setImageResource(R.drawable.store_noimage);
        }

        // only the last row gets a bottom margin
        RecyclerView.LayoutParams params;
        // The else branch resets the margin because holders are reused; without it, a holder that
        // once bound the last row would carry that margin into a middle row.
        if (position == AppController.getInstance().getComingSoonData(cateKey).size() - 1) {
            params = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            params.bottomMargin = sideMargin;
        } else {
            params = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            params.bottomMargin = 0;
        }
        holder.back_FL.setLayoutParams(params);

        holder.title_TV.setText(AppController.getInstance().getComingSoonData(cateKey).get(position).title);

        // position is captured when the row is bound, so the message carries what 2060 with arg1
        // set to that bound position.
        holder.back_FL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(2060, position, 0));
            }
        });

        int isAdult = AppController.getInstance().getComingSoonData(cateKey).get(position).isAdult;
        // Only the value 1 shows the adult badge; any other value removes it from layout with
        // GONE.
        if (isAdult == 1) {
            holder.adult_IV.setVisibility(View.VISIBLE);
        } else {
            holder.adult_IV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        AppController.Debug("Adapter_MainList_ComingSoon - onBindViewHolder(position)_cateKey : " + position + " / cateKey = " + cateKey);

        bindItem(holder, position);
    }

    @Override
    public Adapter_MainList_ComingSoon.ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_coming_soon, parent, false);

        // The cast holds because the view was inflated against the RecyclerView parent without
        // attaching, which gives it RecyclerView layout params; bindItem sets the bottom margin
        // for each position.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        layoutParams.height = rowHeight;

        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;

        view.setLayoutParams(layoutParams);

        return new Adapter_MainList_ComingSoon.ListItemViewHolder(view);
    }

    /**
     * Not static, so it can read the adapter's itemWidth and rowHeight; the thumbnail is fixed at
     * itemWidth by rowHeight once per holder, while onCreateViewHolder sizes the whole row.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView comingSoon_IV;
        public TextView title_TV;
        public TextView nick_TV;
        public TextView likeCount_TV;
        public TextView date_TV;
        public FrameLayout back_FL;
        public ImageView adult_IV;

        public ListItemViewHolder(View view) {
            super(view);
            comingSoon_IV = (ImageView) view.findViewById(R.id.comingSoon_IV);
            title_TV = (TextView) view.findViewById(R.id.title_TV);
            nick_TV = (TextView) view.findViewById(R.id.nick_TV);
            likeCount_TV = (TextView) view.findViewById(R.id.likeCount_TV);
            date_TV = (TextView) view.findViewById(R.id.date_TV);
            back_FL = (FrameLayout) view.findViewById(R.id.back_FL);
            adult_IV = (ImageView) view.findViewById(R.id.adult_IV);

            FrameLayout.LayoutParams images = (FrameLayout.LayoutParams) comingSoon_IV.getLayoutParams();
            images.width = itemWidth;
            images.height = rowHeight;
            comingSoon_IV.setLayoutParams(images);
        }
    }
}
