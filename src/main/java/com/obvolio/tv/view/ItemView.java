/*
 * Builds one item cell from the view_item layout and fills it from an ITEM_DATA at construction.
 * The cell shows the name, the store count and a Picasso-loaded image. It also shows a selection
 * marker and, when the store count is 0 or less, a purchase overlay. A tap sends message 7008 to
 * the handler with the cell's position as arg1. setCount and setData later update only the count
 * text and the selection marker.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.ITEM_DATA;
import com.squareup.picasso.Picasso;

public class ItemView extends LinearLayout
{
	Context context;

	public ImageView item_IV;
	public ImageView select_IV;
	public TextView count_TV;
	public FrameLayout purchase_FL;
	
	/**
	 * List index reported in each click message.
	 */
	private int position;
	private ITEM_DATA itemData;
	
	private Handler handler;
	
	private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item, this);
        
        FrameLayout item = (FrameLayout) findViewById(R.id.item);
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// obtainMessage(what, arg1, arg2) puts the position in arg1 and 0 in arg2.
				handler.sendMessage(handler.obtainMessage(7008, position, 0));
			}
		});
		
        ImageView image_IV = (ImageView) findViewById(R.id.item_image_IV);
        TextView name_TV = (TextView) findViewById(R.id.name_TV);
        this.item_IV = (ImageView) findViewById(R.id.item_IV);
        this.select_IV = (ImageView) findViewById(R.id.select_IV);
        this.count_TV = (TextView) findViewById(R.id.count_TV);
		
        // Concatenating with "" turns numbers into text, and turns a null name into "null".
        name_TV.setText(""+itemData.name);
        count_TV.setText(""+itemData.storeCount);
        
        // The image is resized to the item dimensions and centre-cropped, and the placeholder
        // shows until it loads.
        Picasso.get().load(itemData.imgPath).resize(context.getResources().getDimensionPixelSize(R.dimen.item_width), context.getResources().getDimensionPixelSize(R.dimen.item_height)).centerCrop().placeholder(R.drawable.noen).into(image_IV);
		
		if(itemData.isSelect)
		{
			select_IV.setVisibility(View.VISIBLE);
		}
		else
		{
			select_IV.setVisibility(View.GONE);
		}
		
		purchase_FL = (FrameLayout) findViewById(R.id.purchase_FL);
		// For example, a store count of 0 shows the purchase overlay and 3 hides it.
		if(itemData.storeCount <= 0)
			purchase_FL.setVisibility(View.VISIBLE);
		else
			purchase_FL.setVisibility(View.GONE);
    }

    /**
     * itemData must be assigned before initViews, which reads it; a null itemData throws there.
     */
    public ItemView(Context context, Handler handler, int position, ITEM_DATA itemData) {
        super(context);
        this.context = context;
        this.position = position;
        this.handler = handler;
        this.itemData = itemData;
        initViews();
    }
    
    public int getPosition()
    {
    	return position;
    }
    
    public void setCount()
	{
    	// Replaces the store count shown at construction with totalCount.
    	count_TV.setText(""+itemData.totalCount);
	}
    
    public void setData(ITEM_DATA itemData)
    {
    	// Only the selection marker is refreshed; name, count, image and purchase overlay still
    	// reflect the earlier data.
    	this.itemData = itemData;
    	
    	select_IV.setVisibility(itemData.isSelect ? View.VISIBLE : View.GONE);
    }
}
