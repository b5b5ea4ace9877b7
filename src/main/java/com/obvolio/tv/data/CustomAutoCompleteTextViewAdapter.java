/*
 * Feeds an auto-complete text view from a fixed list of strings and narrows it to case-insensitive
 * substring matches as the user types. The filter builds a new list from items off the UI thread,
 * then swaps that list into filteredItems when it publishes. items itself is never changed, so
 * each new query searches the full list again.
 */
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
 * Auto-complete adapter over a list of strings. getCount, getItem and getView read the items that
 * match the typed text (all of them until the first filtering).
 */
public class CustomAutoCompleteTextViewAdapter extends BaseAdapter implements Filterable {

	Context context;
	ArrayList items;
	ArrayList filteredItems=new ArrayList();
	
	public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		// filteredItems starts as the same list object as items, so the unfiltered view shows
		// every item without a copy; the empty list from the field initializer is dropped here.
		this.filteredItems = items;
		this.context = context;
	}

	public int getCount() {
 		return filteredItems.size();
	}

	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The inflater is looked up only when there is no row to recycle.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_control_left_inner_item, parent, false);
		}
		
		((TextView)convertView.findViewById(R.id.txt_name)).setText((String)filteredItems.get(position));
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// A new ItemFilter is returned on each call; each publishes its matches to filteredItems.
		return new ItemFilter();
	}
	
	private class ItemFilter extends Filter {
		
		@Override
		public String convertResultToString(Object resultValue) {
			// Puts the chosen match's own text into the text box.
			return resultValue.toString();
		}
		
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				// A null constraint returns null, which publishResults ignores, so the last set of
				// matches stays shown.
				if(constraint!=null) {
					
					ArrayList matches = new ArrayList();
	
					for(String p : (ArrayList<String>)items) {
						
	                    // Matches anywhere in the string and ignores case. For example, typing
	                    // "an" keeps "Canada" and "Japan". The constraint is lowercased again for
	                    // each item.
	                    if(p.toLowerCase().contains(constraint.toString().toLowerCase())) {
	                    	matches.add(p);
	                    }
	                }
					
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					
					return results;
					
				} else {
					
					return null;
				}
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A query with no matches leaves filteredItems as it was, so the previous
				// suggestions stay in place and the list does not empty.
				if(results!=null && results.count>0) {
					filteredItems = (ArrayList) results.values;
					notifyDataSetChanged();
				}
			}
	}
}
