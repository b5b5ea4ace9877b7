/*
 * Builds the portrait overlay menu for a VOD item. It fills the header from the VIDEO_DATA given
 * to the constructor and reports button presses to the Handler as empty messages. It also exposes
 * the play image, seek bar and duration texts, which the owner drives. The view starts GONE; the
 * like and favorite buttons are hidden from AppController's current VOD data rather than from the
 * constructor data.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.squareup.picasso.Picasso;

public class Menu_Port_Vod_View extends FrameLayout {

    private int userCount = 0, lastUserCount = 0;
    
    /* View */
    public ImageButton close_IB;
    public ImageButton share_IB;
    public ImageButton report_IB;
    public ImageButton like_IB;
    public ImageButton favorite_IB;
    TextView viewCountText;
    TextView likeCountText;
    TextView actionLabel;
    ImageView avatarView;
    TextView nickText;
    TextView startTimeText;
    public TextView currentDuration_TV;
    public TextView maxDuration_TV;

    LinearLayout topPanel;
    LinearLayout leftPanel;
    LinearLayout rightPanel;
    LinearLayout qualityPanel;
    LinearLayout linkPanel;
    LinearLayout morePanel;

    /* Video */
    public ImageView player_IV;
    public SeekBar videoView_SB;

    /* Class */
    Context context;

    /* Handler */
    private Handler handler;

    private VIDEO_DATA videoData;

    /**
     * data must be non-null, as initViews reads its fields directly; the handler receives every
     * action code.
     */
    public Menu_Port_Vod_View(Context context, Handler handler, VIDEO_DATA data) {
        super(context);

        this.context = context;
        this.handler = handler;
        this.videoData = data;

        setVisibility(GONE);
        initViews();
    }
    
    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.menu_port_vod_view, this);
        
        topPanel = (LinearLayout) findViewById(R.id.top_panel_LL);
        leftPanel = (LinearLayout) findViewById(R.id.left_panel_LL);
        rightPanel = (LinearLayout) findViewById(R.id.right_panel_LL);

        // 아바타
        avatarView = (ImageView) findViewById(R.id.avatar_IV);
        // Loaded the same way as the live menu's avatar, but keyed by the passed video's
        // broadcaster key.
        Picasso.get().load(AppController.getInstance().getBaseImgPath() + videoData.bjKey)
                .resize(context.getResources().getDimensionPixelSize(R.dimen.page_margin), context.getResources().getDimensionPixelSize(R.dimen.page_margin))
                .centerCrop()
                .placeholder(R.drawable.menu_profile_placeholder)
                .into(avatarView);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2101);
                handler.sendEmptyMessage(7209);
            }
        });

        // 닉네임
        nickText = (TextView) findViewById(R.id.menu_nick_TV);
        // Empty or null values leave the layout's default text in place.
        if (videoData.bjNick != null && videoData.bjNick.length() > 0)
            nickText.setText(videoData.bjNick);

        // 시작 시간
        startTimeText = (TextView) findViewById(R.id.start_time_TV);
        if (videoData.startTime != null && videoData.startTime.length() > 0)
            startTimeText.setText(getResources().getString(R.string.start_time_label) + videoData.startTime);

        // 시청자
        viewCountText = (TextView) findViewById(R.id.view_count_TV);
        // viewCount and likeCount are strings here and go straight into their TextViews.
        setUserCount(videoData.viewCount);

        // 좋아요
        likeCountText = (TextView) findViewById(R.id.menu_like_count_TV);
        setLikeCount(videoData.likeCount);

        // 닫기
        close_IB = (ImageButton) findViewById(R.id.vod_close_IB);
        close_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2101);
                // Close sends 2101 then 7207.
                handler.sendEmptyMessage(7207);
            }
        });

        // 공유
        share_IB = (ImageButton) findViewById(R.id.menu_share_IB);
        share_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2101);
                handler.sendEmptyMessage(7201);
            }
        });

        qualityPanel = (LinearLayout) findViewById(R.id.quality_panel_LL);
        linkPanel = (LinearLayout) findViewById(R.id.link_panel_LL);
        morePanel = (LinearLayout) findViewById(R.id.more_menu_LL);

        // Like the live menu, the panel handles its own clicks (2101 then 7202), and the more
        // panel sends 2101 then 7232.
        qualityPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2101);
                handler.sendEmptyMessage(7202);
            }
        });

        morePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2101);
                handler.sendEmptyMessage(7232);
            }
        });

        // 신고
        report_IB = (ImageButton) findViewById(R.id.menu_option_IB);
        // This button only toggles the quality panel and its tint; there are no other popups to
        // close, and a GONE panel leaves it inert.
        report_IB.setOnClickListener(view -> {
            if (qualityPanel.getVisibility() == View.VISIBLE) {
                qualityPanel.setVisibility(View.INVISIBLE);
                report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
            } else if (qualityPanel.getVisibility() == View.INVISIBLE) {
                qualityPanel.setVisibility(View.VISIBLE);
                report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.point_color_tint)));
            }
        });

        // 좋아요
        like_IB = (ImageButton) findViewById(R.id.menu_like_IB);
        like_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(7208);
            }
        });

        // 즐겨찾기
        favorite_IB = (ImageButton) findViewById(R.id.menu_favorite_IB);
        favorite_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(7212);
            }
        });

        actionLabel = (TextView) findViewById(R.id.action_label_TV);

        // Player views are bound before setLikeFavoriteSetting, which touches only the action row.
        initPlayerViews();

        // 좋아요, 즐겨찾기 - Gone 설정
        setLikeFavoriteSetting();
    }

    // 플레이어 View 초기화
    private void initPlayerViews() {
        // These public views are not updated here; the seek bar and duration texts are left for
        // the owner to set.
        player_IV = (ImageView) findViewById(R.id.player_IV);
        videoView_SB = (SeekBar) findViewById(R.id.vod_seek_bar);
        currentDuration_TV = (TextView) findViewById(R.id.vod_current_duration_TV);
        maxDuration_TV = (TextView) findViewById(R.id.vod_max_duration_TV);

        player_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the play image sends 7215 with no 2101 first.
                handler.sendEmptyMessage(7215);
            }
        });
    }

    /**
     * The parameter shadows the field and is not stored, so later code that reads the field still
     * sees the constructor's data.
     */
    public void dataSetting(VIDEO_DATA videoData){
        // 닉네임
        if (videoData.bjNick != null)
            nickText.setText(videoData.bjNick);

        // 시작 시간
        if (videoData.startTime != null)
            startTimeText.setText(getResources().getString(R.string.start_time_label) + videoData.startTime);

        // 시청자
        if (videoData.viewCount != null)
            viewCountText.setText(videoData.viewCount);
    }

    /**
     * Lets the owner close the quality panel from outside and restore the button's white tint; it
     * does nothing if the panel is already hidden.
     */
    public void playerMenuGone() {
        if (qualityPanel.getVisibility() == View.VISIBLE) {
            qualityPanel.setVisibility(View.INVISIBLE);
            report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
        }
    }
    
    // 좋아요
    public void setLikeCount(String likeCount) {
        likeCountText.setText(likeCount);
    }

    // 좋아요, 즐겨찾기 Gone 설정
    public void setLikeFavoriteSetting() {
        // Returns early without current VOD data; a non-empty favoriteKey hides the favorite
        // button and isLike hides the like button, each adding 0.1 to actionLabel's weight only
        // once, since buttons already GONE are skipped.
        if (AppController.getInstance().getCurrentVodData() == null) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionLabel.getLayoutParams();

        if (AppController.getInstance().getCurrentVodData().favoriteKey != null) {
            if (!AppController.getInstance().getCurrentVodData().favoriteKey.equals("")) {
                if (favorite_IB.getVisibility() == View.VISIBLE) {
                    favorite_IB.setVisibility(View.GONE);
                    params.weight += 0.1f;
                }
            }
        }

        if (AppController.getInstance().getCurrentVodData().isLike) {
            if (like_IB.getVisibility() == View.VISIBLE) {
                like_IB.setVisibility(View.GONE);
                params.weight += 0.1f;
            }
        }

        actionLabel.setLayoutParams(params);
    }

    // 시청자 설정
    public void setUserCount(String count) {
        // Shows the string as given, with no fallback, unlike the live menu's numeric version.
        viewCountText.setText(count);
    }
}
