/*
 * Shows the user's gift sticons as a grid backed by AppController's giftSticonData list. Each cell
 * has an image, either a held count or a purchase overlay, and a selection mark. Binding and
 * counting read that shared list directly. setSelect rewrites the list's isSelect flags and
 * rebinds the whole grid.
 */
package com.obvolio.tv.data;

import android.content.Context;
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

public class Adapter_Live_Sticon extends RecyclerView.Adapter<Adapter_Live_Sticon.ListItemViewHolder> {

    private final Context context;
    private Handler handler;
    @Override
    public void onBindViewHolder(final ListItemViewHolder hodler, final int position) {


        // A non-empty img_path loads through Picasso at the opacity_15 dimension size. Otherwise
        // any pending load is cancelled and the image cleared, so a recycled cell does not keep
        // the previous sticon's picture.
        if(AppController.getInstance().getItemDatas().giftSticonData.get(position).img_path != null && AppController.getInstance().getItemDatas().giftSticonData.get(position).img_path.length() > 0) {


            Picasso.get()
                    .load(AppController.getInstance().getItemDatas().giftSticonData.get(position).img_path)
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.opacity_15), context.getResources().getDimensionPixelSize(R.dimen.opacity_15))
                    .centerCrop()
                    .into(hodler.item_IV);



        } else {
            Picasso.get().cancelRequest(hodler.item_IV);
            hodler.item_IV.setImageDrawable(null);
        }

        if(AppController.getInstance().getItemDatas().giftSticonData.get(position).isSelect)
            hodler.select_IV.setVisibility(View.VISIBLE);
        else
            hodler.select_IV.setVisibility(View.GONE);

        // A count of zero or less shows the purchase overlay with empty text; a positive count
        // shows as e.g. "x3" for three held.
        if(AppController.getInstance().getItemDatas().giftSticonData.get(position).count <= 0) {
            hodler.purchase_FL.setVisibility(View.VISIBLE);
            hodler.item_TV.setText("");
        } else {
            hodler.purchase_FL.setVisibility(View.GONE);
            hodler.item_TV.setText("x" + AppController.getInstance().getItemDatas().giftSticonData.get(position).count);
        }

    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_live_sticon, parent, false);

        return new ListItemViewHolder(view);
    }


    public Adapter_Live_Sticon(Context context, Handler handler) {

        this.context = context;
        this.handler = handler;

    }

    @Override
    public int getItemCount() {
        return AppController.getInstance().getItemDatas().giftSticonData.size();
    }


    /**
     * Sets isSelect only at index select and clears the others. Any negative value clears all, and
     * an index past the end also leaves none selected. notifyDataSetChanged rebinds every cell so
     * each select mark follows the new flags.
     */
    public void setSelect(int select){
        ArrayList<STICON_DATA> sticonDatas = AppController.getInstance().getItemDatas().giftSticonData;
        if(select > -1) {
            for(int i =0; i< sticonDatas.size(); i++){
                STICON_DATA data = sticonDatas.get(i);
                if(i == select) data.isSelect = true;
                else data.isSelect = false;
            }
        } else {
            for(int i =0; i< sticonDatas.size(); i++){
                STICON_DATA data = sticonDatas.get(i);
                data.isSelect = false;
            }

        }

        notifyDataSetChanged();
    }


    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView item_TV;
        public ImageView item_IV, select_IV;
        public FrameLayout purchase_FL;

        public ListItemViewHolder(View v) {
            super(v);
            this.item_TV = v.findViewById(R.id.grid_item_live_sticon_TV);
            this.item_IV = v.findViewById(R.id.grid_item_live_sticon_IV);
            this.select_IV = v.findViewById(R.id.grid_item_live_sticon_select_IV);
            this.purchase_FL = v.findViewById(R.id.grid_item_live_sticon_purchase_FL);


        }
    }


}
