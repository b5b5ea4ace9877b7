/*
 * Menu button that opens an overlay holding two sort options and reports each user action to the
 * handler as an empty message. Opening sends 7044, choosing like sends 7042 and choosing newest
 * sends 7043. Tapping the overlay or the toggle again closes it through backHide. setSort
 * highlights the active option, and setType can relabel both options.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolio.tv.R;

public class FloatingActionButtonView extends FrameLayout
{
	Context context;

	ImageView toggleImage;
	
	FrameLayout overlayLayout;
	
	TextView likeText;
	TextView newestText;
	
	/**
	 * Receives the 7042–7044 codes sent from the click listeners.
	 */
	private Handler handler;
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_floatingactionbutton, this);
        
        toggleImage = (ImageView)findViewById(R.id.toggleImage);
        // This listener reads overlayLayout, which is assigned below; that works because it only
        // runs on a click, after initViews has finished.
        toggleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(overlayLayout.getVisibility() == View.VISIBLE)
				{
					backHide();
				}
				else
				{
					// Opening notifies the handler first, then shows the overlay and switches to
					// the close icon; closing through backHide sends no message.
					handler.sendEmptyMessage(7044);
					overlayLayout.setVisibility(View.VISIBLE);
					toggleImage.setImageResource(R.drawable.menu_ico_close);
				}
			}
		});
        
        overlayLayout = (FrameLayout)findViewById(R.id.overlayLayout);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backHide();
			}
		});
        
        likeText = (TextView)findViewById(R.id.likeButton);
        likeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option notifies the handler, closes the menu and highlights itself locally,
				// without waiting for a reply.
				handler.sendEmptyMessage(7042);
				backHide();
				setSort("like");
			}
		});
        
        newestText = (TextView)findViewById(R.id.newestButton);
        newestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(7043);
				backHide();
				setSort("newest");
			}
		});
    }

    /**
     * Context must be set before initViews, because inflation uses it.
     */
    public FloatingActionButtonView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initViews();
    }
    
    /**
     * Hides the overlay and restores the menu icon; isBackVisible reports whether the overlay is
     * open.
     */
    public void backHide()
    {
    	overlayLayout.setVisibility(View.GONE);
    	toggleImage.setImageResource(R.drawable.menu_ico);
    }
    
    public boolean isBackVisible()
    {
    	return overlayLayout.getVisibility() == View.VISIBLE;
    }
    
    public void setSort(String sort)
    {
    	// "newest"/"ranking" highlight the newest option and "like"/"imminent" highlight like;
    	// other strings leave the colours unchanged, and a null sort throws NullPointerException.
    	if(sort.equals("newest") || sort.equals("ranking"))
		{
			newestText.setTextColor(getResources().getColor(R.color.color2));
			likeText.setTextColor(Color.WHITE);
		}
		else if(sort.equals("like") || sort.equals("imminent"))
		{
			likeText.setTextColor(getResources().getColor(R.color.color2));
			newestText.setTextColor(Color.WHITE);
		}
    }
    
    public void setType(int type)
    {
    	// Only types 4001 and 4003 relabel the options; any other type keeps the text from the
    	// layout.
    	if(type == 4001 || type == 4003)
    	{
    		likeText.setText(context.getString(R.string.s160917179));
    		newestText.setText(context.getString(R.string.s160916134));
    	}
    }
}
