package com.obvolio.tv.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvolio.tv.R;

import java.util.ArrayList;

/**
 * Auto-complete adapter over a list of strings. getCount, getItem and getView all read items.
 */
public class CustomAutoCompleteTextViewAdapter extends BaseAdapter implements Filterable {

	Context context;
	ArrayList items;
	ArrayList filteredItems=new ArrayList();
	
	public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
	}

	public int getCount() {
 		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_control_left_inner_item, parent, false);
		}
		
		((TextView)convertView.findViewById(R.id.txt_name)).setText((String)items.get(position));
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// A new ItemFilter is returned on each call, and all of them share filteredItems.
		return new ItemFilter();
	}
	
	private class ItemFilter extends Filter {
		
		@Override
		public String convertResultToString(Object resultValue) {
			return resultValue.toString();
		}
		
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				// A null constraint yields null results, which publishResults ignores.
				if(constraint!=null) {
					
					filteredItems.clear();
	
					for(String p : (ArrayList<String>)items) {
						
	                    // Matching is a case-insensitive substring test, so "ko" matches both
	                    // "Korea" and "South Korea".
	                    if(p.toLowerCase().contains(constraint.toString().toLowerCase())) {
	                    	filteredItems.add(p);
	                    }
	                }
					
					FilterResults results = new FilterResults();
					results.values = filteredItems;
					results.count = filteredItems.size();
					
					return results;
					
				} else {
					
					return null;
				}
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The data-set refresh fires only when at least one item matched.
				if(results!=null && results.count>0) {
					notifyDataSetChanged();
				}
			}
	}
}
