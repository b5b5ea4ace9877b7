/*
 * Searches by keyword across live, VOD and MC-type results and shows them in one of four lazily
 * built views swapped into a single container. The category spinner, whose positions equal the
 * SEARCH_TYPE constants, drives switchSearchView, which re-runs the current keyword for the new
 * type. search then either asks HttpConnection for all types or delegates to the active view.
 * Results land in the shared search lists held by AppController and come back as messages to
 * handler, which toggles the empty view, refreshes the total view and dismisses the connect dialog
 * that search opened. clearSearchResults empties those shared lists whenever a new query starts or
 * the screen is left.
 */
package com.obvolio.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.CustomSpinnerAdapter;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.SearchView_ALL;
import com.obvolio.tv.view.SearchView_BJ;
import com.obvolio.tv.view.SearchView_Live;
import com.obvolio.tv.view.SearchView_Vod;

public class SearchActivity extends BaseActivity {

    Spinner categorySpinner;
    ImageButton clearButton;
    EditText searchEdit;
    LinearLayout emptyLayout;
    InputMethodManager inputMethodManager;

    FrameLayout contentContainer;
    SearchView_ALL allView;
    SearchView_Live liveView;
    SearchView_Vod vodView;
    SearchView_BJ bjView;

    /**
     * Empty until a search is accepted. switchSearchView only re-runs a search when it is
     * non-empty, so switching categories before the first query fetches nothing.
     */
    String keyword = "";
    /**
     * These values double as spinner positions: onItemSelected passes its position straight to
     * switchSearchView, and message 7019 selects these values on the spinner.
     */
    public static final int SEARCH_TYPE_TOTAL=0;
    public static final int SEARCH_TYPE_LIVE=1;
    public static final int SEARCH_TYPE_VOD=2;
    public static final int SEARCH_TYPE_MC=3;
    /**
     * -1 matches no type, so the first switchSearchView call in initViews always passes its
     * same-type guard.
     */
    private int searchType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        AppController.getInstance().setContext(SearchActivity.this);
        AppController.getInstance().setHandler(handler);
        AppController.Debug("SearchActivity - onCreate()");

        // Used to hide the keyboard after a search and whenever results are cleared.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();
    }

    private void initViews() {

        searchEdit = findViewById(R.id.search_edit);


        AppController.getInstance().setContext(SearchActivity.this);
        AppController.getInstance().setHandler(handler);

        ImageButton backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchResults();
                finish();
            }
        });

        emptyLayout = findViewById(R.id.empty_view);

        // Only swaps the clear button icon. clearButton is assigned later in this method, which
        // finishes before any text can be typed.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 크로스버튼
                if(s.length()>0) {
                    clearButton.setImageResource(R.drawable.btn_delete_b);
                }
                else
                    clearButton.setImageResource(R.drawable.btn_delete_g);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String word = searchEdit.getText().toString();

                    AppController.Debug("SearchActivity - IME_ACTION_SEARCH(word) : "+word);

                    // Queries of one character or less are refused, so "a" shows an error while
                    // "ab" is searched; either way the action counts as handled.
                    if(word.length()<=1)
                        Toast.makeText(SearchActivity.this,getResources().getString(R.string.search_err_2),Toast.LENGTH_SHORT).show();
                    else
                    {
                        // Stored in the field because search and later category switches read the
                        // keyword from here.
                        keyword = word;
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                        // 서버와 상관없이 기존에 있는 리스트 초기화
                        clearSearchResults();

                        search();
                    }
                    handled = true;
                }

                return handled;
            }
        });

        clearButton = findViewById(R.id.action_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field there is nothing to clear, so the lists and views are left
                // untouched.
                if (searchEdit.getText().toString().length() <= 0)
                    return;

                // 서버와 상관없이 기존에 있는 리스트 초기화
                clearSearchResults();

                clearButton.setImageResource(R.drawable.btn_delete_g);
                searchEdit.setText("");
                keyword = "";
                // Only the total view is reset. Selecting position 0 moves the spinner back to the
                // total type if it was elsewhere, and with keyword now empty the resulting switch
                // starts no search.
                allView.reset();
                categorySpinner.setSelection(0);
            }
        });


        // 스피너 설정
        categorySpinner = (Spinner)findViewById(R.id.category_spinner);
        categorySpinner.setDropDownWidth(AppController.getInstance().getScreenSize(0));

        // 40 dp converted to pixels for the current density, e.g. 120 px at density 3.0, pushes
        // the drop-down down by that amount.
        int margin_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        categorySpinner.setDropDownVerticalOffset(margin_dp);

        CharSequence[] array = getResources().getTextArray(R.array.search_array);
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, array, CustomSpinnerAdapter.SPINNER_TYPE_SUB);
        categorySpinner.setAdapter(adapter);


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                AppController.Debug("SearchActivity - onItemSelected(position) : "+position);
                // The position is used directly as the search type. If the spinner reports its
                // initial position 0, this does nothing, because initViews has already switched to
                // the total type.
                switchSearchView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        contentContainer = findViewById(R.id.content_container);
        // contentContainer must be found before this call, which removes and adds views in it. No
        // keyword exists yet, so no search runs.
        switchSearchView(SEARCH_TYPE_TOTAL);
    }

    /**
     * Empties the three result lists shared through AppController and hides the keyboard; called
     * on back, on a new search and on clear.
     */
    private void clearSearchResults() {

        AppController.getInstance().getSearch_datas().searchLiveDatas.clear();
        AppController.getInstance().getSearch_datas().searchVodDatas.clear();
        AppController.getInstance().getSearch_datas().searchBJDatas.clear();

        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Main-looper handler registered with AppController and passed to every search view, so
     * network results and view requests all arrive here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 카테고리 선택 변경
                case 7019:
                    // Selecting a spinner position fires onItemSelected, which switches the view;
                    // SEARCH_TYPE_TOTAL or any other value is ignored.
                    if(((int)msg.obj)==SEARCH_TYPE_LIVE)
                    {
                        categorySpinner.setSelection(SEARCH_TYPE_LIVE);
                    }
                    else if(((int)msg.obj)==SEARCH_TYPE_VOD)
                    {
                        categorySpinner.setSelection(SEARCH_TYPE_VOD);
                    }
                    else if(((int)msg.obj)==SEARCH_TYPE_MC)
                    {
                        categorySpinner.setSelection(SEARCH_TYPE_MC);
                    }
                    break;

                // 영상 데이터 수신 시 이동
                case 3007:
                    // The dialog is dismissed on every outcome. Only a successful message carrying
                    // a non-null VIDEO_DATA hands off to mvController, and it returns before the
                    // failure toast.
                    AppController.getInstance().removeConnectDialog();
                    if(msg.arg1==1)
                    {
                        VIDEO_DATA tempData = (VIDEO_DATA)msg.obj;
                        if(tempData!=null)
                        {
                            AppController.mvController.moveCheck(SearchActivity.this, tempData);
                            return;
                        }
                    }

                    Toast.makeText(SearchActivity.this,getResources().getString(R.string.search_ment_1),Toast.LENGTH_SHORT).show();
                    break;


                // 검색 타입별 리스트 0 일 경우 엠프티뷰 설정
                case 3051:
                    // The empty view follows only the list of the current type, and a null list
                    // counts as empty; for the total type it is left unchanged.
                    if(searchType==SEARCH_TYPE_LIVE) {
                        if (AppController.getInstance().getSearch_datas().searchLiveDatas == null || AppController.getInstance().getSearch_datas().searchLiveDatas.size() <= 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);
                    }
                    else if(searchType==SEARCH_TYPE_VOD) {
                        if (AppController.getInstance().getSearch_datas().searchVodDatas == null || AppController.getInstance().getSearch_datas().searchVodDatas.size() <= 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);
                    }
                    else if(searchType==SEARCH_TYPE_MC) {
                        if (AppController.getInstance().getSearch_datas().searchBJDatas == null || AppController.getInstance().getSearch_datas().searchBJDatas.size() <= 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);
                    }

                    AppController.getInstance().removeConnectDialog();
                    break;

                case Global.CONNECT_NETWORK_SEARCH_ALL:
                    // Hidden first, whatever the outcome; when every list is empty a toast reports
                    // no data instead.
                    emptyLayout.setVisibility(View.GONE);

                    AppController.Debug("SearchActivity - handler(CONNECT_NETWORK_SEARCH_ALL) : "+msg.arg1);

                    if(msg.arg1==1)
                    {
                        // The total view is refreshed only when at least one of the three lists
                        // has entries.
                        if(AppController.getInstance().getSearch_datas().searchLiveDatas.size()>0
                                || AppController.getInstance().getSearch_datas().searchVodDatas.size()>0
                                || AppController.getInstance().getSearch_datas().searchBJDatas.size()>0)
                            allView.reSetting();
                        else
                        {
                            AppController.Debug("SearchActivity - handler(CONNECT_NETWORK_SEARCH_ALL)___NO_DATA");
                            Toast.makeText(SearchActivity.this,getResources().getString(R.string.no_data),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        Toast.makeText(SearchActivity.this,getResources().getString(R.string.no_data),Toast.LENGTH_SHORT).show();

                    AppController.getInstance().removeConnectDialog();
                    break;
            }
        }
    };

    /**
     * Opens the connect dialog before dispatching; the handler cases above remove it when results
     * arrive. Only the total type calls HttpConnection directly. The other types delegate to their
     * view, which switchSearchView creates before searchType can hold that type.
     */
    private void search() {
        AppController.getInstance().setConnectDialog(new ConnectDialog(SearchActivity.this));

        if(searchType==SEARCH_TYPE_TOTAL)
            HttpConnection.searchAllData(handler, keyword);
        else if(searchType==SEARCH_TYPE_LIVE)
            liveView.search(keyword);
        else if(searchType==SEARCH_TYPE_VOD)
            vodView.search(keyword);
        else if(searchType==SEARCH_TYPE_MC)
            bjView.search(keyword);
    }

    private void switchSearchView(int _type) {
        // Re-selecting the current type does nothing, which avoids rebuilding the view and
        // repeating the search.
        if(searchType==_type)
            return;

        searchType = _type;

        // Only one view is attached at a time; earlier views stay in their fields and are reused.
        contentContainer.removeAllViews();

        if(searchType==SEARCH_TYPE_TOTAL)
        {
            emptyLayout.setVisibility(View.GONE);

            // Each view is created once with this activity's handler; later switches call
            // reSetting on the existing one instead.
            if(allView==null)
                allView = new SearchView_ALL(SearchActivity.this, handler);
            else
                allView.reSetting();

            contentContainer.addView(allView);
        }
        else if(searchType==SEARCH_TYPE_LIVE)
        {
            if(liveView==null)
                liveView = new SearchView_Live(SearchActivity.this, handler);
            else
                liveView.reSetting();

            contentContainer.addView(liveView);
        }
        else if(searchType==SEARCH_TYPE_VOD)
        {
            if(vodView==null)
                vodView = new SearchView_Vod(SearchActivity.this, handler);
            else
                vodView.reSetting();

            contentContainer.addView(vodView);
        }
        else if(searchType==SEARCH_TYPE_MC)
        {
            if(bjView==null)
                bjView = new SearchView_BJ(SearchActivity.this, handler);
            else
                bjView.reSetting();

            contentContainer.addView(bjView);
        }

        // Re-runs the current keyword for the new type. For example, after searching "drama" under
        // total, choosing the VOD position calls vodView.search("drama").
        if(keyword.length()>0) {
            search();
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the back button: the shared lists are cleared before leaving, so the next search
        // screen starts with empty lists.
        clearSearchResults();
        finish();
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
