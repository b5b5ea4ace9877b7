/*
 * Shows a list of STRING_DATA items in a RecyclerView, each row a text with a checkbox image that
 * follows the item's isSelect flag. The constructor keeps the caller's list by reference, and
 * getItemCount reads its size on every call. Changes the caller makes to that list, or to an
 * item's isSelect, show up once the RecyclerView rebinds the rows.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Adapter_StringData extends RecyclerView.Adapter {

    private Context context = null;
    private Handler handler = null;
    /**
     * Declared as a raw ArrayList, so each read in onBindViewHolder has to cast the element back
     * to STRING_DATA.
     */
    private ArrayList stringDatas;

    public Adapter_StringData(final Context context, final Handler handler, ArrayList<STRING_DATA> stringDatas) {
        this.context = context;
        this.handler = handler;
        this.stringDatas = stringDatas;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_string_data, viewGroup, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Forwards to the typed overload below; the cast holds because onCreateViewHolder only
        // returns ListItemViewHolder.
        onBindViewHolder((ListItemViewHolder) holder, position);
    }

    public void onBindViewHolder(ListItemViewHolder holder, final int position) {

        // Both branches set an image because holders are recycled, so a row that showed another
        // item must not keep that item's check state.
        if(((STRING_DATA)stringDatas.get(position)).isSelect)
        {
            holder.select_IV.setImageResource(R.drawable.chk_on);
        }
        else
        {
            holder.select_IV.setImageResource(R.drawable.chk_off);
        }

        AppController.Debug("Adapter_StringData - onBindViewHolder(position) : " + position);
        holder.content_TV.setText(((STRING_DATA)stringDatas.get(position)).string);
    }

    @Override
    public int getItemCount() {
        return stringDatas.size();
    }

    public final static class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView content_TV = null;
        public ImageView select_IV = null;

        public ListItemViewHolder(final View itemView) {
            super(itemView);
            content_TV = (TextView) itemView.findViewById(R.id.content_TV);
            select_IV = (ImageView) itemView.findViewById(R.id.select_IV);

        }
    }
}
