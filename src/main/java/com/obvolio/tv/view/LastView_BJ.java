/*
 * Shows the BJ recently-viewed list held in AppController.getLast_BJ_Datas() in a vertical
 * RecyclerView and fetches it from the server on construction and again on reSetting. The fetch
 * reply redraws or clears the shared list, and every message reaching the handler ends by telling
 * the parent whether the list has rows (2051) or not (2050). In normal mode a row tap opens a
 * Custom_Dialog for that entry; in delete mode it toggles the row's isSelect flag, which the
 * parent later reads to build its delete request.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_MainList_BJ;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.HttpConnection;

public class LastView_BJ extends FrameLayout {
    LinearLayoutManager layoutManager;
    Context context;
    Handler parentHandler;
    Adapter_MainList_BJ adapter;
    
    /**
     * Chooses what a row tap does; setMode also switches the adapter's edit display to match.
     */
    private int mode = MODE_NOMAL;
    public static final int MODE_NOMAL = 0;
    public static final int MODE_DELTE = 1;

    public LastView_BJ(Context context, Handler parentHandler) {
        super(context);
        this.context = context;
        this.parentHandler = parentHandler;
        // The handler field initializer has already run, so the fetch can be given it here.
        HttpConnection.lastViewBJ(handler);
        initView();
    }

	//------------------------------------------------------------------------------
	// LastView_BJ initView
	//------------------------------------------------------------------------------
    private void initView() {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.last_bj, this);
        
        RecyclerView mainlist_BJ = (RecyclerView)findViewById(R.id.main_list_bj);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);  
        mainlist_BJ.setLayoutManager(layoutManager);
        
        adapter = new Adapter_MainList_BJ(context, handler, 6003);
        mainlist_BJ.setAdapter(adapter);
        mainlist_BJ.addItemDecoration(new com.obvolio.tv.data.DividerItemDecoration(context, com.obvolio.tv.data.DividerItemDecoration.VERTICAL_LIST));
        mainlist_BJ.setItemAnimator(new DefaultItemAnimator());
        
        mainlist_BJ.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, mainlist_BJ, new RecyclerViewOnItemClickListener.OnItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) { // 롱 클릭
            }

            @Override
            public void onItemClick(View view, int position) { // 클릭 
                if(mode == MODE_NOMAL) {
                    // Normal mode opens a dialog with the row's bjKey and vodKey and passes the
                    // parent's handler, not this view's own.
                    Custom_Dialog cDlg = new Custom_Dialog(context, AppController.getInstance().getLast_BJ_Datas().get(position).bjKey, AppController.getInstance().getLast_BJ_Datas().get(position).vodKey, parentHandler);
                    cDlg.show();
                }
                else if(mode == MODE_DELTE) {
	                // Flips the tick and redraws all rows; nothing is sent until the parent's
	                // delete button is pressed.
	                AppController.getInstance().getLast_BJ_Datas().get(position).isSelect = !AppController.getInstance().getLast_BJ_Datas().get(position).isSelect;
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

	//------------------------------------------------------------------------------
	// reLoad()
	//------------------------------------------------------------------------------
    public void reLoad() {
        // Used after the parent changes the list or its flags: redraws the rows and leaves delete
        // mode.
        adapter.notifyDataSetChanged();
        setMode(MODE_NOMAL);
    }

	//------------------------------------------------------------------------------
	// reSetting()
	//------------------------------------------------------------------------------
    public void reSetting() {
        // Scrolls back to the first row and fetches again; the reply arrives at handler.
        layoutManager.scrollToPosition(0);
        HttpConnection.lastViewBJ(handler);
    }

	//------------------------------------------------------------------------------
	// setMode()
	//------------------------------------------------------------------------------
    public void setMode(int mode){
    	
    	this.mode = mode;
    	if(mode == MODE_NOMAL){
    		adapter.setEdit(false);
    	}
    	else {
    		adapter.setEdit(true);
    	}
    	
    }

	//------------------------------------------------------------------------------
	// Handler
	//------------------------------------------------------------------------------
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3031:   // 조회 
                    switch (msg.arg1){
                        // arg1 1 only redraws; arg1 0 empties the shared list first, so the view
                        // shows no rows and the report below sends 2050.
                        case 1:
                        	adapter.notifyDataSetChanged();
                            break;
                        case 0:
                        	
							AppController.getInstance().getLast_BJ_Datas().clear();
							adapter.notifyDataSetChanged();
                            
                            break;
                    }

                    break;
            }

            // 데이터 유무를 상위 뷰에 알림 
			if(AppController.getInstance().getLast_BJ_Datas() != null && AppController.getInstance().getLast_BJ_Datas().size() > 0)
    			parentHandler.sendEmptyMessage(2051);
    		else 
    			parentHandler.sendEmptyMessage(2050);
        }
    };
}
