/*
 * Shows one of several item lists from AppController's item data in a RecyclerView, chosen by the
 * listType given at construction: 0, 1 and 4 map to f_Items, m_Items and t_Items. Each bind and
 * count reads that shared list again. A bind sets the price text, the image, a cue for whether the
 * user's gold covers the price, and a selection mark. setSelect writes isSelect flags into the
 * shared items and then refreshes the whole list, so selection lives on the data rather than on
 * the views.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_Live_gold_landscape extends RecyclerView.Adapter<Adapter_Live_gold_landscape.ListItemViewHolder> {

    private Context context;
    private Handler handler;
    /**
     * Any value other than 0, 1 or 4 gives an empty list: getItemCount returns 0 and binding
     * returns early.
     */
    private int listType;

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView item_TV, weekendItem_TV;
        public ImageView item_IV, select_IV;
        public FrameLayout gold_purchase_FL;

        public ListItemViewHolder(View row) {
            super(row);
            item_TV = (TextView) row.findViewById(R.id.item_TV);
            item_IV = (ImageView) row.findViewById(R.id.item_IV);
            select_IV = (ImageView) row.findViewById(R.id.select_IV);
            gold_purchase_FL = (FrameLayout) row.findViewById(R.id.gold_purchase_FL);
            weekendItem_TV = (TextView) row.findViewById(R.id.weekendItem_TV);
        }
    }

    public Adapter_Live_gold_landscape(Context context, Handler handler, int listType) {
        this.context = context;
        this.handler = handler;
        this.listType = listType;
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        ArrayList<ITEM_DATA> item_datas = null;
        if (listType == 0) item_datas = AppController.getInstance().getItemDatas().f_Items;
        else if (listType == 1) item_datas = AppController.getInstance().getItemDatas().m_Items;
        else if (listType == 4) item_datas = AppController.getInstance().getItemDatas().t_Items;
        else return;

        // A non-empty imgPath is loaded with Picasso at a square x24 size. Otherwise any pending
        // load on this recycled view is cancelled first, so it cannot overwrite the fallback image
        // chosen by liveItemType.
        if (item_datas.get(position).imgPath != null && item_datas.get(position).imgPath.length() > 0) {
            Picasso.get().load(item_datas.get(position).imgPath).resize(context.getResources().getDimensionPixelSize(R.dimen.x24), context.getResources().getDimensionPixelSize(R.dimen.x24)).centerCrop().into(holder.item_IV);
        } else {
            Picasso.get().cancelRequest(holder.item_IV);
            holder.item_IV.setImageResource(AppController.liveItemBaseImage[item_datas.get(position).liveItemType]);
        }
        holder.item_TV.setText(item_datas.get(position).goldValue + "G");

        // Items priced above the user's current gold turn the price red and show the purchase
        // overlay. An equal price counts as affordable: 100G with 100 gold stays white.
        if (item_datas.get(position).goldValue > AppController.getInstance().getUserData().gold) {
            holder.item_TV.setTextColor(Color.RED);
            holder.gold_purchase_FL.setVisibility(View.VISIBLE);
        } else {
            holder.item_TV.setTextColor(Color.WHITE);
            holder.gold_purchase_FL.setVisibility(View.GONE);
        }

        // The weekendItem label shows only for the item whose key is 4, and only while
        // AppController.isGoldItem_club is false.
        if (item_datas.get(position).key == 4 && !AppController.isGoldItem_club) holder.weekendItem_TV.setVisibility(View.VISIBLE);
        else holder.weekendItem_TV.setVisibility(View.GONE);

        if (item_datas.get(position).isSelect) holder.select_IV.setVisibility(View.VISIBLE);
        else holder.select_IV.setVisibility(View.GONE);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_item_gold_landscape, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        ArrayList<ITEM_DATA> item_datas = null;
        if (listType == 0) item_datas = AppController.getInstance().getItemDatas().f_Items;
        else if (listType == 1) item_datas = AppController.getInstance().getItemDatas().m_Items;
        else if (listType == 4) item_datas = AppController.getInstance().getItemDatas().t_Items;
        else return 0;

        return item_datas.size();
    }

    /**
     * Handles only list types 0 and 1, and returns without a refresh for any other type. A
     * negative position clears every flag. Otherwise only the item at position is set: position 2
     * in a list of 5 marks index 2 and clears the other 4, and a position past the end clears them
     * all.
     */
    public void setSelect(int position) {
        ArrayList<ITEM_DATA> item_datas = null;
        if (listType == 0) item_datas = AppController.getInstance().getItemDatas().f_Items;
        else if (listType == 1) item_datas = AppController.getInstance().getItemDatas().m_Items;
        else return;

        if (position <= -1) for (int i = 0; i < item_datas.size(); i++) item_datas.get(i).isSelect = false;
        else {
            ITEM_DATA item_data = null;
            for (int i = 0; i < item_datas.size(); i++) {
                item_data = item_datas.get(i);
                if (i == position) item_data.isSelect = true;
                else item_data.isSelect = false;
            }
        }

        notifyDataSetChanged();
    }
}
