/*
 * Builds a vertical category list, used as dialog content, with section headers taken from the
 * shared MAKE_ROOM category parents. Adapter_Category supplies the rows and receives the handler,
 * and SimpleSectionedRecyclerViewAdapter wraps it to insert one header per parent.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_Category;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.SimpleSectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogCategoryListView extends LinearLayout {

    Context context;
    Handler handler;


    /**
     * Inflates the list layout into this view and wires the adapters; the constructor calls it
     * once after setting context and handler, which both the inflater and Adapter_Category need.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.fragment_string_list, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        // set layout manager
        recyclerView.setLayoutManager(mLayoutManager);

        // add divider
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));

        // set item animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        Adapter_Category adapter = new Adapter_Category(context, handler);

        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();

        // Each category parent contributes one Section built from its startPosition and name, in
        // list order; an empty parent list yields no headers.
        for (int i = 0; i < AppController.getInstance().getMAKE_ROOM().categoryParentDatas.size(); i++) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(AppController.getInstance().getMAKE_ROOM().categoryParentDatas.get(i).startPosition, AppController.getInstance().getMAKE_ROOM().categoryParentDatas.get(i).name));
        }


        // Sized to the list so toArray fills this array in place rather than allocating a new one.
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];

        SimpleSectionedRecyclerViewAdapter simpleSectionedRecyclerViewAdapter = new SimpleSectionedRecyclerViewAdapter(context, R.layout.custom_string_data_item_header, R.id.section_text, adapter);
        simpleSectionedRecyclerViewAdapter.setSections(sections.toArray(dummy));


        // The sectioned wrapper, not Adapter_Category itself, is attached so headers and rows
        // share one list.
        recyclerView.setAdapter(simpleSectionedRecyclerViewAdapter);

    }

    public DialogCategoryListView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;

        initView();
    }


}
