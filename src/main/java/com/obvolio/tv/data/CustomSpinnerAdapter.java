/*
 * Drives several spinner styles from one adapter. spinnerType picks the style, and the data comes
 * from whichever of three sources the constructor was given: THEME_DATA entries, strings or a
 * CharSequence array. Lookups prefer a non-empty char array, then a non-empty theme list, and fall
 * back to the string list. Both view methods choose a row layout per style and fill its txt_name,
 * except that the closed TOP row shows a round indicator image chosen from the position and the
 * value set by setPreSelection. settingEnabled grays the closed rows' text.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obvolio.tv.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	
	/**
	 * Style codes passed as spinnerType; getView and getDropDownView each map a code to a
	 * closed-row layout and a drop-down-row layout.
	 */
	public static final int SPINNER_TYPE_TOP = 0;
	public static final int SPINNER_TYPE_SUB = 1;
	public static final int SPINNER_TYPE_LEFT = 2;
	public static final int SPINNER_TYPE_LEFT_COLOR = 3;
	public static final int SPINNER_TYPE_LEFT_SET_COLOR = 4;
	public static final int SPINNER_TYPE_SUB_LANDSCAPE = 5;
	public static final int SPINNER_TYPE_RIGHT_COLOR = 6;
	public static final int SPINNER_TYPE_LEFT_GRADE = 7;
	public static final int SPINNER_TYPE_DIALOG_LEFT_GRADE = 8;

	private Context context;
	private ArrayList<String> stringItems;
	private ArrayList<THEME_DATA> themeItems;
	private CharSequence charItems[];
	private int spinnerType;
	private LayoutInflater inflater;
	/**
	 * Set through setPreSelection and read only by closed TOP rows after position 1 to pick their
	 * indicator image.
	 */
	int preSelection;
	/**
	 * Once settingEnabled sets this, it stays set; nothing here clears it.
	 */
	boolean grayed = false;
	
	/**
	 * Each constructor sets one data source and leaves the other two null, and the null checks in
	 * getCount, getItem and the view methods rely on that.
	 */
	public CustomSpinnerAdapter(Context context, ArrayList<THEME_DATA> themeItems, int spinnerType) {
		this.themeItems = themeItems;
		this.context = context;
		this.spinnerType = spinnerType;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public CustomSpinnerAdapter(Context context, int spinnerType, ArrayList<String> stringItems) {
		this.stringItems = stringItems;
		this.context = context;
		this.spinnerType = spinnerType;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public CustomSpinnerAdapter(Context context, CharSequence charItems[], int spinnerType) {
		this.charItems = charItems;
		this.context = context;
		this.spinnerType = spinnerType;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Source order: a non-empty char array wins, then a non-empty theme list, else the string
		// list. An empty theme list falls through to stringItems, which is null when the theme
		// constructor was used, so that adapter needs at least one theme.
		if(charItems!=null && charItems.length>0) {
			return charItems.length;
		} else {
			ArrayList items = null;
			if(themeItems!=null && themeItems.size()>0) {
				items = themeItems;
			} else {
				items = stringItems;
			}
			return items.size();
		}
	}

	public Object getItem(int position) {
		// Uses the same source order as getCount, so positions match.
		if(charItems!=null && charItems.length>0) {
			return charItems[position];
		} else {
			ArrayList items = null;
			if(themeItems!=null && themeItems.size()>0) {
				items = themeItems;
			} else {
				items = stringItems;
			}
			return items.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		// A layout is chosen only when no row is being recycled; a recycled row comes from this
		// same adapter, so it already has the layout for this spinnerType.
		if (convertView == null) {
			if(spinnerType == SPINNER_TYPE_TOP) {
				convertView = inflater.inflate(R.layout.layout_top_tab_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_SUB) {
				convertView = inflater.inflate(R.layout.layout_sub_tab_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_LEFT) {
				convertView = inflater.inflate(R.layout.layout_control_left_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_LEFT_COLOR || spinnerType == SPINNER_TYPE_LEFT_SET_COLOR) {
				convertView = inflater.inflate(R.layout.layout_control_left_color_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_SUB_LANDSCAPE) {
				convertView = inflater.inflate(R.layout.layout_sub_tab_landscape_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_LEFT_GRADE || spinnerType == SPINNER_TYPE_DIALOG_LEFT_GRADE) {
				convertView = inflater.inflate(R.layout.layout_left_grade_item, parent, false);
			}
		}
		
		if(this.spinnerType == SPINNER_TYPE_TOP) {
			AppController.Debug("CustomSpinnerAdapter - getView(position) : " + position);
			ImageView imgRound = (ImageView)convertView.findViewById(R.id.img_round);
			
			// Position 0 always shows the off image and position 1 the on image. Later positions
			// take the image from preSelection: 0 gives off, 1 gives on, 2 gives off_end. Any
			// other preSelection leaves the image the recycled row already had.
			if(position == 0) {
				
				imgRound.setImageResource(R.drawable.img_round_off);
				
			} else if(position == 1) {

				imgRound.setImageResource(R.drawable.img_round_on);
				
			} else {
				
				switch(preSelection) {
				case 0 :
					imgRound.setImageResource(R.drawable.img_round_off);
					break;
				case 1 :
					imgRound.setImageResource(R.drawable.img_round_on);
					break;
				case 2 :
					imgRound.setImageResource(R.drawable.img_round_off_end);
					break;
				}
			}
			
		} else {
			
			TextView txtName = (TextView)convertView.findViewById(R.id.txt_name);
			// The dialog grade style forces white text; the color is set only on this branch.
			if(this.spinnerType == SPINNER_TYPE_DIALOG_LEFT_GRADE) {
				txtName.setTextColor(Color.WHITE);
			}
			
			if(charItems!=null && charItems.length>0) {
				txtName.setText(charItems[position]);
			} else {
				if(themeItems!=null && themeItems.size()>0) {
					txtName.setText(themeItems.get(position).name);
				} else {
					txtName.setText((CharSequence)stringItems.get(position));
				}
			}

			// Gray replaces the white set above, so once grayed is true every closed row shows
			// gray, whatever the style.
			if (grayed) {
				txtName.setTextColor(Color.parseColor("#888888"));
			}

		}
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			if(spinnerType == SPINNER_TYPE_TOP) {
				convertView = inflater.inflate(R.layout.layout_top_tab_inner_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_SUB) {
				convertView = inflater.inflate(R.layout.layout_sub_tab_inner_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_LEFT || spinnerType == SPINNER_TYPE_LEFT_SET_COLOR) {
				convertView = inflater.inflate(R.layout.layout_control_left_inner_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_LEFT_COLOR) {
				convertView = inflater.inflate(R.layout.layout_control_left_color_inner_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_SUB_LANDSCAPE) {
				convertView = inflater.inflate(R.layout.layout_sub_tab_inner_landscape_item, parent, false);
			} else if(spinnerType == SPINNER_TYPE_LEFT_GRADE || spinnerType == SPINNER_TYPE_DIALOG_LEFT_GRADE) {
				convertView = inflater.inflate(R.layout.layout_left_grade_inner_item, parent, false);
			}
		}
		
		// Unlike getView, every style here fills txt_name, TOP included, so each drop-down layout
		// must contain that view. The grayed flag is not applied to drop-down rows.
		TextView txtName = (TextView)convertView.findViewById(R.id.txt_name);
		
		if(this.spinnerType == SPINNER_TYPE_DIALOG_LEFT_GRADE) {
			txtName.setTextColor(Color.WHITE);
			// The size is in scaled pixels, so it follows the user's font-size setting.
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		}
		
		if(charItems!=null && charItems.length>0) {
			txtName.setText(charItems[position]);
		} else {
			if(themeItems!=null && themeItems.size()>0) {
				txtName.setText(themeItems.get(position).name);
			} else {
				txtName.setText((CharSequence)stringItems.get(position));
			}
		}
						
		return convertView;
	}
	
	public void setPreSelection(int preSelection) {
		this.preSelection = preSelection;
	}

	/**
	 * Sets grayed, then notifyDataSetChanged makes the spinner rebind its views so the gray shows
	 * at once; no method turns it back off.
	 */
	public void settingEnabled () {
		grayed = true;
		notifyDataSetChanged();
	}
}
