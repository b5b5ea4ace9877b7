/*
 * Runs a portrait live quiz screen for one VIDEO_DATA, taken from the launching intent or from the
 * saved bundle. Creation stores that data in AppController and starts a user-detail request. From
 * then on, messages to the main-thread handler drive the screen: 7020 builds the live view and
 * connects to the room server, 8000/8017 join the chat on success, and 8008 either starts playback
 * or shows a join error and closes. finishActivity and onDestroy undo the shared AppController
 * state and drop pending messages so no callback reaches a closed screen.
 */
package com.obvolio.tv;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.network.ROOM_INFO;
import com.obvolio.tv.view.Custom_Dialog_Quiz;
import com.obvolio.tv.view.PortraitQuizLiveView;

public class QuizLiveActivity extends BaseActivity {

    FrameLayout liveContainer;
    PortraitQuizLiveView liveView;
    /**
     * Set in onCreate and written out in onSaveInstanceState; its key is used for the room server
     * connection and the whole object is passed to the chat join.
     */
    VIDEO_DATA videoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 켜짐 유지

        getWindow().setStatusBarColor(getResources().getColor(R.color.
                statusbar_color4)); // 상태바 색변경

        // Both the first creation and a recreated instance load the layout and start the
        // user-detail request; a recreated instance reads videoData back from the bundle.
        if(savedInstanceState==null)
        {
            setContentView(R.layout.activity_quizlivecontent);

            videoData = (VIDEO_DATA)getIntent().getSerializableExtra("VIDEO_DATA");
            // Without intent data there is nothing to join, so the screen closes before
            // registering itself with AppController.
            if(videoData ==null)
            {
                finish();
                return;
            }

            AppController.getInstance().setCurrentLiveData(videoData);
            // Only the first creation clears loginVideoData; a recreated instance leaves it as it
            // is.
            AppController.getInstance().loginVideoData = null;
            HttpConnection.userDetailInfo(handler);
        }
        else
        {
            setContentView(R.layout.activity_quizlivecontent);
            videoData = (VIDEO_DATA)savedInstanceState.getSerializable("VIDEO_DATA");
            AppController.getInstance().setCurrentLiveData(videoData);
            HttpConnection.userDetailInfo(handler);
        }

        // Registered on both creation paths; onDestroy removes it again.
        AppController.getInstance().addActivity(this);
    }

    /**
     * Bound to the main looper so callbacks can touch views directly. It is handed to
     * AppController, the live view, the quiz dialog, ROOM_INFO and CHAT, so each of them reports
     * back here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Global.HANDLER_MSG_LIVE_FINISH:
                    AppController.Debug("QuizLiveActivity - handler(HANDLER_MSG_LIVE_FINISH)");
                    finishActivity();
                    break;

                // init runs only when this message arrives, so the live view and the room
                // connection do not exist before it.
                case 7020:
                    init();
                    break;

                // 성공 시 채팅 입장 (8000: 채팅 연결 실패도 실패로)
                case 8000:
                case 8017:
                    // On failure the connect dialog opened in init is dismissed here, but the
                    // screen stays open.
                    if(msg.arg1==1)
                        new CHAT().join(handler, videoData);
                    else
                    {
                        AppController.getInstance().removeConnectDialog();
                        Toast.makeText(QuizLiveActivity.this,getResources().getString(R.string.req_no),Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 방 입장 결과
                case 8008:
                    AppController.Debug("LiveActivity - handler(ROOM_JOIN)_msg.arg1 : "+msg.arg1);

                    // The user count is refreshed for every join result, successful or not.
                    if(liveView!=null)
                        liveView.setUserCount();

                    // The quiz dialog is shown when the quiz has started and the join succeeded.
                    if(msg.arg1==1 && videoData!=null && videoData.isQUIZ_start)
                    {
                        new Custom_Dialog_Quiz(QuizLiveActivity.this,handler,4).show();
                    }

                    if(msg.arg1==1)
                    {
                        if(liveView!=null)
                        {
                            liveView.reset();
                            liveView.play();
                        }
                    }
                    else
                    {
                        // arg1 values 0 through -4 pick array entries 0 through 4, e.g. -2 shows
                        // entry 2, and each shown error also closes the screen through
                        // showErrorMessage. Any other non-success value shows nothing and leaves
                        // the screen open.
                        CharSequence[] errArry = getResources().getTextArray(R.array.join_err_array);
                        if(msg.arg1==0)
                            showErrorMessage(errArry[0].toString());
                        else if(msg.arg1==-1)
                            showErrorMessage(errArry[1].toString());
                        else if(msg.arg1==-2)
                            showErrorMessage(errArry[2].toString());
                        else if(msg.arg1==-3)
                            showErrorMessage(errArry[3].toString());
                        else if(msg.arg1==-4)
                            showErrorMessage(errArry[4].toString());
                    }
                    break;
            }
        }
    };

    /**
     * Toasts the message and then closes the screen, so callers need no separate finish call.
     */
    private void showErrorMessage(String msg)
    {
        AppController.Debug("QuizLiveActivity - showErrorMessage(msg) : "+msg);
        Toast.makeText(QuizLiveActivity.this, msg, Toast.LENGTH_SHORT).show();
        finishActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppController.Debug("QuizLiveActivity - onConfigurationChanged()");
    }

    private void liveViewSetting() {
        AppController.Debug("QuizLiveActivity - liveViewSetting()");

        // Created only from init, after liveContainer has been looked up, and it receives this
        // activity's handler.
        liveView = new PortraitQuizLiveView(QuizLiveActivity.this, handler);
        liveContainer.addView(liveView);
    }

    private void joinChat() {
        AppController.Debug("QuizLiveActivity - joinChat()");
        // The result of the connection comes back through handler.
        new ROOM_INFO().ConnectServer(handler, videoData.key);
    }

    private void init() {
        AppController.Debug("QuizLiveActivity - init()");
        // Registered before the view and connection exist; finishActivity and onDestroy clear it
        // again.
        AppController.getInstance().setLiveHandler(handler);


        liveContainer = findViewById(R.id.livecontainer);
        liveViewSetting();

        // Stored in AppController so the handler can dismiss it through removeConnectDialog.
        AppController.getInstance().setConnectDialog(new ConnectDialog(this));
        joinChat();
    }

    /**
     * Clears the shared live handler and current live data first. It then drops queued messages on
     * this handler and on each live view handler, null-checking the nested ones, and finishes with
     * RESULT_OK.
     */
    private void finishActivity() {
        AppController.Debug("QuizLiveActivity - finishActivity()");
        AppController.getInstance().setLiveHandler(null);
        AppController.getInstance().setCurrentLiveData(null);

        handler.removeCallbacksAndMessages(null);

        if(liveView!=null)
        {
            liveView.getViewHandler().removeCallbacksAndMessages(null);
            if(liveView.getLiveLayout()!=null)
                liveView.getLiveLayout().getViewHandler().removeCallbacksAndMessages(null);
            if(liveView.getQuizeViewHandler()!=null)
                liveView.getQuizeViewHandler().removeCallbacksAndMessages(null);
        }
        liveView =null;

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Public flag that is true between onPause and onResume.
        isPause = true;
        AppController.Debug("QuizLiveActivity - onPause()");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(liveView!=null && liveView.getLiveLayout()!=null)
            liveView.getLiveLayout().pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppController.Debug("QuizLiveActivity - onSaveInstanceState()");

        // Stored before super so the bundle carries videoData; onCreate reads it back under the
        // same key when the activity is recreated.
        outState.putSerializable("VIDEO_DATA", videoData);
        super.onSaveInstanceState(outState); //아웃스테이트를 내보낸다.
    }

    @Override
    protected void onResume() {
        AppController.Debug("QuizLiveActivity - onResume()");
        super.onResume();

        // 퀴즈
        isPause = false;


        if(liveView!=null && liveView.getLiveLayout()!=null)
            liveView.getLiveLayout().resume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AppController.Debug("QuizLiveActivity - onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While the live view exists, it decides how back is handled; only without it does back
        // close the screen directly.
        if(liveView!=null)
            liveView.onBackPressed();
        else
            finishActivity();
    }

    @Override
    protected void onDestroy() {
        AppController.Debug("QuizLiveActivity - onDestroy()");
        AppController.getInstance().removeActivity(this);
        // Cleared only if AppController still points at this handler, so a handler registered
        // later by another instance is not wiped.
        if (AppController.getInstance().getLiveHandler() == handler)
            AppController.getInstance().setLiveHandler(null);

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    // QUIZ
    public boolean isPause=false;
}
