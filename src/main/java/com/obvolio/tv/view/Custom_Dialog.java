/*
 * Builds one dialog class that serves many prompts: a profile card, yes/no questions, text, number
 * and password entry, nickname entry, countdown requests, and embedded list or ticket panels. Each
 * constructor stores the caller's values, removes the window title, makes the background
 * transparent and loads a layout. All but the profile constructor then call init, which sizes the
 * frame, sets the title and corner button from dialogType, and lets makeLayout add the rows and
 * buttons for that type. Results go back as Messages on callbackHandler, usually with what set to
 * mode or dialogType, arg1 2003 for the left side or 2004 for confirm, and typed text in obj.
 * Fields must be set before init runs, because every builder method reads them.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.ITEM_DATA;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.data.STRING_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Two layouts are used: custom_dialog_bj_profile for the profile constructor, which fills itself
 * from a network reply, and custom_dialog for all the others, whose content is added in code by
 * init.
 */
public class Custom_Dialog extends Dialog
{
    /**
     * Kept so the corner button's click can ask the embedded view to switch its info panel through
     * infoView().
     */
    Dialog_PcastTicketView pcastTicketView;
    Dialog_JoinFanRoomView joinFanRoomView;

    /**
     * Fetched in addTwoButtons, and used by both of its click handlers to close the soft keyboard
     * of whichever input field is showing.
     */
    InputMethodManager inputMethodManager;

    Context context;
    ImageButton closeButton;
    FrameLayout frameLayout;
    LinearLayout contentLayout, infoLayout;
    /**
     * Set only by addTicketSetting, for dialogType 2033; the corner button reads it to switch the
     * info panel.
     */
    Dialog_TicketSettingView ticketSettingView;

    TextView titleView;
    /**
     * dialogType picks the title and the body in init and makeLayout; mode is a caller code that
     * two-button dialogs return as the message what; targetKey is the profile key sent to the
     * favorite requests.
     */
    int mode = 0, dialogType = 0, targetKey;

    /**
     * extraText labels the single button of a type 809 dialog; initialText fills the multi-line
     * input beforehand; leftText and rightText fall back to cancel and confirm strings when empty.
     */
    String title, message, extraText, leftText, rightText, initialText;
    /**
     * When set, it replaces message as the body text in addTextContent, because it is applied
     * second.
     */
    Spanned spannedMessage;

    /**
     * Filled or replaced by each 3046 reply; a reply with arg1 other than 1 leaves the earlier
     * value in place.
     */
    BJ_DATA bjData;
    /**
     * Raw list handed unchanged to DialogSubListView for type 2023 dialogs.
     */
    ArrayList subItems;
    /**
     * Created only for two-button dialogs whose mode is 2036; set back to null by whichever path
     * stops it first.
     */
    CountDownTimer countDownTimer;
    /**
     * shortInput is built by addShortCodeInput, singleLineInput by make_twoButton and numberInput
     * by addLoginNumberRow; the right-hand button reads the one that matches the dialog.
     */
    EditText shortInput, singleLineInput, numberInput;

    ArrayList<ITEM_DATA> items;
    /**
     * Passed to Dialog_JoinFanRoomView when dialogType is 2041.
     */
    JOIN_FAN_ROOM_DATA fanRoomData;
    Handler callbackHandler;

    ImageButton favoriteButton;
    /**
     * showButton is false by default only for the sub-list constructor; passwordMode masks
     * singleLineInput.
     */
    boolean showButton = true, passwordMode = false;

    /**
     * Recomputed in init for the chosen type, as a fraction of a screen size.
     */
    int dialogWidth = 0;

    /**
     * Written when an embedded view sends what 2026 to fan_call_handler.
     */
    private int selectedValue = 0;

    /**
     * Receives network replies for the profile card and the login number, plus messages from the
     * category list view; each case reads its own shape of msg.obj.
     */
    private Handler dialogHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Favorite add or delete result; obj holds the mode string that was sent with the
                // request.
                case 3045:
                    if(msg.arg1 == 1) {
                        String mode = (String) msg.obj;
                        AppController.Debug("HttpConnection - dialogHandler(mode) : " + mode);
                        // After an add, the profile is fetched again so the new uf_key comes back
                        // in bjData through case 3046; a delete only needs uf_key cleared so the
                        // next click adds again.
                        if (mode.equals("add")) {
                            favoriteButton.setImageResource(R.drawable.profile_favorite_on);
                            HttpConnection.favorite_PB_Data(dialogHandler, targetKey);
                        } else if (mode.equals("del")) {
                            favoriteButton.setImageResource(R.drawable.profile_favorite_off);
                            bjData.uf_key = "";
                        }
                    }
                    break;
                // init_bj_profile runs even when arg1 is not 1; with no earlier data, bjData stays
                // null and the dialog shows a toast and closes.
                case 3046:
                    if(msg.arg1 == 1) bjData = (BJ_DATA) msg.obj;
                    init_bj_profile();
                    break;
                // Reply to the login number request from addLoginNumberRow; a non-empty string in
                // obj is shown as a toast.
                case 3035:
                    AppController.getInstance().removeConnectDialog();
                    if(msg.arg1 == 1) {
                        final String msgEmail = (String) msg.obj;
                        if(msgEmail != null && msgEmail.length() > 0) {
                            Toast.makeText(context, msgEmail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Forwards what and arg1 to the caller with arg2 zeroed, then closes the dialog.
                case 2048:
                    Custom_Dialog.this.callbackHandler.sendMessage(Custom_Dialog.this.callbackHandler.obtainMessage(msg.what, msg.arg1, 0));
                    Custom_Dialog.this.dismiss();
                    break;
            }
            // Every message, including ones that match no case, hides the connect spinner and sets
            // dataReady, which unlocks the profile buttons.
            AppController.getInstance().removeConnectDialog();
            dataReady = true;
        }
    };

    // Handler passed to the embedded list and ticket views
    private Handler fan_call_handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // what -1 only closes; 2023 forwards what, arg1 and arg2 to the caller and closes;
            // 2026 stores arg1 in selectedValue and keeps the dialog open; any other what is
            // ignored. For example, (2023, 4, 1) reaches callbackHandler as (2023, 4, 1).
            if(msg.what != -1) {
                if(msg.what != 2023) {
                    if(msg.what == 2026) selectedValue = msg.arg1;
                    return;
                }
                Custom_Dialog.this.callbackHandler.sendMessage(Custom_Dialog.this.callbackHandler.obtainMessage(msg.what, msg.arg1, msg.arg2));
            }
            Custom_Dialog.this.dismiss();
        }
    };

    /**
     * Profile card constructor: it does not call init, and the views are filled only when the
     * favorite_PB_Data reply reaches dialogHandler as what 3046.
     */
    public Custom_Dialog(Context context, int targetKey, String msg, Handler handler) {
        super(context);
        this.context = context;
        this.targetKey = targetKey;
        this.callbackHandler = handler;

        // The spinner stays up until dialogHandler handles its first message, which removes it.
        AppController.getInstance().setConnectDialog(new ConnectDialog(context));

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested after content is set.
        setContentView(R.layout.custom_dialog_bj_profile);

        // The reply to this request is what fills bjData and builds the card through
        // init_bj_profile.
        HttpConnection.favorite_PB_Data(dialogHandler, targetKey);

        frameLayout = (FrameLayout) findViewById(R.id.dialog_frame_FL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        // The frame gets 80 percent of getScreenSize(0); for 1080 that is 864 pixels after the
        // cast truncates.
        dialogWidth = (int) ((AppController.getInstance().getScreenSize(0)) * 0.8f);
        params.width = dialogWidth;
        frameLayout.setLayoutParams(params);

        closeButton = (ImageButton) findViewById(R.id.dialog_close_IB);
    }

    /**
     * Stays false until dialogHandler handles a message, so clicks on the info, message and
     * favorite buttons before the first reply do nothing.
     */
    boolean dataReady = false;
    /**
     * Binds bjData to the card views and sets every button's listener; it runs again after each
     * 3046 reply, so the icons and listeners always match the latest bjData.
     */
    private void init_bj_profile() {
        // A null bjData here means no usable reply has ever come in, so the card closes with a
        // toast.
        if(bjData == null) {
            Toast.makeText(context, context.getResources().getString(R.string.bj_profile_no_info), Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        ImageView bj_img_image = (ImageView) findViewById(R.id.dialog_bj_image_IV);
        // Picasso loads and crops the photo to a square of the profile image size; without a URL
        // the layout's default image stays.
        if(bjData.photo_url != null && bjData.photo_url.length() > 0) {
            Picasso.get().load(bjData.photo_url)
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.dialog_profile_image_size), context.getResources().getDimensionPixelSize(R.dimen.dialog_profile_image_size))
                    .centerCrop()
                    .placeholder(R.drawable.bj_profile_placeholder)
                    .into(bj_img_image);
        }

        TextView bj_title_nick = (TextView) findViewById(R.id.dialog_bj_nick_TV);
        TextView bj_title_status = (TextView) findViewById(R.id.dialog_bj_status_TV);
        TextView bj_title_point = (TextView) findViewById(R.id.dialog_bj_point_TV);

        bj_title_nick.setText(bjData.nickName);
        // Concatenating with an empty string turns the numeric score into text, which stops
        // setText from treating it as a resource id.
        bj_title_point.setText(bjData.rankScore+"");
        AppController.Debug("Custom_Dialog - init_bj_profile(bjData.rankScore) : " + bjData.rankScore);
        bj_title_status.setText(bjData.msg);

        ImageButton infoButton = (ImageButton) findViewById(R.id.dialog_bj_info_IB);
        ImageButton messageButton = (ImageButton) findViewById(R.id.dialog_bj_message_IB);
        favoriteButton = (ImageButton) findViewById(R.id.dialog_bj_favorite_IB);
        closeButton = (ImageButton) findViewById(R.id.dialog_close_IB);

        // The profile card has no corner button; it closes through its action buttons or through
        // Back.
        closeButton.setVisibility(View.GONE);

        // An empty uf_key means the profile is not a favorite; any other value is the key used to
        // delete it.
        if(bjData.uf_key.equals("")) favoriteButton.setImageResource(R.drawable.profile_favorite_off);
        else favoriteButton.setImageResource(R.drawable.profile_favorite_on);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dataReady) return;

                // Opens the profile page through AppController with the "P" code and the current
                // bjData, then closes.
                AppController.moveWebPage(context, "P", bjData);
                dismiss();
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dataReady) return;

                // Starts MessageSendActivity with TYPE 4 and the profile's nickname and key, then
                // closes.
                Intent intent = new Intent(context, MessageSendActivity.class);
                intent.putExtra("TYPE", 4);
                intent.putExtra("USER_NICK", bjData.nickName);
                intent.putExtra("USER_KEY", bjData.bjKey);

                context.startActivity(intent);
                dismiss();
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user key of zero or below is treated as not logged in; this check comes before
                // dataReady, so the toast shows even while data is loading.
                if(AppController.getInstance().getUserData().key <= 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.favorite_login_required), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!dataReady) return;

                // An add sends "0" with targetKey, while a delete sends the stored uf_key with key
                // 0; the reply comes back to dialogHandler as what 3045.
                if(bjData.uf_key.equals("")) HttpConnection.favoriteUpdate(dialogHandler, "add", "0", 0, targetKey);
                else HttpConnection.favoriteUpdate(dialogHandler, "del", bjData.uf_key, 0, 0);
            }
        });

        TextView videoButton = (TextView) findViewById(R.id.dialog_bj_video_TV);

        int color = 0;
        // An empty vodKey or one that parses to zero or less greys the video button; its click
        // handler checks the same condition and does nothing.
        if(bjData.vodKey.equals("") || Integer.parseInt(bjData.vodKey) <= 0) color = Color.parseColor("#7e7e7e");
        else color = context.getResources().getColor(R.color.profile_vod_enabled);

        videoButton.setBackgroundColor(color);

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bjData.vodKey.equals("") || Integer.parseInt(bjData.vodKey) <= 0) return;

                // The video detail reply goes to the caller's callbackHandler, not dialogHandler,
                // so the dialog can close right away while the caller handles the result.
                AppController.getInstance().setConnectDialog(new ConnectDialog(context));
                HttpConnection.getVideoDetailData(callbackHandler, bjData.vodKey);
                dismiss();
            }
        });
    }

    /**
     * Builds the body of a type 2002 dialog from mode, then always appends the two-button row.
     */
    private void make_twoButton () {
        AppController.Debug("Custom_Dialog - make_twoButton()");

        // Mode 2025 hides the info area and adds no body, so only the title and buttons show.
        if(mode == 2025) {
            infoLayout.setVisibility(View.GONE);

            addEmptyContent();

        } else if(mode == 2021
                || mode == 2022
                || mode == 3063) {

            // Modes 2021, 2022 and 3063 share one single-line field; the right button later
            // validates it by mode.
            singleLineInput = new EditText(context);
            singleLineInput.setSingleLine();

            // Password mode masks the typed characters; mode 2022 later swaps in a number keyboard
            // inside addInputField.
            if(passwordMode) singleLineInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            addInputField(singleLineInput);

        } else {
            // Every other mode shows the message centred; addTextContent tags it so the countdown
            // can rewrite it.
            TextView messageText = new TextView(context);
            messageText.setGravity(Gravity.CENTER);

            addTextContent(messageText);
        }

        addTwoButtons();
    }

    /**
     * Builds a bordered box with the user's email and a send button in the top row, a divider, and
     * a number field in the bottom row; the right button of addTwoButtons sends the typed number.
     */
    private void addLoginNumberRow() {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setLayoutParams(rootParams);

        context.getResources().getDimension(R.dimen.dialog_inner_padding);

        TextView emailText = new TextView(context);
        emailText.setTextColor(Color.BLACK);
        emailText.setPadding(padding, padding, padding, padding);
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        emailText.setText(AppController.getInstance().getUserData().email);

        LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Zero width with weight 1 lets the email take the space the send button leaves; the
        // number field reuses the same params object.
        emailParams.width = 0;
        emailParams.weight = 1.0f;

        emailText.setLayoutParams(emailParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView sendButton = new TextView(context);
        sendButton.setLayoutParams(buttonParams);
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setText(context.getString(R.string.send_number));
        sendButton.setTextColor(Color.WHITE);
        sendButton.setBackgroundColor(context.getResources().getColor(R.color.point_color));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = AppController.getInstance().getUserData().email;

                // Without a stored email nothing is requested and a toast explains why; otherwise
                // the spinner shows until the 3035 reply.
                if(email != null && email.length() > 0) {
                    AppController.getInstance().setConnectDialog(new ConnectDialog(context));
                    HttpConnection.sendOutLoginUser_returnNumber(dialogHandler);
                } else Toast.makeText(context, context.getString(R.string.login_number_no_email), Toast.LENGTH_SHORT).show();
            }
        });

        topRow.addView(emailText);
        topRow.addView(sendButton);

        // 인증번호 전송 end

        LinearLayout bottomRow = new LinearLayout(context);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setLayoutParams(rootParams);

        numberInput = new EditText(context);
        numberInput.setTextColor(Color.BLACK);
        numberInput.setPadding(padding, padding, padding, padding);
        numberInput.setHint(context.getString(R.string.hint_login_number));
        numberInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        numberInput.setBackground(null);
        // Only digits can be typed, so the value sent later is a numeric string.
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setLayoutParams(emailParams);

        bottomRow.addView(numberInput);

        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setBackgroundResource(R.drawable.dialog_input_box_bg);

        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        inputLayoutParams.setMargins(padding, padding, padding, padding);
        inputLayout.setLayoutParams(inputLayoutParams);

        // A bare TextView serves as the divider line; its height is set once it has been added.
        TextView roofLine = new TextView(context);

        roofLine.setBackgroundColor(Color.parseColor("#c3c2c3"));

        topRow.setGravity(Gravity.CENTER_VERTICAL);
        bottomRow.setGravity(Gravity.CENTER_VERTICAL);

        inputLayout.addView(topRow);
        inputLayout.addView(roofLine);
        inputLayout.addView(bottomRow);

        // getLayoutParams is non-null here only because addView has given the child default
        // LinearLayout params.
        LinearLayout.LayoutParams lineLayouts = (LinearLayout.LayoutParams) roofLine.getLayoutParams();
        lineLayouts.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lineLayouts.height = context.getResources().getDimensionPixelSize(R.dimen.line_width);

        roofLine.setLayoutParams(lineLayouts);

        contentLayout.addView(inputLayout);
    }

    /**
     * Counts a character above 255 as two and all others as one, then accepts totals from 4 to 12.
     * For example "ab" plus two Hangul syllables is 1+1+2+2=6 and passes, "abc" is 3 and is too
     * short, seven Hangul syllables are 14 and too long.
     */
    private boolean nickLengthCheck(String nick) {
        int length = nick.length();
        int charLength = 0;

        // characters above 255 count as two
        for (int i = 0; i < length; i++) {
            // codePointAt is read at each char index, so the loop walks chars, not code points.
            int c = nick.codePointAt(i);
            if(c > 255) charLength += 2;
            else charLength++;
        }

        AppController.Debug("HttpConnection - nickLengthCheck(charLength) : " + charLength);
        if(charLength < 4) {
            Toast.makeText(context, context.getResources().getString(R.string.nick_too_short), Toast.LENGTH_SHORT).show();
            return false;
        } else if(charLength > 12) {
            Toast.makeText(context, context.getResources().getString(R.string.nick_too_long), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void cancel() {
        // Back or an outside touch answers the countdown at once, as the left button does.
        if(countDownTimer != null) {
            // Clearing the field means the 2003 reply for this timer is sent once, even if cancel
            // runs again.
            countDownTimer.cancel();
            countDownTimer = null;
            callbackHandler.sendMessage(callbackHandler.obtainMessage(2036, 2003, 0));
        }
        super.cancel();
    }

    /**
     * Appends a row of two equal-width buttons; the left one reports 2003 and closes, the right
     * one validates the active input by dialogType or mode and reports 2004 or the entered text.
     */
    private void addTwoButtons() {
        AppController.Debug("Custom_Dialog - addTwoButton()");
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        LinearLayout twoButton_layout = new LinearLayout(context);
        int buttonHeightSize = (int) context.getResources().getDimension(R.dimen.chat_edit_panel_height);
        // The row is added first so that getLayoutParams returns the default params the parent
        // creates, which are then cast and changed.
        contentLayout.addView(twoButton_layout);

        int padding = (int) context.getResources().getDimension(R.dimen.dialog_margin);

        twoButton_layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams twoButton_layout_params = (LinearLayout.LayoutParams) twoButton_layout.getLayoutParams();
        twoButton_layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        twoButton_layout_params.height = buttonHeightSize;
        twoButton_layout_params.topMargin = padding * 2;
        twoButton_layout_params.bottomMargin = padding * 2;

        twoButton_layout.setLayoutParams(twoButton_layout_params);
        twoButton_layout.setPadding(padding, 0, padding, padding * 2);

        context.getResources().getDimension(R.dimen.dialog_inner_padding);

        TextView leftButton = new TextView(context);
        twoButton_layout.addView(leftButton);

        LinearLayout.LayoutParams lparam1 = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
        lparam1.width = 0; lparam1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lparam1.weight = 0.5f; // 비율지정
        lparam1.gravity = Gravity.CENTER;
        // With a padding of 16, the left button has 16 outside and 8 inside and the right one 8
        // inside and 16 outside, so the gap between them matches the outer edges.
        lparam1.setMargins(padding, 0, padding/2, 0);

        leftButton.setLayoutParams(lparam1);
        leftButton.setTextColor(Color.WHITE);

        leftButton.setBackgroundResource(R.drawable.dialog_button_left_bg);

        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // An empty or null label falls back to the cancel string, and the field keeps that value.
        if(leftText == null || leftText.equals("")) leftText = context.getResources().getString(R.string.dialog_cancel);

        AppController.Debug("Custom_Dialog - addTwoButton(leftButton) : " + leftText);
        leftButton.setText(leftText);

        leftButton.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                // The keyboard is closed for whichever input this dialog built; other dialogs skip
                // this step.
                if(mode == 2021 || mode == 2022) {
                    inputMethodManager.hideSoftInputFromWindow(singleLineInput.getWindowToken(), 0);
                } else if(dialogType == 2029) {
                    inputMethodManager.hideSoftInputFromWindow(shortInput.getWindowToken(), 0);
                }

                // The message what is mode, which stays 0 for dialogs built without one, such as
                // types 2029 and 2045, so they report (0, 2003).
                Message pushMessage = callbackHandler.obtainMessage(mode, 2003, 0);

                callbackHandler.sendMessage(pushMessage);

                // Stopping the timer here keeps onFinish from sending a second 2003 after the
                // dialog is gone.
                if(Custom_Dialog.this.countDownTimer != null) {
                    Custom_Dialog.this.countDownTimer.cancel();
                    Custom_Dialog.this.countDownTimer = null;
                }

                Custom_Dialog.this.dismiss();
            }
        });

        TextView rightButton = new TextView(context);
        twoButton_layout.addView(rightButton);

        LinearLayout.LayoutParams lparam2 = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        lparam2.width = 0; lparam2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lparam2.weight = 0.5f; // 비율지정
        lparam2.gravity = Gravity.CENTER;
        lparam2.setMargins(padding / 2, 0, padding, 0);

        rightButton.setLayoutParams(lparam2);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundResource(R.drawable.dialog_button_right_bg);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // An empty or null label falls back to the confirm string.
        if(rightText == null || rightText.equals("")) rightText = context.getResources().getString(R.string.dialog_confirm);

        AppController.Debug("Custom_Dialog - addTwoButton(rightButton) : " + rightText);
        rightButton.setText(rightText);
        //팝업 메시지 confilm create
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogType 2045 is checked before mode, so the login number dialog never reaches
                // the single-line input branches.
                if(dialogType == 2045) {
                    // An empty number field leaves the dialog open; otherwise the typed digits go
                    // to the caller as what 2045 and the dialog closes.
                    if(!(numberInput.getText().toString().length() > 0)) return;

                    Message message = callbackHandler.obtainMessage(dialogType, 0, 0, numberInput.getText().toString());
                    callbackHandler.sendMessage(message);

                } else if(mode == 2021 || mode == 2022 || mode == 3063) {
                    // Empty input sends nothing, but control still reaches the dismiss at the end,
                    // so the dialog closes without a reply.
                    if(singleLineInput.getText().toString().length() > 0) {
                        if(mode == 2022) {
                            if(!singleLineInput.getText().equals("")) {
                                int entryUser;
                                try {
                                    // Text that does not parse as an int becomes
                                    // Integer.MAX_VALUE, which always counts as over the limit
                                    // below.
                                    entryUser = Integer.parseInt(singleLineInput.getText().toString());
                                } catch (NumberFormatException e) {
                                    entryUser = Integer.MAX_VALUE;
                                }
                                int maxUser = AppController.getInstance().getMAKE_ROOM().maxUserCount;

                                // For example, with maxUserCount 8 an entry of 12 clears the field
                                // and shows the limit in a toast; the dialog stays open.
                                if(entryUser > maxUser) {
                                    singleLineInput.setText("");

                                    Toast.makeText(context, String.format(context.getResources().getString(R.string.max_user_over), AppController.getInstance().getMAKE_ROOM().maxUserCount), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // An entry of 0 or less returns here, keeping the dialog open with
                                // the text unchanged.
                                if(singleLineInput.getText().equals("") || Integer.parseInt(singleLineInput.getText().toString()) <= 0) return;
                            }

                        } else if(mode == 2021) {
                            int nameLength = singleLineInput.getText().toString().length();

                            // Room titles must be 5 to 22 chars long inclusive; a 4-char title
                            // shows the too-short toast and keeps the dialog open.
                            if(nameLength < 5) {
                                Toast.makeText(context, context.getResources().getString(R.string.room_title_too_short), Toast.LENGTH_SHORT).show();
                                return;
                            } else if(nameLength > 22) {
                                Toast.makeText(context, context.getResources().getString(R.string.room_title_too_long), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        inputMethodManager.hideSoftInputFromWindow(singleLineInput.getWindowToken(), 0);
                        // The validated text goes back with the mode as what and 2004 as arg1.
                        Message message = callbackHandler.obtainMessage(mode, 2004, 0, singleLineInput.getText().toString());
                        callbackHandler.sendMessage(message);
                    }
                }
                else if(dialogType == 2029) {
                    // The 4-digit password dialog needs at least one digit before it sends (2029,
                    // 2004) with the text.
                    if(!(shortInput.getText().toString().length() >0)) return;

                    inputMethodManager.hideSoftInputFromWindow(shortInput.getWindowToken(), 0);
                    Message message = callbackHandler.obtainMessage(2029, 2004, 0, shortInput.getText().toString());
                    callbackHandler.sendMessage(message);

                    dismiss();
                } else {
                    Message pushMessage;

                    // Plain confirmations report mode as what when one was given, else dialogType;
                    // arg1 is 2004.
                    if(mode == 0) pushMessage = callbackHandler.obtainMessage(dialogType, 2004, 0);
                    else pushMessage = callbackHandler.obtainMessage(mode, 2004, 0);

                    callbackHandler.sendMessage(pushMessage);

                    if(Custom_Dialog.this.countDownTimer != null) {
                        Custom_Dialog.this.countDownTimer.cancel();
                        Custom_Dialog.this.countDownTimer = null;
                    }
                }

                // Every branch that did not return above ends here, so the dialog closes after
                // sending, or after an empty single-line entry.
                Custom_Dialog.this.dismiss();
            }
        });
    }

    /**
     * Must run after the constructor has set dialogType, mode, title, message and showButton; it
     * sizes the dialog, sets the title and corner button, and then builds the body through
     * makeLayout.
     */
    private void init() {
        AppController.Debug("Custom_Dialog - init(type) : " + dialogType);
        AppController.Debug("Custom_Dialog - init(title) : " + title);
        AppController.Debug("Custom_Dialog - init(msg) : " + message);

        contentLayout = (LinearLayout) findViewById(R.id.dialog_content_LL);

        frameLayout = (FrameLayout) findViewById(R.id.dialog_frame_FL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();

        // Type 2047 uses 70 percent of getScreenSize(0); 2033 uses 60 percent of getScreenSize(1)
        // for both frame and content, for example 1920 gives 1152; all others not in mode 2077 or
        // 2078 use 80 percent.
        if(dialogType == 2047) {
            params.width = dialogWidth = (int) ((AppController.getInstance().getScreenSize(0)) * 0.7f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameLayout.setLayoutParams(params);
        } else if(dialogType == 2033) {
            params.width = dialogWidth = (int) ((AppController.getInstance().getScreenSize(1)) * 0.6f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameLayout.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            params.width = (int) ((AppController.getInstance().getScreenSize(1)) * 0.6f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(params);
        } else if(mode == 2077 || mode == 2078) {
            // Modes 2077 and 2078 hide the framed layout and give the content area its own
            // background and 70 percent width.
            frameLayout.setVisibility(View.GONE);
            params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            params.width = dialogWidth = (int) ((AppController.getInstance().getScreenSize(0)) * 0.7f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(params);
            contentLayout.setBackgroundResource(R.drawable.dialog_content_bg);
        } else {
            params.width = dialogWidth = (int) ((AppController.getInstance().getScreenSize(0)) * 0.8f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameLayout.setLayoutParams(params);
        }

        titleView = (TextView) findViewById(R.id.dialog_title_TV);
        closeButton = (ImageButton) findViewById(R.id.dialog_close_IB);
        infoLayout = (LinearLayout) findViewById(R.id.dialog_info_LL);

        if(!showButton) closeButton.setVisibility(View.GONE);

        // Fixed titles come from resources; the long list below shows the title the caller passed
        // in.
        if(dialogType == 2000) {
            titleView.setText(context.getResources().getString(R.string.title_input_dialog_title));
        } else if(dialogType == 2045) {
            titleView.setText(context.getResources().getString(R.string.login_number_dialog_title));
        } else if(dialogType == 2042) {
            titleView.setText(context.getResources().getString(R.string.nickname_dialog_title));
        } else if(dialogType == 2029) {
            titleView.setText(context.getResources().getString(R.string.room_password_dialog_title));
            closeButton.setVisibility(View.GONE);
        } else if(dialogType == 2002 || dialogType == 2010
                || dialogType == 2018 || dialogType == 2020
                || dialogType == 2023 || dialogType == 2033
                || dialogType == 2070 || dialogType == 2041
                || dialogType == 2072 || dialogType == 2047
                || dialogType == 2049 || dialogType == 2071
                || dialogType == 809 || dialogType == 2076) {
            titleView.setText(title);
            if(dialogType == 809) {
                // Type 809 cannot be closed by Back or an outside touch; only its single button
                // dismisses it, after sending 809.
                setCanceledOnTouchOutside(false);
                setCancelable(false);
            }

            // Only two-button dialogs in mode 2036 get the countdown: 31 seconds, ticking every
            // second.
            if(mode == 2036) {
                countDownTimer = new CountDownTimer(31000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction, so the first tick at about 30990 ms
                        // left shows 30 followed by the message.
                        long leftSec = millisUntilFinished/1000;
                        String text = ""+leftSec+"초\n\n"+message;
                        // The tagged view exists only when addTextContent built the body;
                        // otherwise the tick changes nothing.
                        if(contentLayout.findViewWithTag("content_TV") != null) ((TextView)contentLayout.findViewWithTag("content_TV")).setText(text);
                    }

                    public void onFinish() {
                        AppController.Debug("rtcCountDownTimer : onFinish");

                        // Reaching zero sends (2036, 2003) but does not close the dialog itself.
                        Custom_Dialog.this.callbackHandler.sendMessage(Custom_Dialog.this.callbackHandler.obtainMessage(2036, 2003, 0));
                    }
                }.start();
            }
        } else if(dialogType == 2016) {
            titleView.setText(context.getResources().getString(R.string.multi_input_dialog_title));
        } else if(dialogType == 2036) {
            titleView.setText(context.getResources().getString(R.string.rtc_request_dialog_title));
        }

        // Every branch sets the corner button's visibility, so the earlier showButton check is
        // overridden here: types 2033 and 2071 show an info icon, 2070 a close icon, and the rest
        // hide it.
        if(dialogType == 2033 || dialogType == 2071) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageResource(R.drawable.dialog_info_icon);
        } else if(dialogType == 2070) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageResource(R.drawable.dialog_close_icon);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the ticket types, infoView returns true when the view switches to its info
                // panel; the icon then becomes close and infoLayout hides, otherwise the info icon
                // and infoLayout come back.
                if(dialogType == 2033) {
                    if(ticketSettingView.infoView()) {
                        closeButton.setImageResource(R.drawable.dialog_close_icon);
                        infoLayout.setVisibility(View.GONE);
                        return;
                    }

                } else if(dialogType == 2071) {
                    if(pcastTicketView.infoView()) {
                        closeButton.setImageResource(R.drawable.dialog_close_icon);
                        infoLayout.setVisibility(View.GONE);
                        return;
                    }

                } else {
                    // Any other type that shows the button simply closes.
                    Custom_Dialog.this.dismiss();
                    return;
                }

                closeButton.setImageResource(R.drawable.dialog_info_icon);
                infoLayout.setVisibility(View.VISIBLE);
            }
        });

        makeLayout(dialogType);
    }

    /**
     * Adds the centred message body with padding and grey text; the "content_TV" tag lets the 2036
     * countdown find and rewrite it.
     */
    private void addTextContent(TextView messageText) {
        LinearLayout.LayoutParams messageText_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageText_params.gravity = Gravity.CENTER;
        messageText.setLayoutParams(messageText_params);

        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);
        messageText.setPadding(padding, padding, padding, padding);
        messageText.setTextColor(Color.parseColor("#474747"));

        if(message != null) messageText.setText(message);
        // Applied after message, so a Spanned message wins when both are set.
        if(spannedMessage != null) messageText.setText(spannedMessage);

        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageText.setTag("content_TV");

        contentLayout.addView(messageText);
    }

    /**
     * Type 2018 body: a ScrollView added to the content area holding the message, limited to eight
     * visible lines.
     */
    private void addScrollableText(TextView messageText) {
        ScrollView contentScrollView = new ScrollView(context);
        contentLayout.addView(contentScrollView);

        // This local layout shadows the field of the same name; it lives inside the ScrollView,
        // while the ScrollView itself goes into the field.
        LinearLayout contentLayout = new LinearLayout(context);
        contentScrollView.addView(contentLayout);
        contentLayout.addView(messageText);

        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        messageText.setPadding(padding, padding, padding, padding);
        messageText.setTextColor(Color.parseColor("#474747"));
        messageText.setText(message);
        messageText.setMaxLines(8);
        messageText.setMovementMethod(new ScrollingMovementMethod());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    /**
     * Styles and adds a boxed single-line field with message as its hint; mode 2022 switches it to
     * a number keyboard.
     */
    private void addInputField(EditText et_singleLine) {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        LinearLayout.LayoutParams et_singleLine_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        et_singleLine_params.setMargins(padding, padding, padding, padding);
        // IME_FLAG_NO_FULLSCREEN keeps the keyboard from covering the dialog with a full-screen
        // edit box in landscape.
        et_singleLine.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN);

        et_singleLine.setLayoutParams(et_singleLine_params);
        et_singleLine.setBackgroundResource(R.drawable.dialog_input_box_bg);
        et_singleLine.setPadding(padding, padding, padding, padding);
        et_singleLine.setTextColor(Color.BLACK);
        et_singleLine.setHint(message);
        et_singleLine.setHintTextColor(Color.parseColor("#acacac"));
        et_singleLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if(mode == 2022) {
            et_singleLine.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        contentLayout.addView(et_singleLine);
    }

    /**
     * Adds one full-width button; type 809 may relabel it with extraText and sends an empty 809
     * message before closing, while the others just close.
     */
    private void addConfirmButton() {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);
        int buttonHeightSize = (int) context.getResources().getDimension(R.dimen.chat_edit_panel_height);

        TextView cancelButton = new TextView(context);
        // Added before its params are read, so the cast gets the default params from
        // contentLayout.
        contentLayout.addView(cancelButton);

        int innerPadding = (int) context.getResources().getDimension(R.dimen.dialog_inner_padding);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = buttonHeightSize;
        params.setMargins(padding, padding, padding, padding);

        cancelButton.setLayoutParams(params);
        cancelButton.setPadding(0, innerPadding, 0, innerPadding);
        cancelButton.setTextColor(Color.WHITE);

        if(dialogType == 809 && extraText != null && extraText.length() > 0) cancelButton.setText(extraText);
        else cancelButton.setText(context.getResources().getString(R.string.dialog_confirm));

        cancelButton.setBackgroundResource(R.drawable.dialog_button_single_bg);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        cancelButton.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                if(dialogType == 809) {
                    Custom_Dialog.this.callbackHandler.sendEmptyMessage(809);
                }

                Custom_Dialog.this.dismiss();
            }
        });
    }

    /**
     * Adds nothing; mode 2025 dialogs show only the title and the two buttons.
     */
    private void addEmptyContent() {
    }

    /**
     * Picks the body for a dialogType; types not listed, and 2020 by its early return, leave the
     * content area empty below the title.
     */
    private void makeLayout(int type) {
        AppController.Debug("Custom_Dialog - makeLayout(type) : " + type);
        if(type == 2000) {
            addTitleInput();
        } else if(type == 2042) {
            addNickInput();
        } else if(type == 2029) {
            addShortCodeInput();
        } else if(type == 2002) {
            make_twoButton();
        } else if(type == 2010) {
            addMessageText();
        } else if(type == 2016 || type == 2036) {
            addMultiLineInput();
        } else if(type == 2018 || type == 809) {
            addMessageWithConfirm();
        } else if(type == 2020) {
            return;
        } else if(type == 2033) {
            addTicketSetting();
        } else if(type == 2071) {
            addPcastTicket();
        } else if(type == 2070) {
            addTicketDetail();
        } else if(type == 2041) {
            addJoinFanRoomView();
        } else if(type == 2047) {
            addCategoryList();
        } else if(type == 2023) {
            // The sub-list reports through fan_call_handler, and the content area is set to 70
            // percent of getScreenSize(0) in height.
            DialogSubListView subList = new DialogSubListView(context, fan_call_handler, subItems, mode);
            LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            pl.height = (int) ((AppController.getInstance().getScreenSize(0)) * 0.7f);
            contentLayout.setLayoutParams(pl);

            addToContainer(subList);
        } else if(type == 2045) {
            addLoginInputAndButtons();
        } else if(type == 2076) {
            addMessageWithConfirm();
        }
    }

    private void addToContainer(View view) {
        contentLayout.addView(view);
    }

    /**
     * The category view is given dialogHandler rather than fan_call_handler, so its messages go
     * through that switch, where what 2048 is forwarded to the caller before the dialog closes.
     */
    private void addCategoryList() {
        DialogCategoryListView categoryView = new DialogCategoryListView(context, dialogHandler);
        LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        pl.width = (int) ((AppController.getInstance().getScreenSize(0)) * 0.7f);
        pl.height = (int) ((AppController.getInstance().getScreenSize(1)) * 0.7f);
        contentLayout.setLayoutParams(pl);

        addToContainer(categoryView);
    }

    /**
     * The ticket setting view gets both handlers: fan_call_handler for closing and selection, and
     * the caller's handler directly.
     */
    private void addTicketSetting() {
        ticketSettingView = new Dialog_TicketSettingView(context, fan_call_handler, callbackHandler, dialogType);
        addToContainer(ticketSettingView);
    }

    private void addMessageWithConfirm() {
        addMessageText();
        addConfirmButton();
    }

    /**
     * The number row has to come first so the two buttons sit under it and numberInput exists
     * before the right button reads it.
     */
    private void addLoginInputAndButtons() {
        addLoginNumberRow();
        addTwoButtons();
    }

    /**
     * Kept in pcastTicketView so the corner button can call its infoView.
     */
    private void addPcastTicket() {
        pcastTicketView = new Dialog_PcastTicketView(context, fan_call_handler, callbackHandler);
        addToContainer(pcastTicketView);
    }

    private void addTicketDetail() {
        addToContainer(new Dialog_TicketDetailView(context));
    }

    private void addJoinFanRoomView() {
        joinFanRoomView = new Dialog_JoinFanRoomView(context, fan_call_handler, callbackHandler, dialogType, fanRoomData);
        addToContainer(joinFanRoomView);
    }

    /**
     * Type 2018 gets the scrolling body; every other caller of this method gets the plain tagged
     * text.
     */
    private void addMessageText() {
        if(dialogType == 2018) {
            addScrollableText(new TextView(context));
        } else {
            addTextContent(new TextView(context));
        }
    }

    /**
     * Type 2029 body: a caption, a masked number field limited to four characters, and the
     * two-button row that sends it.
     */
    private void addShortCodeInput() {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        TextView codeTitle = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        codeTitle.setLayoutParams(params);
        codeTitle.setPadding(padding, padding, padding, (padding / 2));
        codeTitle.setGravity(Gravity.CENTER_VERTICAL);
        codeTitle.setTextColor(Color.parseColor("#474747"));
        codeTitle.setText(context.getResources().getString(R.string.room_password_title));
        codeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        shortInput = new EditText(context);
        LinearLayout.LayoutParams params_short = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params_short.setMargins(padding, padding/2, padding, padding);
        params_short.gravity = Gravity.CENTER_VERTICAL;

        shortInput.setLayoutParams(params_short);
        shortInput.setGravity(Gravity.CENTER_VERTICAL);
        shortInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        shortInput.setPadding(padding, padding, padding, padding);

        shortInput.setTextColor(Color.parseColor("#474747"));
        shortInput.setSingleLine(true);
        shortInput.setHint(context.getResources().getString(R.string.room_password_four_digits));
        shortInput.setBackgroundResource(R.drawable.dialog_input_bg);
        shortInput.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN);
        shortInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter stops typing and trims pasted text at four characters, so at most four
        // digits reach the caller.
        filterArray[0] = new InputFilter.LengthFilter(4);

        shortInput.setFilters(filterArray);

        contentLayout.addView(codeTitle);
        contentLayout.addView(shortInput);

        addTwoButtons();
    }

    /**
     * Type 2000 body: a single-line room title field and one confirm button that returns the text
     * as (2000, 0, 0, text) and closes.
     */
    private void addTitleInput() {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        EditText shortCode = new EditText(context);
        LinearLayout.LayoutParams params_short = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params_short.setMargins(padding, padding, padding, padding / 2);
        params_short.gravity = Gravity.CENTER_VERTICAL;

        shortCode.setLayoutParams(params_short);
        shortCode.setGravity(Gravity.CENTER_VERTICAL);
        shortCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        shortCode.setPadding(padding, padding, padding, padding);

        shortCode.setTextColor(Color.parseColor("#474747"));
        shortCode.setSingleLine(true);
        shortCode.setHint(context.getResources().getString(R.string.hint_room_title));
        shortCode.setBackgroundResource(R.drawable.dialog_input_bg);

        int innerPadding = (int) context.getResources().getDimension(R.dimen.dialog_inner_padding);

        TextView confirmButton = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(padding, padding / 2, padding, padding);
        confirmButton.setLayoutParams(params);
        confirmButton.setPadding(0, innerPadding, 0, innerPadding);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundResource(R.drawable.dialog_button_single_bg);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        confirmButton.setText(context.getResources().getString(R.string.title_input_confirm));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title is ignored and the dialog stays open.
                if(!(shortCode.getText().toString().length() >0)) return;

                Message message = callbackHandler.obtainMessage(2000, 0, 0, shortCode.getText().toString());
                callbackHandler.sendMessage(message);
                Custom_Dialog.this.dismiss();
            }
        });

        contentLayout.addView(shortCode);
        contentLayout.addView(confirmButton);
    }

    /**
     * Body for types 2016 and 2036: a four-line text box prefilled from initialText, with cancel
     * and confirm buttons in one row.
     */
    private void addMultiLineInput() {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        EditText multiLineInput = new EditText(context);

        if(initialText != null && initialText.length() > 0) multiLineInput.setText(initialText);

        LinearLayout.LayoutParams multiLineInput_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        multiLineInput_params.setMargins(padding, padding, padding, 0);
        multiLineInput_params.gravity = Gravity.CENTER_VERTICAL;

        multiLineInput.setLayoutParams(multiLineInput_params);
        multiLineInput.setGravity(Gravity.TOP);
        multiLineInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        multiLineInput.setPadding(padding, padding, padding, padding);

        multiLineInput.setTextColor(Color.parseColor("#474747"));
        multiLineInput.setSingleLine(true);
        multiLineInput.setLines(4);
        multiLineInput.setHint(context.getResources().getString(R.string.hint_multi_line_input));
        multiLineInput.setBackgroundResource(R.drawable.dialog_multiline_input_bg);

        int margin = (int) context.getResources().getDimension(R.dimen.dialog_margin);

        LinearLayout buttonRoot = new LinearLayout(context);
        buttonRoot.setOrientation(LinearLayout.HORIZONTAL);
        buttonRoot.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        int innerPadding = (int) context.getResources().getDimension(R.dimen.dialog_inner_padding);

        TextView cancelButton = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.weight = 0.5f;
        params.setMargins(margin, 0, margin, 0);

        cancelButton.setLayoutParams(params);
        cancelButton.setPadding(0, innerPadding, 0, innerPadding);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setBackgroundResource(R.drawable.dialog_button_left_bg);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancelButton.setText(context.getResources().getString(R.string.dialog_cancel));

        // Cancel only closes; no message goes to the caller.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Dialog.this.dismiss();
            }
        });

        TextView confirmButton = new TextView(context);

        LinearLayout.LayoutParams params_confirm = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params_confirm.weight = 0.5f;
        params_confirm.gravity = Gravity.CENTER;
        params_confirm.setMargins(margin, 0, margin, 0);

        confirmButton.setLayoutParams(params_confirm);
        confirmButton.setPadding(0, innerPadding, 0, innerPadding);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundResource(R.drawable.dialog_button_right_bg);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        confirmButton.setText(context.getResources().getString(R.string.dialog_confirm));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored; otherwise the text goes back with dialogType as what,
                // and the dialog closes.
                if(!(multiLineInput.getText().toString().length() >0)) return;

                Message message = callbackHandler.obtainMessage(dialogType, 0, 0, multiLineInput.getText().toString());
                callbackHandler.sendMessage(message);
                Custom_Dialog.this.dismiss();
            }
        });

        buttonRoot.addView(cancelButton);
        buttonRoot.addView(confirmButton);

        contentLayout.addView(multiLineInput);
        contentLayout.addView(buttonRoot);
    }

    /**
     * Type 2042 body: a nickname field guarded by nickInputCheck while typing, and a confirm
     * button that checks length before sending.
     */
    private void addNickInput() {
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);

        EditText nickName = new EditText(context);
        LinearLayout.LayoutParams params_nickName = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params_nickName.setMargins(padding, padding, padding, padding / 2);
        params_nickName.gravity = Gravity.CENTER_VERTICAL;
        nickName.setLayoutParams(params_nickName);
        nickName.setGravity(Gravity.CENTER_VERTICAL);
        nickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nickName.setPadding(padding, padding, padding, padding);
        nickName.setTextColor(Color.parseColor("#474747"));
        nickName.setSingleLine(true);
        nickName.setHint(context.getResources().getString(R.string.hint_nickname));
        nickName.setBackgroundResource(R.drawable.dialog_input_bg);

        nickName.setFilters(new InputFilter[]{nickInputCheck});

        int innerPadding = (int) context.getResources().getDimension(R.dimen.dialog_inner_padding);

        TextView confirmButton = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(padding, padding / 2, padding, padding);
        confirmButton.setLayoutParams(params);
        confirmButton.setPadding(0, innerPadding, 0, innerPadding);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundResource(R.drawable.dialog_button_single_bg);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        confirmButton.setText(context.getResources().getString(R.string.dialog_confirm));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(nickName.getText().toString().length() >0)) return;

                // A valid nickname is sent as (2042, 0, 0, text), but the dialog is not dismissed
                // here, so it stays open after sending.
                if(nickLengthCheck(nickName.getText().toString())) {
                    Message message = callbackHandler.obtainMessage(2042, 0, 0, nickName.getText().toString());
                    callbackHandler.sendMessage(message);
                }
            }
        });

        contentLayout.addView(nickName);
        contentLayout.addView(confirmButton);
    }

    /**
     * Runs on each edit: returning null keeps the inserted text, and returning "" drops the whole
     * insertion, so one bad character in a paste drops the whole paste.
     */
    public InputFilter nickInputCheck = new InputFilter() {
        public CharSequence filter(CharSequence src, int start, int end, android.text.Spanned dest, int dstart, int dend) {

            // Deletions reach the filter with an empty source and are always allowed.
            if(src.length() <= 0) return null;

            // A single inserted space is refused with its own toast.
            if(src.equals(" ")) {
                Toast.makeText(context, context.getResources().getString(R.string.nick_no_space), Toast.LENGTH_SHORT).show();
                return "";
            } else {
                // Allows ASCII letters and digits, Hangul jamo and syllables, and the few extra
                // characters listed; the anchors make every char of the inserted text pass.
                String pattern = "^[a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣ㆍ\u119E\u11A2\u2022\u2025a\u00B7\uFE55]+$";
                if (!Pattern.matches(pattern, src)) {
                    Toast mToast = Toast.makeText(context, context.getResources().getString(R.string.nick_invalid_char), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return "";
                } return null;
            }
        }
    };

    /**
     * Two-button dialog: dialogType is fixed at 2002 and mode is the code sent back with 2003 or
     * 2004; empty button labels fall back to cancel and confirm.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final String msg, final String cancelButton, final String confirmButton, final int mode) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.mode = mode;
        dialogType = 2002;
        this.title = title;
        this.message = msg;

        this.leftText = cancelButton;
        this.rightText = confirmButton;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Same two-button dialog, with showButton taken from isShowClose before init reads it.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final String msg, final String cancelButton, final String confirmButton, final int mode, final boolean isShowClose) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.mode = mode;
        dialogType = 2002;
        this.title = title;
        this.message = msg;

        this.leftText = cancelButton;
        this.rightText = confirmButton;

        showButton = isShowClose;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Same two-button dialog; hasPassword masks the single-line field that modes 2021, 2022 and
     * 3063 create.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final String msg, final String cancelButton, final String confirmButton, final int mode, final boolean isShowClose, final boolean hasPassword) {
        // 다이얼로그 생성자
        super(context);

        this.context = context;
        this.callbackHandler = dialogHandler;
        this.mode = mode;
        dialogType = 2002;
        this.title = title;
        this.message = msg;

        this.leftText = cancelButton;
        this.rightText = confirmButton;

        showButton = isShowClose;
        passwordMode = hasPassword;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Two-button dialog whose body is a Spanned message; message stays null, so only the styled
     * text shows.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final Spanned msg, final String cancelButton, final String confirmButton, final int mode) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.mode = mode;
        dialogType = 2002;
        this.title = title;
        this.spannedMessage = msg;

        this.leftText = cancelButton;
        this.rightText = confirmButton;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * General form: dialogType chooses the body in makeLayout, and mode stays 0, so two-button
     * replies fall back to dialogType or 0.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final String msg, final int type) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.title = title;
        this.message = msg;
        this.dialogType = type;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Like the general form, but extraText is kept, and a type 809 dialog uses it as its button
     * label.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final String msg, final int type, final String extra) {
        // 다이얼로그 생성자
        super(context);

        this.context = context;
        this.callbackHandler = dialogHandler;
        this.title = title;
        this.message = msg;
        this.dialogType = type;
        this.extraText = extra;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Used for type 2041, whose body is built from the fan room data passed here.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final int type, final JOIN_FAN_ROOM_DATA data) {
        // 다이얼로그 생성자
        super(context);

        this.context = context;
        this.callbackHandler = dialogHandler;
        this.title = title;
        this.dialogType = type;
        this.fanRoomData = data;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Title and type only, for bodies that need no message, such as the ticket and category
     * panels.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final int type) {
        // 다이얼로그 생성자
        super(context);

        this.context = context;
        this.callbackHandler = dialogHandler;
        this.title = title;
        this.dialogType = type;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Stores the item list along with title and type before init builds the body.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final String title, final int type, final ArrayList<ITEM_DATA> items) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.dialogType = type;
        this.title = title;
        this.items = items;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Sub-list picker: dialogType is fixed at 2023, mode is handed on to DialogSubListView, and
     * picks come back through fan_call_handler.
     */
    public Custom_Dialog(Context context, Handler dialogHandler, int mode, ArrayList<STRING_DATA> items, String title) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.mode = mode;
        this.subItems = items;
        this.dialogType = 2023;
        this.title = title;
        this.showButton = false;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * For the multi-line types, initialText fills the box before the user edits it.
     */
    public Custom_Dialog(Context context, Handler dialogHandler, int dialog_type, String init_text) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.dialogType = dialog_type;
        this.initialText = init_text;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();
    }

    /**
     * Type-only form, used for the fixed-title dialogs such as 2000, 2042, 2029 and 2045.
     */
    public Custom_Dialog(Context context, final Handler dialogHandler, final int dialog_type) {
        // 다이얼로그 생성자
        super(context);
        this.context = context;
        this.callbackHandler = dialogHandler;
        this.dialogType = dialog_type;

        // 기본 타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 배경을 투명하게 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.custom_dialog);

        init();

        // After init, the login number dialog is made to ignore outside touches, but Back can
        // still cancel it.
        if(dialog_type == 2045) setCanceledOnTouchOutside(false);
    }
}
