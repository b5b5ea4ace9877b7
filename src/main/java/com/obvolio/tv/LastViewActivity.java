/*
 * Hosts a LastView and routes its results. The main-looper handler is also registered with
 * AppController as the current handler and context. It turns a successful video-info reply into
 * mvController.moveCheck and refreshes the main screen after a login. onActivityResult handles
 * returns from login: after success with a logged-in user, it fetches user detail and resumes any
 * pending loginVideoData. A cancelled login or signup resets the stored user.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.LastView;

public class LastViewActivity extends BaseActivity {

    /**
     * Passed both to the LastView and to AppController, so replies for either of them arrive here
     * on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // video info result
            if(msg.what == 3007) {

                AppController.getInstance().removeConnectDialog();
                // Only arg1 1 with a non-null VIDEO_DATA moves on and returns. Every other case
                // falls through to the err_video_info Toast.
                if (msg.arg1 == 1) {
                    VIDEO_DATA data = (VIDEO_DATA)msg.obj;
                    if (data != null) {
                        AppController.mvController.moveCheck(LastViewActivity.this, data);
                        return;
                    }
                }

                Toast.makeText(LastViewActivity.this, getResources().getString(R.string.err_video_info), Toast.LENGTH_SHORT).show();

            } else if(msg.what == 7020) {
                // login result
                if(msg.arg1 == 1) {
                    if(AppController.getInstance().getMainActivity() != null) {
                        AppController.getInstance().getMainActivity().setLogin(true, true);
                        AppController.getInstance().getMainActivity().setProfileData(false);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_view);

        // Makes this screen AppController's current context and handler, replacing whatever was
        // set before.
        AppController.getInstance().setContext(this);
        AppController.getInstance().setHandler(handler);

        ImageButton backButton = (ImageButton)findViewById(R.id.header_imagebutton_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        FrameLayout mainLayout = (FrameLayout)findViewById(R.id.last_view_main_layout);
        // The LastView gets this activity and its handler, and is added as a child of the main
        // frame.
        LastView lastView = new LastView(LastViewActivity.this, handler);
        mainLayout.addView(lastView);

        AppController.getInstance().addActivity(LastViewActivity.this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK){
            // Applies to request 1025 and to login (1002). Nothing happens unless the stored user
            // key is above 0.
            if(requestCode == 1025 || requestCode == 1002){

                if(AppController.getInstance().getUserData().key > 0) {
                    HttpConnection.userDetailInfo(handler);

                    // Reopens the video that was pending at login time, if AppController still
                    // holds one.
                    if(AppController.getInstance().loginVideoData != null){
                        AppController.mvController.moveCheck(this, AppController.getInstance().loginVideoData);
                    }
                }
            }
        } else if(resultCode == Activity.RESULT_CANCELED){
            // A cancelled login or signup replaces the stored user with a new, empty USER_DATA.
            if(requestCode == 1002 || requestCode == 1001){
                AppController.getInstance().setUserData(new USER_DATA());
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Removes the registration added in onCreate before the activity is torn down.
        AppController.getInstance().removeActivity(this);

        super.onDestroy();
    }

    @Override
    protected void onPause(){

        super.onPause();
    }
}
