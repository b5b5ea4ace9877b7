/*
 * Binds the purchased-VOD list held by AppController into RecyclerView rows, reading the shared
 * list afresh on each bind and on each count instead of keeping a copy. The constructor derives
 * pixel sizes from resources and screen size, and onCreateViewHolder and the holder use them to
 * size each row and its thumbnail. Binding fills text, images and badges, marks the last row with
 * a bottom margin, and wires click listeners. Row taps go to the caller's Handler, and publisher
 * taps open a web page. setEdit switches checkbox display and rebinds every row.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;
import android.annotation.SuppressLint;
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Item count and row content come from AppController.getInstance().getPurchase_VOD_Datas(), so any
 * change to that list must be followed by a notify call on this adapter, or rows and positions can
 * disagree.
 */
public class Adapter_Purchased_Vod extends RecyclerView.Adapter<Adapter_Purchased_Vod.ListItemViewHolder> {

    private Context context;
    /**
     * Receives row taps as message 2060, with the tapped position in arg1.
     */
    private Handler handler;


    /**
     * Set by the constructor before any holder exists, and used both as the row height and as the
     * thumbnail height.
     */
    int itemHeight = 0;
    int videoWidth;
    int itemMargin;
    int topMargin;

    /**
     * When true, each bound row shows its selection checkbox. It changes only through setEdit,
     * which rebinds every row.
     */
    boolean edit = false;


    /**
     * Non-static, so its constructor can read the outer adapter's videoWidth and itemHeight to
     * size the thumbnail.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView video_IV;
        public ImageView adult_IV;
        public TextView title_TV;
        public TextView bj_TV;
        public TextView joinCount_TV;
        public TextView likeCount_TV;
        public ImageView joinCount_IV;
        public ImageView likeCount_IV;
        public FrameLayout back_FL;
        public TextView type_TV;
        public TextView charged_TV;
        public LinearLayout fanbook_LL;
        public ImageView check_IV;
        public TextView duration_TV;

        public ImageView new_bj_IV;

        // 구매한 Vod 유효날짜
        public ImageView period_IV;
        public TextView period_TV;

        public TextView level_TV;

        public FrameLayout dragon_FL;
        public ImageView dragon_IV;

        public ListItemViewHolder(View itemView) {
            super(itemView);

            video_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_thumnail_IV);
            adult_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_adult_IV);
            title_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_title_TV);
            bj_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_bj_TV);
            joinCount_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_joinCount_TV);
            likeCount_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_likeCount_TV);
            joinCount_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_joinCount_IV);
            likeCount_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_likeCount_IV);
            back_FL = (FrameLayout) itemView.findViewById(R.id.list_item_purchased_vod_back_FL);
            type_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_type_TV);
            charged_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_charged_TV);
            fanbook_LL = (LinearLayout) itemView.findViewById(R.id.list_item_purchased_vod_fanbook_LL);
            check_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_check_IV);
            new_bj_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_bj_new_IV);
            duration_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_duration_TV);
            period_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_period_IV);
            period_TV = (TextView) itemView.findViewById(R.id.list_item_purchased_vod_period_TV);

            dragon_FL = (FrameLayout) itemView.findViewById(R.id.list_item_purchased_vod_dragon_FL);
            dragon_IV = (ImageView) itemView.findViewById(R.id.list_item_purchased_vod_dragon_IV);

            // The cast requires the thumbnail's parent in list_item_vod_purchased to be a
            // FrameLayout. The thumbnail gets the same height as the row and the width computed in
            // the adapter constructor.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)video_IV.getLayoutParams();
            params.width = videoWidth;
            params.height = itemHeight;
            video_IV.setLayoutParams(params);
        }
    }

    /**
     * Returns true only when limitDate is strictly later than the current second. It returns false
     * when they are equal or when either string fails to parse as yyyy-MM-dd HH:mm:ss, so an
     * unparsable date is shown as expired.
     */
    private boolean checkDate2(String checkDate) {

        try {
            long currentDate = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // Formatting now and parsing it back drops the milliseconds, so both dates are
            // compared at one-second precision.
            String strDate = simpleDateFormat.format(new Date(currentDate));

            AppController.Debug("Adapter_Purchased_Vod - checkDate(strDate) : " + strDate);
            AppController.Debug("Adapter_Purchased_Vod - checkDate(limit) : " + checkDate);

            Date curDate = simpleDateFormat.parse(strDate);
            Date limitDate = simpleDateFormat.parse(checkDate);

            if (limitDate.after(curDate))
                return true;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * The cast requires back_FL to be the row's root view, a direct child of the RecyclerView.
     */
    private void applyBottomMargin(ListItemViewHolder holder) {

        ViewGroup.MarginLayoutParams params=(RecyclerView.LayoutParams)holder.back_FL.getLayoutParams();
        params.bottomMargin = itemMargin;
        holder.back_FL.setLayoutParams(params);
    }

    /**
     * Rows are recycled, so a holder that was once the last row must have its extra bottom margin
     * reset here.
     */
    private void clearBottomMargin(ListItemViewHolder holder) {

        ViewGroup.MarginLayoutParams params=(RecyclerView.LayoutParams)holder.back_FL.getLayoutParams();
        params.bottomMargin = 0;
        holder.back_FL.setLayoutParams(params);
    }


    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {
        AppController.Debug("Adapter_MainList_Video - onBindViewHolder(position) : " + position);

        // Only the final item gets the bottom margin. With 5 items, position 4 gets itemMargin and
        // positions 0 to 3 get 0.
        if (position == AppController.getInstance().getPurchase_VOD_Datas().size() - 1)
            applyBottomMargin(holder);
        else
            clearBottomMargin(holder);


        if (edit) {
            holder.check_IV.setVisibility(View.VISIBLE);
        }
        else {
            holder.check_IV.setVisibility(View.GONE);
        }

        // The check image is set even when edit is off and the box is hidden, so it is already
        // correct when setEdit(true) shows it.
        if (AppController.getInstance().getPurchase_VOD_Datas().get(position).isSelect) {
            holder.check_IV.setImageResource(R.mipmap.list_btn_checkbox_press);
        }
        else {
            holder.check_IV.setImageResource(R.mipmap.list_btn_checkbox_normal);
        }


        // The position is stored as a tag because the listeners below read it back from the
        // clicked view when the tap happens.
        holder.fanbook_LL.setTag(position);
        holder.back_FL.setTag(position);

        if (AppController.getInstance().getPurchase_VOD_Datas().get(position).adult.equals("Y"))
            holder.adult_IV.setVisibility(View.VISIBLE);
        else
            holder.adult_IV.setVisibility(View.GONE);

        holder.bj_TV.setText(AppController.getInstance().getPurchase_VOD_Datas().get(position).bjNick);
        holder.joinCount_TV.setText(""+AppController.getInstance().getPurchase_VOD_Datas().get(position).viewCount);
        holder.likeCount_TV.setText(""+AppController.getInstance().getPurchase_VOD_Datas().get(position).likeCount);

        String thumnail_path = AppController.getInstance().getPurchase_VOD_Datas().get(position).thumnail_path;

        // A null or empty path cancels any pending Picasso load into this recycled ImageView.
        // Otherwise a late image for an earlier item could replace the placeholder.
        if (thumnail_path != null && thumnail_path.length() > 0) {
            Picasso.get().load(thumnail_path).placeholder(R.drawable.bg_edit).fit().centerCrop().into(holder.video_IV);
        }
        else {
            Picasso.get().cancelRequest(holder.video_IV);
            holder.video_IV.setImageResource(R.drawable.bg_edit);
        }

        holder.title_TV.setText(AppController.getInstance().getPurchase_VOD_Datas().get(position).title);


        // A new listener is attached on each bind. It looks up bjKey at click time by using the
        // tag as the position, and sends only that key in a fresh BJ_DATA.
        holder.fanbook_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BJ_DATA bjData = new BJ_DATA();
                bjData.bjKey = AppController.getInstance().getPurchase_VOD_Datas().get((int)view.getTag()).bjKey;

                AppController.moveWebPage(context, "P", bjData);
            }
        });

        holder.back_FL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends message 2060 to the caller's handler, with the tapped position as arg1 and
                // 0 as arg2.
                handler.sendMessage(handler.obtainMessage(2060, (int)view.getTag(), 0));
            }
        });

        // A newTag of 7 shows the new-publisher icon, while 8 or more hides it.
        if (AppController.getInstance().getPurchase_VOD_Datas().get(position).newTag < 8)
            holder.new_bj_IV.setVisibility(View.VISIBLE);
        else
            holder.new_bj_IV.setVisibility(View.GONE);

        // The charged label shows only when price is non-empty and parses to a positive integer.
        // "1500" shows it, while "0" or "" hides it.
        if (AppController.getInstance().getPurchase_VOD_Datas().get(position).price != null && AppController.getInstance().getPurchase_VOD_Datas().get(position).price.length() > 0 && Integer.parseInt(AppController.getInstance().getPurchase_VOD_Datas().get(position).price) > 0) {
            holder.charged_TV.setVisibility(View.VISIBLE);
        } else holder.charged_TV.setVisibility(View.GONE);

        // deviceType 1 or 2 gets the reward_watching label. Any other value, 0 included, gets
        // full_length.
        if (AppController.getInstance().getPurchase_VOD_Datas().get(position).deviceType == 2 || AppController.getInstance().getPurchase_VOD_Datas().get(position).deviceType == 1)
            holder.type_TV.setText(R.string.reward_watching);
        else
            holder.type_TV.setText(R.string.full_length);


        // Formatted date and duration go on two lines of one TextView, separated by a newline.
        String dateOfTime = AppController.getVodDate(AppController.getInstance().getPurchase_VOD_Datas().get(position).date)
                + "\n" + AppController.getInstance().getPurchase_VOD_Datas().get(position).duration;
        holder.duration_TV.setText(dateOfTime);


        // Still valid gives a red clock and the days_left format string filled with the raw
        // limitDate text. Expired or unparsable gives a gray clock and limitDate followed by the
        // expired string.
        if (checkDate2(AppController.getInstance().getPurchase_VOD_Datas().get(position).limitDate)) {
            holder.period_IV.setImageResource(R.mipmap.clock_icon_red);
            holder.period_TV.setTextColor(Color.parseColor("#c25859"));
            holder.period_TV.setText(String.format(context.getResources().getString(R.string.days_left), AppController.getInstance().getPurchase_VOD_Datas().get(position).limitDate));
        }
        else {
            holder.period_IV.setImageResource(R.mipmap.clock_icon_gray);
            holder.period_TV.setTextColor(Color.parseColor("#b1b1b1"));
            holder.period_TV.setText(AppController.getInstance().getPurchase_VOD_Datas().get(position).limitDate + context.getResources().getString(R.string.expired));
        }


        // Both the frame and the icon are toggled together, so either both show or both hide.
        if (AppController.getInstance().getPurchase_VOD_Datas().get(position).dragonCount > 0) {
            holder.dragon_FL.setVisibility(View.VISIBLE);
            holder.dragon_IV.setVisibility(View.VISIBLE);
        }
        else {
            holder.dragon_FL.setVisibility(View.GONE);
            holder.dragon_IV.setVisibility(View.GONE);
        }
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppController.Debug("Adapter_Purchased_Vod - onCreateViewHolder()");

        // Passing parent with attachToRoot false gives the view RecyclerView.LayoutParams, which
        // the cast below and the bottom-margin methods rely on.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_vod_purchased, parent, false);

        // Every row gets the same height and top margin, with itemMargin on the left and right.
        ViewGroup.MarginLayoutParams params=(RecyclerView.LayoutParams)view.getLayoutParams();
        params.height = itemHeight;
        params.topMargin = topMargin;
        params.rightMargin = params.leftMargin = itemMargin;
        view.setLayoutParams(params);

        return new ListItemViewHolder(view);
    }

    /**
     * Pixel sizes are read from resources once here, so they stay fixed for this adapter's
     * lifetime even if the screen size later changes.
     */
    public Adapter_Purchased_Vod(Context context, Handler handler) {
        AppController.Debug("Adapter_Purchased_Vod - Adapter_Purchased_Vod()");

        this.context = context;
        this.itemMargin = this.context.getResources().getDimensionPixelSize(R.dimen.item_margin);
        this.topMargin = this.context.getResources().getDimensionPixelSize(R.dimen.item_margin2);
        final int menu_height = this.context.getResources().getDimensionPixelSize(R.dimen.main_bottom_view_height);
        this.handler = handler;

        // Thumbnail width is 45% of the value from getScreenSize(0) after both side margins and
        // the bottom-menu height are subtracted. For example, with 1920, itemMargin 20 and menu
        // height 100, this gives (1920 - 140) * 0.45 = 801.
        videoWidth = (int)((AppController.getInstance().getScreenSize(0) - (itemMargin *2 + menu_height))*0.45);
        // Row height is that screen value minus both margins, divided by 3.7 and truncated. With
        // 1920 and 20 this gives 1880 / 3.7 = 508.1, which becomes 508.
        itemHeight = (int)((AppController.getInstance().getScreenSize(0) - itemMargin*2)/3.7f);
    }

    /**
     * Read live from the shared list, so it matches what onBindViewHolder indexes only if the list
     * has not changed since the last notify.
     */
    @Override
    public int getItemCount() {
        return AppController.getInstance().getPurchase_VOD_Datas().size();
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, so each checkbox is shown or hidden to match
     * the new mode.
     */
    public void setEdit(boolean isEdit) {
        AppController.Debug("Adapter_Purchased_Vod - setEdit(isEdit) : " + isEdit);
        edit = isEdit;
        notifyDataSetChanged();
    }
}
