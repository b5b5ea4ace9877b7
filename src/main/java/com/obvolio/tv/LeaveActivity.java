/*
 * Shows a leave screen with a back button and a leave label. Back finishes with RESULT_CANCELED.
 * Tapping the label opens a Custom_Dialog that reports back to this activity's main-thread handler
 * under code 2074. A confirmed answer sends HttpConnection.userOut with the same handler. A 3061
 * reply whose arg1 is 1 then finishes the screen with RESULT_OK. The activity is added to
 * AppController in onCreate and removed in onDestroy.
 */
package com.obvolio.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;

public class LeaveActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // leave confirmation dialog answered
                case 2074:
                    // Only an answer whose arg1 is 2004 sends the request, and any other answer
                    // leaves the screen open. The same handler is passed, so the request's reply
                    // can arrive at the 3061 case below.
                    if (msg.arg1 == 2004) {
                        HttpConnection.userOut(handler);
                    }
                    break;

                // user-out request finished
                case 3061:
                    // Any other arg1 in this reply keeps the screen open and sets no result.
                    if (msg.arg1 == 1) {
                        // RESULT_OK tells the caller the user actually left; the back button reports
                        // RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leave);

        final ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        final TextView leave_TV = (TextView) findViewById(R.id.leave_TV);
        leave_TV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The last argument, 2074, is the msg.what under which this dialog's answer
                // reaches the handler above.
                new Custom_Dialog(LeaveActivity.this, handler, getResources().getString(R.string.leave_title), getResources().getString(R.string.leave_confirm), getResources().getString(R.string.dialog_cancel),
                        getResources().getString(R.string.dialog_confirm), 2074).show();
            }
        });

        // Paired with removeActivity in onDestroy.
        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);

        super.onDestroy();
    }

}
