/*
 * Shows one account's details and lets the user type a new password twice. The password field is
 * capped at 20 characters, and any change to it clears passwordValid. Each change to the confirm
 * field reruns CheckPassword against the shown id and compares the two fields; only a passing
 * check plus an exact match sets passwordValid and switches the button to its active colour.
 * Submit shows a ConnectDialog and calls HttpConnection.changePassword with the account key.
 * connectHandler takes reply 3333, shows any server message and, on success, returns the same user
 * to the caller as message 7053.
 */
package com.obvolio.tv.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

public class ChangePasswordView extends LinearLayout {
    Context context;
    Handler handler;

    ImageView levelImage;
    TextView idText;
    TextView dateText;
    TextView nickNameText;
    TextView goldText;
    EditText passwordEdit;
    EditText confirmEdit;
    LinearLayout hintLayout;
    ImageView hintIcon;
    TextView hintText;
    TextView submitButton;

    /**
     * Account being edited, set by setData; its key goes into the change request, so setData must
     * run before submit.
     */
    USER_DATA userData;
    /**
     * Field text as it was just before the latest edit, used to undo an edit that goes past 20
     * characters.
     */
    String previousText = "";

    /**
     * True only after the last confirm-field check passed; gates the submit button.
     */
    boolean passwordValid = false;

    private Handler connectHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // 3333 is the changePassword reply; an arg1 of 1 forwards userData to the owner as
                // 7053, and any other value only shows the message.
                case 3333 :
                    String message = (String)msg.obj;

                    if(message != null && message.length() > 0)
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    if(msg.arg1 == 1) {
                        handler.sendMessage(handler.obtainMessage(7053, userData));
                    }

                    // The dialog is dismissed whether or not the change succeeded.
                    AppController.getInstance().removeConnectDialog();
                    break;
            }
        }
    };

    public ChangePasswordView(Context context, Handler handler) {
        super(context);

        this.context = context;
        this.handler = handler;

        initView();
        // reset runs after initView because it needs passwordEdit to exist.
        reset();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        inflater.inflate(R.layout.view_password, this);

        levelImage = (ImageView)findViewById(R.id.id_level);
        idText = (TextView)findViewById(R.id.id_joinType);
        dateText = (TextView)findViewById(R.id.id_date);
        nickNameText = (TextView)findViewById(R.id.id_nickName);
        goldText = (TextView)findViewById(R.id.id_gold);
        passwordEdit = (EditText) findViewById(R.id.createPasswordEdit);
        confirmEdit = (EditText) findViewById(R.id.createPasswordConfirmEdit);
        hintLayout = (LinearLayout)findViewById(R.id.createPasswordHintLayout);
        hintIcon = (ImageView)findViewById(R.id.createPasswordHintIcon);
        hintText = (TextView)findViewById(R.id.createPasswordHintText);

        submitButton = (TextView)findViewById(R.id.changePasswordButton);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the check has passed does nothing and shows no message.
                if(passwordValid == false) {
                    return;
                }

                AppController.getInstance().setConnectDialog(new ConnectDialog(context));
                HttpConnection.changePassword(connectHandler, userData.key, passwordEdit.getText().toString());
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 5 characters into a field holding 18 gives 23, so the toast shows and
                // the 18 earlier characters come back; setText fires this watcher again with text
                // that passes.
                if(s.length() > 20) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_d356), Toast.LENGTH_SHORT).show();
                    passwordEdit.setText(previousText);
                }

                // Any edit, even an accepted one, cancels the earlier match, so the confirm field
                // must change again before submit is allowed.
                passwordValid = false;
            }
        });

        confirmEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the confirm field hides the hint and blocks submit; any other change
                // reruns the full check.
                if (s.length() >= 1) {
                    runPasswordCheck();
                    hintLayout.setVisibility(VISIBLE);
                }
                else {
                    passwordValid = false;
                    hintLayout.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Puts the hint and the button back into their not-matching look and blocks submit.
     */
    private void resetConfirmState() {
        hintIcon.setImageResource(R.mipmap.alert_red);
        hintText.setText(getResources().getString(R.string.message_d358));
        hintText.setTextColor(getResources().getColor(R.color.color12));
        passwordValid = false;

        submitButton.setBackgroundColor(context.getResources().getColor(R.color.color02));
    }

    private void checkPasswordInput() {
        // The password is checked against the id shown in idText, which setData fills from
        // userData.id; a rule failure only shows a toast and returns, leaving the hint and
        // passwordValid as they were.
        switch(CheckPassword.checkPassword(passwordEdit.getText().toString(), idText.getText().toString())) {
            case OK :
                break;
            // Every rule failure other than length shares the single message message_d353.
            case ETC :
            case SPACES :
            case EQUAL_ID :
            case EQUAL_3_LETTER :
            case NOT_TYPE_3 :
            case EMPTY :
            case CONTINUOUS_3_KEYBOARD :
            case CONTINUOUS_3_LETTER :
                Toast.makeText(context, context.getResources().getString(R.string.message_d353), Toast.LENGTH_SHORT).show();
                return;
            case SHORT_OR_OVERFLOW :
                Toast.makeText(context, context.getResources().getString(R.string.message_d356), Toast.LENGTH_SHORT).show();
                return;
        }

        if(confirmEdit.getText().toString().length() == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.message_d354), Toast.LENGTH_SHORT).show();
            resetConfirmState();
            return;
        }

        // Only an exact match of the two fields sets passwordValid and switches the button to
        // color03.
        if (passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
            hintIcon.setImageResource(R.mipmap.alert_green);
            hintText.setText(getResources().getString(R.string.message_d355));
            hintText.setTextColor(getResources().getColor(R.color.color14));
            passwordValid = true;

            submitButton.setBackgroundColor(context.getResources().getColor(R.color.color03));
        }
        else {
            resetConfirmState();
        }
    }

    private void runPasswordCheck() {
        checkPasswordInput();
    }

    /**
     * Only moves focus to the new-password field; it clears nothing.
     */
    public void reset() {
        passwordEdit.requestFocus();
    }

    public void setData(USER_DATA userData) {
        // A null user is ignored, and any user set earlier stays.
        if(userData == null)
            return;

        this.userData = userData;

        if (userData.userLevel.length() > 0) {
            levelImage.setImageResource(AppController.LOGIN_ID_LEVEL[Integer.parseInt(userData.userLevel)]);

            if (Integer.parseInt(userData.userLevel) != 0)
                levelImage.setVisibility(View.VISIBLE);
            else levelImage.setVisibility(View.INVISIBLE);
        } else {
            levelImage.setVisibility(View.INVISIBLE);
        }

        idText.setText(userData.id);
        dateText.setText(userData.date);
        nickNameText.setText(userData.nickName);
        goldText.setText(userData.gold + "");
    }
}
