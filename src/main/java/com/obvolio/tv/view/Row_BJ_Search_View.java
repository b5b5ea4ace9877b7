/*
 * Builds one search-result row by inflating a layout and filling it from the shared search list in
 * AppController at a fixed index. The constructor stores the index and then calls bind. bind sets
 * the nickname and like count, toggles the on-air marker from vodKey, and loads the profile photo
 * with Picasso.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.squareup.picasso.Picasso;

public class Row_BJ_Search_View extends FrameLayout {

	Context context;

	Handler handler;

	int itemSize;

	public TextView nick_TV;
	public TextView onair_TV;
	public TextView likeCount_TV;

	public ImageView photo_IV;

	public ImageView onair_IV;

	int position;

	/**
	 * Indexes searchBJDatas with position on every read, so position must be a valid index into
	 * the list when the constructor runs, or get throws.
	 */
	private void bind(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.m_row_bj_search, this);

		nick_TV = findViewById(R.id.row_nick_search);
		onair_TV = findViewById(R.id.row_onair_search);
		likeCount_TV = findViewById(R.id.row_like_search);

		photo_IV = findViewById(R.id.row_profile_search);

		onair_IV = findViewById(R.id.row_onair_iv);

		nick_TV.setText(AppController.getInstance().getSearch_datas().searchBJDatas.get(position).nickName);
		likeCount_TV.setText(AppController.getInstance().getSearch_datas().searchBJDatas.get(position).likeCount + "");

		// vodKey is empty or a number string (as in Custom_Dialog). Any value above 0 shows the
		// on-air marker.
		if(!AppController.getInstance().getSearch_datas().searchBJDatas.get(position).vodKey.equals("") && Integer.parseInt(AppController.getInstance().getSearch_datas().searchBJDatas.get(position).vodKey) > 0){
			// Example: vodKey "3" shows both markers with the text in the accent color, while "0"
			// or "" hides them; a non-numeric key makes parseInt throw.
			onair_IV.setVisibility(VISIBLE);
			onair_TV.setVisibility(VISIBLE);
			onair_TV.setTextColor(Color.parseColor("#ff2a58"));
		}else{
			onair_IV.setVisibility(GONE);
			onair_TV.setVisibility(GONE);
		}

		// With a null or empty photo_url no load starts, so photo_IV keeps the image the layout
		// gives it. Otherwise the photo is resized to a square item_profile_size5 pixels on each
		// side and center-cropped, showing main_profile_01 until it loads.
		if(AppController.getInstance().getSearch_datas().searchBJDatas.get(position).photo_url != null
				&& AppController.getInstance().getSearch_datas().searchBJDatas.get(position).photo_url.length() > 0) {
			Picasso.get().load(AppController.getInstance().getSearch_datas().searchBJDatas.get(position).photo_url).resize(
					context.getResources().getDimensionPixelSize(R.dimen.item_profile_size5),
					context.getResources().getDimensionPixelSize(R.dimen.item_profile_size5))
					.centerCrop().placeholder(R.drawable.main_profile_01).into(photo_IV);
		}
	}

	public int getPosition() {
		return position;
	}

	public Row_BJ_Search_View(Context context, Handler handler,int position) {
		super(context);

		this.context = context;

		this.handler = handler;

		// position is assigned before bind runs, since bind indexes the search list with it.
		this.position = position;

		itemSize = context.getResources().getDimensionPixelSize(R.dimen.item_size2);

		bind();

	}
}
