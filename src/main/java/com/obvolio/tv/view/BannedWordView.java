/*
 * Shows one banned word with a delete icon; tapping the icon sends message 7010 to the given
 * handler with the view's position in arg1. The position is read when the tap happens, so an owner
 * that renumbers its views with setPosition after a removal gets the updated index. getLayoutWidth
 * lets the owner size rows before layout.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;

public class BannedWordView extends LinearLayout {

	
	Context context;
	Handler handler;
	String word;
	private int position;
	TextView wordView;


	static int getPosition(BannedWordView bwv) {
		return bwv.position;
	}

	private void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_banned_word, this);
		
		wordView = (TextView) findViewById(R.id.word_TV);
		wordView.setText(word);
		
		((ImageView) findViewById(R.id.del_IV)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				handler.sendMessage(handler.obtainMessage(7010, getPosition(BannedWordView.this), 0));
			}
		});
		
	}
	
	/**
	 * All fields are assigned before initViews, which sets the text from word at once and reads
	 * handler on each tap.
	 */
	public BannedWordView(Context context, Handler handler, String word, int position)
	{
		super(context);
		this.context = context;
		this.handler = handler;
		this.word = word;
		this.position = position;
		
		initViews();
	}
	
	
	public int getLayoutWidth()
	{
		// Both measure specs of 0 mean UNSPECIFIED, so the width is the text's natural width; the
		// banned_word_padding dimension is then added to it.
		wordView.measure(0,0);
		AppController.Debug("BannedWordView - getLayoutWidth(word_TV.getWidth()) : " + wordView.getMeasuredWidth());
		AppController.Debug("BannedWordView - getLayoutWidth(paddings) : " + context.getResources().getDimensionPixelSize(R.dimen.banned_word_padding));
		return wordView.getMeasuredWidth() + context.getResources().getDimensionPixelSize(R.dimen.banned_word_padding);
	}


	public void setPosition(int position) {
		this.position = position;
	}
	

}
