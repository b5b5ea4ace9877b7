/*
 * RecyclerView adapter that shows a list of PROGRAM_DATA supplied by the caller as header cards,
 * each a background image with a title and content text. The image size is read once from
 * dimension resources in the constructor. The holder then applies that size to the card frame and
 * image view, and binding passes it to Picasso's resize, so all three stay the same. setData swaps
 * the list and rebinds every row.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_Program_Header extends RecyclerView.Adapter
{
    private Context context;
    public Handler handler;

    ArrayList<PROGRAM_DATA> data;
    int imageWidth;
    int imageHeight;

    public Adapter_Program_Header(Context context, Handler handler, ArrayList<PROGRAM_DATA> data)
    {
        this.context = context;
        this.handler = handler;

        // Rejecting null here lets getItemCount and onBindViewHolder call data without checking it
        // first.
        if (data == null) {
            throw new IllegalArgumentException("data must not be null");
        }

        this.data = data;

        // Read once and kept, because every holder and every Picasso request reuses these pixel
        // sizes.
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.program_header_width);
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.program_header_height);
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Replaces the list reference itself rather than copying it, and then rebinds all rows.
     */
    public void setData(ArrayList<PROGRAM_DATA> _data)
    {
        data = _data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        ListItemViewHolder holder = (ListItemViewHolder)viewHolder;

        // With a path, Picasso shows the poster placeholder while it loads and centre-crops the
        // result to the card size.
        if(data.get(position).backgroundPath != null && data.get(position).backgroundPath.length() > 0)
        {
            Picasso.get().load(data.get(position).backgroundPath).resize(imageWidth, imageHeight).placeholder(R.drawable.ic_main_poster).centerCrop().into(holder.back_IV);
        }
        else
        {
            // Cancelling first stops a load started for this recycled view's earlier row from
            // finishing later and covering the fallback poster.
            Picasso.get().cancelRequest(holder.back_IV);
            holder.back_IV.setImageResource(R.drawable.ic_main_poster);
        }

        holder.title_TV.setText(data.get(position).title);
        holder.content_TV.setText(data.get(position).content);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        View list = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_program_header_layout,
                        viewGroup,
                        false);

        return new ListItemViewHolder(list, handler);
    }

    /**
     * An inner (non-static) class, so it can read the adapter's imageWidth and imageHeight when
     * sizing its views.
     */
    public class ListItemViewHolder extends RecyclerView.ViewHolder
    {
        private Handler handler;
        public ImageView back_IV;
        public ImageView adult_IV;
        public FrameLayout back_FL;
        public TextView type_TV;
        public TextView title_TV;
        public TextView content_TV;

        public ListItemViewHolder(@NonNull View itemView, Handler handler)
        {
            super(itemView);
            this.handler = handler;

            back_IV = itemView.findViewById(R.id.back_IV);
            adult_IV = itemView.findViewById(R.id.adult_IV);
            type_TV = itemView.findViewById(R.id.program_type_TV);
            title_TV = itemView.findViewById(R.id.program_title_TV);
            content_TV = itemView.findViewById(R.id.content_TV);

            back_FL = itemView.findViewById(R.id.back_FL);
            // The cast holds only while back_FL is the inflated row's root, whose params come from
            // the RecyclerView parent.
            ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams)back_FL.getLayoutParams();
            param.width = imageWidth;
            param.height = imageHeight;
            back_FL.setLayoutParams(param);

            // The cast needs back_IV to be a direct child of a FrameLayout.
            FrameLayout.LayoutParams img_param = (FrameLayout.LayoutParams)back_IV.getLayoutParams();
            img_param.width = imageWidth;
            img_param.height = imageHeight;
            back_IV.setLayoutParams(img_param);
        }
    }
}
