/*
 * Binds RecyclerView rows from one of five AppController lists, picked by the cateKey given at
 * construction; getItemCount and onBindViewHolder test the same keys, so the count and the rows
 * come from the same list. Each row shows a nickname, a rankScore, an on-air badge driven by
 * vodKey and a profile photo loaded through Picasso. For keys 6002 and 6003, rows also show a
 * checkbox whose visibility follows editMode, which setEdit changes before redrawing the rows;
 * keys 4011 and 4012 add a rank label.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Adapter_MainList_BJ extends RecyclerView.Adapter<Adapter_MainList_BJ.ListItemViewHolder> {

    private Context context;
    private Handler handler;
    private int cateKey;
    /**
     * Read only for keys 6002 and 6003 and changed through setEdit.
     */
    boolean editMode = false;

    public Adapter_MainList_BJ(Context context, Handler handler, int cateKey) {
        this.context = context;
        this.handler = handler;
        this.cateKey = cateKey;
    }

    @Override
    public int getItemCount() {
        int results = 0;
        // Any other cateKey yields 0, leaving the list empty.
        if (cateKey == 6002) {
            results = AppController.getInstance().getFavorite_BJ_Datas().size();
        } else if (cateKey == 6003) {
            results = AppController.getInstance().getLast_BJ_Datas().size();
        } else if (cateKey == 8003) {
            results = AppController.getInstance().getSearch_datas().searchBJDatas.size();
        } else if (cateKey == 4011) {
            results = AppController.getInstance().getList_VeteranBJ_Datas().size();
        } else if (cateKey == 4012) {
            results = AppController.getInstance().getList_NewBJ_Datas().size();
        }

        return results;
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, final int position) {
        BJ_DATA bj_data = null;

        if (cateKey == 6002) {
            bj_data = AppController.getInstance().getFavorite_BJ_Datas().get(position);

            // check_IV shows only in edit mode; for the other keys it stays as the layout inflates
            // it.
            if (!editMode) {
                holder.check_IV.setVisibility(View.GONE);
            } else {
                holder.check_IV.setVisibility(View.VISIBLE);
            }
        } else if (cateKey == 6003) {
            bj_data = AppController.getInstance().getLast_BJ_Datas().get(position);

            if (!editMode) {
                holder.check_IV.setVisibility(View.GONE);
            } else {
                holder.check_IV.setVisibility(View.VISIBLE);
            }
        } else if (cateKey == 8003) {
            bj_data = AppController.getInstance().getSearch_datas().searchBJDatas.get(position);
        } else if (cateKey == 4011) {
            bj_data = AppController.getInstance().getList_VeteranBJ_Datas().get(position);
        } else if (cateKey == 4012) {
            bj_data = AppController.getInstance().getList_NewBJ_Datas().get(position);
        }

        // Reached when cateKey matches none of the five keys, leaving the holder's views
        // untouched.
        if (bj_data == null) {
            return;
        }

        // The checkbox image mirrors each item's isSelect flag, so a rebind after setEdit or a
        // data change shows the current selection.
        if (cateKey == 6002 || cateKey == 6003) {
            if (bj_data.isSelect) {
                holder.check_IV.setImageResource(R.drawable.ic_checkbox_on);
            } else {
                holder.check_IV.setImageResource(R.drawable.ic_checkbox_off);
            }
        }

        // rank_TV is made visible only for keys 4011 and 4012; no branch here hides it.
        if (cateKey == 4011 || cateKey == 4012) {
            holder.rank_TV.setVisibility(View.VISIBLE);
            holder.rank_TV.setText(bj_data.rank);
        }

        AppController.Debug("Adapter_MainList_BJ - onBindViewHolder(position) : " + position);
        holder.nick_TV.setText(bj_data.nickName);
        AppController.Debug("Adapter_MainList_BJ - onBindViewHolder(data.rankScore) : " + bj_data.rankScore);
        // Concatenating with an empty string turns the score into text for setText.
        holder.likeCount_TV.setText("" + bj_data.rankScore);

        // vodKey is empty or a number string (as in Custom_Dialog). Above 0 marks the row on air;
        // empty, 0 or below hides the badge.
        AppController.Debug("Adapter_MainList_BJ - onBindViewHolder(vodKey) : " + bj_data.vodKey);
        if (!bj_data.vodKey.equals("") && 0 < Integer.parseInt(bj_data.vodKey)) {
            holder.onair_IV.setVisibility(View.VISIBLE);
            holder.onair_TV.setVisibility(View.VISIBLE);
            holder.onair_TV.setTextColor(Color.parseColor("#ff2a58"));
        } else {
            holder.onair_IV.setVisibility(View.INVISIBLE);
            holder.onair_TV.setVisibility(View.INVISIBLE);
        }

        // With no photo URL, the pending Picasso request is cancelled first, so a load started for
        // the recycled holder's previous row cannot later replace the default icon.
        if (null == bj_data.photo_url || 0 >= bj_data.photo_url.length()) {
            Picasso.get().cancelRequest(holder.photo_IV);
            holder.photo_IV.setImageResource(R.drawable.ic_profile);
        } else {
            // Both resize dimensions use im_circle_bj_row_height, so centerCrop cuts the photo to
            // a square; ic_profile shows while it loads.
            Picasso.get()
                    .load(bj_data.photo_url)
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.im_circle_bj_row_height),
                            context.getResources().getDimensionPixelSize(R.dimen.im_circle_bj_row_height))
                    .centerCrop()
                    .placeholder(R.drawable.ic_profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.photo_IV);
        }
    }

    @Override
    public Adapter_MainList_BJ.ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_main_list_bj, parent, false);
        return new Adapter_MainList_BJ.ListItemViewHolder(view);
    }

    /**
     * Static, so it holds only the row's view references, looked up once when the holder is
     * created.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo_IV;
        public TextView nick_TV;
        public TextView likeCount_TV;
        public TextView onair_TV;
        public ImageView onair_IV;
        public LinearLayout main_LL;
        public ImageView check_IV;
        public TextView rank_TV;

        public ListItemViewHolder(View view) {
            super(view);
            main_LL = (LinearLayout) view.findViewById(R.id.main_LL);
            nick_TV = (TextView) view.findViewById(R.id.nick_TV);
            onair_TV = (TextView) view.findViewById(R.id.onair_TV);
            likeCount_TV = (TextView) view.findViewById(R.id.likeCount_TV);
            check_IV = (ImageView) view.findViewById(R.id.check_IV);
            photo_IV = (ImageView) view.findViewById(R.id.photo_IV);
            onair_IV = (ImageView) view.findViewById(R.id.onair_IV);
            rank_TV = (TextView) view.findViewById(R.id.rank_TV);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which is what makes each checkbox appear or
     * disappear after editMode changes.
     */
    public void setEdit(boolean state) {
        editMode = state;
        notifyDataSetChanged();
    }
}
