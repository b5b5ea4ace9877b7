/*
 * Builds a hidden overlay for video-on-demand playback. It inflates one layout that holds a
 * portrait block, a landscape block and a player strip, fills it from a VIDEO_DATA, and turns
 * control taps into empty messages on the Handler passed to the constructor. The constructor
 * stores the context, handler and data before initViews runs, because initViews reads all three.
 * The owner then drives the view through a few public methods: setOrientation swaps the two
 * blocks, setUserCount, setLikeCount and dataSetting refresh text, setLikeFavoriteSetting hides
 * the like and favorite buttons, and playerMenuGone closes the menu row.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.squareup.picasso.Picasso;

public class Menu_Land_Vod_View extends FrameLayout {
	
	/**
	 * Kept for the inflater service and the resource lookups in initViews and the tint changes.
	 */
	Context context;
    /**
     * Read at tap time through getHandler, so every listener posts to whatever handler this field
     * holds then.
     */
    private Handler handler;

    private int pendingState = 0;
    private int pendingCount = 0;
	
    //portrait
    LinearLayout portrait_LL;
    LinearLayout bjInfo_LL, subInfo_LL,menu_LL,comment_LL;
    ImageView bjImage;
    TextView bjNick_TV, likeLabel_TV, favoriteLabel_TV, viewCount_TV, startTime_TV;
    /**
     * Public so the owner can reach the buttons directly, for example to change their state after
     * a like or favorite is handled.
     */
    public ImageButton full_IB, close_IB, report_IB, like_IB, favorite_IB, share_IB;
    public TextView like_TV;
    
    
    //land
    LinearLayout land_LL;
    
    //player inner
    public ImageView player_IV;
    /**
     * Bound in bindPlayerViews only. No code here sets their progress or text, so the owner writes
     * playback position and durations into them.
     */
    public SeekBar videoView_SB;
    public TextView currentDuration_TV, maxDuration_TV;
    
    /**
     * Landscape copies of the player views and of the like and favorite buttons. They post the
     * same codes as their portrait counterparts.
     */
    public ImageView player_land_IV;
    public SeekBar videoView_land_SB;
    public TextView currentDuration_land_TV, maxDuration_land_TV;
    public ImageButton like_land_IB, favorite_land_IB;

    LinearLayout player_LL;

	/**
	 * Used only while initViews runs. dataSetting takes its own argument and does not replace this
	 * field.
	 */
	private VIDEO_DATA videoData;

    // Every control posts its event code to the owner's handler.
    private void initViews(){
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent, so the layout's root is attached here and
        // findViewById below can search it.
        inflater.inflate(R.layout.menu_land_vod, this);
        
        player_LL = (LinearLayout) findViewById(R.id.menu_land_vod_view_player_LL);
        LayoutParams params = (LayoutParams) player_LL.getLayoutParams();
        // Sets the player strip to a 16:9 height using integer math. If the value for index 0 is
        // 1080, then 9*1080/16 = 9720/16 = 607 px, with the fraction dropped.
        params.height = 9*AppController.getInstance().getScreenSize(0)/16;
        player_LL.setLayoutParams(params);
        
        portrait_LL = (LinearLayout)findViewById(R.id.menu_land_vod_view_portrait_LL);
        land_LL = (LinearLayout)findViewById(R.id.menu_land_vod_view_land_LL);
        
        bjInfo_LL = (LinearLayout)findViewById(R.id.menu_land_vod_view_bjInfo_LL);
        bjImage = (ImageView)findViewById(R.id.menu_land_vod_view_bjThumb_IV);
        // Loads the thumbnail from the base image path followed by bjKey, then resizes it to a
        // 40dp square and center-crops it. The placeholder drawable shows until the image arrives.
        Picasso.get()
        
        .load(AppController.getInstance().getBaseImgPath()+videoData.bjKey)
        .resize(context.getResources().getDimensionPixelSize(R.dimen.dimen_dp_40),context.getResources().getDimensionPixelSize(R.dimen.dimen_dp_40))
			.centerCrop()
			.placeholder(R.drawable.com_default_60_img)
			.into(bjImage);
        bjImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts 2101 before the control's own code. Both go to the same handler in that
				// order, so the receiver sees 2101 first.
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(2101);
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7209);
			}
		});
        bjNick_TV = (TextView)findViewById(R.id.menu_land_vod_view_bjNick_TV);
        // A null or empty nickname leaves whatever text the layout already has.
        if(videoData.bjNick != null && videoData.bjNick.length()>0){
        	bjNick_TV.setText(videoData.bjNick);
        }
        startTime_TV = (TextView)findViewById(R.id.menu_land_vod_view_startTime_TV);
        if(videoData.startTime != null && videoData.startTime.length()>0){
        	startTime_TV.setText(getResources().getString(R.string.vod_start_time)+videoData.startTime);
        }
        viewCount_TV = (TextView)findViewById(R.id.menu_land_vod_view_viewCount_TV);
        // viewCount_TV must be assigned on the line above, because setUserCount writes to it
        // directly.
        setUserCount(videoData.viewCount);
        
        like_TV = (TextView)findViewById(R.id.menu_land_vod_view_like_TV);
        setLikeCount(videoData.likeCount);
        
        full_IB = (ImageButton)findViewById(R.id.menu_land_vod_view_full_IB);
        full_IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(2101);
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7214);
			}
		});
        close_IB = (ImageButton)findViewById(R.id.menu_land_vod_view_close_IB);
        close_IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(2101);
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7207);
			}
		});
        
        share_IB = (ImageButton)findViewById(R.id.menu_land_vod_view_share_IB);
        share_IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(2101);
        		getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7201);
			}
		});
        menu_LL = (LinearLayout)findViewById(R.id.menu_land_vod_view_menu_LL);
        subInfo_LL = (LinearLayout)findViewById(R.id.menu_land_vod_view_subInfo_LL);
        
        menu_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(2101);
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7202);
			}
		});
        
        comment_LL = (LinearLayout)findViewById(R.id.menu_land_vod_view_comment_LL);
        comment_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(2101);
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7232);
			}
		});
        report_IB = (ImageButton)findViewById(R.id.menu_land_vod_view_report_IB);
        report_IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the menu row only between VISIBLE and INVISIBLE, switching the report
				// icon tint to match: white when hidden, mentol_bg when shown. If the row is GONE,
				// a tap does nothing. This button posts no message.
				if(menu_LL.getVisibility() == View.VISIBLE){
					menu_LL.setVisibility(View.INVISIBLE);
					report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
				}else if(menu_LL.getVisibility() == View.INVISIBLE){
					menu_LL.setVisibility(View.VISIBLE);
					report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.mentol_bg)));
				}
			}
		});
        
        like_IB = (ImageButton)findViewById(R.id.menu_land_vod_view_like_IB);
        like_IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like and favorite post only their own code, with no 2101 first.
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7208);
			}
		});
        favorite_IB = (ImageButton)findViewById(R.id.menu_land_vod_view_favorite_IB);
        favorite_IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHandler(Menu_Land_Vod_View.this).sendEmptyMessage(7212);
			}
		});
        
        
        // Both bind calls and the two label lookups must come before setLikeFavoriteSetting, which
        // reads the landscape buttons and the label layout params.
        bindLandButtons();
        bindPlayerViews();
        likeLabel_TV = (TextView)findViewById(R.id.menu_land_vod_view_like_label_TV);	
        favoriteLabel_TV = (TextView)findViewById(R.id.menu_land_vod_view_favorite_label_TV);
        setLikeFavoriteSetting();
        
        // Rewrites the text fields using dataSetting's looser null-only checks.
        dataSetting(videoData);
    }
    
    public void dataSetting(VIDEO_DATA videoData){
    	// Unlike initViews, an empty nickname or start time here is written out and clears the
    	// field. A viewCount is set directly without the start-time prefix.
    	if(videoData.bjNick != null){
        	bjNick_TV.setText(videoData.bjNick);
        }
        if(videoData.startTime != null){
        	startTime_TV.setText(getResources().getString(R.string.vod_start_time)+videoData.startTime);
        }
        if(videoData.viewCount != null){
        	viewCount_TV.setText(videoData.viewCount);
        }
    }

    /**
     * Returns the handler that receives this view's events.
     */
    static Handler getHandler(Menu_Land_Vod_View me) {
        return me.handler;
    }

    private void bindLandButtons() {
        like_land_IB = findViewById(R.id.menu_land_vod_view_like_land_IB);
        favorite_land_IB = findViewById(R.id.menu_land_vod_view_favorite_land_IB);

        // Landscape like and favorite post 7208 and 7212, the same codes as like_IB and
        // favorite_IB.
        like_land_IB.setOnClickListener(
                v -> getHandler(this).sendEmptyMessage(7208));
        favorite_land_IB.setOnClickListener(
                v -> getHandler(this).sendEmptyMessage(7212));
    }

    /**
     * Binds the player views and their click handlers.
     */
    private void bindPlayerViews() {
        player_IV = findViewById(R.id.menu_land_vod_view_player);
        videoView_SB = findViewById(R.id.menu_land_vod_view_seek_SB);
        currentDuration_TV = findViewById(R.id.menu_land_vod_view_current_TV);
        maxDuration_TV = findViewById(R.id.menu_land_vod_view_max_TV);
        // Both player images post 7215, so the receiver cannot tell which orientation was tapped.
        player_IV.setOnClickListener(
                v -> getHandler(this).sendEmptyMessage(7215));

        player_land_IV = findViewById(R.id.menu_land_vod_view_land_player);
        videoView_land_SB = findViewById(R.id.menu_land_vod_view_seek_land_SB);
        currentDuration_land_TV = findViewById(R.id.menu_land_vod_view_current_land_TV);
        maxDuration_land_TV = findViewById(R.id.menu_land_vod_view_max_land_TV);
        player_land_IV.setOnClickListener(
                v -> getHandler(this).sendEmptyMessage(7215));
    }
	
	

    public Menu_Land_Vod_View(Context context, Handler handler, VIDEO_DATA videoData) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.videoData = videoData;
        // The view starts GONE and stays hidden until the owner changes its visibility.
        setVisibility(View.GONE);
        initViews();
    }
    
    public void setUserCount(String count){
    	viewCount_TV.setText(count);
    }
    
    public void setLikeCount(String count){
    	like_TV.setText(count);
    }

    public void playerMenuGone() {
        // Only the hiding half of the report toggle. It leaves an INVISIBLE or GONE menu as it is.
        if(menu_LL.getVisibility() == View.VISIBLE){
			menu_LL.setVisibility(View.INVISIBLE);
			report_IB.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
		}
    }

    public void setLikeFavoriteSetting(){
    	// Reads AppController's current VOD data, not the videoData field. Without it, nothing
    	// changes.
    	if(AppController.getInstance().getCurrentVodData() == null) return;
    	LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) likeLabel_TV.getLayoutParams();
    	LinearLayout.LayoutParams fParams = (LinearLayout.LayoutParams) favoriteLabel_TV.getLayoutParams();
    	
    	AppController.Debug("Menu_Land_Vod_View - setLikeFavoriteSetting(favoriteKey) : "+AppController.getInstance().getCurrentVodData().favoriteKey);
    	AppController.Debug("Menu_Land_Vod_View - setLikeFavoriteSetting(isLike) : "+AppController.getInstance().getCurrentVodData().isLike);


    	// A non-null, non-empty favoriteKey hides both favorite buttons.
    	if(AppController.getInstance().getCurrentVodData().favoriteKey != null && !AppController.getInstance().getCurrentVodData().favoriteKey.equals("")){
    		// Skips the step once both buttons are already gone, so repeated calls do not keep
    		// adding weight.
    		if( favorite_IB.getVisibility()==View.VISIBLE
	    			||
	    			favorite_land_IB.getVisibility()==View.VISIBLE
	    			){
    			favorite_IB.setVisibility(View.GONE);
    	    	favorite_land_IB.setVisibility(View.GONE);
    			// Each hidden pair adds 0.1 to both labels' weights. If both the like and favorite
    			// branches run, a label with weight 0.3 ends at 0.5.
    			lParams.weight += 0.1F;
    	    	fParams.weight += 0.1F;
	    	}
    	}

    	
    	if(AppController.getInstance().getCurrentVodData().isLike == true){
    		if( like_IB.getVisibility()==View.VISIBLE
	    			||
	    			like_land_IB.getVisibility()==View.VISIBLE
	    			){
    			like_IB.setVisibility(View.GONE);
    	    	like_land_IB.setVisibility(View.GONE);
    			lParams.weight += 0.1F;
    	    	fParams.weight += 0.1F;
	    	}
    	}
    	// Reapplies the params so the new weights take effect even though the objects were changed
    	// in place.
    	likeLabel_TV.setLayoutParams(lParams);
    	favoriteLabel_TV.setLayoutParams(fParams);
    }

	/**
	 * Portrait shows the portrait block and player strip and sets the enter-full icon. Landscape
	 * shows only the landscape block and sets the cancel icon. Any other value changes nothing.
	 */
	public void setOrientation(int orientation) {
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			portrait_LL.setVisibility(View.VISIBLE);
			land_LL.setVisibility(View.GONE);
			player_LL.setVisibility(View.VISIBLE);
			full_IB.setImageResource(R.drawable.vod_full_btn);
		}else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			land_LL.setVisibility(View.VISIBLE);
			portrait_LL.setVisibility(View.GONE);
			player_LL.setVisibility(View.GONE);
			full_IB.setImageResource(R.drawable.vod_full_cancel_btn);
		}
	}

}
