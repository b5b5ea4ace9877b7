/*
 * Shows a dialog without a title that lists the given buckets by name and passes the user's choice
 * back to the caller through a Handler. A tap on a row sends a message with what 2011, arg1 1 and
 * arg2 set to the row position, then dismisses the dialog. The receiver maps that position back to
 * its own bucket list.
 */
package com.obvolio.tv.data;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolio.tv.R;

import java.util.ArrayList;

public class Custom_Dialog_Photos extends Dialog {

	Context context;
	ArrayList buckets;
	
	public Custom_Dialog_Photos(Context context, final Handler handler, ArrayList<Bucket> buckets) {
		super(context);
		this.context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_photos);
		// The transparent window background lets the layout's own background show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		
		this.buckets = buckets;
		
		ListView lvwBucket = (ListView)findViewById(R.id.lvw_bucket);
		lvwBucket.setDividerHeight(0);
		lvwBucket.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// obtainMessage takes a Message from the shared pool; the position goes in arg2
				// and obj stays null.
				Message newMsg = handler.obtainMessage(2011, 1, position, null);
				handler.sendMessage(newMsg);

				// sendMessage only queues the message, so the handler runs it after this click
				// returns, while the dialog is closing.
				dismiss();
			}
		});
		lvwBucket.setAdapter(new BucketAdapter());
	}

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {	
			// Every row reports id 0; the click listener uses the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row and does not reuse convertView.
			View itemView = inflater.inflate(R.layout.layout_photo_bucket_item, null);
			
			((TextView)itemView.findViewById(R.id.txt_bucket)).setText(((Bucket)buckets.get(position)).name);
			
			ImageView imgBucketLine = (ImageView)itemView.findViewById(R.id.img_bucket_line);
			// The last row hides its separator line so the list doesn't end with a divider.
			if(position == buckets.size() -1) imgBucketLine.setVisibility(View.GONE);
			
			return itemView;
		}
	}
}
