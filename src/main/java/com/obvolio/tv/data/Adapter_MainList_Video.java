/*
 * Shows one of three video lists kept in the AppController singleton as rows of a RecyclerView,
 * picking the list once from the listType given to the constructor. getItemCount and
 * onBindViewHolder both read that list from the singleton on every call, so a change to it must be
 * followed by a notify call before the view asks again. The constructor works out pixel sizes that
 * onCreateViewHolder and ListItemViewHolder then apply to each row. Binding fills text, Picasso
 * images and badges, and wires clicks that open a web page, show an invite dialog, or post a
 * message carrying the row position to the caller's Handler.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.view.Custom_Dialog_Invite;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_MainList_Video extends RecyclerView.Adapter {

    private Context context;
    private Handler handler;
    /**
     * Picks which AppController list feeds the adapter; a value other than the three constants
     * below makes getItemCount return 0, so no row is ever bound.
     */
    private int listType = VOD_LIST_TYPE_FAVORITE;

    public final static int VOD_LIST_TYPE_FAVORITE = 1;
    public final static int VOD_LIST_TYPE_PURCHASED = 3;
    public final static int VOD_LIST_TYPE_LAST = 4;

    /**
     * Set once in the constructor; the holder uses width and height for the thumbnail and blur
     * views, and onCreateViewHolder uses the height for the whole row.
     */
    int itemWidth;
    int itemHeight = 0;
    int itemTopMargin;
    int itemBottomMargin;
    /**
     * When true, every bound row shows its check icon; it changes only through setEdit, which
     * rebinds all rows.
     */
    boolean isEdit = false;

    public Adapter_MainList_Video(Context context, Handler handler, int listType) {
        this.context = context;
        itemBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.custom_recyclerview_item_minus_margin);
        itemTopMargin = context.getResources().getDimensionPixelSize(R.dimen.custom_recyclerview_item_plus_margin);
        context.getResources().getDimensionPixelSize(R.dimen.custom_recyclerview_item_height_mod);
        this.handler = handler;
        // Worked example for the width below: a height of 265 px gives 265 * 4 / 2.65 = 400 px,
        // and the int cast drops any fraction.
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.main_list_item_height);
        // thumbnail width follows a 4 : 2.65 aspect ratio of the item height
        itemWidth = (int) ((float) itemHeight * 4 / 2.65f);
        this.listType = listType;
    }


    /**
     * Inner, not static, so it can read the adapter's itemWidth and itemHeight. The casts below
     * need the parents of the image and blur views to be FrameLayouts in item_main_list_video.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView video_IV, joinCount_IV, likeCount_IV, check_IV, blur_IV, new_bj_IV;
        public FrameLayout back_FL,dragon_FL;
        public LinearLayout fanbook_LL, invite_LL;
        public TextView title_TV, bj_TV, joinCount_TV, likeCount_TV, charged_TV;
        public TextView type_TV, date_TV, duration_TV,level_TV;
        public ImageView adult_IV,dragon_IV;

        public ListItemViewHolder(View view) {
            super(view);
            video_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_image);
            adult_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_adult);


            title_TV = (TextView) view.findViewById(R.id.tv_item_main_list_title);
            bj_TV = (TextView) view.findViewById(R.id.tv_item_main_list_bj);
            joinCount_TV = (TextView) view.findViewById(R.id.tv_item_main_list_joincount);
            likeCount_TV = (TextView) view.findViewById(R.id.tv_item_main_list_likecount);
            joinCount_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_joincount);
            likeCount_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_heart);
            back_FL = (FrameLayout) view.findViewById(R.id.fl_item_main_list_back);
            type_TV = (TextView) view.findViewById(R.id.tv_item_main_list_type);
            charged_TV = (TextView) view.findViewById(R.id.tv_item_main_list_charged);
            fanbook_LL = (LinearLayout) view.findViewById(R.id.l_item_main_list_fanbook);
            check_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_check);
            new_bj_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_new_bj);
            duration_TV = (TextView) view.findViewById(R.id.tv_item_main_list_duration);
            dragon_FL = (FrameLayout) view.findViewById(R.id.fl_main_list_item_dragon_back);
            dragon_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_dragon);

            // Sizing is done here, once per created holder, instead of in onBindViewHolder,
            // because it is the same for every row.
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
            param.width = itemWidth;
            param.height = itemHeight;
            video_IV.setLayoutParams(param);

            blur_IV = (ImageView) view.findViewById(R.id.iv_item_main_list_blur);
            param = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
            param.width = itemWidth;
            param.height = itemHeight;
            blur_IV.setLayoutParams(param);

            invite_LL = (LinearLayout) view.findViewById(R.id.l_item_main_list_invite);
            date_TV = (TextView) view.findViewById(R.id.tv_item_main_list_date);
        }
    }


    @Override
    public int getItemCount() {
        // Sizes are read from the singleton each time rather than cached, so the count always
        // matches the list that onBindViewHolder indexes into.
        if(listType == VOD_LIST_TYPE_FAVORITE)
        {
            return AppController.getInstance().getFavorite_VOD_Datas().size();
        }
        else if(listType == VOD_LIST_TYPE_PURCHASED)
        {
            return AppController.getInstance().getPurchase_VOD_Datas().size();
        }
        else if(listType == VOD_LIST_TYPE_LAST)
        {
            return AppController.getInstance().getLast_VOD_Datas().size();
        }

        return 0;
    }

    /**
     * These static accessors let the anonymous click listeners reach the adapter's fields through
     * Adapter_MainList_Video.this.
     */
    static Context getContext(Adapter_MainList_Video adapter){
        return adapter.context;
    }

    static int getListType(Adapter_MainList_Video adapter){
        return adapter.listType;
    }

    static Handler getHandler(Adapter_MainList_Video adapter){
        return adapter.handler;
    }

    /**
     * Visibility is set in both branches because holders are recycled. The dialog gets the video
     * object captured at bind time, not a fresh lookup by position.
     */
    private void bindInvite(ListItemViewHolder holder, VIDEO_DATA video)
    {
        if(AppController.getInstance().isInvite == true) {
            holder.invite_LL.setVisibility(View.VISIBLE);
            holder.invite_LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Custom_Dialog_Invite(getContext(Adapter_MainList_Video.this), getHandler(Adapter_MainList_Video.this),video).show();
                }
            });
        }
        else
        {
            holder.invite_LL.setVisibility(View.GONE);
        }
    }

    /**
     * Only the last row gets the extra bottom margin. clearBottomMargin resets it to 0 so that a
     * holder reused from the last row does not keep it.
     */
    private void applyBottomMargin(ListItemViewHolder holder)
    {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
        param.bottomMargin = itemBottomMargin;
        holder.back_FL.setLayoutParams(param);
    }
    private void clearBottomMargin(ListItemViewHolder holder)
    {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
        param.bottomMargin = 0;
        holder.back_FL.setLayoutParams(param);
    }

    // raw adapter entry point, forwards to the typed binder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ListItemViewHolder) holder, position);
    }

    /**
     * Each branch binds the same way against a different list. For example, with 5 favorites,
     * position 4 is the last row and gets the bottom margin, while positions 0 to 3 get none.
     */
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        int i;

        VIDEO_DATA video = null;

        AppController.Debug("Adapter_MainList_Video - onBindViewHolder(position) : "+position);

        if(listType == VOD_LIST_TYPE_FAVORITE)
        {
            video = AppController.getInstance().getFavorite_VOD_Datas().get(position);

            if (position == AppController.getInstance().getFavorite_VOD_Datas().size() - 1) {
                applyBottomMargin(holder);
            } else {
                clearBottomMargin(holder);
            }

            if(isEdit == false) {
                holder.check_IV.setVisibility(View.GONE);
            }
            else
            {
                holder.check_IV.setVisibility(View.VISIBLE);
            }
        }
        else if(listType == VOD_LIST_TYPE_PURCHASED)
        {
            video = AppController.getInstance().getPurchase_VOD_Datas().get(position);

            if (position == AppController.getInstance().getPurchase_VOD_Datas().size() - 1) {
                applyBottomMargin(holder);
            } else {
                clearBottomMargin(holder);
            }
            if(isEdit == false) {
                holder.check_IV.setVisibility(View.GONE);
            }
            else
            {
                holder.check_IV.setVisibility(View.VISIBLE);
            }
        }
        else if(listType == VOD_LIST_TYPE_LAST)
        {
            video = AppController.getInstance().getLast_VOD_Datas().get(position);

            if (position == AppController.getInstance().getLast_VOD_Datas().size() - 1) {
                applyBottomMargin(holder);
            } else {
                clearBottomMargin(holder);
            }
            if(isEdit == false) {
                holder.check_IV.setVisibility(View.GONE);
            }
            else
            {
                holder.check_IV.setVisibility(View.VISIBLE);
            }
        }

        // Reached as null only if no branch matched or the list holds null at this position; the
        // holder is then left with its earlier content.
        if(video == null){
            return;
        }
        if(listType  == VOD_LIST_TYPE_FAVORITE || listType  == VOD_LIST_TYPE_PURCHASED || listType  == VOD_LIST_TYPE_LAST) {
            // The check icon's image follows the item's own isSelect flag, while its visibility
            // above follows isEdit.
            if(video.isSelect == true) {
                holder.check_IV.setImageResource(R.drawable.select_new_icon);
            }
            else
            {
                holder.check_IV.setImageResource(R.drawable.select_icon);
            }
        }
        // Both tags store the position. The listeners read it when clicked and look the item up
        // again in the current list, rather than holding on to video.
        holder.fanbook_LL.setTag(position);

        holder.back_FL.setTag(position);

        // Only the exact string "Y" counts as adult. If blur is on but blur_url is empty, blur_IV
        // is made visible without loading a new image.
        if (video.adult.equals("Y")) {
            if (AppController.getInstance().getAppData().isBlur) {
                if (AppController.getInstance().getAppData().blur_url.length() > 0) {

                    Picasso.get().load(AppController.getInstance().getAppData().blur_url).fit().centerCrop().placeholder(R.drawable.blur_placeholder).into(holder.blur_IV);
                }
                holder.blur_IV.setVisibility(View.VISIBLE);
            } else {
                holder.blur_IV.setVisibility(View.GONE);
            }
            holder.adult_IV.setVisibility(View.VISIBLE);
        } else {
            holder.blur_IV.setVisibility(View.GONE);
            holder.adult_IV.setVisibility(View.GONE);
        }

        holder.bj_TV.setText(video.bjNick);
        // Concatenating with an empty string turns the counts into text for setText.
        holder.joinCount_TV.setText("" + video.viewCount);
        holder.likeCount_TV.setText("" + video.likeCount);
        if (video.thumnail_path != null && video.thumnail_path.length() > 0) {
            Picasso.get().load(video.thumnail_path).fit().centerCrop().placeholder(R.drawable.mbc_backimage).into(holder.video_IV);
        } else {
            // Cancelling first stops a load still pending from this recycled view's previous row,
            // which could otherwise overwrite the placeholder.
            Picasso.get().cancelRequest(holder.video_IV);
            holder.video_IV.setImageResource(R.drawable.mbc_backimage);
        }
        holder.title_TV.setText(video.title);
        holder.fanbook_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only bjKey is filled in before the data is passed to AppController.moveWebPage
                // with the "P" argument.
                BJ_DATA bj = new BJ_DATA();
                if(getListType(Adapter_MainList_Video.this) == VOD_LIST_TYPE_FAVORITE)
                {
                    bj.bjKey = AppController.getInstance().getFavorite_VOD_Datas().get((int) view.getTag()).bjKey;
                }
                else if(getListType(Adapter_MainList_Video.this) == VOD_LIST_TYPE_LAST)
                {
                    bj.bjKey = AppController.getInstance().getLast_VOD_Datas().get((int) view.getTag()).bjKey;
                }
                else if(getListType(Adapter_MainList_Video.this) == VOD_LIST_TYPE_PURCHASED)
                {
                    bj.bjKey = AppController.getInstance().getPurchase_VOD_Datas().get((int) view.getTag()).bjKey;
                }
                AppController.moveWebPage(getContext(Adapter_MainList_Video.this), "P", bj);
            }
        });
        holder.back_FL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a message with what 2060, arg1 set to the tagged position and arg2 set to
                // 0, to the Handler given to the constructor.
                getHandler(Adapter_MainList_Video.this).sendMessage(getHandler(Adapter_MainList_Video.this).obtainMessage(2060, (int) view.getTag(), 0));
            }
        });

        i = video.newTag;
        // Both branches set visibility so a recycled holder never keeps another row's badge.
        if(i < 8){
            holder.new_bj_IV.setVisibility(View.VISIBLE);
        }else{
            holder.new_bj_IV.setVisibility(View.GONE);
        }

        // The charged label shows only for a non-empty price above zero; for example "0" hides it
        // and "1500" shows it.
        if (video.price != null && video.price.length() > 0 && Integer.parseInt(video.price) > 0) {
            holder.charged_TV.setVisibility(View.VISIBLE);
        } else {
            holder.charged_TV.setVisibility(View.GONE);
        }

        // deviceType 1 or 2 shows the mobile label; any other value, including 0, shows the PC
        // label.
        if (video.deviceType == 2 || video.deviceType == 1) {
            holder.type_TV.setText(R.string.device_mobile);
        } else {
            holder.type_TV.setText(R.string.device_pc);
        }

        holder.duration_TV.setText(video.duration);

        // The raw date is formatted by AppController.getVodDate before display.
        holder.date_TV.setText(AppController.getVodDate(video.date));

        // The frame and the icon are toggled together, so both show only when dragonCount is
        // positive.
        if (video.dragonCount > 0) {
            holder.dragon_FL.setVisibility(View.VISIBLE);
            holder.dragon_IV.setVisibility(View.VISIBLE);
        }else{
            holder.dragon_FL.setVisibility(View.GONE);
            holder.dragon_IV.setVisibility(View.GONE);
        }

        bindInvite(holder, video);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_list_video, viewGroup, false);

        ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams) view.getLayoutParams();
        param.height = itemHeight;
        param.topMargin = itemTopMargin;

        view.setLayoutParams(param);

        return new ListItemViewHolder(view);
    }

    /**
     * notifyDataSetChanged rebinds all rows so the check icons appear or hide at once; the items'
     * isSelect flags are left unchanged.
     */
    public void setEdit(boolean value)
    {
        AppController.Debug("Adapter_MainList_Video - setEdit(isEdit) : "+value);
        isEdit = value;
        notifyDataSetChanged();
    }
}
