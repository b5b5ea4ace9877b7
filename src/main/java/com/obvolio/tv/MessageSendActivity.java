/*
 * Composes a message and sends it to a recipient chosen by the TYPE extra: types 0 and 1 take the
 * nick and user key from the AppController list entry at POSITION, type 3 lets the user search for
 * a nick, type 4 uses the USER_NICK extra, and type 5 sends to the USER_KEYS list through
 * sendMultiMSG. For type 3 each edit of the search field asks HttpConnection.getUsers for matches,
 * which come back to the handler and replace the suggestion adapter. The send result returns to
 * the same handler, which closes the screen on success and stays open on failure.
 */
package com.obvolio.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.CustomAutoCompleteTextViewAdapter;
import com.obvolio.tv.network.HttpConnection;

import java.util.ArrayList;

public class MessageSendActivity extends BaseActivity {
    int position = 0;
    int messageType = 0;
    /**
     * Set from the USER_NICK extra and shown for types 4 and 5; it is null when the extra is
     * absent.
     */
    String targetNick = "";
    /**
     * Set from the USER_KEYS extra and used only by type 5, which sends the whole string in one
     * sendMultiMSG call.
     */
    String targetKeys = "";

    InputMethodManager inputMethodManager;

    TextView nickView;
    AutoCompleteTextView userSearchView;
    EditText messageInput;

    /**
     * Set when a suggestion is selected so the next text change skips one user lookup; that change
     * clears it again.
     */
    boolean userSelected = false;

    CustomAutoCompleteTextViewAdapter userAdapter;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppController.CONNECT_NETWORK_GET_USER:
                    // A null or empty result keeps the current adapter, so earlier suggestions
                    // stay available.
                    ArrayList arrayList = (ArrayList) msg.obj;
                    if ((arrayList != null) && (arrayList.size() > 0)) {
                        AppController.Debug("MessageSendActivity - handler(CONNECT_NETWORK_GET_USER)_data");

                        userAdapter = new CustomAutoCompleteTextViewAdapter(MessageSendActivity.this, arrayList);
                        userSearchView.setAdapter(userAdapter);

                    } else {
                        AppController.Debug("MessageSendActivity - handler(CONNECT_NETWORK_GET_USER)_no_data");
                    }
                    break;

                case AppController.CONNECT_NETWORK_SEND_MESSAGE:
                    String message;
                    // On success the keyboard is hidden and control falls through to finish(); on
                    // failure the method returns early so the user can edit and try again.
                    if (msg.arg1 == 1) {
                        Toast.makeText(MessageSendActivity.this, getResources().getString(R.string.warning_string_013), Toast.LENGTH_SHORT).show();

                        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                    } else {
                        message = (String) msg.obj;
                        if ((message != null) && (message.length() > 0)) {

                            Toast.makeText(MessageSendActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageSendActivity.this, getResources().getString(R.string.warning_string_006), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    finish();
                    break;

                // Reports the outcome to the caller: arg1 of 1 becomes isResult, obj becomes
                // resultMSG, and both are returned with RESULT_OK even when isResult is false.
                case 3075:
                    boolean isResult = msg.arg1 == 1;
                    String resultMSG = (String) msg.obj;

                    AppController.getInstance().removeConnectDialog();

                    Intent intent = new Intent();
                    intent.putExtra("isResult", isResult);
                    intent.putExtra("resultMSG", resultMSG);
                    setResult(RESULT_OK, intent);

                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title_view);

        nickView = (TextView) findViewById(R.id.nick_view);
        userSearchView = (AutoCompleteTextView) findViewById(R.id.user_search_view);
        messageInput = (EditText) findViewById(R.id.message_input);

        userSearchView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                userSelected = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        userSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke that is not preceded by a selection sends a new lookup with the
                // whole current text.
                if (userSelected) {
                    userSelected = false;
                } else {
                    HttpConnection.getUsers(handler, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Types 0 and 1 show the list entry's nick as fixed text; type 3 shows the search field
        // instead; types 4 and 5 show targetNick. Any other type leaves the title unset, and
        // sendMessage then sends nothing.
        if ((messageType == 0) || (messageType == 1)) {
            titleView.setText(getResources().getString(R.string.message_string_079));
            nickView.setVisibility(View.VISIBLE);
            userSearchView.setVisibility(View.GONE);
            nickView.setText(AppController.getInstance().getMessageDatas().get(position).nick);

        } else if (messageType == 3) {
            titleView.setText(getResources().getString(R.string.button_string_021));
            nickView.setVisibility(View.GONE);
            userSearchView.setVisibility(View.VISIBLE);
            nickView.setText("");

        } else if ((messageType == 4) || (messageType == 5)) {
            titleView.setText(getResources().getString(R.string.button_string_021));
            nickView.setVisibility(View.VISIBLE);
            userSearchView.setVisibility(View.GONE);
            nickView.setText(targetNick);
        }

        ((FrameLayout) findViewById(R.id.send_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text made only of spaces still passes and is
                // sent.
                if (messageInput.getText().toString().length() <= 0) {
                    return;
                }

                sendMessage();
            }
        });

        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                finish();
            }
        });
    }

    private void sendMessage() {
        if ((messageType == 0) || (messageType == 1)) {
            // Types 0 and 1 also send the entry's userKey, while types 3 and 4 pass 0 and rely on
            // the nick text alone.
            HttpConnection.sendMSG(handler, "insert", "", 0, nickView.getText().toString(), AppController.getInstance().getMessageDatas().get(position).userKey, messageInput.getText().toString());

        } else if (messageType == 3) {
            HttpConnection.sendMSG(handler, "insert", "", 0, userSearchView.getText().toString(), 0, messageInput.getText().toString());

        } else if (messageType == 4) {
            HttpConnection.sendMSG(handler, "insert", "", 0, nickView.getText().toString(), 0, messageInput.getText().toString());

        } else if (messageType == 5) {
            HttpConnection.sendMultiMSG(handler, targetKeys, messageInput.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_send);

        // Obtained before initViews because the back button and the success path both use it to
        // hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        // POSITION and TYPE default to 0, which selects the list-entry recipient path.
        position = intent.getIntExtra("POSITION", 0);
        messageType = intent.getIntExtra("TYPE", 0);
        targetNick = intent.getStringExtra("USER_NICK");
        targetKeys = intent.getStringExtra("USER_KEYS");

        AppController.Debug("MessageSendActivity - onCreate(currentPosition) : " + position);
        AppController.Debug("MessageSendActivity - onCreate(messageType) : " + messageType);
        AppController.Debug("MessageSendActivity - onCreate(targetUserNick) : " + targetNick);
        AppController.Debug("MessageSendActivity - onCreate(targetUserKeys) : " + targetKeys);

        initViews();

        AppController.getInstance().addActivity(MessageSendActivity.this);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(MessageSendActivity.this);
        super.onDestroy();
    }
}
