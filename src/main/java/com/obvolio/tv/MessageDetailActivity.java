/*
 * Shows one entry of the message list kept by AppController, picked by the POSITION extra, and
 * lets the user step through neighbouring entries, reply, or delete, report and block through
 * confirmation dialogs. Each dialog gets this activity's handler and posts its result back as a
 * Message whose what is the dialog type; an arg1 of 2004 makes the handler send the matching
 * HttpConnection.sendMSG action with the entry's key. The server reply to every such action comes
 * back to the same handler as CONNECT_NETWORK_SEND_MESSAGE, and a successful delete closes the
 * screen.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Index into AppController's message list; every read of the current entry goes through it,
     * and the previous and next buttons move it one step at a time.
     */
    int position = 0;
    /**
     * Copied from the TYPE extra, defaulting to 0; a value of 1 hides the report, option, block
     * and more buttons in initViews and is passed on unchanged to MessageSendActivity.
     */
    int messageType = 0;

    TextView nickView, dateView, messageView;

    FrameLayout menuLayout;
    TextView replyButton, deleteButton, reportButton, blockButton, optionButton, moreButton;

    /**
     * Runs on the main looper, so network callbacks and dialog results can update views and show
     * toasts directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            String message = "";
            switch (msg.what) {
                case AppController.CONNECT_NETWORK_SEND_MESSAGE:
                    AppController.Debug("MessageDetailActivity - handler(CONNECT_NETWORK_SEND_MESSAGE)____" + msg.arg1);
                    // On success the returned string names the action: "read" is ignored, "delete"
                    // closes the screen, and any other action leaves the screen as it is.
                    if (msg.arg1 == 1) {
                        message = (String) msg.obj;
                        if (!message.equals("read")) {
                            if (message.equals("delete")) {
                                finish();
                            }
                        }
                    } else {
                        // On failure the server's text is shown if it is non-empty, otherwise a
                        // generic warning string.
                        message = (String) msg.obj;
                        if ((message != null) && (message.length() > 0)) {
                            Toast.makeText(MessageDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageDetailActivity.this, getResources().getString(R.string.warning_string_006), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE)");
                    // The dialog posts a message for any button, so only an arg1 of 2004 triggers
                    // the request; any other value just dismisses.
                    if (msg.arg1 == 2004) {
                        deleteMessage();
                    }
                    break;
                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK)");
                    if (msg.arg1 == 2004) {
                        blockUser();
                    }
                    break;

                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT)");
                    if (msg.arg1 == 2004) {
                        reportMessage();
                    }
                    break;
                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK_OUT:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK_OUT)");
                    if (msg.arg1 == 2004) {
                        blockOut();
                    }
                    break;
            }
        }
    };

    // 쪽지 차단 해제
    private void blockOut() {
        AppController.Debug("MessageDetailActivity - blockOut()");
        // Like report and block, this sends only the entry key and passes 0 and empty strings for
        // the remaining arguments.
        HttpConnection.sendMSG(handler, "blockout", AppController.getInstance().getMessageDatas().get(position).key + "", 0, "", 0, "");
    }

    private void displayMessage() {
        // The read receipt is sent only for unread entries of type 0, before the fields are filled
        // in, and it runs again on every previous or next step that lands on such an entry.
        if ((AppController.getInstance().getMessageDatas().get(position).isRead == false) && (AppController.getInstance().getMessageDatas().get(position).type == 0)) {
            HttpConnection.sendMSG(handler, "read", AppController.getInstance().getMessageDatas().get(position).key + "", 0, "", 0, "");
        }

        nickView.setText(AppController.getInstance().getMessageDatas().get(position).nick);
        dateView.setText(AppController.getInstance().getMessageDatas().get(position).date);
        messageView.setText(AppController.getInstance().getMessageDatas().get(position).msg);
    }

    // 쪽지 삭제
    private void deleteMessage() {
        AppController.Debug("MessageDetailActivity - delete()");
        // Unlike the other actions, delete passes the entry's own type as the fourth argument
        // rather than 0.
        HttpConnection.sendMSG(handler, "delete", AppController.getInstance().getMessageDatas().get(position).key + "", AppController.getInstance().getMessageDatas().get(position).type, "", 0, "");
    }

    // 쪽지 신고
    private void reportMessage() {
        AppController.Debug("MessageDetailActivity - report()");
        HttpConnection.sendMSG(handler, "report", AppController.getInstance().getMessageDatas().get(position).key + "", 0, "", 0, "");
    }

    // 사용자 차단
    private void blockUser() {
        AppController.Debug("MessageDetailActivity - block()");
        HttpConnection.sendMSG(handler, "block", AppController.getInstance().getMessageDatas().get(position).key + "", 0, "", 0, "");
    }

    private void initViews() {
        AppController.Debug("MessageDetailActivity - init()");

        TextView titleView = ((TextView) findViewById(R.id.title_view));

        replyButton = ((TextView) findViewById(R.id.reply_button));
        deleteButton = ((TextView) findViewById(R.id.delete_button));
        reportButton = ((TextView) findViewById(R.id.report_button));
        blockButton = ((TextView) findViewById(R.id.block_button));
        optionButton = ((TextView) findViewById(R.id.option_button));
        moreButton = ((TextView) findViewById(R.id.more_button));

        // Type 0 keeps all buttons; type 1 changes the title and reply label and hides the extra
        // actions; other types keep the layout defaults.
        if (messageType == 0) {
            titleView.setText(getResources().getString(R.string.app_string_052));

        } else if (messageType == 1) {
            titleView.setText(getResources().getString(R.string.app_string_054));
            replyButton.setText(getResources().getString(R.string.button_string_021));
            reportButton.setVisibility(View.GONE);
            optionButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }

        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((FrameLayout) findViewById(R.id.more_button_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        });

        // The more-button listener above only reads menuLayout when clicked, so assigning it here,
        // after that listener is set, still works. A tap on the overlay itself closes it.
        menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply screen gets the same TYPE and POSITION, and for types 0 and 1 it reads
                // the recipient nick and user key from the list entry at this position.
                menuLayout.setVisibility(View.GONE);
                Intent intent = new Intent(MessageDetailActivity.this, MessageSendActivity.class);
                intent.putExtra("TYPE", messageType);
                intent.putExtra("POSITION", position);
                startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                // Passing the handler and the dialog type lets the dialog's result come back to
                // this activity as a Message with what set to that type.
                new Custom_Dialog(MessageDetailActivity.this, handler, getResources().getString(R.string.app_string_078), getResources().getString(R.string.dialog_string_006), getResources().getString(R.string.button_string_009), getResources().getString(R.string.button_string_013), AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE).show();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                new Custom_Dialog(MessageDetailActivity.this, handler, getResources().getString(R.string.app_string_090), getResources().getString(R.string.dialog_string_005), getResources().getString(R.string.button_string_009), getResources().getString(R.string.button_string_013), AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT).show();
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
                new Custom_Dialog(MessageDetailActivity.this, handler, getResources().getString(R.string.app_string_095), getResources().getString(R.string.dialog_string_002), getResources().getString(R.string.button_string_009), getResources().getString(R.string.button_string_013), AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK).show();
            }
        });

        nickView = (TextView) findViewById(R.id.nick_view);
        dateView = (TextView) findViewById(R.id.date_view);
        messageView = (TextView) findViewById(R.id.message_view);

        displayMessage();

        LinearLayout previousButton = (LinearLayout) findViewById(R.id.previous_button);
        LinearLayout nextButton = (LinearLayout) findViewById(R.id.next_button);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position stays within bounds at the low end: at 0 a toast is shown instead of
                // moving to -1.
                if (position == 0) {
                    Toast.makeText(MessageDetailActivity.this, getResources().getString(R.string.app_string_048), Toast.LENGTH_SHORT).show();

                } else {
                    position -= 1;
                    displayMessage();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is read from the list size on every click; with 5 entries,
                // position 4 shows a toast and position 3 moves to 4.
                if (position == (AppController.getInstance().getMessageDatas().size() - 1)) {
                    Toast.makeText(MessageDetailActivity.this, getResources().getString(R.string.app_string_047), Toast.LENGTH_SHORT).show();

                } else {
                    position += 1;
                    displayMessage();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu overlay and only leaves the screen when the overlay is
        // already hidden.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // The handler is registered with AppController before initViews, because initViews calls
        // displayMessage, which may send the read request at once.
        AppController.getInstance().setContext(MessageDetailActivity.this);
        AppController.getInstance().setHandler(handler);

        Intent intent = getIntent();
        // Missing extras fall back to 0, so the first entry is shown by default.
        position = intent.getIntExtra("POSITION", 0);
        messageType = intent.getIntExtra("TYPE", 0);
        AppController.Debug("MessageDetailActivity - onCreate(currentPosition) : " + position);
        AppController.Debug("MessageDetailActivity - onCreate(messageType) : " + messageType);

        initViews();

        AppController.getInstance().addActivity(MessageDetailActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration made at the end of onCreate.
        AppController.getInstance().removeActivity(MessageDetailActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
