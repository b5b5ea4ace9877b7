/*
 * Feeds a grid of sticon thumbnails from AppController's sticon list. Row views are reused through
 * a tag holder, and the tapped index is passed to a KeyClickListener. Each cell is sized as a
 * square one fifth of getScreenSize(0).
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvolio.tv.R;
import com.squareup.picasso.Picasso;

public class Adapter_EmoticonsGrid extends BaseAdapter {

	Context context;

	/**
	 * Callback receiving the position of the tapped sticon in AppController.getSticonDatas().
	 */
	public interface KeyClickListener{
		public void keyClickedIndex(int index);
	}
	KeyClickListener keyClickListener;

	public Adapter_EmoticonsGrid(Context context, KeyClickListener keyClickListener){
		this.context = context;
		this.keyClickListener = keyClickListener;
	}

	@Override
	public int getCount() {
		return AppController.getInstance().getSticonDatas().size();
	}

	@Override
	public STICON_DATA getItem(int position) {
		return AppController.getInstance().getSticonDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewTag {
		ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewTag viewTag;
		// A recycled row already carries its ViewTag, so inflation and the height setup run only
		// when a new row is created.
		if(row != null) {
			viewTag = (ViewTag) row.getTag();
		}else {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_sticon_grid, null);
			viewTag = new ViewTag();

			viewTag.image = row.findViewById(R.id.image);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTag.image.getLayoutParams();
			// The height is set to one fifth of getScreenSize(0); e.g. 1080 gives 216 px. This
			// matches the Picasso resize below, so the thumbnail fills the cell.
			layoutParams.height = (AppController.getInstance().getScreenSize(0)/5);
			viewTag.image.setLayoutParams(layoutParams);

			row.setTag(viewTag);
		}

		Picasso.get()
				.load(AppController.getInstance().getSticonDatas().get(position).img_thum)
				.resize((AppController.getInstance().getScreenSize(0)/5), (AppController.getInstance().getScreenSize(0)/5))
				.centerCrop()
				.into(viewTag.image);

		viewTag.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyClickListener.keyClickedIndex(position);
			}
		});

		return row;
	}

}
