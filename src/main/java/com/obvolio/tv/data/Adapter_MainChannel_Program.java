/*
 * Shows program cards in a RecyclerView from one of three AppController program lists (channel,
 * favorite or last), chosen by listType. The card width is computed once in the constructor from
 * the screen size. Each new holder applies that width with height set to width*3/2, and Picasso
 * resizes backgrounds to the same size. setEdit switches a mode in which every card shows a check
 * image reflecting its item's isSelect flag, then redraws all rows.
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

public class Adapter_MainChannel_Program extends RecyclerView.Adapter<Adapter_MainChannel_Program.ListItemViewHolder> {

    private Context context;
    public Handler handler;

    public static final int PROGRAM_TYPE_CHANNEL = 0;
    public static final int PROGRAM_TYPE_FAVORITE = 1;

    private int listType;
    boolean editMode = false;

    public static final int PROGRAM_TYPE_LAST = 2;

    /**
     * Set in the constructor before any holder exists. The inner holder reads it, so it must be
     * computed before the first onCreateViewHolder.
     */
    int itemWidth;

    /**
     * Non-static so that it can read the adapter's itemWidth when sizing its views.
     */
    public class ListItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout back_FL;
        public ImageView back_IV, check_IV, adult_IV;
        public TextView title_TV, content_TV, type_TV;

        private Handler handler;

        public ListItemViewHolder(View row, Handler handler) {
            super(row);
            this.handler = handler;

            back_IV = (ImageView) row.findViewById(R.id.back_IV);
            adult_IV = (ImageView) row.findViewById(R.id.adult_IV);
            type_TV = (TextView) row.findViewById(R.id.type_TV);
            title_TV = (TextView) row.findViewById(R.id.title_TV);
            content_TV = (TextView) row.findViewById(R.id.content_TV);
            back_FL = (FrameLayout) row.findViewById(R.id.back_FL);
            check_IV = (ImageView) row.findViewById(R.id.check_IV);

            // Height is width*3/2 in integer arithmetic, so a width of 301 gives 451. The frame
            // and the image view get the same size.
            RecyclerView.LayoutParams mlayout = (RecyclerView.LayoutParams) back_FL.getLayoutParams();
            mlayout.width = itemWidth;
            mlayout.height = itemWidth*3/2;
            back_FL.setLayoutParams(mlayout);

            FrameLayout.LayoutParams mparam = (FrameLayout.LayoutParams) back_IV.getLayoutParams();
            mparam.width = itemWidth;
            mparam.height = itemWidth*3/2;
            back_IV.setLayoutParams(mparam);
        }
    }

    public Adapter_MainChannel_Program(Context context, Handler handler, int listType) {
        this.context = context;
        this.handler = handler;
        this.listType = listType;

        // Half of the value getScreenSize(0) returns, minus the x97 dimension. For example, 1080
        // with x97 at 97 pixels gives 540-97 = 443 pixels.
        itemWidth = AppController.getInstance().getScreenSize(0)/2-context.getResources().getDimensionPixelSize(R.dimen.x97);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        ArrayList<PROGRAM_DATA> program_datas = null;
        if (listType == PROGRAM_TYPE_CHANNEL) program_datas = AppController.getInstance().getChannel_PROGRAM_Datas();
        else if (listType == PROGRAM_TYPE_FAVORITE) program_datas = AppController.getInstance().getFavorite_PROGRAM_Datas();
        else if (listType == PROGRAM_TYPE_LAST) program_datas = AppController.getInstance().getLast_PROGRAM_Datas();
        // An unknown listType leaves the list null, so binding does nothing.
        if (program_datas == null) return;

        if (program_datas.get(position).backgroundPath != null && program_datas.get(position).backgroundPath.length() > 0) {
            // The background loads at the card's exact size with planbox as its placeholder. When
            // there is no path, any pending request is cancelled so a late load cannot replace
            // planbox on a recycled card.
            Picasso.get().load(program_datas.get(position).backgroundPath).resize(itemWidth, itemWidth*3/2).centerCrop().placeholder(R.drawable.planbox).into(holder.back_IV);
        } else {
            Picasso.get().cancelRequest(holder.back_IV);
            holder.back_IV.setImageResource(R.drawable.planbox);
        }

        // The check image shows only in edit mode, but its selected or unselected drawable is set
        // every time, so switching edit mode needs only a refresh.
        if (editMode) holder.check_IV.setVisibility(View.VISIBLE);
        else holder.check_IV.setVisibility(View.GONE);

        if (program_datas.get(position).isSelect) holder.check_IV.setImageResource(R.drawable.mainchannel_selected);
        else holder.check_IV.setImageResource(R.drawable.mainchannel_ignore);

        holder.title_TV.setText(program_datas.get(position).title);
        holder.content_TV.setText(program_datas.get(position).content);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_channel_item, parent, false);
        return new ListItemViewHolder(view, handler);
    }

    @Override
    public int getItemCount() {
        // An unknown listType leaves the count at 0.
        int itemCount = 0;
        if (listType == PROGRAM_TYPE_CHANNEL) {
            itemCount = AppController.getInstance().getChannel_PROGRAM_Datas().size();
        } else if (listType == PROGRAM_TYPE_FAVORITE) {
            itemCount = AppController.getInstance().getFavorite_PROGRAM_Datas().size();
        } else if (listType == PROGRAM_TYPE_LAST) {
            itemCount = AppController.getInstance().getLast_PROGRAM_Datas().size();
        }
        return itemCount;
    }

    /**
     * Redraws every row because the check visibility of each visible card depends on this flag.
     */
    public void setEdit(boolean isEdit) {
        AppController.Debug("Adapter_MainChannel_Program - setEdit(isEdit) : " + isEdit);

        editMode = isEdit;
        this.notifyDataSetChanged();
    }
}
