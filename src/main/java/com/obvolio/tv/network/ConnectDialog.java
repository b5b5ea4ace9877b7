/*
 * A title-less loading dialog on a transparent background, whose frame animation starts as soon as
 * it is built; remove stops the animation and dismisses the dialog.
 */
package com.obvolio.tv.network;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class ConnectDialog extends Dialog
{
	Context context;
	
	AnimationDrawable loadingAnimation;
	
	public ConnectDialog(Context context)
	{
		super(context);
		
		this.context=context;
		
		// set window attributes
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		// set background (transparent)
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// set content view
		setContentView(R.layout.loading);
		
		// start the loading animation
		ImageView loadingImage=findViewById(R.id.loadingImage);
		// The background of loadingImage in the loading layout must be an AnimationDrawable, or
		// this cast throws.
		loadingAnimation=(AnimationDrawable)loadingImage.getBackground();
		loadingAnimation.start();
	}
	
	
	public void remove()
	{
		AppController.Debug("ConnectDialog: remove(isShow) : " + isShowing());
		
		// When the dialog is not showing, remove does nothing, so it can be called more than once.
		if(isShowing())
		{
			loadingAnimation.stop();
			
			dismiss();
		}
	}
	
	
}
