/*
 * Hosts the recently-viewed screen with two tabs, swapping a BJ list (LastView_BJ) and a VOD list
 * (LastView_VOD) into one container and driving a shared edit and delete bar above them. The child
 * lists are built on the first visit to their tab, kept for reuse, and given mMainHandler, through
 * which they report whether their data is empty (2050) or has rows (2051); those reports decide
 * which of the footer, edit button and edit bar are visible. Deleting takes two steps:
 * deleteSelected sends the ticked keys to the server, and only a success reply (3034) removes the
 * ticked rows from the shared AppController lists and refreshes the child. lastType tells every
 * handler which child and which list to act on.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;

public class LastView extends FrameLayout {
    /**
     * Holds at most one child list at a time; changeView empties it before adding the chosen tab's
     * view.
     */
    FrameLayout container;
    
    /**
     * BJ tab list, built by changeView on the first BJ visit and then kept, so returning to the
     * tab refetches through reSetting instead of rebuilding the view.
     */
    LastView_BJ PlayerView2;
    /**
     * VOD tab list, built and reused the same way as PlayerView2.
     */
    LastView_VOD PlayerView1;
    /**
     * Tab ids. lastType holds one of these, or -1 before the first switch so that the first
     * changeView call is never skipped.
     */
    private final int typeBj = 0;
    private final int typeVod = 2;
    private int lastType = -1;	// 선택한 탭이 무엇인지 저장 
    
    Context context;
    Handler parentHandler;
    /**
     * Scratch count of ticked rows used only by deleteSelected, which sets it back to 0 on every
     * path where it counted.
     */
    int selectedCount = 0;
    
    Button editBTN;
    LinearLayout editBarLL, footer;
    TextView deleteTVw, cancel;
    
    TextView tab_bj, tab_vod;
    TextView tab_bj_bar, tab_vod_bar;
    
    public LastView(Context context, Handler parentHandler) {
        super(context);

        this.context = context;
        this.parentHandler = parentHandler;

        // mMainHandler is a field initializer, so it already exists here, before initView hands it
        // to the child lists.
        initView();
    }

    //------------------------------------------------------------------------------
	// changeView()
	//------------------------------------------------------------------------------
    private void changeView(int type) {

        // Skipping a repeat of the current tab keeps a tap on the tab already shown from clearing
        // the container and refetching.
        if (lastType == type) return;
        lastType = type;
        
        container.removeAllViews();
        
        if (type == typeBj) { // BJ
            AppController.Debug("LastView - changeView(LAST_TYPE_BJ)");
            // The first visit builds the list, whose constructor starts its own fetch; later
            // visits call reSetting, which scrolls to the top and fetches again.
            if (PlayerView2 == null) PlayerView2 = new LastView_BJ(context, mMainHandler);
            else PlayerView2.reSetting();

            container.addView(PlayerView2);
        } else if (type == typeVod) { // VOD
            AppController.Debug("LastView - changeView(LAST_TYPE_VOD)");
            if (PlayerView1 == null) PlayerView1 = new LastView_VOD(context, mMainHandler);
            else PlayerView1.reSetting();

            container.addView(PlayerView1);
        }
        
        updateTabColors(type);

    }
    
    /**
     * Marks the chosen tab: its text and underline bar take category_color_1, while the other
     * tab's text takes category_color_2 and its bar goes transparent. Any other type changes
     * nothing.
     */
    private void updateTabColors(int type) { // 탭 컬러 변경 
    	switch(type) { 
    	case typeBj:
            tab_bj.setTextColor(context.getResources().getColor(R.color.category_color_1));
            tab_vod.setTextColor(context.getResources().getColor(R.color.category_color_2));
            tab_bj_bar.setBackgroundColor(context.getResources().getColor(R.color.category_color_1));
            tab_vod_bar.setBackgroundColor(Color.TRANSPARENT);
    		break;
    	case typeVod:
            tab_bj.setTextColor(context.getResources().getColor(R.color.category_color_2));
            tab_vod.setTextColor(context.getResources().getColor(R.color.category_color_1));
            tab_bj_bar.setBackgroundColor(Color.TRANSPARENT);
            tab_vod_bar.setBackgroundColor(context.getResources().getColor(R.color.category_color_1));
    		break;
    	}
    }

	//------------------------------------------------------------------------------
	// exitEditMode()
	//------------------------------------------------------------------------------
    private void exitEditMode() {
    	// Runs on a 2051 report, when the list has rows: the footer is hidden, the edit button is
    	// offered and any open edit bar is closed.
    	footer.setVisibility(GONE);
    	editBTN.setVisibility(VISIBLE);
    	editBarLL.setVisibility(GONE);
    }

	//------------------------------------------------------------------------------
	// deleteSelected()
	//------------------------------------------------------------------------------
    private void deleteSelected() { // 삭제하기 

        // Each branch counts ticked rows first, so with nothing ticked the method returns without
        // a request and the edit bar stays open.
        if (lastType == typeBj) {
	        for(int i = 0; i < AppController.getInstance().getLast_BJ_Datas().size(); i++) {
	            if(AppController.getInstance().getLast_BJ_Datas().get(i).isSelect)
	                selectedCount++;
	        }
	        if(selectedCount > 0) {
                // Joins the lastViewKey of every ticked row with commas in list order; ticked rows
                // with keys 11 and 15 give "11,15", and a single ticked row gives just its key.
                String new_string = "";
                for(int i = 0; i < AppController.getInstance().getLast_BJ_Datas().size(); i++) {
                    if(AppController.getInstance().getLast_BJ_Datas().get(i).isSelect) {
                        if(new_string.length() > 0)
                            new_string += ("," + AppController.getInstance().getLast_BJ_Datas().get(i).lastViewKey);
                        else
                            new_string += AppController.getInstance().getLast_BJ_Datas().get(i).lastViewKey;
                    }
                }
                // The child leaves delete mode before the reply arrives; the rows are removed only
                // in deleteTheThing on a success reply, so a failed request leaves the list and
                // its isSelect flags as they were.
                PlayerView2.setMode(LastView_BJ.MODE_NOMAL);
                selectedCount = 0;
                // The "del_bj" tag sent here is the string deleteTheThing later compares against
                // to pick the list.
                HttpConnection.lastDataDel(mMainHandler, "del_bj", new_string);
	        }
	        else {
                selectedCount = 0;
	            return;
	        }
        } else if (lastType == typeVod) {
	        // Same steps as the BJ branch, on the VOD list and with the "del_vod" tag.
	        for(int i = 0; i < AppController.getInstance().getLast_VOD_Datas().size(); i++) {
	            if(AppController.getInstance().getLast_VOD_Datas().get(i).isSelect)
	                selectedCount++;
	        }
	        if(selectedCount > 0) {
                String new_string = "";
                for(int i = 0; i < AppController.getInstance().getLast_VOD_Datas().size(); i++) {
                    if(AppController.getInstance().getLast_VOD_Datas().get(i).isSelect) {
                        if(new_string.length() > 0)
                            new_string += ("," + AppController.getInstance().getLast_VOD_Datas().get(i).lastViewKey);
                        else
                            new_string += AppController.getInstance().getLast_VOD_Datas().get(i).lastViewKey;
                    }
                }
                PlayerView1.setMode(LastView_VOD.MODE_NOMAL);
                selectedCount = 0;
                HttpConnection.lastDataDel(mMainHandler, "del_vod", new_string);
	        }
	        else {
                selectedCount = 0;
	            return;
	        }
        }

        // Reached only after a request was sent; the early returns skip this, so the bar stays up
        // when nothing was ticked.
        editBarLL.setVisibility(View.GONE);
        editBTN.setVisibility(View.VISIBLE);
    }

	//------------------------------------------------------------------------------
	// deleteTheThing()
	//------------------------------------------------------------------------------
    private void deleteTheThing(String type) { // 삭제진행 

    	// Matches the tag from deleteSelected to pick the list; any other string removes nothing.
    	if(type.equals("del_bj")){
    		// Walks from the end so that remove(i) only shifts rows already checked; a forward
    		// walk would skip the row after each removed one.
    		for(int i = AppController.getInstance().getLast_BJ_Datas().size() - 1; i > -1 ; i--) {
                if(AppController.getInstance().getLast_BJ_Datas().get(i).isSelect)
                    AppController.getInstance().getLast_BJ_Datas().remove(i);
            }
            // reLoad redraws the adapter and returns the list to normal mode.
            PlayerView2.reLoad();
    	} else if(type.equals("del_vod")){
    		for(int i = AppController.getInstance().getLast_VOD_Datas().size() - 1; i > -1 ; i--) {
                if(AppController.getInstance().getLast_VOD_Datas().get(i).isSelect)
                    AppController.getInstance().getLast_VOD_Datas().remove(i);
            }
            PlayerView1.reLoad();
    	}
    }
    
    
	//------------------------------------------------------------------------------
	// LastView initView
	//------------------------------------------------------------------------------
    private void initView() {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates last_main directly into this layout, so the findViewById calls below search
        // that inflated tree.
        inf.inflate(R.layout.last_main, this);

        container = findViewById(R.id.container);
        FrameLayout adSpace = (FrameLayout) findViewById(R.id.ad_space);

        adSpace.setVisibility(GONE);	// 광고삭제 

        tab_bj = (TextView) findViewById(R.id.txt_bj);
        tab_vod = (TextView) findViewById(R.id.txt_vod);
        tab_bj.setText(getResources().getString(R.string.menu_last_view_1));
        tab_vod.setText(getResources().getString(R.string.menu_last_view_2));
        tab_bj_bar = (TextView) findViewById(R.id.txt_bj_bar);
        tab_vod_bar = (TextView) findViewById(R.id.txt_vod_bar);

		tab_bj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // BJ 클릭 
                changeView(typeBj);
                // Changing tabs while editing brings the edit button back only if the edit bar was
                // open; unlike cancel, the isSelect flags are not cleared here.
                if (editBarLL.getVisibility() == View.VISIBLE) editBTN.setVisibility(View.VISIBLE);
                editBarLL.setVisibility(View.GONE);
                // changeView has just created PlayerView2 if it was missing, so it is non-null
                // here.
                PlayerView2.setMode(LastView_BJ.MODE_NOMAL);
            }
        });
		
		tab_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // VOD 클릭 
                changeView(typeVod);
                if (editBarLL.getVisibility() == View.VISIBLE) editBTN.setVisibility(View.VISIBLE);
                editBarLL.setVisibility(View.GONE);
                // changeView has just created PlayerView1 if it was missing, so it is non-null
                // here.
                PlayerView1.setMode(LastView_VOD.MODE_NOMAL);
            }
        });
		
		footer = (LinearLayout) findViewById(R.id.footer);
		
		editBTN = (Button)findViewById(R.id.edit_BTN);
		// These listeners refer to editBarLL, which is looked up further down; that works because
		// they only run on taps, after initView has finished.
		editBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	AppController.Debug("LastView - onClick(edit_BTN)");
                editBarLL.setVisibility(View.VISIBLE);
                editBTN.setVisibility(View.GONE);
                // Puts the list of the tab now shown into delete mode, where a row tap toggles its
                // tick instead of opening it.
                if(lastType == typeBj)
                	PlayerView2.setMode(LastView_BJ.MODE_DELTE);
                else if(lastType == typeVod)
                	PlayerView1.setMode(LastView_VOD.MODE_DELTE);
            }
        });
		
		editBarLL = (LinearLayout) findViewById(R.id.edit_b_bar_LL);
		deleteTVw = findViewById(R.id.delete_TVw);
		cancel = findViewById(R.id.cancel_TVw);
		
		deleteTVw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
		
		// Cancel clears every isSelect flag on the shown tab's list before redrawing, so no tick
		// carries into the next edit.
		cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastType == typeBj) {
                    PlayerView2.setMode(LastView_BJ.MODE_NOMAL);
                	for(int i = 0; i < AppController.getInstance().getLast_BJ_Datas().size(); i++)
                		AppController.getInstance().getLast_BJ_Datas().get(i).isSelect = false;
                	PlayerView2.reLoad();
                }
                else if(lastType == typeVod) {
                    PlayerView1.setMode(LastView_VOD.MODE_NOMAL);
                    for (int i = 0; i < AppController.getInstance().getLast_VOD_Datas().size(); i++)
                        AppController.getInstance().getLast_VOD_Datas().get(i).isSelect = false;
                    PlayerView1.reLoad();
                }
                editBarLL.setVisibility(View.GONE);
                editBTN.setVisibility(View.VISIBLE);
            }
        });
		
		// Called last, after every view field is set, because changeView recolours the tab views
		// and the BJ list's fetch reply reaches handlers that use footer, editBTN and editBarLL.
		changeView(typeBj);	// BJ 처음 표시 
    }

	//------------------------------------------------------------------------------
	// updateFooter()
	//------------------------------------------------------------------------------
    private void updateFooter() {

    	// Runs on a 2050 report, when the list is empty: the footer shows only on the BJ tab, and
    	// with nothing to edit both the edit button and the edit bar are hidden.
    	if(lastType == typeBj)
    		footer.setVisibility(VISIBLE);
    	else
    		footer.setVisibility(GONE);
    	
        editBTN.setVisibility(View.GONE);
        editBarLL.setVisibility(GONE);
    }

	//------------------------------------------------------------------------------
	// reSetting()
	//------------------------------------------------------------------------------
    public void reSetting() {
        // Always returns to the BJ tab with no ticks. The explicit PlayerView2.reSetting()
        // refetches even when BJ was already shown and changeView returned early.
        changeView(typeBj);
        // Clears the ticks before reLoad so the list redraws without any selection.
        for (int i = 0; i < AppController.getInstance().getLast_BJ_Datas().size(); i++)
            AppController.getInstance().getLast_BJ_Datas().get(i).isSelect = false;
        PlayerView2.reLoad();
        // The edit button is left alone here; the 2050 or 2051 report that follows the refetch
        // below sets it.
        editBarLL.setVisibility(View.GONE);
        PlayerView2.reSetting();
    }
    
    //------------------------------------------------------------------------------
	// mMainHandler
	//------------------------------------------------------------------------------
    private Handler mMainHandler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Delete result: arg1 1 is success and msg.obj is handed to deleteTheThing as the list
			// tag; arg1 0 leaves everything as it is.
			case 3034:   // 삭제 
				switch (msg.arg1) {
                case 1:	// 성공 
                	deleteTheThing((String)msg.obj);	
					break;
                case 0:	// 실패 
                	break;
				}	
              break;
              
			case 2050:	// 데이터 없음 
				updateFooter();
                break;

			case 2051:	// 데이터 있음 
				exitEditMode();
                break;
                
			// Play request: arg1 1 with a VIDEO_DATA in msg.obj goes to moveCheck, and the break
			// inside the if leaves the switch, so the toast below shows only when arg1 is not 1 or
			// the object is null.
			case 3007:	// 바로 재생 

				// 재생 가능 체크 
	            if (msg.arg1 == 1) {
	            	VIDEO_DATA vDat = (VIDEO_DATA) msg.obj;
	            	if (vDat != null){
		            	AppController.mvController.moveCheck(context, vDat);
		            	break;
	            	}
	            }
	            // 오류
	            Toast.makeText(context, getResources().getString(R.string.internet_err), Toast.LENGTH_SHORT).show();
				
				break;
			}
		 }
	 
	 };
    
}
