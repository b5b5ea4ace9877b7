/*
 * RecyclerView adapter that draws one cell for each entry of the shared send-item list held by the
 * AppController singleton. Each bind sizes the cell frame and its image from the device class
 * (phone or tablet), the orientation and the grid or strip mode. It also highlights type-0 entries
 * worth 1000 gold or more, shows the gold price and loads the image with Picasso. setPortrait
 * changes the column count and rebinds every row, and getType turns a category number into a
 * starting position, clamped to the last index. The view holder sets a default size of one third
 * of getScreenSize(0), which each bind then replaces.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.squareup.picasso.Picasso;

public class Adapter_NewLive_Item extends RecyclerView.Adapter
{
    private Context context;
    private Handler handler;
    /**
     * Fixed at construction: grid mode derives square cells from the screen size, while strip mode
     * uses a fixed dimension resource.
     */
    private boolean isGrid;

    /**
     * Starts true and changes only through setPortrait, which also forces a rebind because
     * rowCount is worked out during binding.
     */
    boolean isPortrait = true;
    public Adapter_NewLive_Item(Context context, Handler handler, boolean grid)
    {
        this.context = context;
        this.handler = handler;
        this.isGrid = grid;
    }

    @Override
    public int getItemCount()
    {
        // Reads the singleton on every call, so the count always matches the list's current size.
        return AppController.getInstance().getSendItemDatas().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        ListItemViewHolder holder = (ListItemViewHolder)viewHolder;
        AppController.Debug("Adapter_NewLive_Item - onBindViewHolder(position) : " + position);

        ViewGroup.LayoutParams rl_param = holder.main_FL.getLayoutParams();
        LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams)holder.item_IV.getLayoutParams();
        int width, i_width;
        int height, i_height;
        int rowCount;

        // Columns per screen: 3 or 6 on a phone and 5 or 8 on a tablet, for portrait and
        // landscape. For example, a phone in portrait with getScreenSize(0) of 1080 gets 360-pixel
        // cells.
        if(!AppController.getInstance().isTablet)	// 폰
        {
            if(isPortrait) {
                rowCount = 3;
            }
            else {
                rowCount = 6;
            }
        }
        else		// 타블렛
        {
            if(isPortrait) {
                rowCount = 5;
            }
            else {
                rowCount = 8;
            }
        }

        if(isGrid)
        {
            if(isPortrait)
            {
                // Width and height are the same, so grid cells are square. The image is narrowed
                // by the side padding and shortened by the top padding, so a 360 cell with 20
                // pixels of side padding gives a 340-pixel-wide image.
                width = AppController.getInstance().getScreenSize(0) / rowCount;
                height = AppController.getInstance().getScreenSize(0) / rowCount;
                i_width = (AppController.getInstance().getScreenSize(0) / rowCount) - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_side_padding_size);
            } else {
                width = AppController.getInstance().getScreenSize(1) / rowCount;
                height = AppController.getInstance().getScreenSize(1) / rowCount;
                i_width = (AppController.getInstance().getScreenSize(1) / rowCount) - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_side_padding_size);
            }

            i_height = height - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_top_padding_size);
            // Grid cells hide the divider line. Strip mode shows it again below, because recycled
            // holders keep whatever they were last given.
            holder.right_Line_TV.setVisibility(View.INVISIBLE);

            // Only a type-0 entry with 1000 gold or more gets the bad_c_2 background and yellow
            // text. Both branches set the colours so that a recycled holder never keeps the
            // highlight from another row.
            if(!(AppController.getInstance().getSendItemDatas().get(position).type == 0 && AppController.getInstance().getSendItemDatas().get(position).gold >= 1000))
            {
                holder.main_gold_LL.setBackgroundColor(Color.TRANSPARENT);
                holder.item_TV.setTextColor(Color.WHITE);
            }
            else {
                holder.main_gold_LL.setBackgroundResource(R.drawable.bad_c_2);
                holder.item_TV.setTextColor(Color.parseColor("#fee222"));
            }
        }
        else
        {
            // Strip mode uses the same fixed resource size for both sides, so these cells are also
            // square.
            width = context.getResources().getDimensionPixelSize(R.dimen.newlive_item_dialog_size);
            height = context.getResources().getDimensionPixelSize(R.dimen.newlive_item_dialog_size);

            // A type-0 image is reduced by the top padding on both axes, so i_width equals
            // i_height and the image stays square. Other types are narrowed by the side padding
            // instead.
            if(AppController.getInstance().getSendItemDatas().get(position).type == 0)
            {
                i_width = height - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_top_padding_size);
            }
            else
            {
                i_width = width - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_side_padding_size);
            }
            i_height = height - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_top_padding_size);
            holder.right_Line_TV.setVisibility(View.VISIBLE);

            if(!(AppController.getInstance().getSendItemDatas().get(position).type == 0 && AppController.getInstance().getSendItemDatas().get(position).gold >= 1000))
            {
                holder.main_gold_LL.setBackgroundColor(Color.BLACK);
                holder.item_TV.setTextColor(Color.WHITE);
            }
            else {
                holder.main_gold_LL.setBackgroundResource(R.drawable.bad_c_2);
                holder.item_TV.setTextColor(Color.parseColor("#fee222"));
            }
        }

        // A gold value of 0 hides both the price and the divider, overriding the visibility set
        // above. Any other value is shown with a G suffix, so 500 becomes "500G".
        if(AppController.getInstance().getSendItemDatas().get(position).gold == 0)
        {
            holder.item_TV.setVisibility(View.INVISIBLE);
            holder.right_Line_TV.setVisibility(View.INVISIBLE);
        }
        else
        {
            String gold = AppController.getInstance().getSendItemDatas().get(position).gold + "G";
            holder.item_TV.setText(gold);
            holder.item_TV.setVisibility(View.VISIBLE);
        }

        // The computed sizes take effect only once the changed params are set back on their views
        // below.
        img_param.width = i_width;
        img_param.height = i_height;

        rl_param.width = width;
        rl_param.height = height;

        holder.main_FL.setLayoutParams(rl_param);

        holder.item_IV.setLayoutParams(img_param);
        holder.item_IV.invalidate();

        AppController.Debug("Adapter_NewLive_Item - onBindViewHolder(imgWidth) : " + i_width);
        AppController.Debug("Adapter_NewLive_Item - onBindViewHolder(" + position + ")_imgPath : " + AppController.getInstance().getSendItemDatas().get(position).imgPath);

        // The same top padding is taken off both sides of the Picasso decode size for type-0
        // images.
        int i_space = context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_top_padding_size);

        // A null or empty path hides the image view and loads nothing.
        if(AppController.getInstance().getSendItemDatas().get(position).imgPath != null && AppController.getInstance().getSendItemDatas().get(position).imgPath.length() > 0)
        {
            // Type-0 images are centre-cropped to a square built from the screen size divided by
            // rowCount, even in strip mode. Landscape grid uses getScreenSize(1) and every other
            // case uses getScreenSize(0). Other types are fitted whole inside i_width by i_height
            // with centerInside.
            if(AppController.getInstance().getSendItemDatas().get(position).type == 0)
            {
                if(isGrid && !isPortrait) {
                    Picasso.get().load(AppController.getInstance().getSendItemDatas().get(position).imgPath).resize((AppController.getInstance().getScreenSize(1) / rowCount) - i_space, (AppController.getInstance().getScreenSize(1) / rowCount) - i_space).centerCrop().into(holder.item_IV);
                }
                else {
                    Picasso.get().load(AppController.getInstance().getSendItemDatas().get(position).imgPath).resize((AppController.getInstance().getScreenSize(0) / rowCount) - i_space, (AppController.getInstance().getScreenSize(0) / rowCount) - i_space).centerCrop().into(holder.item_IV);
                }
            }
            else
            {
                Picasso.get().load(AppController.getInstance().getSendItemDatas().get(position).imgPath).resize(i_width, i_height).centerInside().into(holder.item_IV);
            }

            holder.item_IV.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.item_IV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        // The row is inflated against the RecyclerView without attaching it, so it gets the
        // parent's layout params while the RecyclerView keeps control of adding it.
        View list = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_new_live_item_layout,
                        viewGroup,
                        false);

        return new ListItemViewHolder(list);
    }

    /**
     * An inner (non-static) class, because its constructor reads the outer adapter's context to
     * get the padding dimensions.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView weekendItem_TV;
        public ImageView item_back_IV;
        public FrameLayout main_FL;
        public TextView title_TV;
        public ImageView item_IV;
        public ImageView select_IV;
        public TextView count_TV;
        public FrameLayout purchase_FL;
        public TextView item_TV;
        public FrameLayout gold_purchase_FL;
        public TextView right_Line_TV;
        public LinearLayout main_gold_LL;

        public ListItemViewHolder(@NonNull View itemView)
        {
            super(itemView);

            item_back_IV = itemView.findViewById(R.id.item_back_IV);

            main_FL = (FrameLayout) itemView.findViewById(R.id.main_FL);
            ViewGroup.LayoutParams rl_param = main_FL.getLayoutParams();
            // Phone-portrait default of a third of getScreenSize(0). onBindViewHolder replaces it
            // on every bind.
            rl_param.width = AppController.getInstance().getScreenSize(0) / 3;
            rl_param.height = AppController.getInstance().getScreenSize(0) / 3;
            main_FL.setLayoutParams(rl_param);

            title_TV = itemView.findViewById(R.id.item_title_TV);
            item_IV = itemView.findViewById(R.id.item_IV);
            LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams)item_IV.getLayoutParams();
            // The cast needs item_IV to sit inside a LinearLayout in the row layout.
            img_param.width = (AppController.getInstance().getScreenSize(0) / 3) - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_side_padding_size);
            img_param.height = (AppController.getInstance().getScreenSize(0) / 3) - context.getResources().getDimensionPixelSize(R.dimen.live_horizontal_view_detail_item_dialog_top_padding_size);
            item_IV.setLayoutParams(img_param);

            select_IV = itemView.findViewById(R.id.select_IV);
            count_TV = itemView.findViewById(R.id.count_TV);
            purchase_FL = itemView.findViewById(R.id.purchase_FL);
            item_TV = itemView.findViewById(R.id.item_TV);
            gold_purchase_FL = itemView.findViewById(R.id.gold_purchase_FL);

            right_Line_TV = itemView.findViewById(R.id.right_Line_TV);
            main_gold_LL = itemView.findViewById(R.id.main_gold_LL);
        }
    }

    /**
     * Returns 0 for category 1 or any unknown value. Categories 2, 3 and 4 return the summed sizes
     * of the goldcon list, then the sticon list, then the adult sticon list, capped at the send
     * list's last index. For example, 10 goldcons, 5 sticons and 12 send items give 15 for
     * category 3, which is capped to 11. An empty send list makes that cap -1.
     */
    public int getType(int type, boolean isItem)
    {
        AppController.Debug("Adapter_NewLive_Item - setType(type) : " + type);

        int position = 0;

        switch (type)
        {
            case 1:
                break;
            case 2:
                if(AppController.getInstance().getLiveGoldconDatas().size() > AppController.getInstance().getSendItemDatas().size() - 1)
                    position = AppController.getInstance().getSendItemDatas().size() - 1;
                else
                    position = AppController.getInstance().getLiveGoldconDatas().size();

                break;
            case 3:
                if(AppController.getInstance().getLiveGoldconDatas().size() + AppController.getInstance().getLiveSticonDatas().size()
                        > AppController.getInstance().getSendItemDatas().size() - 1)
                    position = AppController.getInstance().getSendItemDatas().size() - 1;
                else
                    position = AppController.getInstance().getLiveGoldconDatas().size() + AppController.getInstance().getLiveSticonDatas().size();

                break;
            case 4:
                if(AppController.getInstance().getLiveGoldconDatas().size() + AppController.getInstance().getLiveSticonDatas().size()
                        + AppController.getInstance().getLiveSticonAdultDatas().size() > AppController.getInstance().getSendItemDatas().size() - 1)
                {
                    position = AppController.getInstance().getSendItemDatas().size() - 1;
                }
                else {
                    position = AppController.getInstance().getLiveGoldconDatas().size() + AppController.getInstance().getLiveSticonDatas().size() + AppController.getInstance().getLiveSticonAdultDatas().size();
                }

                break;
            default:
                break;
        }

        AppController.Debug("Adapter_NewLive_Item - setType(position) : " + position);
        AppController.Debug("Adapter_NewLive_Item - setType(getSendItemDatas.size) : " + AppController.getInstance().getSendItemDatas().size());
        return position;
    }

    /**
     * Rebinding every row is needed because both rowCount and the cell sizes are recalculated only
     * in onBindViewHolder.
     */
    public void setPortrait(boolean _isPortrait)
    {
        isPortrait = _isPortrait;
        notifyDataSetChanged();
    }
}
