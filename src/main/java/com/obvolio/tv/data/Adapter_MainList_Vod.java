/*
 * Feeds a RecyclerView with VOD rows read from the shared AppController, for the list chosen by
 * listType. When AppController holds banner data for that list, one extra item at position 0 holds
 * a ViewPager of banners with a row of page indicators, and every later adapter position is
 * shifted down by one to reach its VOD index. getItemCount, getItemViewType, onCreateViewHolder
 * and onBindViewHolder each re-check the banner list size, so both lists are read afresh on every
 * layout pass. Row clicks reach the owning screen through the Handler, and the last bound banner
 * holder is kept so bannerRefresh and getCurrentADPosition can reach its pager.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvolio.tv.R;
import com.obvolio.tv.view.Custom_Dialog_Invite;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_MainList_Vod extends RecyclerView.Adapter<Adapter_MainList_Vod.ListItemViewHolder> {
    private Context context;
    private Handler handler;
    /**
     * Selects which banner and VOD lists AppController returns; the value 0 also makes the bound
     * banner pager the app-wide current one.
     */
    int listType = 0;

    /**
     * bannerViewType doubles as the banner's adapter position, because isBannerPosition compares
     * the position against it.
     */
    private static int bannerViewType = 0;
    private static int normalViewType = 1;
    /**
     * Pager found by the most recently constructed banner holder, returned by getBannerView.
     */
    ViewPager bannerPager;

    /**
     * Last holder bound as a banner; it stays null until then, which makes bannerRefresh do
     * nothing.
     */
    ListItemViewHolder bannerHolder;
    /**
     * Page index last selected in the banner pager, starting at 0.
     */
    int adPosition = 0;
    /**
     * Pixel sizes computed once in the constructor and applied when rows are created and bound.
     */
    int rowHeight = 0;
    int itemWidth;
    int horizontalMargin;
    int topMargin;

    /**
     * Turns the adapter position into a VOD index and fills a recycled row; each visibility is set
     * in both branches so a reused view never keeps state from an earlier item.
     */
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position) {
        AppController.Debug("Adapter_MainList_Vod - onBindViewHolder(position) : " + position);

        if (AppController.getInstance().getBannerVodData(listType).size() > 0){
            // With a banner at position 0, adapter position 3 maps to VOD index 2; the decrement
            // happens before the type check so the normal rows below use the shifted index.
            position--;
            if(holder.viewType == bannerViewType) {

                // Kept so bannerRefresh can later reach this pager's adapter.
                bannerHolder = holder;
                if(listType == 0) {
                    AppController.getInstance().setCurrentBannerPager(holder.ad_VP);
                }
                // A fresh banner adapter is attached on every bind, so rebinding resets the pager
                // to its first page.
                Adapter_MainHome_BANNER ad_adapter = new Adapter_MainHome_BANNER(context, handler, listType, 1);
                holder.ad_VP.setAdapter(ad_adapter);
                // Rebuilds one indicator per banner with the first one selected, matching the
                // pager's starting page.
                makeIndicators(holder.adIndicators, AppController.getInstance().getBannerVodData(listType).size(), holder.adIndicator_LL);

                // Replaces any listener from an earlier bind so the indicators and adPosition
                // follow the page shown.
                holder.ad_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        updateIndicators(holder.adIndicators, i);
                        adPosition = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
                // Banner rows have none of the VOD views, so binding stops here.
                return ;
            }
        }

        // The click listeners below read the VOD index back from these tags.
        holder.fanbook_LL.setTag(position);
        holder.back_FL.setTag(position);
        // Items flagged "Y" show the adult icon and, when the app data enables blurring, a blur
        // overlay loaded from blur_url if one is set.
        if (AppController.getInstance().getVodData(listType).get(position).adult.equals("Y")) {
            if (AppController.getInstance().getAppData().isBlur) {
                if (AppController.getInstance().getAppData().blur_url.length() > 0) {
                    Picasso.get().load(AppController.getInstance().getAppData().blur_url).fit().centerCrop().placeholder(R.drawable.intro_bottom).into(holder.blur_IV);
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

        holder.bj_TV.setText(AppController.getInstance().getVodData(listType).get(position).bjNick);

        holder.joinCount_TV.setText("" + AppController.getInstance().getVodData(listType).get(position).viewCount);
        holder.likeCount_TV.setText("" + AppController.getInstance().getVodData(listType).get(position).likeCount);

        // A missing or empty path cancels any pending Picasso load on this recycled ImageView
        // before showing the default image, so an older request cannot overwrite it.
        if (AppController.getInstance().getVodData(listType).get(position).thumnail_path != null && AppController.getInstance().getVodData(listType).get(position).thumnail_path.length() > 0) {

            Picasso.get().load(AppController.getInstance().getVodData(listType).get(position).thumnail_path).placeholder(R.drawable.vod_default_thumnail).fit().centerCrop().into(holder.video_IV);

        } else {

            Picasso.get().cancelRequest(holder.video_IV);
            holder.video_IV.setImageResource(R.drawable.vod_default_thumnail);
        }

        RecyclerView.LayoutParams params;

        // Only the last VOD item gets a bottom margin equal to the side margin; with 10 items,
        // index 9 gets it. The else branch resets it to 0 because a recycled row may carry the
        // last row's margin.
        if (position == AppController.getInstance().getVodData(listType).size() - 1) {
            params = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            params.bottomMargin = horizontalMargin;
        } else {
            params = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
            params.bottomMargin = 0;
        }
        holder.back_FL.setLayoutParams(params);

        AppController.Debug("Adapter_MainList_Vod - onBindViewHolder(grade) : " + AppController.getInstance().getVodData(listType).get(position).grade);



        holder.title_TV.setText(AppController.getInstance().getVodData(listType).get(position).title);

        holder.fanbook_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BJ_DATA data = new BJ_DATA();
                data.bjKey = AppController.getInstance().getVodData(listType).get((int) view.getTag()).bjKey;
                AppController.moveWebPage(context, "P", data);
            }
        });

        holder.back_FL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends message 2060 to the constructor's Handler with the VOD index in arg1.
                handler.sendMessage(handler.obtainMessage(2060, (int) view.getTag(), 0));
            }
        });

        // newTag values below 8 show the new icon.
        if (AppController.getInstance().getVodData(listType).get(position).newTag < 8) {
            holder.new_bj_IV.setVisibility(View.VISIBLE);
        } else {
            holder.new_bj_IV.setVisibility(View.GONE);
        }

        // The price string is parsed only after it is known to be non-null and non-empty; a
        // positive value shows the charged label.
        if (AppController.getInstance().getVodData(listType).get(position).price != null && AppController.getInstance().getVodData(listType).get(position).price.length() > 0 && Integer.parseInt(AppController.getInstance().getVodData(listType).get(position).price) > 0) {
            holder.charged_TV.setVisibility(View.VISIBLE);
        } else {
            holder.charged_TV.setVisibility(View.GONE);
        }
            // deviceType 1 or 2 labels the item as mobile; every other value labels it as PC.
            if (AppController.getInstance().getVodData(listType).get(position).deviceType == 2 || AppController.getInstance().getVodData(listType).get(position).deviceType == 1) {
                holder.type_TV.setText(R.string.mobile);
            } else {
                holder.type_TV.setText(R.string.pc);
            }


            holder.duration_TV.setText(AppController.getInstance().getVodData(listType).get(position).duration);
            holder.date_TV.setText(AppController.getVodDate(AppController.getInstance().getVodData(listType).get(position).date));


        // The dragon frame and icon are shown together, only when dragonCount is positive.
        if (AppController.getInstance().getVodData(listType).get(position).dragonCount > 0) {
            holder.dragon_FL.setVisibility(View.VISIBLE);
            holder.dragon_IV.setVisibility(View.VISIBLE);
        } else {
            holder.dragon_FL.setVisibility(View.GONE);
            holder.dragon_IV.setVisibility(View.GONE);
        }

        if(AppController.getInstance().isInvite) {
            // Copied into a final local so the listener opens the invite dialog for the item bound
            // here.
            final int invitePosition = position;
            holder.invite_LL.setVisibility(View.VISIBLE);
            holder.invite_LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Custom_Dialog_Invite(context, handler, AppController.getInstance().getVodData(listType).get(invitePosition)).show();
                }
            });
        } else {
            holder.invite_LL.setVisibility(View.GONE);
        }
    }

    /**
     * itemWidth keeps the thumbnail at a 4 to 2.65 ratio; the multiply is done in int before the
     * float divide, so a rowHeight of 265 px gives 1060 / 2.65 = 400 px.
     */
    public Adapter_MainList_Vod(Context context, Handler handler, int listType) {
        this.context = context;

        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.list_margin);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.list_top_margin);
        int rowMargin = context.getResources().getDimensionPixelSize(R.dimen.list_vertical_margin);
        rowHeight = context.getResources().getDimensionPixelSize(R.dimen.list_image_height);
        itemWidth = (int) (rowHeight * 4 / 2.65f);

        AppController.Debug("Adapter_MainList_Vod - (width) : " + itemWidth);
        AppController.Debug("Adapter_MainList_Vod - (rowHeight) : " + rowHeight);
        this.handler = handler;
        this.listType = listType;
    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The banner layout is inflated only when banner data exists, matching getItemViewType.
        View view;

        if (AppController.getInstance().getBannerVodData(listType).size() > 0){
            if (viewType == bannerViewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advertise, parent, false);
                return new ListItemViewHolder(view, viewType);
            }
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_vod_list, parent, false);

        // Inflating with the parent but without attaching gives the view RecyclerView layout
        // params, which this cast relies on; height and side and top margins are fixed once per
        // created view, while bottomMargin is left to onBindViewHolder.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.height = rowHeight;
        params.topMargin = topMargin;
        params.leftMargin = horizontalMargin;
        params.rightMargin = horizontalMargin;


        view.setLayoutParams(params);

        return new ListItemViewHolder(view, viewType);
    }

    /**
     * Non-static so it can read itemWidth and rowHeight and set the adapter's bannerPager;
     * viewType decides which set of views it looks up, leaving the other set null.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView video_IV, adult_IV, dragon_IV, blur_IV;
        public TextView title_TV, bj_TV, joinCount_TV, likeCount_TV, type_TV, charged_TV, level_TV, duration_TV, date_TV;
        public LinearLayout fanbook_LL, adIndicator_LL, invite_LL;
        public ImageView new_bj_IV, joinCount_IV, likeCount_IV;
        public FrameLayout back_FL, dragon_FL;
        public ArrayList<ImageView> adIndicators = new ArrayList<>();
        public ViewPager ad_VP;
        int viewType = 0;

        public ListItemViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            if (viewType == bannerViewType) {
                bannerPager = ad_VP = (ViewPager) v.findViewById(R.id.ad_VP);
                adIndicator_LL = v.findViewById(R.id.adIndicator_LL);
                adIndicators = new ArrayList<ImageView>();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad_VP.getLayoutParams();
                // Pager height is AppController's getScreenSize(0) value divided by 3.5 and
                // truncated, so 1080 gives 308 px.
                params.height = (int) (AppController.getInstance().getScreenSize(0) / 3.5f);
                ad_VP.setLayoutParams(params);
            } else {
                video_IV = (ImageView) v.findViewById(R.id.video_IV);
                adult_IV = (ImageView) v.findViewById(R.id.adult_IV);
                title_TV = (TextView) v.findViewById(R.id.title_TV);
                bj_TV = (TextView) v.findViewById(R.id.bj_TV);
                joinCount_TV = (TextView) v.findViewById(R.id.joinCount_TV);
                likeCount_TV = (TextView) v.findViewById(R.id.likeCount_TV);

                joinCount_IV = (ImageView) v.findViewById(R.id.joinCount_IV);
                likeCount_IV = (ImageView) v.findViewById(R.id.likeCount_IV);

                back_FL = (FrameLayout) v.findViewById(R.id.back_FL);
                type_TV = (TextView) v.findViewById(R.id.type_TV);
                charged_TV = (TextView) v.findViewById(R.id.charged_TV);
                fanbook_LL = (LinearLayout) v.findViewById(R.id.fanbook_LL);
                new_bj_IV = (ImageView) v.findViewById(R.id.new_bj_IV);
                duration_TV = (TextView) v.findViewById(R.id.duration_TV);
                dragon_FL = (FrameLayout) v.findViewById(R.id.dragon_FL);

                dragon_IV = (ImageView) v.findViewById(R.id.dragon_IV);

                // Thumbnail and blur overlay get the same itemWidth by rowHeight size so the
                // overlay covers the image exactly.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
                params.width = itemWidth;
                params.height = rowHeight;
                video_IV.setLayoutParams(params);

                blur_IV = (ImageView) v.findViewById(R.id.blur_IV);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
                params2.width = itemWidth;
                params2.height = rowHeight;
                blur_IV.setLayoutParams(params2);

                invite_LL = v.findViewById(R.id.invite_LL);
                date_TV = (TextView) v.findViewById(R.id.date_TV);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the banner only while banner data exists; otherwise every position is a
        // normal row.
        if (AppController.getInstance().getBannerVodData(listType).size() > 0){
            if (isBannerPosition(position)) {
                return bannerViewType;
            } else {
                return normalViewType;
            }
        }
        return normalViewType;
    }

    // AD인지 판단
    private boolean isBannerPosition(int position) {
        return position == bannerViewType;
    }

    /**
     * Notifies the last bound banner's pager adapter so it re-reads banner data; does nothing
     * before a banner has been bound.
     */
    public void bannerRefresh(){
        if(bannerHolder!=null) {
            bannerHolder.ad_VP.getAdapter().notifyDataSetChanged();
        }
    }

    public ViewPager getBannerView(){
        return bannerPager;
    }

    public int getCurrentADPosition() {
        return adPosition;
    }

    @Override
    public int getItemCount() {
        // One extra item is counted for the banner row whenever banner data exists.
        if (AppController.getInstance().getBannerVodData(listType).size() > 0){
            return AppController.getInstance().getVodData(listType).size() + 1;
        }
        return AppController.getInstance().getVodData(listType).size();
    }

    /**
     * Clears both the list and the container first, so repeated binds do not stack indicators.
     * Each indicator is added before its params are read, because addView supplies default
     * LinearLayout params that the cast needs; sizes are raw pixels, 20 by 20 with 10 on the
     * right.
     */
    private void makeIndicators(ArrayList<ImageView> list, int size, LinearLayout ll) {
        AppController.Debug("Adapter_MainList_Vod - makeIndicater()");

        list.clear();
        ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(context);
            list.add(iv);
            iv.setTag(i);
            ll.addView(iv);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) iv.getLayoutParams();
            p.rightMargin = 10;
            p.width = 20;
            p.height = 20;
            iv.setLayoutParams(p);
            iv.setImageResource(i == 0 ? R.drawable.indicator_sel : R.drawable.indicator_unsel);
        }
    }

    /**
     * Marks only the indicator at current as selected; an index outside the list leaves all of
     * them unselected.
     */
    private void updateIndicators(ArrayList<ImageView> list, int current) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setImageResource(i == current ? R.drawable.indicator_sel : R.drawable.indicator_unsel);
        }
    }
}
