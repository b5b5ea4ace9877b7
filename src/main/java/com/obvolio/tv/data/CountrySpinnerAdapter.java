/*
 * Backs a country spinner with the list held by the AppController singleton, and reads that list
 * again on every call instead of keeping a copy. getCount and getItem index straight into the
 * shared list. getView and getDropDownView both inflate the same country row, load the entry's
 * imgPath into the flag image with Picasso when the path is non-empty, and put the entry's name in
 * the text view. Only the closed view also hides the toplineTxt view.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.squareup.picasso.Picasso;

public class CountrySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	public CountrySpinnerAdapter (Context applicationContext) {
		this.context = applicationContext;
		inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The count is the shared list's size at the moment of the call, so positions stay valid
		// only while that list isn't shrunk between getCount and getView.
		return AppController.getInstance().getCountryData().size();
	}

	@Override
	public Object getItem(int i) {
		return AppController.getInstance().getCountryData().get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are plain positions, so an id does not stay with a country if the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// The recycled row is reused when the spinner passes one in; inflating with attachToRoot
		// false applies the parent's layout params without adding the view to it.
		if (view == null)
			view = inflater.inflate(R.layout.view_control_country_item, viewgroup, false);
		
		ImageView imgFlag = (ImageView)view.findViewById(R.id.img_flag);
		TextView txtName = (TextView)view.findViewById(R.id.txt_country_name);
		TextView toplineTxt = (TextView)view.findViewById(R.id.toplineTxt);
		// Only the closed view hides the topline; drop-down rows leave it as the layout defines
		// it.
		toplineTxt.setVisibility(View.INVISIBLE);
		
		// imgPath must be non-null. An empty path hides the flag with INVISIBLE rather than GONE,
		// so the row keeps its width.
		if (AppController.getInstance().getCountryData().get(i).imgPath.length() > 0) {
			Picasso.get()
					.load(AppController.getInstance().getCountryData().get(i).imgPath)
					.fit()
					.into(imgFlag);
			// Visibility is set on both branches because a recycled row may still carry the
			// previous country's state.
			imgFlag.setVisibility(View.VISIBLE);
		}
		else
			imgFlag.setVisibility(View.INVISIBLE);
		txtName.setText(AppController.getInstance().getCountryData().get(i).name);
					
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.view_control_country_item, parent, false);
		
		ImageView imgFlag = (ImageView)convertView.findViewById(R.id.img_flag);
		TextView txtName = (TextView)convertView.findViewById(R.id.txt_country_name);
		
		if (AppController.getInstance().getCountryData().get(position).imgPath.length() > 0) {
			Picasso.get()
					.load(AppController.getInstance().getCountryData().get(position).imgPath)
					.fit()
					.into(imgFlag);
			imgFlag.setVisibility(View.VISIBLE);
		}
		else
			imgFlag.setVisibility(View.INVISIBLE);
		txtName.setText(AppController.getInstance().getCountryData().get(position).name);
						
		return convertView;
	}
}
