/*
 * Shows the notification list kept in AppController, loading it in pages of LIMIT and opening the
 * target of a tapped item. All network replies and the delete-confirm dialog post to one
 * main-looper handler. That handler refreshes the adapter, toggles the empty-state layout and
 * clears the loading and click guards. Paging runs through an endless scroll listener guarded by
 * isLoading. Taps are guarded by isClickBusy, which is released at once for most targets but only
 * two seconds after a video detail reply. Confirming delete-all sends the delete request and
 * closes the screen when its reply arrives.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_Noti;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.NOTI_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.RecyclerViewOnItemClickListener;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class NoticeActivity extends BaseActivity {
    /**
     * Page size: the first request asks for offset 0 and LIMIT items, and later pages use the
     * current list size as the offset.
     */
    public static final int LIMIT = 20;

    LinearLayoutManager layoutManager;
    Adapter_Noti adapter;
    Custom_Dialog dialog;                       // 커스텀 다이얼로그

    LinearLayout noDataLayout;  // 검색된결과 없을때 표시할 레이아웃

    EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Set when an item tap is accepted, so further taps are ignored until clickList finishes or,
     * for video targets, until message 999 arrives.
     */
    boolean isClickBusy = false;

    /**
     * True while a load-more request is outstanding; cleared in the 3052 reply so the scroll
     * listener sends at most one page request at a time.
     */
    boolean isLoading = false;

    // 핸들러========================================================================
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 다이얼로그
                case 2009:
                    // The dialog is closed for every button; only arg1 2004 sends the delete-all
                    // request, and any other value simply dismisses it.
                    dialog.dismiss();
                    switch (msg.arg1) {
                        // 확인
                        case 2004:
                            // 전체알림 삭제
                            HttpConnection.alarmDelete(handler);
                            AppController.Debug("NotiActivity - handler(CUSTOM_DIALOG_TYPE_ALARM_DELETE)");
                            break;
                    }
                    break;
                case 3052:                // 네트워크 알림정보 가져오기
                    AppController.Debug("NotiActivity - handler(CONNECT_NETWORK_NOTI)");
                    // When arg2 is 0, arg1 0 empties the shared list and any other arg1 resets the
                    // scroll listener's paging state. For other arg2 values the adapter refreshes
                    // only when arg1 is 1. In every branch the empty view then follows the list
                    // size, and the loading guard and connect dialog are cleared.
                    if (msg.arg2 == 0) {
                        if (msg.arg1 == 0) {
                            AppController.getInstance().getNotiDatas().clear();
                        } else {
                            scrollListener.onReset();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (msg.arg1 == 1) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if(AppController.getInstance().getNotiDatas() != null && AppController.getInstance().getNotiDatas().size() > 0){
                        hideNoDataView();
                    }else{
                        showNoDataView();
                    }
                    isLoading = false;
                    AppController.getInstance().removeConnectDialog();
                    break;
                case 3053:            // 네트워크 알림 삭제
                    AppController.Debug("NotiActivity - handler(CONNECT_NETWORK_NOTI_DEL)");
                    // The reply's string is shown as is, and the screen closes after refreshing
                    // the adapter.
                    String resultMessage = (String)msg.obj;
                    // 삭제 성공
                    Toast.makeText(NoticeActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    finish();
                    break;

                // 영상정보 얻기=================================================================
                case 3007:
                    // The connect dialog is dismissed first whatever the outcome. A detail opens
                    // only when arg1 is 1 and the payload is non-null; otherwise an error toast
                    // shows.
                    AppController.getInstance().removeConnectDialog();
                    if ( msg.arg1 == 1 ) {
                        VIDEO_DATA data = (VIDEO_DATA)msg.obj;
                        if( data != null ) {
                            AppController.mvController.moveCheck(NoticeActivity.this, data);
                        } else {
                            Toast.makeText(NoticeActivity.this, getResources().getString(R.string.api_error_noinfo), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NoticeActivity.this, getResources().getString(R.string.api_error_noinfo), Toast.LENGTH_SHORT).show();
                    }
                    // Releases the tap guard two seconds later rather than now, since clickList
                    // returned early for video targets and left isClickBusy set.
                    handler.sendEmptyMessageDelayed(999, 2000);
                    break;

                // 클릭버튼 딜레이 풀어주기
                case 999:
                    isClickBusy = false;
                    break;
            }
        }
    };

    private void hideNoDataView() {
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the endless-scroll listener around layoutManager, so onCreate must create the layout
     * manager first.
     */
    private void initScrollListener() {
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int page, RecyclerView view) {
                // With fewer than LIMIT items loaded, the list is taken as complete and no request
                // is sent. Otherwise the next page starts at the current size: with 40 items the
                // request is offset 40, limit 20.
                if(AppController.getInstance().getNotiDatas().size() < LIMIT){
                    return;
                }
                AppController.Debug("NotiActivity - onLoadMore(live_RV)_page : " + current_page);
                if (isLoading)
                    return;

                isLoading = true;
                HttpConnection.alarmList(handler, AppController.getInstance().getNotiDatas().size(), LIMIT);
            }
        };
    }

    private void showNoDataView() {
        noDataLayout.setVisibility(View.VISIBLE);
    }

    // 게시물 클릭시 => 상세정보 페이지로 이동한다.
    public void clickList(int position) {
        // Dispatches on the tapped item's linkType. Web-page and message targets open directly,
        // and the tap guard is released at the end. Video targets request details and leave the
        // guard set for the 3007 reply.
        AppController.Debug("NoticeActivity - clickList(position) : " + position);
        AppController.Debug("NoticeActivity - clickList(linkType) : " + AppController.getInstance().getNotiDatas().get(position).linkType);
        Intent intent;
        switch (AppController.getInstance().getNotiDatas().get(position).linkType) {
            case NOTI_DATA.LINK_TYPE_NOTI:
                AppController.moveWebPage(this, "G");
                break;
            case NOTI_DATA.LINK_TYPE_MESSAGE: // 1:1
                intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
                break;
            case NOTI_DATA.LINK_TYPE_1_1_QUESTION:
                AppController.moveWebPage(this, "L");
                break;
            case NOTI_DATA.LINK_TYPE_1_1_PROPOSE:
                AppController.moveWebPage(this, "M");
                break;
            case NOTI_DATA.LINK_TYPE_1_1_REPORT:
                // queryParam을 1로
                AppController.moveWebPage(this, "N", 1, "");
                break;
            case NOTI_DATA.LINK_TYPE_PAN_DIARY:
            case NOTI_DATA.LINK_TYPE_PAN_RECOMMENT:
            case NOTI_DATA.LINK_TYPE_PAN_TIMELINE:
            case NOTI_DATA.LINK_TYPE_PAN_TIME_RECOMMENT:
                // 필요한 페이지 오픈
                if(isNullCheck(AppController.getInstance().getNotiDatas().get(position).targetKey)) break;
                // targetKey must be a decimal integer string here, since Integer.parseInt throws
                // NumberFormatException otherwise. Null or empty keys have already broken out to
                // the guard release.
                BJ_DATA bj = new BJ_DATA();
                bj.bjKey = Integer.parseInt(AppController.getInstance().getNotiDatas().get(position).targetKey);
                AppController.moveWebPage(this, "P", bj);
                break;
            case NOTI_DATA.LINK_TYPE_VOD:
            case NOTI_DATA.LINK_TYPE_LIVE_START:
                // 필요한 페이지 오픈
                if(isNullCheck(AppController.getInstance().getNotiDatas().get(position).targetKey)) break;
                HttpConnection.getVideoDetailData(handler, AppController.getInstance().getNotiDatas().get(position).targetKey);
                return;          // 상세가 뜰 예점이므로 액티비티가 호출되므로 버튼이 풀리는 타이밍이 딜레이 된다.
            default:
                break;
        }
        // Reached by every path except the video request, including unknown link types and empty
        // target keys.
        isClickBusy = false;
    }

    public boolean isNullCheck(String target) {
        // True for null or the empty string; whitespace-only keys count as present.
        return (target == null || target.equals(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액티비티 설정
        setContentView(R.layout.activity_notice);
        // Registers this screen's connect dialog, context and handler with AppController; the 3052
        // and 3007 replies remove the dialog.
        AppController.getInstance().setConnectDialog(new ConnectDialog(this));
        AppController.getInstance().setContext(this);
        AppController.getInstance().setHandler(handler);

        // 뒤로가기 버튼
        ImageButton backButton = (ImageButton)findViewById(R.id.backImageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 전체 삭제 버튼
        TextView delButton = (TextView) findViewById(R.id.allDelete_button);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 전체 알림 삭제
                if ( AppController.getInstance().getNotiDatas().size() > 0 ) {
                    // The confirm dialog reports back on handler with what 2009; nothing happens
                    // when the list is already empty.
                    dialog = new Custom_Dialog(NoticeActivity.this, handler, getResources().getString(R.string.notice_all_delete), getResources().getString(R.string.dialog_btn_confirm), getResources().getString(R.string.cancel), getResources().getString(R.string.notice_all_delete), 2009);
                    dialog.show();
                }
            }
        });

        noDataLayout = (LinearLayout) findViewById(R.id.noData_linearLayout);

        // 알림 목록 불러오기
        RecyclerView RV = (RecyclerView) findViewById(R.id.recyclerView); //Creating RecyclerView instance

        layoutManager = new LinearLayoutManager(this);
        // 스크롤 방향 설정 및 초기화
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 레이아웃의 첫번째 위치로 이동
        layoutManager.scrollToPosition(0);

        RV.setLayoutManager(layoutManager);                    //Setting the layout of the recycle view
        adapter = new Adapter_Noti(NoticeActivity.this, handler);
        RV.setAdapter(adapter);                             //Setting the adapter to RV
        RV.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        RV.setItemAnimator(new DefaultItemAnimator());               //Setting fade-in animation.
        RV.addOnItemTouchListener(new RecyclerViewOnItemClickListener(this, RV, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps while a previous one is still being handled.
                if(!isClickBusy) {
                    isClickBusy = true;
                    clickList(position);
                    return;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // First page request; its 3052 reply fills the list and clears the connect dialog.
        HttpConnection.alarmList(handler, 0, LIMIT);

        initScrollListener();
        RV.addOnScrollListener(scrollListener);

        // Paired with removeActivity in onDestroy.
        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // 액티비티 종료
    @Override
    protected void onPause() {
        AppController.Debug("NoticeActivity - onPause() : ");
        super.onPause();
    }

}
