/*
 * Lists the gift items held in AppController's item data in a RecyclerView, reading giftItemData
 * by position on every bind and count. Each row shows the item's name and store count, loads its
 * image with Picasso, and shows selection and purchase cues taken from the item's own fields.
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

import com.squareup.picasso.Picasso;

public class Adapter_Live_item_landscape extends RecyclerView.Adapter<Adapter_Live_item_landscape.ListItemViewHolder> {

    private Context context;
    private Handler handler;

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_back_IV, item_IV, select_IV;
        public FrameLayout main_FL, purchase_FL;
        public TextView title_TV, count_TV;

        public ListItemViewHolder(View row) {
            super(row);
            item_back_IV = (ImageView) row.findViewById(R.id.item_back_IV);
            main_FL = (FrameLayout) row.findViewById(R.id.main_FL);
            title_TV = (TextView) row.findViewById(R.id.title_TV);
            item_IV = (ImageView) row.findViewById(R.id.item_IV);
            select_IV = (ImageView) row.findViewById(R.id.select_IV);
            count_TV = (TextView) row.findViewById(R.id.count_TV);
            purchase_FL = (FrameLayout) row.findViewById(R.id.purchase_FL);
        }
    }

    public Adapter_Live_item_landscape(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        // The empty-string prefix turns the name and the numeric storeCount into text. Passing an
        // int straight to setText would make TextView treat it as a resource id.
        holder.title_TV.setText(""+AppController.getInstance().getItemDatas().giftItemData.get(position).name);
        holder.count_TV.setText(""+AppController.getInstance().getItemDatas().giftItemData.get(position).storeCount);

        // Picasso shows the heart drawable while the image loads, then resizes the image to x48 by
        // y64 and center-crops it to fill the view.
        Picasso.get().load(AppController.getInstance().getItemDatas().giftItemData.get(position).imgPath).resize(context.getResources().getDimensionPixelSize(R.dimen.x48), context.getResources().getDimensionPixelSize(R.dimen.y64)).centerCrop().placeholder(R.drawable.heart).into(holder.item_back_IV);

        if (AppController.getInstance().getItemDatas().giftItemData.get(position).isSelect) holder.select_IV.setVisibility(View.VISIBLE);
        else holder.select_IV.setVisibility(View.GONE);

        // A store count of zero or less shows the purchase overlay, and any positive count hides
        // it.
        if (AppController.getInstance().getItemDatas().giftItemData.get(position).storeCount <= 0) holder.purchase_FL.setVisibility(View.VISIBLE);
        else holder.purchase_FL.setVisibility(View.GONE);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_item_landscape, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so giftItemData must exist before the list is attached.
        return AppController.getInstance().getItemDatas().giftItemData.size();
    }

    public void setSelect(int position) {
        throw null;
    }
}
