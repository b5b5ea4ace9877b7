/*
 * Builds a live-stream overlay menu by inflating one layout into this view, binding its controls,
 * and reporting taps as empty messages on the Handler given to the constructor, so the owner
 * carries out the actions. The constructor stores the context and handler, hides the view, then
 * calls initViews, which binds the header controls and calls initBottomViews for the rest. Several
 * pop-up panels toggle locally between VISIBLE and INVISIBLE, with their button's image or tint
 * kept in step, and opening one closes the others in its group. Header text, counts and button
 * visibility come from AppController's current live data, read at init and again through the
 * public setters.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.squareup.picasso.Picasso;

/**
 * The inflated layout is attached as this FrameLayout's child, so findViewById on this view
 * reaches every control bound below.
 */
public class Menu_Land_Live_View extends FrameLayout {
    private Context context;
    /**
     * Receives every message the controls send; listeners read it through handlerOf at tap time
     * rather than capturing it.
     */
    private Handler handler;

    private int orientationState = 0;

    private int visibilityState = 0;

    /**
     * Two header variants; setOrientation shows one and sets the other to GONE, and leaves both
     * alone for any other orientation value.
     */
    LinearLayout portraitLL;
    LinearLayout landscapeLL;

    public ImageButton scale_IB;
    public ImageButton full_IB;
    public ImageButton close_IB;
    public ImageButton window_IB;
    public ImageButton share_IB;
    public ImageButton report_IB;
    Button rtcButton;
    Button rtcBottomButton;
    ImageButton micButton;
    ImageButton micBottomButton;

    ImageView avatarIV;
    TextView nickTV;
    TextView startTimeTV;
    public TextView userCount_TV;
    public TextView like_TV;

    ImageButton moreIB;
    public LinearLayout more_LL;
    LinearLayout chatLL;
    TextView chatTV;
    LinearLayout effectLL;
    TextView effectTV;

    /**
     * Report and gift panels send their own codes when tapped; the report panel is opened and
     * closed by report_IB.
     */
    LinearLayout reportPanelLL;
    LinearLayout sharePanelLL;
    LinearLayout giftPanelLL;

    ImageButton qualityTopIB;
    ImageButton closeBottomIB;

    ImageButton likeTopIB;
    ImageButton favoriteTopIB;

    /**
     * Header text-size panel, toggled by textSizeIB; its down and up buttons only act while it is
     * not INVISIBLE.
     */
    public LinearLayout textSizeBack_LL;
    ImageButton textSizeIB;
    ImageButton textSizeDownIB;
    ImageButton textSizeUpIB;

    TextView likeFavoriteTV;

    ImageButton qualityIB;
    ImageButton effectIB;
    ImageButton likeBottomIB;
    ImageButton favoriteBottomIB;

    /**
     * Effect panel and bottom text-size panel form their own group: opening either one closes the
     * other, independently of the header panels.
     */
    LinearLayout effectPanelLL;
    LinearLayout effectTopLL;
    LinearLayout effectBottomLL;
    TextView chatBottomTV;
    TextView effectBottomTV;

    LinearLayout textSizeBottomLL;
    ImageButton textSizeDownBottomIB;
    ImageButton textSizeUpBottomIB;
    ImageButton textSizeBottomIB;

    /**
     * Static accessor used by every listener in this class to reach the handler; being
     * package-private, other classes in this package can get the handler from a view too.
     */
    static Handler handlerOf(Menu_Land_Live_View view) {
        return view.handler;
    }

    /**
     * Inflation must come first because every findViewById below searches the inflated children.
     * Listeners here refer to fields bound later (moreIB, textSizeIB, effectPanelLL and others);
     * that works because taps can only arrive after the constructor, and so all binding, has
     * finished.
     */
    private void initViews() {
        // Uses the stored context, which is why the constructor assigns it before calling this
        // method.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.menu_land_live_view, this);

        portraitLL = findViewById(R.id.liveview_menu_top_portrait_layout);
        landscapeLL = findViewById(R.id.liveview_menu_top_landscape_layout);
        // A tap on the menu's own background closes every open panel, restores each panel button's
        // resting look, and then always sends 2101, even when nothing was open.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report button marks its state by tint rather than by image, so closing
                // resets the tint to white; the other panels swap their button drawable instead.
                if(reportPanelLL.getVisibility() == View.VISIBLE) {
                    reportPanelLL.setVisibility(View.INVISIBLE);
                    report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                }
                if(more_LL.getVisibility() == View.VISIBLE) {
                    more_LL.setVisibility(INVISIBLE);

                    moreIB.setImageResource(R.drawable.live_menu_more_btn_off);
                }

                if(effectPanelLL.getVisibility() == View.VISIBLE) {
                    effectPanelLL.setVisibility(View.INVISIBLE);
                    effectIB.setImageResource(R.drawable.live_menu_more_btn_off);
                }

                if(textSizeBack_LL.getVisibility() == View.VISIBLE) {
                    textSizeBack_LL.setVisibility(View.INVISIBLE);
                    textSizeIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                }

                if(textSizeBottomLL.getVisibility() == View.VISIBLE) {
                    textSizeBottomLL.setVisibility(View.INVISIBLE);
                    textSizeBottomIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                }

                // Sent after the panels are closed, so the handler receives it with the menu
                // already in its closed state.
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
            }
        });

        avatarIV = (ImageView) findViewById(R.id.liveview_menu_top_avatar_IV);
        // Avatar URL is the base image path followed by the broadcaster key; Picasso resizes to a
        // square of the round-image dimension, center-crops it, and shows default_img until the
        // load completes.
        Picasso.get()
                .load(AppController.getInstance().getBaseImgPath() + AppController.getInstance().getCurrentLiveData().bjKey)
                .resize(context.getResources().getDimensionPixelSize(R.dimen.round_image_size_size), context.getResources().getDimensionPixelSize(R.dimen.round_image_size_size))
                .centerCrop()
                .placeholder(R.drawable.default_img)
                .into(avatarIV);
        // Sends 2101 and then 7209; both are queued on the same handler with no delay, so they are
        // handled in that order.
        avatarIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7209);
            }
        });

        nickTV = (TextView)findViewById(R.id.liveview_menu_top_name_TV);
        // Nick is only set when non-empty, so a null or empty value leaves whatever text the
        // layout defines; dataSetting differs and writes an empty nick.
        if(AppController.getInstance().getCurrentLiveData().bjNick != null &&
            AppController.getInstance().getCurrentLiveData().bjNick.length() > 0) {
            nickTV.setText(AppController.getInstance().getCurrentLiveData().bjNick);
        }

        startTimeTV = (TextView)findViewById(R.id.liveview_menu_top_start_time_TV);
        if(AppController.getInstance().getCurrentLiveData().startTime != null &&
            AppController.getInstance().getCurrentLiveData().startTime.length() > 0) {
            // Label is the start_time string resource with the raw start time appended, with no
            // separator added here.
            startTimeTV.setText(getResources().getString(R.string.start_time) +
                    AppController.getInstance().getCurrentLiveData().startTime);
        }

        userCount_TV = findViewById(R.id.liveview_menu_top_users_count_TV);
        // Passing 0 skips the numeric branch of setUserCount and falls back to the stored
        // viewCount string.
        setUserCount(0);

        like_TV = findViewById(R.id.liveview_menu_top_like_count_TV);
        setLikeCount();

        more_LL = (LinearLayout) findViewById(R.id.liveview_menu_top_more_LL);

        chatLL = (LinearLayout) findViewById(R.id.liveview_menu_top_chat_LL);
        chatTV = (TextView) findViewById(R.id.liveview_menu_top_chat_TV);
        effectLL = (LinearLayout) findViewById(R.id.liveview_menu_top_effects_LL);
        effectTV = (TextView) findViewById(R.id.liveview_menu_top_effects_TV);
        // Ignores taps while the more panel is INVISIBLE, so its entries only send 7210 or 7211
        // while it is open.
        chatLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(more_LL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7210);
            }
        });
        effectLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(more_LL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7211);
            }
        });

        // Sends 7213 alone, without 2101, so any open panel stays open.
        scale_IB = (ImageButton) findViewById(R.id.liveview_menu_bottom_ratio_IB);
        scale_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7213);
            }
        });
        // Same two-message pattern as the other action buttons: 2101 first, then the action code.
        full_IB = (ImageButton) findViewById(R.id.liveview_menu_bottom_full_IB);
        full_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7214);
            }
        });
        // Sends the same pair as closeBottomIB; setOrientation hides this button in portrait and
        // shows it in landscape.
        close_IB = (ImageButton) findViewById(R.id.liveview_menu_bottom_close_IB);
        close_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7207);
            }
        });
        window_IB = (ImageButton) findViewById(R.id.liveview_menu_bottom_window_IB);
        window_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7200);
            }
        });
        share_IB = (ImageButton) findViewById(R.id.liveview_menu_bottom_share_IB);
        share_IB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7201);
            }
        });


        reportPanelLL  = (LinearLayout) findViewById(R.id.liveview_menu_bottom_report_LL);
        sharePanelLL  = (LinearLayout) findViewById(R.id.liveview_menu_bottom_share_LL);
        giftPanelLL = (LinearLayout) findViewById(R.id.liveview_menu_bottom_gift_LL);
        // The report panel itself is the clickable target: a tap sends 2101 then 7202.
        reportPanelLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7202);
            }
        });
        // Gift panel tap sends 2101 then 7232.
        giftPanelLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7232);
            }
        });

        report_IB = (ImageButton) findViewById(R.id.liveview_menu_top_report_IB);
        // Toggles the report panel. The else-if tests INVISIBLE explicitly, so if the panel were
        // GONE a tap would change nothing.
        report_IB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportPanelLL.getVisibility() == View.VISIBLE) {
                    reportPanelLL.setVisibility(View.INVISIBLE);
                    report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                }else if(reportPanelLL.getVisibility() == View.INVISIBLE) {
                    reportPanelLL.setVisibility(View.VISIBLE);
                    // Opening tints the button with report_color; only the header group's
                    // text-size and more panels are closed, the effect and bottom text-size panels
                    // are left as they are.
                    report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.report_color)));

                    // close the other open panels
                    if(textSizeBack_LL.getVisibility() == View.VISIBLE) {
                        textSizeBack_LL.setVisibility(View.INVISIBLE);
                        textSizeIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                    }
                    if(more_LL.getVisibility() == View.VISIBLE) {
                        more_LL.setVisibility(View.INVISIBLE);
                        moreIB.setImageResource(R.drawable.live_menu_more_btn_off);
                    }
                }
            }
        });

        // Sends the same pair, 2101 then 7205, as qualityIB in initBottomViews.
        qualityTopIB = (ImageButton) findViewById(R.id.liveview_menu_top_quality_IB);
        qualityTopIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7205);
            }
        });

        moreIB = (ImageButton) findViewById(R.id.liveview_menu_top_more_IB);
        // Toggles the more panel and swaps the button between its on and off drawables; opening it
        // closes the text-size and report panels so at most one header panel is open.
        moreIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(more_LL.getVisibility() == View.VISIBLE) {
                    more_LL.setVisibility(INVISIBLE);

                    moreIB.setImageResource(R.drawable.live_menu_more_btn_off);
                }else if(more_LL.getVisibility() == View.INVISIBLE) {
                    more_LL.setVisibility(VISIBLE);

                    moreIB.setImageResource(R.drawable.live_menu_more_btn_on);
                    // close the other open panels
                    if(textSizeBack_LL.getVisibility() == View.VISIBLE) {
                        textSizeBack_LL.setVisibility(View.INVISIBLE);
                        textSizeIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                    }
                    if(reportPanelLL.getVisibility() == View.VISIBLE) {
                        reportPanelLL.setVisibility(View.INVISIBLE);
                        report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                    }
                }
            }
        });

        // Sends the same 2101 then 7207 pair as close_IB.
        closeBottomIB = (ImageButton) findViewById(R.id.liveview_menu_top_close_IB);
        closeBottomIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7207);
            }
        });

        likeTopIB = (ImageButton) findViewById(R.id.liveview_menu_top_like_IB);
        // Like and favorite send their code without 2101, so open panels stay open;
        // setLikeFavoriteSetting may hide these buttons.
        likeTopIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7208);
            }
        });

        favoriteTopIB = (ImageButton) findViewById(R.id.liveview_menu_top_favorite_IB);
        favoriteTopIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7212);
            }
        });

        textSizeBack_LL = (LinearLayout) findViewById(R.id.liveview_menu_text_size_back_LL);
        textSizeIB = (ImageButton) findViewById(R.id.liveview_menu_top_text_size_IB);
        // Toggles the header text-size panel; the same INVISIBLE-only else-if rule applies as for
        // the other panels.
        textSizeIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSizeBack_LL.getVisibility() == View.VISIBLE) {
                    textSizeBack_LL.setVisibility(View.INVISIBLE);
                    textSizeIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                }else if(textSizeBack_LL.getVisibility() == View.INVISIBLE) {
                    textSizeBack_LL.setVisibility(VISIBLE);
                    textSizeIB.setImageResource(R.drawable.live_menu_text_size_btn_on);

                    // 7220 is sent only when the panel opens, never when it closes.
                    handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7220);
                    // close the other open panels
                    if(more_LL.getVisibility() == View.VISIBLE) {
                        more_LL.setVisibility(INVISIBLE);

                        moreIB.setImageResource(R.drawable.live_menu_more_btn_off);
                    }
                    if(reportPanelLL.getVisibility() == View.VISIBLE) {
                        reportPanelLL.setVisibility(View.INVISIBLE);
                        report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
                    }
                }
            }
        });
        textSizeDownIB = (ImageButton) findViewById(R.id.liveview_menu_text_size_down_IB);
        textSizeUpIB = (ImageButton) findViewById(R.id.liveview_menu_text_size_up_IB);

        // Down sends 7217 and up sends 7218, each ignored while the panel is INVISIBLE.
        textSizeDownIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSizeBack_LL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7217);
            }
        });
        textSizeUpIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSizeBack_LL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7218);
            }
        });

        likeFavoriteTV = (TextView) findViewById(R.id.liveview_menu_top_like_favorite_TV);

        // Sends 8026 with no panel handling; setVisibilityRTCButtons shows or hides this button
        // together with its bottom twin and both mic buttons.
        rtcButton = (Button) findViewById(R.id.liveview_menu_top_rct_IB);
        rtcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(8026);
            }
        });

        micButton = (ImageButton) findViewById(R.id.liveview_menu_top_mic_IB);
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(8031);
            }
        });

        // initBottomViews must run before setLikeFavoriteSetting, which reads likeBottomIB and
        // favoriteBottomIB and would find them null otherwise.
        initBottomViews();
        setLikeFavoriteSetting();
    }

    /**
     * Binds the second set of controls, most of which send the same codes as their header twins.
     * The effect button's listener refers to effectPanelLL, which is only assigned further down
     * this method, and that is fine because taps come later.
     */
    private void initBottomViews() {
        qualityIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_quality_IB);
        effectIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_effects_IB);
        likeBottomIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_like_IB);
        favoriteBottomIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_favorite_IB);

        qualityIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(2101);
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7205);
            }
        });
        // Toggles the effect panel using the more button's on and off drawables; opening it closes
        // only the bottom text-size panel.
        effectIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(effectPanelLL.getVisibility() == View.VISIBLE) {
                    effectPanelLL.setVisibility(View.INVISIBLE);

                    effectIB.setImageResource(R.drawable.live_menu_more_btn_off);
                }else if(effectPanelLL.getVisibility() == View.INVISIBLE) {
                    effectPanelLL.setVisibility(VISIBLE);

                    effectIB.setImageResource(R.drawable.live_menu_more_btn_on);
                    // close the text size panel
                    if(textSizeBottomLL.getVisibility() == View.VISIBLE) {
                        textSizeBottomLL.setVisibility(View.INVISIBLE);
                        textSizeBottomIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                    }
                }
            }
        });
        likeBottomIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7208);
            }
        });
        favoriteBottomIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7212);
            }
        });

        effectPanelLL = (LinearLayout) findViewById(R.id.liveview_menu_bottom_effect_LL);
        effectTopLL = (LinearLayout) findViewById(R.id.liveview_menu_bottom_effect_top_LL);
        effectBottomLL = (LinearLayout) findViewById(R.id.liveview_menu_bottom_effect_bottom_LL);
        chatBottomTV = (TextView) findViewById(R.id.liveview_menu_bottom_chat_TV);
        effectBottomTV = (TextView) findViewById(R.id.liveview_menu_bottom_effect_TV);
        // Effect panel rows send 7210 and 7211, the same codes as the more panel's chat and effect
        // rows, and are ignored while the effect panel is INVISIBLE.
        effectTopLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(effectPanelLL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7210);
            }
        });
        effectBottomLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(effectPanelLL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7211);
            }
        });

        textSizeBottomLL = (LinearLayout) findViewById(R.id.liveview_menu_bottom_text_size_LL);
        textSizeDownBottomIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_text_size_down_IB);
        textSizeUpBottomIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_text_size_up_IB);
        textSizeBottomIB = (ImageButton) findViewById(R.id.liveview_menu_bottom_text_size_IB);
        // Bottom text-size toggle: opening sends 7220 and closes the effect panel; closing sends
        // nothing.
        textSizeBottomIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(textSizeBottomLL.getVisibility() == View.VISIBLE) {
                    textSizeBottomLL.setVisibility(View.INVISIBLE);
                    textSizeBottomIB.setImageResource(R.drawable.live_menu_text_size_btn_off);
                }else if(textSizeBottomLL.getVisibility() == View.INVISIBLE) {
                    textSizeBottomLL.setVisibility(VISIBLE);
                    textSizeBottomIB.setImageResource(R.drawable.live_menu_text_size_btn_on);

                    handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7220);
                    // close the effect panel
                    if(effectPanelLL.getVisibility() == View.VISIBLE) {
                        effectPanelLL.setVisibility(View.INVISIBLE);
                        effectIB.setImageResource(R.drawable.live_menu_more_btn_off);
                    }
                }
            }
        });
        // Same codes as the header text-size buttons, 7217 down and 7218 up, guarded by this
        // panel's visibility.
        textSizeDownBottomIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(textSizeBottomLL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7217);
            }
        });
        textSizeUpBottomIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(textSizeBottomLL.getVisibility() == View.INVISIBLE)
                    return;
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(7218);
            }
        });

        // Bottom twins of rtcButton and micButton, sending 8026 and 8031 respectively.
        rtcBottomButton = (Button) findViewById(R.id.liveview_menu_bottom_rct_IB);
        rtcBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(8026);
            }
        });

        micBottomButton = (ImageButton) findViewById(R.id.liveview_menu_bottom_mic_IB);
        micBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerOf(Menu_Land_Live_View.this).sendEmptyMessage(8031);
            }
        });
    }

    /**
     * The handler must be non-null before any tap, since every listener dereferences it.
     */
    public Menu_Land_Live_View(Context context, Handler handler) {
        super(context);

        // Both fields are assigned before initViews, which needs the context to get the inflater.
        this.context = context;
        this.handler = handler;

        // Starts as GONE, taking no layout space, until the owner changes its visibility.
        this.setVisibility(GONE);

        initViews();
    }

    /**
     * Refreshes the header from the current live data. Unlike initViews it only skips null values,
     * so an empty nick or start time is written as-is; for example a start time of "" yields just
     * the start_time label. A null viewCount leaves the count text unchanged.
     */
    public void dataSetting() {
        if(AppController.getInstance().getCurrentLiveData().bjNick != null)
            nickTV.setText(AppController.getInstance().getCurrentLiveData().bjNick);
        if(AppController.getInstance().getCurrentLiveData().startTime != null)
            startTimeTV.setText(getResources().getString(R.string.start_time) +
                    AppController.getInstance().getCurrentLiveData().startTime);

        if(AppController.getInstance().getCurrentLiveData().viewCount != null)
            userCount_TV.setText(AppController.getInstance().getCurrentLiveData().viewCount);
    }

    /**
     * Sets both chat labels, header and bottom, to ON or OFF, each with its own fixed text color.
     */
    public void setChat(boolean isOn) {
        if(isOn) {
            chatTV.setTextColor(Color.parseColor("#ec6467"));
            chatBottomTV.setTextColor(Color.parseColor("#ec6467"));

            chatTV.setText("ON");
            chatBottomTV.setText("ON");
        }
        else {
            chatTV.setTextColor(Color.parseColor("#acabac"));
            chatBottomTV.setTextColor(Color.parseColor("#acabac"));

            chatTV.setText("OFF");
            chatBottomTV.setText("OFF");
        }
    }

    /**
     * Shows the given text in both effect labels; only the exact, case-sensitive value "ON" gets
     * the ON color, and any other text gets the OFF color.
     */
    public void setEffect(String count) {
        effectTV.setText(count);
        effectBottomTV.setText(count);
        if(count.equals("ON")) {
            effectTV.setTextColor(Color.parseColor("#ec6467"));
            effectBottomTV.setTextColor(Color.parseColor("#ec6467"));
        }else {
            effectTV.setTextColor(Color.parseColor("#acabac"));
            effectBottomTV.setTextColor(Color.parseColor("#acabac"));
        }
    }

    /**
     * Shows reCommendCount as text, built by string concatenation; with no current live data the
     * label is left unchanged.
     */
    public void setLikeCount() {
        if(AppController.getInstance().getCurrentLiveData() != null) {
            like_TV.setText(AppController.getInstance().getCurrentLiveData().reCommendCount + "");
        }
    }

    /**
     * Hides the favorite buttons when the broadcaster data has a non-empty uf_key, and the like
     * buttons when isLike is set, widening likeFavoriteTV to fill the freed space.
     */
    public void setLikeFavoriteSetting() {
        if(AppController.getInstance().getCurrentLiveData() == null)
            return;

        // The label's own LayoutParams object is changed in place, then set back below so the new
        // weight takes effect in layout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) likeFavoriteTV.getLayoutParams();
        if(AppController.getInstance().getCurrentLiveData().bjData != null &&
                AppController.getInstance().getCurrentLiveData().bjData.uf_key != null &&
                !AppController.getInstance().getCurrentLiveData().bjData.uf_key.equals("")) {

            // Weight grows only while a button in the pair is still visible, so repeated calls
            // don't stack it. Example: starting at weight w with both conditions true, the first
            // call gives w + 0.2 and a second call leaves it at w + 0.2.
            if(favoriteTopIB.getVisibility() == View.VISIBLE || favoriteBottomIB.getVisibility() == View.VISIBLE) {
                favoriteTopIB.setVisibility(View.GONE);
                favoriteBottomIB.setVisibility(View.GONE);
                param.weight += 0.1f;
            }
        }
        if(AppController.getInstance().getCurrentLiveData().isLike) {
            if(likeTopIB.getVisibility() == View.VISIBLE || likeBottomIB.getVisibility() == View.VISIBLE) {
                likeTopIB.setVisibility(View.GONE);
                likeBottomIB.setVisibility(View.GONE);
                param.weight += 0.1f;
            }
        }
        // Set back even when nothing changed, which just reapplies the same params.
        likeFavoriteTV.setLayoutParams(param);
    }

    /**
     * Portrait shows the portrait header, hides close_IB, and closes the effect panel; landscape
     * shows the landscape header, shows close_IB, and closes the more panel. Each closed panel's
     * button is reset to its off image.
     */
    public void setOrientation(int orientation) {
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            close_IB.setVisibility(View.GONE);
            portraitLL.setVisibility(VISIBLE);
            landscapeLL.setVisibility(GONE);

            if(effectPanelLL.getVisibility() == VISIBLE) {
                effectPanelLL.setVisibility(INVISIBLE);
                effectIB.setImageResource(R.drawable.live_menu_more_btn_off);
            }
        }
        else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            close_IB.setVisibility(View.VISIBLE);
            portraitLL.setVisibility(GONE);
            landscapeLL.setVisibility(VISIBLE);
            if(more_LL.getVisibility() == VISIBLE) {
                more_LL.setVisibility(INVISIBLE);
                moreIB.setImageResource(R.drawable.live_menu_more_btn_off);
            }
        }
    }

    /**
     * A positive count is shown as a number. Zero or a negative count falls back to the stored
     * viewCount string if it is non-empty; otherwise the text stays as it was. For example,
     * setUserCount(-1) behaves like setUserCount(0).
     */
    public void setUserCount(int count) {
        if(count > 0) {
            userCount_TV.setText(count + "");
        }else if(AppController.getInstance().getCurrentLiveData().viewCount != null &&
                AppController.getInstance().getCurrentLiveData().viewCount.length() > 0) {
            userCount_TV.setText(AppController.getInstance().getCurrentLiveData().viewCount);
        }
    }

    /**
     * Shows or hides all four RTC and mic buttons together; hiding uses GONE, so they free their
     * layout space rather than leaving gaps.
     */
    public void setVisibilityRTCButtons(boolean visibility) {
        int v = VISIBLE;
        if(!visibility)
            v = GONE;
        rtcBottomButton.setVisibility(v);
        rtcButton.setVisibility(v);
        micBottomButton.setVisibility(v);
        micButton.setVisibility(v);
    }
}
