/*
 * Shows purchasable live items as a grid, taking one of three lists from AppController's item data
 * according to itemType (f_Items, m_Items or t_Items). onBindViewHolder, getItemCount and
 * setSelect all repeat the same itemType choice, so they always work on the same list. Any other
 * itemType gives zero items and no binding. Each cell shows the item image or a base image and the
 * price in gold. The price turns red when the user cannot afford it, and a selection mark follows
 * the isSelect flag that setSelect rewrites.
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

public class Adapter_Live_Item extends RecyclerView.Adapter<Adapter_Live_Item.ListItemViewHolder> {

    private final Context context;
    private Handler handler;
    private int itemType = 0; //0: f_Items, 1: m_Items, 4: t_Items
    @Override
    public void onBindViewHolder(final ListItemViewHolder hodler, final int position) {


        ArrayList<ITEM_DATA> datas = null;
        if(itemType == 0){
            datas = AppController.getInstance().getItemDatas().f_Items;
        } else if(itemType == 1){
            datas = AppController.getInstance().getItemDatas().m_Items;
        } else if(itemType == 4)
            datas = AppController.getInstance().getItemDatas().t_Items;
        else {
            return;
        }

        // A non-empty imgPath is loaded by Picasso into a square sized from R.dimen.opacity_15;
        // otherwise a built-in image is chosen by liveItemType.
        if(datas.get(position).imgPath != null && datas.get(position).imgPath.length() > 0) {


            Picasso.get()
                    .load(datas.get(position).imgPath)
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.opacity_15), context.getResources().getDimensionPixelSize(R.dimen.opacity_15))
                    .centerCrop()
                    .into(hodler.item_IV);



        } else {
            // Cancelling first stops a pending Picasso load, started for an earlier item in this
            // recycled view, from later replacing the base image.
            Picasso.get().cancelRequest(hodler.item_IV);
            hodler.item_IV.setImageResource(AppController.liveItemBaseImage[datas.get(position).liveItemType]);
        }

        hodler.item_TV.setText(datas.get(position).goldValue+"G");

        // The price is compared with the user's gold at bind time. E.g. a 500G item with 300 gold
        // held turns red and shows the purchase overlay, while a 300G item is affordable and stays
        // white.
        if(datas.get(position).goldValue > AppController.getInstance().getUserData().gold){
            hodler.item_TV.setTextColor(Color.RED);
            hodler.gold_purchase_FL.setVisibility(View.VISIBLE);
        } else {
            hodler.item_TV.setTextColor(Color.WHITE);
            hodler.gold_purchase_FL.setVisibility(View.GONE);
        }

        //일일,주말권의 경우 버튼 아래 멤버쉽으로 일일권 , 주말권 구매하여 주세요 가 안내되도록
        if(datas.get(position).key == 4 && !AppController.isGoldItem_club)
            hodler.weekendItem_TV.setVisibility(View.VISIBLE);
        else
            hodler.weekendItem_TV.setVisibility(View.GONE);

        // Selection comes only from the item's isSelect flag, which setSelect sets.
        if(datas.get(position).isSelect)
            hodler.select_IV.setVisibility(View.VISIBLE);
        else
            hodler.select_IV.setVisibility(View.GONE);

    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_live_item, parent, false);
        return new ListItemViewHolder(view);
    }


    public Adapter_Live_Item(Context context, Handler handler, int itemType) {

        this.context = context;
        this.handler = handler;
        this.itemType = itemType;

    }

    @Override
    public int getItemCount() {
        int count = 0;
        ArrayList<ITEM_DATA> datas = null;
        if(itemType == 0){
            datas = AppController.getInstance().getItemDatas().f_Items;
        } else if(itemType == 1){
            datas = AppController.getInstance().getItemDatas().m_Items;
        } else if(itemType == 4)
            datas = AppController.getInstance().getItemDatas().t_Items;
        else {
            return count;
        }
        return datas.size();
    }


    /**
     * Marks only the item at index select as selected and clears the rest; a negative value clears
     * every item. E.g. select 2 on five items leaves only index 2 true, and an index past the end
     * clears all. notifyDataSetChanged then rebinds every cell so each select mark matches the
     * flags.
     */
    public void setSelect(int select){
        ArrayList<ITEM_DATA> datas = null;
        if(itemType == 0){
            datas = AppController.getInstance().getItemDatas().f_Items;
        } else if(itemType == 1){
            datas = AppController.getInstance().getItemDatas().m_Items;
        } else if(itemType == 4)
            datas = AppController.getInstance().getItemDatas().t_Items;
        else {
            return;
        }

        if(select > -1) {
            for(int i =0; i< datas.size(); i++){
                ITEM_DATA data = datas.get(i);
                if(i == select) data.isSelect = true;
                else data.isSelect = false;
            }
        } else {
            for(int i =0; i< datas.size(); i++){
                ITEM_DATA data = datas.get(i);
                data.isSelect = false;
            }

        }


        notifyDataSetChanged();
    }


    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView item_TV, weekendItem_TV;
        public ImageView item_IV, select_IV;
        public FrameLayout gold_purchase_FL;
        public ListItemViewHolder(View v) {
            super(v);
            this.item_TV = v.findViewById(R.id.grid_item_live_item_TV);
            this.item_IV = v.findViewById(R.id.grid_item_live_item_IV);
            this.select_IV = v.findViewById(R.id.grid_item_live_item_select_IV);
            this.gold_purchase_FL = v.findViewById(R.id.grid_item_live_item_gold_purchase_FL);
            this.weekendItem_TV = v.findViewById(R.id.grid_item_live_item_weekendItem_TV);

        }
    }


}
