/*
 * Shows the VOD recently-viewed list held in AppController.getLast_VOD_Datas(), fetched from the
 * server by a type held in dataType that starts as the replay type. The fetch reply (3033) updates
 * the list, tells the parent whether rows exist (2051) or not (2050), and hides or shows this
 * view's own footer to match. Row taps arrive as 2060 messages carrying a position: in normal mode
 * the entry is passed to moveCheck, and in delete mode its isSelect flag is toggled for the
 * parent's delete request.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_MainList_Video;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.HttpConnection;

public class LastView_VOD extends LinearLayout {
    LinearLayoutManager layoutManager;
    Context context;
    Handler parentHandler;
    Adapter_MainList_Video adapter;
    /**
     * Bound to the layout's footer view; visible only while the list is empty.
     */
    LinearLayout editBarLL;
    
    private int mode = MODE_NOMAL;
    public static final int MODE_NOMAL = 0;
    public static final int MODE_DELTE = 1;
    public final static String MAIN_LIST_VOD_HIGHLIGHT = "2";
    public final static String MAIN_LIST_VOD_REPLAY = "3";
    
	//------------------------------------------------------------------------------
	// Handler
	//------------------------------------------------------------------------------
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 3033:   // 조회 
	                // arg2 picks the case: with arg2 0 an arg1 of 0 empties the list before the
	                // redraw; with any other arg2 only arg1 1 redraws and the list is left as it
	                // was. For example arg2 1 with arg1 0 changes nothing, and the report below
	                // reads the existing rows.
	                switch (msg.arg2){
	                    case 0:
	                        if(msg.arg1 == 0)
	                            AppController.getInstance().getLast_VOD_Datas().clear();
	                        
	                        adapter.notifyDataSetChanged();
	                        break;
	
	                    default:
	                    	if(msg.arg1 == 1)
	                    		adapter.notifyDataSetChanged();
	                        break;
	                }
	                // 데이터보이는지 여부 
	                if(AppController.getInstance().getLast_VOD_Datas() != null && AppController.getInstance().getLast_VOD_Datas().size() > 0) {
            			parentHandler.sendEmptyMessage(2051);
            			hideEditBar();
            		}
            		else {
	                    parentHandler.sendEmptyMessage(2050);
	                    showEditBar();
            		}

                    break;
	            case 2060:	// 항목 클릭 
	            	// arg1 carries the tapped row's index into the shared list.
	            	int Pos = msg.arg1;
					// Normal mode hands the entry to moveCheck; delete mode flips its tick and
					// redraws.
					if(mode == MODE_NOMAL)
	                	AppController.mvController.moveCheck(getContext(), AppController.getInstance().getLast_VOD_Datas().get(Pos));
	            	else if(mode == MODE_DELTE)
	            	{
	            		AppController.getInstance().getLast_VOD_Datas().get(Pos).isSelect = !AppController.getInstance().getLast_VOD_Datas().get(Pos).isSelect;
	            		adapter.notifyDataSetChanged();
	            	}
	            	
	            	break;
            }
        }
    };

	//------------------------------------------------------------------------------
	// setMode()
	//------------------------------------------------------------------------------
    public void setMode(int mode){
    	AppController.Debug("LastView_VOD - setMode(type) : " + mode);
    	
    	this.mode = mode;
    	if(mode == MODE_NOMAL){
    		adapter.setEdit(false);
    	}
    	else {
    		adapter.setEdit(true);
    	}
    	
    }
    
    /**
     * A field initializer, so it is set before the constructor body runs and the first fetch uses
     * the replay type.
     */
    String dataType = MAIN_LIST_VOD_REPLAY;

	//------------------------------------------------------------------------------
	// loadData()
	//------------------------------------------------------------------------------
    private void loadData(String type){
    	// Stores the type first so dataType always names the type last requested.
    	dataType = type;
    	HttpConnection.lastViewVOD(handler, dataType);
    }
    
	//------------------------------------------------------------------------------
	// hideEditBar()
	//------------------------------------------------------------------------------
    private void hideEditBar(){
    	editBarLL.setVisibility(GONE);
    }
    
	//------------------------------------------------------------------------------
	// showEditBar()
	//------------------------------------------------------------------------------
    private void showEditBar(){
    	editBarLL.setVisibility(VISIBLE);
    }

	//------------------------------------------------------------------------------
	// LastView_VOD initView
	//------------------------------------------------------------------------------
    private void initView() {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.last_vod, this);
        
        RecyclerView mainlist_VOD = (RecyclerView)findViewById(R.id.main_list_vod);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        mainlist_VOD.setLayoutManager(layoutManager);

        // editBarLL takes the view with id footer in this layout, which hideEditBar and
        // showEditBar toggle.
        editBarLL = (LinearLayout) findViewById(R.id.footer);
        
        // The adapter gets this view's handler, so messages it sends arrive in handleMessage
        // above.
        adapter = new Adapter_MainList_Video(context, handler, 4);
        mainlist_VOD.setAdapter(adapter);
        mainlist_VOD.addItemDecoration(new com.obvolio.tv.data.DividerItemDecoration(context, com.obvolio.tv.data.DividerItemDecoration.VERTICAL_LIST));
        mainlist_VOD.setItemAnimator(new DefaultItemAnimator());
    }

	//------------------------------------------------------------------------------
	// reLoad()
	//------------------------------------------------------------------------------
    public void reLoad() {
        adapter.notifyDataSetChanged();
        setMode(MODE_NOMAL);
    }

	//------------------------------------------------------------------------------
	// reSetting()
	//------------------------------------------------------------------------------
    public void reSetting() {
        layoutManager.scrollToPosition(0);

        // Returns to the replay type whatever type was last loaded, then fetches.
        dataType = MAIN_LIST_VOD_REPLAY;
        loadData(MAIN_LIST_VOD_REPLAY);
    }
    

    public LastView_VOD(Context context, Handler parentHandler) {
        super(context);
        this.context = context;
        this.parentHandler = parentHandler;
        // handler and dataType are field initializers, so both are set here, before initView
        // builds the adapter.
        HttpConnection.lastViewVOD(handler, dataType);
        initView();
    }
}
