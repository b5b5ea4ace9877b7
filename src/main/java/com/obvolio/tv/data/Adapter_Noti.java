/*
 * RecyclerView adapter that lists the notifications held in AppController's noti list. Each row
 * shows the type title, date and message content of one entry, and the row count is read live from
 * the same list.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;

public class Adapter_Noti extends RecyclerView.Adapter
{
    private Context context;
    private Handler handler;

    public Adapter_Noti(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getItemCount()
    {
        // The size is read from the singleton on each call, so rows follow whatever the shared
        // list currently holds.
        return AppController.getInstance().getNotiDatas().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        ListItemViewHolder holder = (ListItemViewHolder)viewHolder;

        // Views are only given text here; layout and sizing come entirely from row_noti_layout.
        holder.type_TV.setText(AppController.getInstance().getNotiDatas().get(position).typeTitle);
        holder.date_TV.setText(AppController.getInstance().getNotiDatas().get(position).date);
        holder.msg_TV.setText(AppController.getInstance().getNotiDatas().get(position).content);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        View list = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_noti_layout,
                        viewGroup,
                        false);

        return new ListItemViewHolder(list);
    }

    /**
     * Static, because it needs nothing from the adapter. It looks up the three TextViews once per
     * inflated row, so binding skips findViewById.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView type_TV;
        public TextView date_TV;
        public TextView msg_TV;

        public ListItemViewHolder(@NonNull View itemView)
        {
            super(itemView);

            type_TV = itemView.findViewById(R.id.noti_type_TV);
            date_TV = itemView.findViewById(R.id.date_TV);
            msg_TV = itemView.findViewById(R.id.msg_TV);
        }
    }
}
