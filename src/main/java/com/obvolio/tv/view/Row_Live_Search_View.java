/*
 * Builds one live-broadcast row for the search results list. The constructor computes the
 * thumbnail size, then init inflates row_live_search into this FrameLayout, looks up its child
 * views and fills them from the entry at position in the shared AppController search data's
 * searchLiveDatas list. Every value is read from that shared list rather than passed in, so the
 * list must hold that index when the row is built and again when the fanbook area is tapped. A tap
 * on the row is reported to the supplied Handler, and a tap on the fanbook area opens a web page
 * for the entry's bjKey.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Row_Live_Search_View extends FrameLayout {

    /**
     * Thumbnail width in pixels, derived from itemHeight in the constructor.
     */
    int itemWidth;
    int itemHeight = 0;

    /**
     * Index into searchLiveDatas for every field this row shows; it is also sent back as arg1 when
     * the row is tapped.
     */
    int position;
    /**
     * Not read by this class; it is passed through unchanged as arg2 of the tap message.
     */
    int extraValue;

    /**
     * Receives the tap message; whoever builds the row owns it and decides what the message does.
     */
    Handler handler;
    Context context;

    int dimenSmall;
    int dimenMedium;

    public ImageView adult_IV;
    public ImageView video_IV;
    public ImageView blur_IV;
    public ImageView joinCount_IV;
    public ImageView likeCount_IV;
    public TextView title_TV;
    public TextView bj_TV;
    public TextView joinCount_TV;
    public TextView likeCount_TV;
    public TextView grade_TV;
    public TextView type_TV;
    public TextView charged_TV;
    public TextView ticketCount_TV;

    public FrameLayout back_FL;
    public FrameLayout dragon_FL;
    public ImageView dragon_IV;

    public LinearLayout fanbook_LL;
    public ImageView new_bj_IV;

    public ImageView grade_IV;
    public LinearLayout title_LL;
    public LinearLayout info_LL;
    public LinearLayout fanInfo_LL;
    public LinearLayout duration_Live_LL;
    public LinearLayout duration_Vod_LL;

    public TextView duration_live_TV;
    public TextView duration_vod_TV;
    public TextView date_vod_TV;

    public Row_Live_Search_View(Context context, Handler handler, int position, int extraValue) {
        super(context);

        this.context = context;
        this.handler = handler;
        this.position = position;
        this.extraValue = extraValue;

        this.dimenSmall = context.getResources().getDimensionPixelSize(R.dimen.margin_small);
        this.dimenMedium = context.getResources().getDimensionPixelSize(R.dimen.margin_medium);
        context.getResources().getDimensionPixelSize(R.dimen.margin_large);

        // The height must be set before init runs, because init sizes the thumbnail and blur views
        // from itemHeight and itemWidth.
        this.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.right_width_height);
        // The int product itemHeight * 4 is divided by the float 2.65 and then truncated. For
        // example, a height of 265 px gives 1060 / 2.65 = 400 px wide.
        this.itemWidth = (int) (this.itemHeight * 4 / 2.65f);

        init();
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * The constructor calls this once after the sizes are set. It inflates the layout into this
     * view, binds the children, and then applies the data-driven visibility, layout weights and
     * click handlers.
     */
    public void init() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_live_search, this);

        video_IV = (ImageView) findViewById(R.id.video_iv);
        adult_IV = (ImageView) findViewById(R.id.adult_iv);
        title_TV = (TextView) findViewById(R.id.title_tv);
        bj_TV = (TextView) findViewById(R.id.bj_tv);

        joinCount_TV = (TextView) findViewById(R.id.view_tv);
        likeCount_TV = (TextView) findViewById(R.id.like_tv);

        joinCount_IV = (ImageView) findViewById(R.id.view_iv);
        likeCount_IV = (ImageView) findViewById(R.id.like_iv);

        back_FL = (FrameLayout) findViewById(R.id.back_fl);

        type_TV = (TextView) findViewById(R.id.type_tv);
        charged_TV = (TextView) findViewById(R.id.charged_tv);

        fanInfo_LL = (LinearLayout) findViewById(R.id.fan_info_ll);
        ticketCount_TV = (TextView) findViewById(R.id.ticket_tv);
        grade_TV = (TextView) findViewById(R.id.grade_tv);

        fanbook_LL = (LinearLayout) findViewById(R.id.fanbook_ll);
        new_bj_IV = (ImageView) findViewById(R.id.new_bj_iv);

        info_LL = (LinearLayout) findViewById(R.id.info_ll);
        title_LL = (LinearLayout) findViewById(R.id.title_ll);

        grade_IV = (ImageView) findViewById(R.id.grade_iv);
        dragon_FL = (FrameLayout) findViewById(R.id.dragon_fl);
        dragon_IV = (ImageView) findViewById(R.id.dragon_iv);

        // Video and blur views get the same size, so the blur overlay covers the thumbnail
        // exactly.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
        param.width = this.itemWidth;
        param.height = this.itemHeight;
        video_IV.setLayoutParams(param);

        blur_IV = (ImageView) findViewById(R.id.blur_iv);
        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
        param1.width = this.itemWidth;
        param1.height = this.itemHeight;
        blur_IV.setLayoutParams(param1);

        duration_Live_LL = (LinearLayout) findViewById(R.id.duration_live_ll);
        duration_Vod_LL = (LinearLayout) findViewById(R.id.duration_vod_ll);

        duration_live_TV = (TextView) findViewById(R.id.duration_live_tv);
        duration_vod_TV = (TextView) findViewById(R.id.duration_vod_tv);
        date_vod_TV = (TextView) findViewById(R.id.date_tv);

        // Adult entries always show the adult icon. The blur overlay is shown only when the
        // app-wide isBlur flag is on. With an empty blur_url no image is loaded, and the overlay
        // keeps its layout drawable.
        if (AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).adult.equals("Y") == true) {
            if (AppController.getInstance().getAppData().isBlur == true) {
                if (AppController.getInstance().getAppData().blur_url.length() > 0) {
                    Picasso.get().load(AppController.getInstance().getAppData().blur_url).fit().centerCrop().placeholder(R.drawable.blur).into(blur_IV);
                }
                blur_IV.setVisibility(View.VISIBLE);
            } else {
                blur_IV.setVisibility(View.GONE);
            }

            adult_IV.setVisibility(View.VISIBLE);
        } else {
            blur_IV.setVisibility(View.GONE);
            adult_IV.setVisibility(View.GONE);
        }

        // The fan-info strip is used only when the entry is a fan room and also uses tickets.
        // Otherwise the title and info areas split the space evenly.
        if (AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).isFanRoom == true &&
                AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).isTicketUse == true) {

            fanInfo_LL.setVisibility(View.VISIBLE);

            // The title area shrinks to weight 0.25 against info's 0.5, and the title is limited
            // to one line to make room for the fan strip.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title_LL.getLayoutParams();
            lp.weight = 0.25f;
            title_LL.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) info_LL.getLayoutParams();
            lp.weight = 0.5f;
            info_LL.setLayoutParams(lp);

            title_TV.setLines(1);

            // Fills the live_ticket_popular format string with the entry's ticketCount.
            String temp = String.format(this.context.getResources().getString(R.string.live_ticket_popular), AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).ticketCount);
            ticketCount_TV.setText(temp);

            // Grades 1 through 89 take an icon and colour from the arrays at gradeIdx - 1 and a
            // name from FAN_GRADES at gradeIdx. For example, grade 3 uses LIST_GRADES[2] and
            // FAN_GRADES.get(3).
            int gradeIdx = AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).grade;
            if (gradeIdx >= 1 && gradeIdx < 90) {
                grade_IV.setImageResource(AppController.LIST_GRADES[gradeIdx - 1]);
                grade_TV.setText(String.format(context.getResources().getString(R.string.fan_grade_item), AppController.FAN_GRADES.get(gradeIdx)));
                grade_TV.setTextColor(this.context.getResources().getColor(AppController.LIST_GRADES_COLOR[gradeIdx - 1]));
                grade_IV.setVisibility(View.VISIBLE);
            } else if (gradeIdx == 127) {
                // For the value 127 the grade icon is hidden and the fan_no_grade text is shown in
                // gray.
                grade_IV.setVisibility(View.GONE);
                grade_TV.setText(context.getResources().getString(R.string.fan_no_grade));
                grade_TV.setTextColor(Color.GRAY);
            } else {
                // Any other grade value drops back to the same 0.5/0.5, two-line, no-fan-strip
                // layout as a row that is not a ticketed fan room.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) title_LL.getLayoutParams();
                lp1.weight = 0.5f;
                title_LL.setLayoutParams(lp1);

                lp1 = (LinearLayout.LayoutParams) info_LL.getLayoutParams();
                lp1.weight = 0.5f;
                info_LL.setLayoutParams(lp1);

                title_TV.setLines(2);

                fanInfo_LL.setVisibility(View.GONE);
            }
        } else {

            // A row that is not a ticketed fan room gives title and info equal weight and lets the
            // title wrap to two lines.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title_LL.getLayoutParams();
            lp.weight = 0.5f;
            title_LL.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) info_LL.getLayoutParams();
            lp.weight = 0.5f;
            info_LL.setLayoutParams(lp);

            title_TV.setLines(2);

            fanInfo_LL.setVisibility(View.GONE);
        }

        bj_TV.setText(AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).bjNick);

        // Prefixing "" turns the count into a String. Passing a bare int to setText would be
        // treated as a string resource id.
        joinCount_TV.setText("" + AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).viewCount);
        likeCount_TV.setText("" + AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).likeCount);

        // The thumbnail is loaded only when the path is non-null and non-empty. Otherwise the
        // empty_video drawable is set directly.
        if (AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).thumnail_path != null && AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).thumnail_path.length() > 0) {

            // Both network and memory cache policies are disabled, so Picasso requests this
            // thumbnail again for every row built instead of reusing a stored copy.
            Picasso.get().load(AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).thumnail_path).placeholder(R.drawable.empty_video).fit().centerCrop()
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(video_IV);
        } else
            video_IV.setImageResource(R.drawable.empty_video);

        title_TV.setText(AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).title);

        // The listener reads bjKey from the shared list at click time, not when the row is built,
        // and passes a BJ_DATA holding only that key.
        fanbook_LL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BJ_DATA bjData = new BJ_DATA();
                bjData.bjKey = AppController.getInstance().getSearch_datas().searchLiveDatas.get(position).bjKey;
                AppController.moveWebPage(context, "P", bjData);
            }
        });

        // Message code 2060 carries position as arg1 and extraValue as arg2. The handler's owner
        // interprets it.
        back_FL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // tell the owner which row was selected
                handler.sendMessage(handler.obtainMessage(2060, position, extraValue));
            }
        });

        // The new-item icon shows when newTag is below 8. For example, newTag 3 shows it and
        // newTag 8 hides it.
        if (AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).newTag < 8) {
            new_bj_IV.setVisibility(View.VISIBLE);
        } else {
            new_bj_IV.setVisibility(View.GONE);
        }

        // The frame and the image are toggled together whenever dragonCount is positive.
        if (AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).dragonCount > 0) {
            dragon_FL.setVisibility(View.VISIBLE);
            dragon_IV.setVisibility(View.VISIBLE);
        } else {
            dragon_FL.setVisibility(View.GONE);
            dragon_IV.setVisibility(View.GONE);
        }

        // Live rows always show the live duration block and hide the VOD one, since the shared
        // layout holds both.
        duration_Live_LL.setVisibility(View.VISIBLE);
        duration_Vod_LL.setVisibility(View.GONE);

        // The margin is applied whether or not the dragon views are visible.
        FrameLayout.LayoutParams param3 = (FrameLayout.LayoutParams) dragon_IV.getLayoutParams();
        param3.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.vertical_list_bottom_margin);
        dragon_IV.setLayoutParams(param3);

        // If getLiveGapTime returns an empty string, the duration text is left as the layout
        // defines it.
        String gapTime = AppController.getLiveGapTime(AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).date);
        if (gapTime.length() > 0) {
            duration_live_TV.setText("" + gapTime);
        }

        // deviceType 1 or 2 selects the live_mobile label. Every other value selects live_normal.
        if (AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).deviceType == 2 || AppController.getInstance().getSearch_datas().searchLiveDatas.get(this.position).deviceType == 1){
            type_TV.setText(R.string.live_mobile);
        }else{
            type_TV.setText(R.string.live_normal);
        }


        // The charged label is always hidden on live rows.
        charged_TV.setVisibility(View.GONE);
    }
}
