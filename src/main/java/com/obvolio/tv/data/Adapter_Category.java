/*
 * Lists category names from AppController's MAKE_ROOM categoryDatas and reports taps to the owning
 * screen through a Handler. Each bound title gets a click listener that posts message 2048 with
 * the tapped position as arg1. Handling that message is left to whoever owns the Handler.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;

public class Adapter_Category extends RecyclerView.Adapter<Adapter_Category.ViewHodler> {

    private final Context context;
    Handler handler;

    @Override
    public void onBindViewHolder(final ViewHodler hodler, final int position) {


        hodler.title.setText(AppController.getInstance().getMAKE_ROOM().categoryDatas.get(position).childName);

        // The listener is replaced on every bind, so a recycled view always reports the position
        // it was last bound to.
        hodler.title.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(2048, position,0));
            }
        });



    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_available_live_category, parent, false);
        return new ViewHodler(view);
    }


    public Adapter_Category(Context context, Handler handler) {

        this.context = context;
        this.handler = handler;


    }

    @Override
    public int getItemCount() {
        return AppController.getInstance().getMAKE_ROOM().categoryDatas.size();
    }


    public static class ViewHodler extends RecyclerView.ViewHolder {
        public final TextView title;


        public ViewHodler(View v) {
            super(v);
            this.title  =((TextView) v.findViewById(R.id.category_title_TV));
        }

    }


}
