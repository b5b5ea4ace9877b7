/*
 * Shows a favorites panel with two tabs, each backed by its own list view that is created on first
 * use and placed in contentContainer, with an edit bar kept in step with the current tab. Both
 * tabs read and mark rows in the shared favorite lists held by AppController; a row's isSelect
 * flag is set by the child list and read here to build a delete request. Deletion takes two steps:
 * the delete button sends the marked uf_key values to the server, and only a 3045 reply with arg1
 * equal to 1 removes those rows locally. The BJ list reports back through messageHandler: 2051
 * when it has rows, 2050 when it is empty, and 7029 after a load.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

public class MainFavoriteView extends FrameLayout {
    Context context;
    Handler listenerHandler;
    FrameLayout contentContainer;

    private final int TAB_BJ = 0;
    private final int TAB_VOD = 2;

    TextView bjTab, vodTab;
    TextView bjTabLine, vodTabLine;

    LinearLayout listHeader;

    LinearLayout bjHeader;

    Button editButton;
    LinearLayout editBar;
    TextView deleteButton;
    TextView cancelButton;

    MainFavoriteView_BJ bjView;
    MainFavoriteView_VOD vodView;

    /**
     * Tab ids are compared against this value. The starting value of -1 matches neither tab, so
     * the first showTab call always builds a view.
     */
    private int currentTab = -1;

    /**
     * Set by reFresh and cleared when the next 7029 is passed on, so one reFresh forwards at most
     * one 7029 to listenerHandler.
     */
    boolean needRefresh = false;

    /**
     * Clears every selection mark in the current tab's shared list, then has that tab's view
     * request its first page again. The other tab's list is left untouched.
     */
    public void reFresh(){
        needRefresh = true;
        if(currentTab == TAB_BJ){
            for(int i=0;i< AppController.getInstance().getFavorite_BJ_Datas().size();i++){
                AppController.getInstance().getFavorite_BJ_Datas().get(i).isSelect = false;
            }
            bjView.reFresh();
        }else if(currentTab == TAB_VOD){
            for(int i=0;i< AppController.getInstance().getFavorite_VOD_Datas().size();i++){
                AppController.getInstance().getFavorite_VOD_Datas().get(i).isSelect = false;
            }
            vodView.reFresh();
        }
    }

    /**
     * Returns the panel to the BJ tab with no rows marked and the edit bar hidden. showTab(0) does
     * nothing when BJ is already current, so in that case the reLoad and reSetting calls that
     * follow are what redraw the list and request it again.
     */
    public void reSetting(){
        showTab(0);
        for(int i=0;i< AppController.getInstance().getFavorite_BJ_Datas().size();i++){
            AppController.getInstance().getFavorite_BJ_Datas().get(i).isSelect = false;
        }
        bjView.reLoad();
        editBar.setVisibility(View.GONE);
        bjView.reSetting();
    }

    public MainFavoriteView(Context context, Handler messageHandler) {
        super(context);
        this.context = context;
        this.listenerHandler = messageHandler;

        initView();
    }

    /**
     * Builds the layout and wires every control, then opens the BJ tab, which creates the BJ view
     * and starts its first request. messageHandler is already set here because field initializers
     * run before the constructor body.
     */
    private void initView(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.favorite_layout, this);

        // Setting an empty listener makes this view clickable, so it consumes touches that land on
        // it instead of letting them reach views underneath.
        FrameLayout dummyView = findViewById(R.id.dummy);
        dummyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ImageButton closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the panel; the tab, edit state and lists stay as they are for the
                // next time it is shown.
                setVisibility(View.GONE);
            }
        });

        contentContainer = findViewById(R.id.frame);
        listHeader = findViewById(R.id.listheader);

        bjTab = findViewById(R.id.tab_bestjockey_tab);
        bjTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(TAB_BJ);

                // The edit button comes back only if the edit bar was open. A button that was
                // hidden because the list was empty therefore stays hidden.
                if (editBar.getVisibility() == View.VISIBLE) editButton.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                bjView.setMode(MainFavoriteView_BJ.MODE_NOMAL);
            }
        });

        vodTab = findViewById(R.id.tab_vod_tab);
        vodTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(TAB_VOD);

                if (editBar.getVisibility() == View.VISIBLE) editButton.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                vodView.setMode(MainFavoriteView_VOD.MODE_NOMAL);
            }
        });

        bjTabLine = findViewById(R.id.tab_bestjockey_selector);
        vodTabLine = findViewById(R.id.tab_vod_selector);

        // header - Layout
        bjHeader = findViewById(R.id.listheader);
        // end

        // edit
        editButton = findViewById(R.id.edit_bt);
        // Entering edit mode swaps the edit button for the delete/cancel bar and puts the current
        // tab's list in selection mode, where a tap toggles isSelect instead of opening the row.
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editBar.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);

                if(currentTab == TAB_BJ){
                    bjView.setMode(MainFavoriteView_BJ.MODE_DELTE);
                }else if(currentTab == TAB_VOD){
                    vodView.setMode(MainFavoriteView_VOD.MODE_DELTE);
                }
            }
        });

        editBar = findViewById(R.id.edit_bar);
        deleteButton = findViewById(R.id.delete);
        cancelButton = findViewById(R.id.cancel);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the server request is sent here. Rows are removed locally in
                // deleteSelected, when a successful 3045 reply arrives.
                updateSelectedFavorites();
            }
        });
        // Drops all marks on the current tab's list and redraws it without a new request, so the
        // rows themselves stay as they were.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentTab == TAB_BJ){
                    bjView.setMode(MainFavoriteView_BJ.MODE_NOMAL);
                    for(int i=0;i< AppController.getInstance().getFavorite_BJ_Datas().size();i++){
                        AppController.getInstance().getFavorite_BJ_Datas().get(i).isSelect = false;
                    }
                    bjView.reLoad();
                }else if(currentTab == TAB_VOD){
                    vodView.setMode(MainFavoriteView_VOD.MODE_NOMAL);
                    for(int i=0;i< AppController.getInstance().getFavorite_VOD_Datas().size();i++){
                        AppController.getInstance().getFavorite_VOD_Datas().get(i).isSelect = false;
                    }
                    vodView.reLoad();
                }

                editBar.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
            }
        });
        // end

        showTab(TAB_BJ);
    }

    /**
     * Does nothing when the tab is already shown. Otherwise it empties contentContainer and adds
     * that tab's view, either creating it (which starts its first request) or calling reSetting on
     * the existing view.
     */
    private void showTab(int tab){
        if(currentTab == tab) return;
        currentTab = tab;

        contentContainer.removeAllViews();
        if(tab == TAB_BJ){
            if(bjView == null) bjView = new MainFavoriteView_BJ(context, messageHandler);
                else bjView.reSetting();
            contentContainer.addView(bjView);
        }else if(tab == TAB_VOD){
            if(vodView == null) vodView = new MainFavoriteView_VOD(context, messageHandler);
                else vodView.reSetting();
            contentContainer.addView(vodView);
        }

        setTabColor(tab);
    }

    /**
     * The chosen tab gets the selected text colour and a coloured underline; the other tab gets
     * the unselected colour and a transparent underline.
     */
    private void setTabColor(int tabNum){
        switch (tabNum) {
            case TAB_BJ:
                bjTab.setTextColor(context.getResources().getColor(R.color.favorite_tab_selected));
                vodTab.setTextColor(context.getResources().getColor(R.color.favorite_tab_unselected));
                bjTabLine.setBackgroundColor(context.getResources().getColor(R.color.favorite_tab_selected));
                vodTabLine.setBackgroundColor(Color.TRANSPARENT);
                break;
            case TAB_VOD:
                bjTab.setTextColor(context.getResources().getColor(R.color.favorite_tab_unselected));
                vodTab.setTextColor(context.getResources().getColor(R.color.favorite_tab_selected));
                bjTabLine.setBackgroundColor(Color.TRANSPARENT);
                vodTabLine.setBackgroundColor(context.getResources().getColor(R.color.favorite_tab_selected));
                break;
        }
    }

    /**
     * Handles 2051, which the list sends when it has rows: hides the header, offers the edit
     * button and closes the edit bar.
     */
    private void showNormalLayout(){
        bjHeader.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
    }

    /**
     * Joins the uf_key values of the current tab's marked rows, in list order, into one
     * comma-separated string; for example, marked keys 12 and 40 give "12,40". It then sends that
     * string with updateType. If no row is marked, or currentTab is neither tab, it returns
     * without sending a request.
     */
    private void updateSelectedFavorites(){
        int selectCount = 0;
        String selectedString = "";

        if(currentTab == TAB_BJ){
            for(int i=0;i< AppController.getInstance().getFavorite_BJ_Datas().size();i++){
                if(AppController.getInstance().getFavorite_BJ_Datas().get(i).isSelect) selectCount++;
            }

            if(selectCount <= 0) return;

            for(int i=0;i< AppController.getInstance().getFavorite_BJ_Datas().size();i++){
                if(AppController.getInstance().getFavorite_BJ_Datas().get(i).isSelect){
                    // The first key starts the string with no leading comma; every later key is
                    // appended after a comma.
                    if(selectedString.length()<=0){
                        selectedString = AppController.getInstance().getFavorite_BJ_Datas().get(i).uf_key;
                    }else{
                        selectedString = selectedString+","+AppController.getInstance().getFavorite_BJ_Datas().get(i).uf_key;
                    }
                }
            }
        }else if(currentTab == TAB_VOD){
            for(int i=0;i< AppController.getInstance().getFavorite_VOD_Datas().size();i++){
                if(AppController.getInstance().getFavorite_VOD_Datas().get(i).isSelect) selectCount++;
            }

            if(selectCount <= 0) return;

            for(int i=0;i< AppController.getInstance().getFavorite_VOD_Datas().size();i++){
                if(AppController.getInstance().getFavorite_VOD_Datas().get(i).isSelect){
                    if(selectedString.length()<=0){
                        selectedString = AppController.getInstance().getFavorite_VOD_Datas().get(i).uf_key;
                    }else{
                        selectedString = selectedString+","+AppController.getInstance().getFavorite_VOD_Datas().get(i).uf_key;
                    }
                }
            }
        }else return;

        HttpConnection.favoriteUpdate(messageHandler, updateType, selectedString, 0,0);
    }

    /**
     * Removes the marked rows from the current tab's shared list. The loop walks from the end so
     * that removals never shift rows not yet checked: with marks at indices 1 and 2 of four rows,
     * index 2 is removed first, then index 1. If rows remain, the list leaves selection mode; if
     * none remain, the tab reloads from the server.
     */
    private void deleteSelected(){
        if(currentTab == TAB_BJ){
            for(int i=AppController.getInstance().getFavorite_BJ_Datas().size()-1;i>-1;i--){
                if(AppController.getInstance().getFavorite_BJ_Datas().get(i).isSelect)
                    AppController.getInstance().getFavorite_BJ_Datas().remove(i);
            }
            if(AppController.getInstance().getFavorite_BJ_Datas().size() > 0) bjView.setMode(MainFavoriteView_BJ.MODE_NOMAL);
                else bjView.reFresh();
        }else if(currentTab == TAB_VOD){
            for(int i=AppController.getInstance().getFavorite_VOD_Datas().size()-1;i>-1;i--){
                if(AppController.getInstance().getFavorite_VOD_Datas().get(i).isSelect)
                    AppController.getInstance().getFavorite_VOD_Datas().remove(i);
            }
            if(AppController.getInstance().getFavorite_VOD_Datas().size() > 0) vodView.setMode(MainFavoriteView_BJ.MODE_NOMAL);
            else vodView.reFresh();
        }

        // Deletion ends edit mode, so the bar is closed and the edit button is offered again.
        editBar.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Handles 2050, which the list sends when it is empty: the header shows only on the BJ tab,
     * and both edit controls are hidden because there is nothing to select.
     */
    private void updateHeaderVisibility(){
        if(currentTab == TAB_BJ) bjHeader.setVisibility(View.VISIBLE);
            else bjHeader.setVisibility(View.GONE);

        editButton.setVisibility(View.GONE);

        editBar.setVisibility(View.GONE);
    }

    /**
     * Operation name sent with every favoriteUpdate request; nothing in this class changes it.
     */
    String updateType = "del";

    // replies from the network layer and from the child list views
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any arg1 other than 1 leaves the rows, their marks and the edit bar as they are.
            if(msg.what == 3045){
                if(msg.arg1 == 1) deleteSelected();
            }else if(msg.what == 2050){
                updateHeaderVisibility();
            }else if(msg.what == 2051){
                showNormalLayout();
            } else if(msg.what == 7029) {
                // A 7029 from a child load is passed on only after reFresh has set needRefresh,
                // and only once per reFresh.
                if(needRefresh) {
                    listenerHandler.sendEmptyMessage(7029);
                    needRefresh = false;
                }
            }
        }
    };
}
