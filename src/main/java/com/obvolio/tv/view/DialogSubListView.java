/*
 * Shows one parent's STRING_DATA items as a vertical list and reports taps to the handler as
 * message 2023, with the parent's index in arg1 and the tapped row in arg2. Long presses do
 * nothing.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_StringData;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.STRING_DATA;

import java.util.ArrayList;

public class DialogSubListView extends LinearLayout {

    Context 			context;
    Handler 			handler;
    ArrayList<STRING_DATA> items;

    /**
     * Index of the parent entry these items belong to; sent back with every tap so the receiver
     * knows which parent's child was picked.
     */
    int parentPosition;


    private void initView(){
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.fragment_string_list, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        // set layout manager
        recyclerView.setLayoutManager(mLayoutManager);


        Adapter_StringData adapter = new Adapter_StringData(context, handler, items);
        recyclerView.setAdapter(adapter);

        // add divider
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));

        // set item animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // add touch listener
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, recyclerView, new RecyclerViewOnItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // position is the one RecyclerViewOnItemClickListener reports; e.g. a tap on the
                // third row under parent 1 sends 2023 with arg1 1 and arg2 2.
                Message message = handler.obtainMessage(2023, parentPosition, position);
                handler.sendMessage(message);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Fields are set before initView because the adapter is built from items and the click
     * listener reads handler and parentPosition.
     */
    public DialogSubListView(Context context, Handler handler, ArrayList<STRING_DATA> items, int parentPosition) {
        super(context);
        this.context 	= context;
        this.items 		= items;
        this.handler 	= handler;
        this.parentPosition = parentPosition;

        initView();
    }
}
