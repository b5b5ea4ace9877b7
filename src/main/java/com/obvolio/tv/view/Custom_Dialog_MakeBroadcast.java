/*
 * Builds one dialog for setting up a broadcast room, whose content and button behaviour both
 * depend on the integer mode given to the constructor. Each constructor sets up the window and
 * calls initViews, which sizes the shared layout, wires the three buttons and then calls
 * setupByMode to reveal and fill one section for that mode. Results go three ways: into the shared
 * room state and user data from AppController, into HttpConnection requests, or back to the
 * caller's handler as messages whose what is the mode. For the streaming platform section,
 * showGuide, the key panel's save and close buttons and onBackPress share currentPlatformType.
 * Server replies for platform settings return through dialogHandler.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

import java.util.ArrayList;

public class Custom_Dialog_MakeBroadcast extends Dialog {
    InputMethodManager inputMethodManager;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Chooses which layout section setupByMode reveals and how each button listener behaves, and
     * is also the what code of most messages sent to handler, so the receiver can tell which
     * dialog produced a result.
     */
    int mode = 0;
    boolean isTablet = false;
    /**
     * When true, a saved stream key is applied on the device through setOtherPlatform instead of
     * being sent with HttpConnection.otherPratformSetting, and turning a platform off sends no
     * request.
     */
    boolean isLocal = false;
    String titleMessage = "";
    String bodyMessage = "";
    String primaryText = "";
    String secondaryText = "";
    /**
     * When true, setupSimpleView hides the two-button row and shows ticketButton alone, labelled
     * with primaryText.
     */
    boolean isSingleButton = false;
    /**
     * Snapshot of the password field taken in beforeTextChanged, written back when an edit would
     * make it five or more characters long.
     */
    String passwordText = "";
    /**
     * Snapshot of the name field taken in beforeTextChanged, written back when an edit would pass
     * 40 characters.
     */
    String nameTextValue = "";
    /**
     * Secondary button, which in the input modes validates the field, stores the result and
     * reports it, while confirmButton only hides the keyboard and dismisses.
     */
    TextView actionButton = null;
    Handler handler;
    Context context;
    LinearLayout bottomButtonsLayout;
    FrameLayout dialogLayout;
    TextView confirmButton = null;
    TextView ticketButton = null;
    TextView titleText = null;
    ImageView helpButton = null;
    FrameLayout helpPanel = null;
    TextView helpText = null;
    EditText passwordEdit = null;
    TextView passwordDigit1 = null;
    TextView passwordDigit2 = null;
    TextView passwordDigit3 = null;
    TextView passwordDigit4 = null;
    LinearLayout userCountLayout = null;
    TextView userCountView1 = null;
    TextView userCountView2 = null;
    TextView userCountView3 = null;
    TextView userCountView4 = null;
    TextView userCountView5 = null;
    TextView userCountView6 = null;
    TextView userCountView7 = null;
    TextView userCountView8 = null;
    EditText userCountEdit = null;
    TextView nameCountText = null;
    EditText nameEdit = null;
    EditText messageEdit = null;
    TextView messageLengthText = null;
    TextView joinTab = null;
    TextView finishTab = null;
    /**
     * 1 while the join message is in messageEdit, 2 while the finish message is. It decides
     * whether the field text is saved into joinMessage or finishMessage.
     */
    private int currentTab = 1;
    String joinMessage = "";
    String finishMessage = "";
    /**
     * Upper limit on messageEdit length, enforced by its TextWatcher.
     */
    int maxMessageLength = 60;
    /**
     * Snapshot of messageEdit taken in beforeTextChanged, written back when an edit goes past
     * maxMessageLength.
     */
    String previousMessage = "";
    LinearLayout youtubeButton = null;
    LinearLayout twitchButton = null;
    LinearLayout pandoraButton = null;
    ImageView youtubeIcon = null;
    ImageView twitchIcon = null;
    ImageView pandoraIcon = null;
    TextView youtubeLabel = null;
    TextView twitchLabel = null;
    TextView pandoraLabel = null;
    LinearLayout keyLayout = null;
    ImageView keyGuideImage = null;
    EditText keyEdit = null;
    TextView keySaveButton = null;
    TicketSettingView ticketSettingView = null;
    TicketDetailView ticketDetailView = null;
    SharedPreferences preferences = null;

    /**
     * Platform whose key panel is open: 1, 3 or 5, the same values the toggle listeners pass to
     * showGuide and HttpConnection.otherPratformSetting. The key save, key close and back handlers
     * read it to know which flag and icon to change.
     */
    int currentPlatformType = 1;
    /**
     * Raw list of the eight preset TextViews in tag order, so index i here, the view's tag and
     * userCountValues[i] all refer to the same preset.
     */
    ArrayList userCountViews = new ArrayList();
    /**
     * Preset maximum user counts, indexed by view tag; index 2, for example, gives 300 and index 7
     * gives 1000.
     */
    int[] userCountValues = {100, 200, 300, 400, 500, 600, 700, 1000};
    /**
     * -1 means no preset is chosen and the count comes from userCountEdit; otherwise it is an
     * index into userCountValues.
     */
    int selectedUserCountIndex = -1;
    /**
     * Bound to the main looper, so the replies it handles may update views. The platform toggles
     * and key save pass this handler to HttpConnection. A message with what 3317 and arg1 1 is
     * applied through setOtherPlatform, with arg2 as the platform type and the Integer in obj as
     * the setting mode; any other message is ignored.
     */
    private Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 3317) {
                AppController.Debug("Custom_Dialog_MakeBroadcast - dialogHandler(MAKE_ROOM_OTHER_PRATFORM_SETTING)");
                if (message.arg1 == 1) {
                    setOtherPlatform(message.arg2, ((Integer) message.obj).intValue());
                }
            }
        }
    };

    /**
     * Window setup shared by all constructors: no title, no cancel by touching outside or by the
     * back key, and a transparent background so only the layout's own frame shows. Tablets also go
     * fullscreen. isLocal stays false here, so saved platform keys are sent to the server.
     * initViews must run last because it reads mode and isTablet.
     */
    public Custom_Dialog_MakeBroadcast(Context context, Handler handler, int mode, boolean isTablet) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.mode = mode;
        this.isTablet = isTablet;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isTablet) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * Only this constructor sets isLocal and opens the app's private preferences and their editor.
     * setOtherPlatform uses that editor to store a stream key once a platform is turned on.
     */
    public Custom_Dialog_MakeBroadcast(Context context, Handler handler, int mode, boolean isTablet, boolean isLocal) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.mode = mode;
        this.isTablet = isTablet;
        this.isLocal = isLocal;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        preferences = context.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isTablet) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * Text form: the title, body and button labels come from the arguments and are shown by
     * setupSimpleView when the mode falls through to it. isTablet stays false here, so the window
     * is not made fullscreen and initViews always takes the width from getScreenSize(0).
     */
    public Custom_Dialog_MakeBroadcast(Context context, Handler handler, int mode, String title, String message, String primaryText, String secondaryText, boolean isSingleButton) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.mode = mode;
        this.titleMessage = title;
        this.bodyMessage = message;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.isSingleButton = isSingleButton;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * Inflates the shared layout, sizes it, looks up the views common to every mode and attaches
     * the three button listeners, then hands over to setupByMode. Each listener reads mode when
     * clicked, so one set of listeners serves every mode.
     */
    private void initViews() {
        setContentView(R.layout.dialog_make_broadcast);
        this.dialogLayout = (FrameLayout) findViewById(R.id.dialog_make_broadcast_layout);
        ViewGroup.LayoutParams dialogParams = this.dialogLayout.getLayoutParams();
        // Tablets in modes 7088 and 7082 take the width from getScreenSize(1); every other case
        // uses getScreenSize(0). The dialog margin dimension is then subtracted, so a size of 1080
        // with a margin of 80 gives a frame 1000 pixels wide.
        if (this.isTablet) {
            int currentMode = this.mode;
            if (currentMode == 7088 || currentMode == 7082) {
                dialogParams.width = AppController.getInstance().getScreenSize(1) - this.context.getResources().getDimensionPixelSize(R.dimen.dialog_make_broadcast_margin);
            } else {
                dialogParams.width = AppController.getInstance().getScreenSize(0) - this.context.getResources().getDimensionPixelSize(R.dimen.dialog_make_broadcast_margin);
            }
        } else {
            dialogParams.width = AppController.getInstance().getScreenSize(0) - this.context.getResources().getDimensionPixelSize(R.dimen.dialog_make_broadcast_margin);
        }
        // Height wraps its content. showGuide later stretches it on tablets in mode 7086, and the
        // key panel's close and save handlers set it back to WRAP_CONTENT.
        dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.dialogLayout.setLayoutParams(dialogParams);
        LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_body);
        FrameLayout.LayoutParams bodyParams = (FrameLayout.LayoutParams) bodyLayout.getLayoutParams();
        // Same width rule as the outer frame, but it subtracts the ticket margin dimension
        // instead.
        if (this.isTablet) {
            int currentMode = this.mode;
            if (currentMode == 7088 || currentMode == 7082) {
                bodyParams.width = AppController.getInstance().getScreenSize(1) - this.context.getResources().getDimensionPixelSize(R.dimen.ticket_make_broadcast_margin);
            } else {
                bodyParams.width = AppController.getInstance().getScreenSize(0) - this.context.getResources().getDimensionPixelSize(R.dimen.ticket_make_broadcast_margin);
            }
        } else {
            bodyParams.width = AppController.getInstance().getScreenSize(0) - this.context.getResources().getDimensionPixelSize(R.dimen.ticket_make_broadcast_margin);
        }
        bodyLayout.setLayoutParams(bodyParams);
        this.titleText = (TextView) findViewById(R.id.dialog_make_broadcast_title_text);
        this.helpButton = (ImageView) findViewById(R.id.dialog_make_broadcast_youtube_help_button);
        this.helpPanel = (FrameLayout) findViewById(R.id.dialog_make_broadcast_youtube_help_panel);
        this.helpText = (TextView) findViewById(R.id.dialog_make_broadcast_youtube_help_text);
        this.confirmButton = (TextView) findViewById(R.id.dialog_make_broadcast_primary_button);
        this.actionButton = (TextView) findViewById(R.id.dialog_make_broadcast_secondary_button);
        this.bottomButtonsLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_button_layout);
        this.ticketButton = (TextView) findViewById(R.id.dialog_make_broadcast_ticket_button);
        // Single button, shown by setupSimpleView when isSingleButton is set and by
        // setupTicketView in mode 7093. It reports and dismisses without reading any field: modes
        // 7094 and 7095 send a message with arg1 2 and arg2 0, and any other mode sends an empty
        // message whose what is the mode.
        this.ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentMode = Custom_Dialog_MakeBroadcast.this.mode;
                if (currentMode != 7094 && currentMode != 7095) {
                    Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                    dialog.handler.sendEmptyMessage(dialog.mode);
                } else {
                    Custom_Dialog_MakeBroadcast.this.handler.sendMessage(Custom_Dialog_MakeBroadcast.this.handler.obtainMessage(currentMode, 2, 0));
                }
                // sendMessage only queues the message, so the receiver runs after this dismiss on
                // its own looper.
                Custom_Dialog_MakeBroadcast.this.dismiss();
            }
        });
        // Does not validate or read any input field. It hides the keyboard from the field the mode
        // shows, then dismisses. Those field references are set only by the matching setup method,
        // so each branch must stay paired with its mode.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentMode = Custom_Dialog_MakeBroadcast.this.mode;
                if (currentMode == 2021) {
                    Custom_Dialog_MakeBroadcast.this.inputMethodManager.hideSoftInputFromWindow(Custom_Dialog_MakeBroadcast.this.nameEdit.getWindowToken(), 0);
                } else if (currentMode == 7081) {
                    Custom_Dialog_MakeBroadcast.this.inputMethodManager.hideSoftInputFromWindow(Custom_Dialog_MakeBroadcast.this.passwordEdit.getWindowToken(), 0);
                } else if (currentMode == 7088) {
                    Custom_Dialog_MakeBroadcast.this.inputMethodManager.hideSoftInputFromWindow(Custom_Dialog_MakeBroadcast.this.userCountEdit.getWindowToken(), 0);
                } else if (currentMode == 7091) {
                    Custom_Dialog_MakeBroadcast.this.inputMethodManager.hideSoftInputFromWindow(Custom_Dialog_MakeBroadcast.this.messageEdit.getWindowToken(), 0);
                }
                // In mode 7082 this button still requests a ticket update, using the base count
                // and set values and the id of the first fan level in the room, so that list must
                // not be empty here. The connect dialog is registered before the request starts.
                if (Custom_Dialog_MakeBroadcast.this.mode == 7082) {
                    AppController.getInstance().setConnectDialog(new ConnectDialog(Custom_Dialog_MakeBroadcast.this.context));
                    HttpConnection.updateTicket(Custom_Dialog_MakeBroadcast.this.handler, AppController.BASE_TICKET_COUNT, AppController.BASE_TICKET_SET, AppController.getInstance().getMAKE_ROOM().fanLevels.get(0).id);
                }
                Custom_Dialog_MakeBroadcast.this.dismiss();
            }
        });
        // Commits the mode's input. The four input modes validate, store and report their own
        // result and then return; mode 7082 goes to the ticket branch below, and every other mode
        // sends an empty message.
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentMode = Custom_Dialog_MakeBroadcast.this.mode;
                // An empty password is refused with a toast and the dialog stays open. Otherwise
                // the text goes into the room's passWord and only the mode is reported, so the
                // receiver must read the password from the shared room state.
                if (currentMode == 7081) {
                    if (Custom_Dialog_MakeBroadcast.this.passwordEdit.getText().toString().length() <= 0) {
                        Toast.makeText(Custom_Dialog_MakeBroadcast.this.context, Custom_Dialog_MakeBroadcast.this.context.getResources().getString(R.string.error_blank_complete_password), Toast.LENGTH_SHORT).show();
                    } else {
                        AppController.getInstance().getMAKE_ROOM().passWord = Custom_Dialog_MakeBroadcast.this.passwordEdit.getText().toString();
                        Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                        dialog.inputMethodManager.hideSoftInputFromWindow(dialog.passwordEdit.getWindowToken(), 0);
                        dialog.handler.sendEmptyMessage(dialog.mode);
                        Custom_Dialog_MakeBroadcast.this.dismiss();
                    }
                } else if (currentMode == 7088) {
                    // With no preset chosen, the typed count is checked. Empty text, "0", text
                    // that does not parse as an int such as "abc" or "99999999999", and negative
                    // values such as "-5" all show the toast and keep the dialog open.
                    if (Custom_Dialog_MakeBroadcast.this.selectedUserCountIndex == -1) {
                        if (Custom_Dialog_MakeBroadcast.this.userCountEdit.getText().toString().length() <= 0 || Custom_Dialog_MakeBroadcast.this.userCountEdit.getText().toString().equals("0") || parseUserCount(Custom_Dialog_MakeBroadcast.this.userCountEdit.getText().toString()) <= 0) {
                            Toast.makeText(Custom_Dialog_MakeBroadcast.this.context, Custom_Dialog_MakeBroadcast.this.context.getResources().getString(R.string.error_blank_complete_usercount), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // parseInt cannot throw here, because the check above already parsed the
                        // same text and got a positive value.
                        AppController.getInstance().getMAKE_ROOM().maxUserCount = Integer.parseInt(Custom_Dialog_MakeBroadcast.this.userCountEdit.getText().toString());
                    } else {
                        // A chosen preset wins over the field; tag 7, for example, stores 1000.
                        // Picking a preset also clears the field, so the two never both hold a
                        // value.
                        AppController.getInstance().getMAKE_ROOM().maxUserCount = Custom_Dialog_MakeBroadcast.this.userCountValues[Custom_Dialog_MakeBroadcast.this.selectedUserCountIndex];
                    }
                    Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                    dialog.inputMethodManager.hideSoftInputFromWindow(dialog.userCountEdit.getWindowToken(), 0);
                    dialog.handler.sendEmptyMessage(dialog.mode);
                    Custom_Dialog_MakeBroadcast.this.dismiss();
                } else if (currentMode == 7091) {
                    // The text on screen has not been saved into its tab slot yet, so it is copied
                    // into joinMessage or finishMessage according to currentTab. An empty field
                    // leaves that slot's earlier value in place, so clearing the field does not
                    // erase a message.
                    if (Custom_Dialog_MakeBroadcast.this.messageEdit.getText().toString().length() > 0) {
                        if (Custom_Dialog_MakeBroadcast.this.currentTab == 1) {
                            Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                            dialog.joinMessage = dialog.messageEdit.getText().toString();
                        } else if (Custom_Dialog_MakeBroadcast.this.currentTab == 2) {
                            Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                            dialog.finishMessage = dialog.messageEdit.getText().toString();
                        }
                    }
                    Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                    dialog.inputMethodManager.hideSoftInputFromWindow(dialog.messageEdit.getWindowToken(), 0);
                    // No request is made when both messages are empty; if only one is set, the
                    // other goes as an empty string. Nothing is posted to handler directly here;
                    // it is passed to HttpConnection.setJoinMSG instead.
                    if (Custom_Dialog_MakeBroadcast.this.joinMessage.length() > 0 || Custom_Dialog_MakeBroadcast.this.finishMessage.length() > 0) {
                        HttpConnection.setJoinMSG(dialog.handler, dialog.joinMessage, Custom_Dialog_MakeBroadcast.this.finishMessage);
                    }
                    Custom_Dialog_MakeBroadcast.this.dismiss();
                } else if (currentMode == 2021) {
                    Custom_Dialog_MakeBroadcast.this.inputMethodManager.hideSoftInputFromWindow(Custom_Dialog_MakeBroadcast.this.nameEdit.getWindowToken(), 0);
                    Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                    dialog.handler.sendMessage(dialog.handler.obtainMessage(Custom_Dialog_MakeBroadcast.this.mode, Custom_Dialog_MakeBroadcast.this.nameEdit.getText().toString()));
                    Custom_Dialog_MakeBroadcast.this.dismiss();
                }
                // The modes handled above have sent their result (or refused) already.
                if (currentMode == 7081 || currentMode == 7088 || currentMode == 7091 || currentMode == 2021) return;
                Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                // Ticket counts come from TicketSettingView, where -1 marks an unset value. If
                // either is -1 the click does nothing and the dialog stays open; otherwise the
                // update is requested with the room ticket's fan level and the dialog is
                // dismissed.
                if (dialog.mode == 7082) {
                    if (dialog.ticketSettingView.getTicketCount() != -1 && Custom_Dialog_MakeBroadcast.this.ticketSettingView.getBroadcastCount() != -1) {
                        int ticketCount = Custom_Dialog_MakeBroadcast.this.ticketSettingView.getTicketCount();
                        int broadcastCount = Custom_Dialog_MakeBroadcast.this.ticketSettingView.getBroadcastCount();
                        AppController.getInstance().setConnectDialog(new ConnectDialog(Custom_Dialog_MakeBroadcast.this.context));
                        HttpConnection.updateTicket(Custom_Dialog_MakeBroadcast.this.handler, ticketCount, broadcastCount, AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);
                        Custom_Dialog_MakeBroadcast.this.dismiss();
                        return;
                    }
                    return;
                }
                // Remaining modes only report that the action button was pressed, carrying no
                // data.
                dialog.handler.sendEmptyMessage(dialog.mode);
                Custom_Dialog_MakeBroadcast.this.dismiss();
            }
        });
        setupByMode();
    }

    /**
     * Dispatches on mode to the method that fills the dialog. 7082 and 7093 both go to
     * setupTicketView. 7080, 7083, 7087, 7089 and 7090 reach methods with empty bodies, so those
     * dialogs show the layout as inflated. Any mode not named, including 2021, uses
     * setupSimpleView.
     */
    private void setupByMode() {
        int currentMode = this.mode;
        if (currentMode == 7080) {
            setupNoticeView();
        } else if (currentMode == 7081) {
            setupPasswordView();
        } else if (currentMode != 7082 && currentMode != 7093) {
            if (currentMode == 7083) {
                setupEmptyView();
            } else if (currentMode == 7084) {
                setupHeaderOnly();
            } else if (currentMode == 7085) {
                setupListUpView();
            } else if (currentMode == 7086) {
                setupStreamingPlatformView();
            } else if (currentMode == 7087) {
                setupBlankView();
            } else if (currentMode == 7088) {
                initUserCountViews();
            } else if (currentMode == 7089) {
                setupSpinnerView();
            } else if (currentMode == 7090) {
                setupPlaceholderView();
            } else if (currentMode == 7091) {
                setupJoinMessageView();
            } else {
                setupSimpleView();
            }
        } else {
            setupTicketView();
        }
    }

    /**
     * Shows the constructor's title, body and button texts. In mode 2021 the name section is made
     * visible, with a live character count; in every other mode the body text is made visible.
     */
    private void setupSimpleView() {
        this.titleText.setText(this.titleMessage);
        TextView contentText = (TextView) findViewById(R.id.dialog_make_broadcast_content_text);
        contentText.setText(this.bodyMessage);
        if (this.isSingleButton) {
            this.bottomButtonsLayout.setVisibility(View.GONE);
            this.ticketButton.setVisibility(View.VISIBLE);
            this.ticketButton.setText(this.primaryText);
        } else {
            this.confirmButton.setText(this.primaryText);
            this.actionButton.setText(this.secondaryText);
        }
        if (this.mode == 2021) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_name_layout);
            this.nameEdit = (EditText) findViewById(R.id.dialog_make_broadcast_name_edit);
            this.nameCountText = (TextView) findViewById(R.id.dialog_make_broadcast_name_count);
            this.nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // An edit that would go past 40 characters is replaced by the snapshot from
                    // beforeTextChanged. That setText runs the watcher again with the old text,
                    // which then updates the count. Pasting 45 characters into an empty field, for
                    // example, leaves it empty.
                    if (charSequence.length() > 40) {
                        Custom_Dialog_MakeBroadcast.this.nameEdit.setText(Custom_Dialog_MakeBroadcast.this.nameTextValue);
                        return;
                    }
                    Custom_Dialog_MakeBroadcast.this.nameCountText.setText(String.valueOf(charSequence.length()));
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    Custom_Dialog_MakeBroadcast.this.nameTextValue = charSequence.toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mode 7083 adds nothing to the inflated layout.
     */
    private void setupEmptyView() {
    }

    /**
     * Mode 7084 only sets the title, joining two strings with a space.
     */
    private void setupHeaderOnly() {
        this.titleText.setText(this.context.getResources().getString(R.string.dialog_header_room_option) + " " + this.context.getResources().getString(R.string.dialog_header_ticket_fan_level_settings));
    }

    /**
     * Mode 7080 adds nothing to the inflated layout.
     */
    private void setupNoticeView() {
    }

    /**
     * Mode 7087 adds nothing to the inflated layout.
     */
    private void setupBlankView() {
    }

    /**
     * Shows the room's list-up group count in a formatted string and labels the action button by
     * it: a count of 0 or less offers to make a list-up, and any positive count offers to unlist.
     * The click itself takes the generic path and sends an empty message with the mode.
     */
    private void setupListUpView() {
        this.titleText.setText(this.context.getResources().getString(R.string.dialog_make_title_list) + " " + this.context.getResources().getString(R.string.dialog_header_ticket_fan_level_settings));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_listup_layout);
        TextView listUpCountText = (TextView) findViewById(R.id.dialog_make_broadcast_listup_count);
        Object[] formatArgs = new Object[1];
        formatArgs[0] = Integer.valueOf(AppController.getInstance().getMAKE_ROOM().listUpItem.groupCount);
        listUpCountText.setText(String.format(this.context.getResources().getString(R.string.make_content_listup), formatArgs));
        if (AppController.getInstance().getMAKE_ROOM().listUpItem.groupCount <= 0) {
            this.actionButton.setText(this.context.getResources().getString(R.string.dialog_button_make_listup));
        } else {
            this.actionButton.setText(this.context.getResources().getString(R.string.dialog_button_unlist));
        }
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 7086: three platform toggles, each backed by a flag in the room state and a stream key
     * in the user data, plus one key entry panel shared by all three. Turning a platform on only
     * opens the key panel, and the icon is lit once a key is saved; turning it off greys the icon
     * at once.
     */
    private void setupStreamingPlatformView() {
        this.titleText.setText(this.context.getResources().getString(R.string.dialog_header_streaming_broadcast) + " " + this.context.getResources().getString(R.string.dialog_header_ticket_fan_level_settings));
        this.actionButton.setText(this.context.getResources().getString(R.string.dialog_button_broadcast));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_platform_layout);
        this.youtubeButton = (LinearLayout) findViewById(R.id.dialog_make_broadcast_platform_youtube_button);
        this.twitchButton = (LinearLayout) findViewById(R.id.dialog_make_broadcast_platform_twitch_button);
        this.pandoraButton = (LinearLayout) findViewById(R.id.dialog_make_broadcast_platform_pandora_button);
        this.youtubeIcon = (ImageView) findViewById(R.id.dialog_make_broadcast_platform_youtube_icon);
        this.twitchIcon = (ImageView) findViewById(R.id.dialog_make_broadcast_platform_twitch_icon);
        this.pandoraIcon = (ImageView) findViewById(R.id.dialog_make_broadcast_platform_pandora_icon);
        this.youtubeLabel = (TextView) findViewById(R.id.dialog_make_broadcast_platform_youtube_label);
        this.twitchLabel = (TextView) findViewById(R.id.dialog_make_broadcast_platform_twitch_label);
        this.pandoraLabel = (TextView) findViewById(R.id.dialog_make_broadcast_platform_pandora_label);
        this.youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first. When it becomes true the key panel opens and the icon
                // stays off for now. When it becomes false the server is told, with setting mode 1
                // and an empty key, unless isLocal is set, and the icon is greyed without waiting
                // for any reply.
                AppController.getInstance().getMAKE_ROOM().isYoutube = !AppController.getInstance().getMAKE_ROOM().isYoutube;
                if (AppController.getInstance().getMAKE_ROOM().isYoutube) {
                    showGuide(1);
                    return;
                }
                if (!Custom_Dialog_MakeBroadcast.this.isLocal) {
                    HttpConnection.otherPratformSetting(Custom_Dialog_MakeBroadcast.this.dialogHandler, 1, 1, "");
                }
                Custom_Dialog_MakeBroadcast.this.youtubeIcon.setImageResource(R.drawable.ic_chart_all_youtube_off);
                Custom_Dialog_MakeBroadcast.this.youtubeLabel.setTextColor(Color.parseColor("#5e5e5e"));
            }
        });
        this.twitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first toggle, with platform type 3.
                AppController.getInstance().getMAKE_ROOM().isTwitch = !AppController.getInstance().getMAKE_ROOM().isTwitch;
                if (AppController.getInstance().getMAKE_ROOM().isTwitch) {
                    showGuide(3);
                    return;
                }
                if (!Custom_Dialog_MakeBroadcast.this.isLocal) {
                    HttpConnection.otherPratformSetting(Custom_Dialog_MakeBroadcast.this.dialogHandler, 1, 3, "");
                }
                Custom_Dialog_MakeBroadcast.this.twitchIcon.setImageResource(R.drawable.ic_chart_all_twitch_off);
                Custom_Dialog_MakeBroadcast.this.twitchLabel.setTextColor(Color.parseColor("#5e5e5e"));
            }
        });
        this.pandoraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first toggle, with platform type 5.
                AppController.getInstance().getMAKE_ROOM().isPandora = !AppController.getInstance().getMAKE_ROOM().isPandora;
                if (AppController.getInstance().getMAKE_ROOM().isPandora) {
                    showGuide(5);
                    return;
                }
                if (!Custom_Dialog_MakeBroadcast.this.isLocal) {
                    HttpConnection.otherPratformSetting(Custom_Dialog_MakeBroadcast.this.dialogHandler, 1, 5, "");
                }
                Custom_Dialog_MakeBroadcast.this.pandoraIcon.setImageResource(R.drawable.ic_chart_all_pandora_off);
                Custom_Dialog_MakeBroadcast.this.pandoraLabel.setTextColor(Color.parseColor("#5e5e5e"));
            }
        });
        // The lit look is restored only when the flag is set and a key is stored. A flag set
        // without a key is cleared, so the dialog opens with no platform marked on that lacks a
        // key.
        if (AppController.getInstance().getMAKE_ROOM().isYoutube && AppController.getInstance().getUserData().youTubeKey.length() > 0) {
            this.youtubeIcon.setImageResource(R.drawable.ic_chart_all_youtube_on);
            this.youtubeLabel.setTextColor(Color.WHITE);
        } else {
            AppController.getInstance().getMAKE_ROOM().isYoutube = false;
        }
        if (AppController.getInstance().getMAKE_ROOM().isTwitch && AppController.getInstance().getUserData().twitchKey.length() > 0) {
            this.twitchIcon.setImageResource(R.drawable.ic_chart_all_twitch_on);
            this.twitchLabel.setTextColor(Color.WHITE);
        } else {
            AppController.getInstance().getMAKE_ROOM().isTwitch = false;
        }
        if (AppController.getInstance().getMAKE_ROOM().isPandora && AppController.getInstance().getUserData().pandoraKey.length() > 0) {
            this.pandoraIcon.setImageResource(R.drawable.ic_chart_all_pandora_on);
            this.pandoraLabel.setTextColor(Color.WHITE);
        } else {
            AppController.getInstance().getMAKE_ROOM().isPandora = false;
        }
        linearLayout.setVisibility(View.VISIBLE);
        this.keyLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_platform_key_layout);
        // Swallows touches so they don't reach the views underneath
        this.keyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The info button next to this image closes the key panel without saving.
        this.keyGuideImage = (ImageView) findViewById(R.id.dialog_make_broadcast_platform_key_image);
        ((ImageButton) findViewById(R.id.dialog_make_broadcast_platform_key_info_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing restores the wrapped height on tablets in mode 7086 and clears the flag
                // of the open platform, undoing the toggle that opened the panel. The icon is not
                // touched, because opening the panel left it off.
                Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                if (dialog.isTablet && dialog.mode == 7086) {
                    ViewGroup.LayoutParams layoutParams = Custom_Dialog_MakeBroadcast.this.dialogLayout.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    Custom_Dialog_MakeBroadcast.this.dialogLayout.setLayoutParams(layoutParams);
                }
                int platformType = Custom_Dialog_MakeBroadcast.this.currentPlatformType;
                if (platformType == 1) {
                    AppController.getInstance().getMAKE_ROOM().isYoutube = false;
                } else if (platformType == 3) {
                    AppController.getInstance().getMAKE_ROOM().isTwitch = false;
                } else if (platformType == 5) {
                    AppController.getInstance().getMAKE_ROOM().isPandora = false;
                }
                Custom_Dialog_MakeBroadcast.this.keyLayout.setVisibility(View.GONE);
            }
        });
        this.keyEdit = (EditText) findViewById(R.id.dialog_make_broadcast_platform_key_edit);
        this.keySaveButton = (TextView) findViewById(R.id.dialog_make_broadcast_platform_key_save_button);
        this.keySaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty key is stored in the user data for the open platform. With isLocal
                // it is applied on the spot through setOtherPlatform with setting mode 0;
                // otherwise it is sent to the server with setting mode 0, and a reply handled by
                // dialogHandler can then light the icon and save the key to preferences. In both
                // cases the field is cleared and the panel closed; an empty field only shows a
                // toast and leaves the panel open.
                if (Custom_Dialog_MakeBroadcast.this.keyEdit.getText().toString().length() > 0) {
                    int platformType = Custom_Dialog_MakeBroadcast.this.currentPlatformType;
                    if (platformType == 1) {
                        AppController.getInstance().getUserData().youTubeKey = Custom_Dialog_MakeBroadcast.this.keyEdit.getText().toString();
                    } else if (platformType == 3) {
                        AppController.getInstance().getUserData().twitchKey = Custom_Dialog_MakeBroadcast.this.keyEdit.getText().toString();
                    } else if (platformType == 5) {
                        AppController.getInstance().getUserData().pandoraKey = Custom_Dialog_MakeBroadcast.this.keyEdit.getText().toString();
                    }
                    if (Custom_Dialog_MakeBroadcast.this.isLocal) {
                        setOtherPlatform(Custom_Dialog_MakeBroadcast.this.currentPlatformType, 0);
                    } else {
                        HttpConnection.otherPratformSetting(Custom_Dialog_MakeBroadcast.this.dialogHandler, 0, Custom_Dialog_MakeBroadcast.this.currentPlatformType, Custom_Dialog_MakeBroadcast.this.keyEdit.getText().toString());
                    }
                    Custom_Dialog_MakeBroadcast.this.keyEdit.setText("");
                    Custom_Dialog_MakeBroadcast.this.keyLayout.setVisibility(View.GONE);
                    Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                    // Undoes the height that showGuide set on tablets in this mode.
                    if (dialog.isTablet && dialog.mode == 7086) {
                        ViewGroup.LayoutParams layoutParams = dialog.dialogLayout.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        Custom_Dialog_MakeBroadcast.this.dialogLayout.setLayoutParams(layoutParams);
                        return;
                    }
                    return;
                }
                Toast.makeText(Custom_Dialog_MakeBroadcast.this.context, Custom_Dialog_MakeBroadcast.this.context.getResources().getString(R.string.guide_error_nokey), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mode 7081: passwordEdit holds the text while four TextViews each mirror one character. Focus
     * and a forced soft keyboard are requested as soon as the section is built, so typing can
     * start at once.
     */
    private void setupPasswordView() {
        this.titleText.setText(this.context.getResources().getString(R.string.dialog_make_title_password));
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.dialog_make_broadcast_password_layout);
        frameLayout.setVisibility(View.VISIBLE);
        this.passwordEdit = (EditText) findViewById(R.id.dialog_make_broadcast_password_edit);
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                AppController.Debug("Custom_Dialog_MakeBroadcast(password_ET)_length : " + charSequence.length());
                // Lengths 0 to 4 are mirrored into the digit boxes. A fifth character makes the
                // field revert to the snapshot from beforeTextChanged, and that setText runs this
                // method again with the shorter text, so typing 5 after 1234 leaves 1234.
                if (charSequence.length() >= 0 && charSequence.length() < 5) {
                    Custom_Dialog_MakeBroadcast.this.showPasswordDigits(charSequence.toString());
                } else if (charSequence.length() >= 5) {
                    Custom_Dialog_MakeBroadcast.this.passwordEdit.setText(Custom_Dialog_MakeBroadcast.this.passwordText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Custom_Dialog_MakeBroadcast.this.passwordText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The digit boxes are looked up after the watcher is added; the watcher first runs when
        // the user types, and by then these fields are set.
        this.passwordDigit1 = (TextView) findViewById(R.id.dialog_make_broadcast_password_digit1_text);
        this.passwordDigit2 = (TextView) findViewById(R.id.dialog_make_broadcast_password_digit2_text);
        this.passwordDigit3 = (TextView) findViewById(R.id.dialog_make_broadcast_password_digit3_text);
        this.passwordDigit4 = (TextView) findViewById(R.id.dialog_make_broadcast_password_digit4_text);
        AppController.Debug("Custom_Dialog_MakeBroadcast(password)");
        this.passwordEdit.requestFocus();
        this.inputMethodManager.showSoftInput(this.passwordEdit, InputMethodManager.SHOW_FORCED);
    }

    private void setupSpinnerView() {
    }

    private void setupPlaceholderView() {
    }

    /**
     * Mode 7088: eight preset buttons plus a free input field, with separate view ids for the
     * tablet and phone layouts. Presets and the field exclude each other: picking a preset clears
     * the field, and focusing the field deselects every preset.
     */
    private void initUserCountViews() {
        this.titleText.setText(this.context.getResources().getString(R.string.dialog_header_make_broadcast) + " " + this.context.getResources().getString(R.string.dialog_header_ticket_fan_level_settings));
        this.confirmButton.setText(this.context.getResources().getString(R.string.dialog_button_confirm));
        if (this.isTablet) {
            this.userCountLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_room_usercount_layout_tablet);
            this.userCountView1 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text1);
            this.userCountView2 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text2);
            this.userCountView3 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text3);
            this.userCountView4 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text4);
            this.userCountView5 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text5);
            this.userCountView6 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text6);
            this.userCountView7 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text7);
            this.userCountView8 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text8);
            this.userCountEdit = (EditText) findViewById(R.id.dialog_make_broadcast_room_usercount_edit_tablet);
        } else {
            this.userCountLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_room_usercount_layout);
            this.userCountView1 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text1_phone);
            this.userCountView2 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text2_phone);
            this.userCountView3 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text3_phone);
            this.userCountView4 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text4_phone);
            this.userCountView5 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text5_phone);
            this.userCountView6 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text6_phone);
            this.userCountView7 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text7_phone);
            this.userCountView8 = (TextView) findViewById(R.id.dialog_make_broadcast_room_usercount_text8_phone);
            this.userCountEdit = (EditText) findViewById(R.id.dialog_make_broadcast_room_usercount_edit_phone);
        }
        // Tags 0 to 7 tie each view to userCountValues. The click listener reads the tag, so the
        // tags and the add order below must both match the array.
        this.userCountView1.setTag(0);
        this.userCountView2.setTag(1);
        this.userCountView3.setTag(2);
        this.userCountView4.setTag(3);
        this.userCountView5.setTag(4);
        this.userCountView6.setTag(5);
        this.userCountView7.setTag(6);
        this.userCountView8.setTag(7);
        this.userCountViews.add(this.userCountView1);
        this.userCountViews.add(this.userCountView2);
        this.userCountViews.add(this.userCountView3);
        this.userCountViews.add(this.userCountView4);
        this.userCountViews.add(this.userCountView5);
        this.userCountViews.add(this.userCountView6);
        this.userCountViews.add(this.userCountView7);
        this.userCountViews.add(this.userCountView8);
        for (int i = 0; i < this.userCountViews.size(); i++) {
            ((TextView) this.userCountViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.Debug("Custom_Dialog_MakeBroadcast - onClick(userCountViews)_v.getTag() : " + ((Integer) view.getTag()).intValue());
                    // If the field had focus, clearFocus runs its focus listener, which empties
                    // it; setText then empties it in either case before the preset is highlighted.
                    Custom_Dialog_MakeBroadcast.this.userCountEdit.clearFocus();
                    Custom_Dialog_MakeBroadcast.this.userCountEdit.setText("");
                    selectUserCount(((Integer) view.getTag()).intValue());
                }
            });
        }
        AppController.Debug("Custom_Dialog_MakeBroadcast - userCount(maxUserCount) : " + AppController.getInstance().getMAKE_ROOM().maxUserCount);
        // Highlights the preset equal to the room's current maximum: 300, for example, lights the
        // third view and sets selectedUserCountIndex to 2. If no preset matches, every view is
        // greyed and found stays 0.
        int found = 0;
        for (int i = 0; i < this.userCountValues.length; i++) {
            if (AppController.getInstance().getMAKE_ROOM().maxUserCount == this.userCountValues[i]) {
                ((TextView) this.userCountViews.get(i)).setBackgroundResource(R.drawable.tag_round_box_blue_pressed);
                ((TextView) this.userCountViews.get(i)).setTextColor(Color.WHITE);
                this.selectedUserCountIndex = i;
                found = 1;
            } else {
                ((TextView) this.userCountViews.get(i)).setBackgroundResource(R.drawable.tag_round_box_grey);
                ((TextView) this.userCountViews.get(i)).setTextColor(Color.parseColor("#bdbdbd"));
            }
        }
        this.userCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AppController.Debug("Custom_Dialog_MakeBroadcast - onFocusChange(userCount_ET)_hasFocus : " + hasFocus);
                // Gaining focus deselects all presets, so the action button will use the typed
                // value. Losing focus empties the field, so leaving it without confirming discards
                // the typed text.
                if (hasFocus) {
                    selectUserCount(-1);
                } else {
                    Custom_Dialog_MakeBroadcast.this.userCountEdit.setText("");
                }
            }
        });
        // A count not among the presets goes into the free input field
        if (found == 0) {
            // selectedUserCountIndex is still -1 here, so pressing the action button with no
            // change validates and stores this same value. A count of 250, for example, shows
            // "250" and is stored again as 250.
            this.userCountEdit.setText("" + AppController.getInstance().getMAKE_ROOM().maxUserCount);
        }
        this.userCountLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 7082 embeds a TicketSettingView whose counts the action button reads; mode 7093 embeds
     * a TicketDetailView and shows only the single ticketButton. Both modes get the help button,
     * with the guide text converted from HTML.
     */
    private void setupTicketView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.dialog_make_broadcast_content_layout);
        int currentMode = this.mode;
        if (currentMode == 7082) {
            this.titleText.setText(this.context.getResources().getString(R.string.dialog_header_make_ticket) + " " + this.context.getResources().getString(R.string.dialog_header_ticket_fan_level_settings));
            this.ticketSettingView = new TicketSettingView(this.context, this.handler, this.mode, this.isTablet);
            frameLayout.addView(this.ticketSettingView);
        } else if (currentMode == 7093) {
            this.titleText.setText(this.context.getResources().getString(R.string.dialog_header_make_ticket));
            this.ticketDetailView = new TicketDetailView(this.context);
            frameLayout.addView(this.ticketDetailView);
            this.ticketButton.setVisibility(View.VISIBLE);
            this.bottomButtonsLayout.setVisibility(View.GONE);
        }
        this.helpButton.setVisibility(View.VISIBLE);
        this.helpText.setText(AppController.fromHtml(this.context.getResources().getString(R.string.dialog_ticket_make_guide)));
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button toggles the panel between GONE and VISIBLE, and tapping the
                // panel itself hides it.
                Custom_Dialog_MakeBroadcast.this.helpPanel.setVisibility(Custom_Dialog_MakeBroadcast.this.helpPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        this.helpPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Dialog_MakeBroadcast.this.helpPanel.setVisibility(View.GONE);
            }
        });
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.helpPanel.getLayoutParams();
        // On tablets in mode 7082 the panel starts at half of getScreenSize(1), the same size
        // source initViews uses for that mode's width; otherwise a fixed dimension is used.
        if (this.isTablet && this.mode == 7082) {
            layoutParams.leftMargin = AppController.getInstance().getScreenSize(1) / 2;
        } else {
            layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.ticket_make_broadcast_help_margin);
        }
        this.helpPanel.setLayoutParams(layoutParams);
    }

    /**
     * Mode 7091: one edit field shared by two tabs, join (currentTab 1) and finish (2), each with
     * its own saved string. The field opens on the join tab with the stored join message, and the
     * stored finish message waits in finishMessage until its tab is chosen.
     */
    private void setupJoinMessageView() {
        this.titleText.setText(this.context.getResources().getString(R.string.common_joinmsg_title));
        this.helpButton.setVisibility(View.VISIBLE);
        this.helpText.setText(this.context.getResources().getString(R.string.common_joinmsg_help));
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Dialog_MakeBroadcast.this.helpPanel.setVisibility(Custom_Dialog_MakeBroadcast.this.helpPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        this.helpPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Dialog_MakeBroadcast.this.helpPanel.setVisibility(View.GONE);
            }
        });
        this.joinTab = (TextView) findViewById(R.id.dialog_make_broadcast_room_message_join_tab);
        this.finishTab = (TextView) findViewById(R.id.dialog_make_broadcast_room_message_finish_tab);
        this.joinTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs saves the field into the slot of the tab being left, here the
                // finish slot, and only when it is non-empty; then it loads the target slot. For
                // example, with "hi" saved as the join message and "bye" typed on the finish tab,
                // this stores "bye" in finishMessage and shows "hi".
                if (Custom_Dialog_MakeBroadcast.this.currentTab == 1) {
                    return;
                }
                Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                dialog.joinTab.setTextColor(dialog.context.getResources().getColor(R.color.menu_highlight));
                Custom_Dialog_MakeBroadcast.this.finishTab.setTextColor(Color.parseColor("#6b6b6a"));
                if (Custom_Dialog_MakeBroadcast.this.messageEdit.getText().toString().length() > 0) {
                    dialog.finishMessage = dialog.messageEdit.getText().toString();
                }
                Custom_Dialog_MakeBroadcast.this.messageEdit.setText(dialog.joinMessage);
                Custom_Dialog_MakeBroadcast.this.messageEdit.setHint(Custom_Dialog_MakeBroadcast.this.context.getResources().getString(R.string.common_joinmsg_welcome_hint));
                Custom_Dialog_MakeBroadcast.this.currentTab = 1;
            }
        });
        this.finishTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the join tab: the field is saved into joinMessage before finishMessage
                // is loaded, and a repeat click on the active tab does nothing.
                if (Custom_Dialog_MakeBroadcast.this.currentTab == 2) {
                    return;
                }
                Custom_Dialog_MakeBroadcast dialog = Custom_Dialog_MakeBroadcast.this;
                dialog.finishTab.setTextColor(dialog.context.getResources().getColor(R.color.menu_highlight));
                Custom_Dialog_MakeBroadcast.this.joinTab.setTextColor(Color.parseColor("#6b6b6a"));
                if (Custom_Dialog_MakeBroadcast.this.messageEdit.getText().toString().length() > 0) {
                    dialog.joinMessage = dialog.messageEdit.getText().toString();
                }
                Custom_Dialog_MakeBroadcast.this.messageEdit.setText(dialog.finishMessage);
                Custom_Dialog_MakeBroadcast.this.messageEdit.setHint(Custom_Dialog_MakeBroadcast.this.context.getResources().getString(R.string.common_joinmsg_thanks_hint));
                Custom_Dialog_MakeBroadcast.this.currentTab = 2;
            }
        });
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_make_broadcast_room_message_layout);
        this.messageEdit = (EditText) findViewById(R.id.dialog_make_broadcast_room_message_edit);
        this.messageLengthText = (TextView) findViewById(R.id.dialog_make_broadcast_room_message_length);
        this.messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Custom_Dialog_MakeBroadcast.this.previousMessage = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same revert scheme as the name field, with maxMessageLength (60) as the limit;
                // the counter shows the length that was accepted.
                if (charSequence.length() > Custom_Dialog_MakeBroadcast.this.maxMessageLength) {
                    Custom_Dialog_MakeBroadcast.this.messageEdit.setText(Custom_Dialog_MakeBroadcast.this.previousMessage);
                    return;
                }
                Custom_Dialog_MakeBroadcast.this.messageLengthText.setText(String.valueOf(charSequence.length()));
            }
        });
        linearLayout.setVisibility(View.VISIBLE);
        // Empty stored messages leave both slots as empty strings, so the action button makes no
        // request unless the user types something.
        if (AppController.getInstance().getUserData().joinMSG.length() > 0) {
            this.joinMessage = AppController.getInstance().getUserData().joinMSG;
            // Setting the text runs the watcher, which also fills the length counter.
            this.messageEdit.setText(AppController.getInstance().getUserData().joinMSG);
        }
        if (AppController.getInstance().getUserData().finishMSG.length() > 0) {
            this.finishMessage = AppController.getInstance().getUserData().finishMSG;
        }
    }

    /**
     * Paints the preset buttons for position. -1 greys all eight and leaves the keyboard as it is;
     * 0 to 7 lights that one, greys the rest and hides the keyboard. It sets
     * selectedUserCountIndex first, and that decides whether the action button uses a preset or
     * the typed text.
     */
    private void selectUserCount(int position) {
        this.selectedUserCountIndex = position;
        AppController.Debug("Custom_Dialog_MakeBroadcast - selectUserCount(selectUserCountPosition) : " + this.selectedUserCountIndex);
        int i = 0;
        if (position == -1) {
            while (i < this.userCountViews.size()) {
                ((TextView) this.userCountViews.get(i)).setBackgroundResource(R.drawable.tag_round_box_grey);
                ((TextView) this.userCountViews.get(i)).setTextColor(Color.parseColor("#bdbdbd"));
                i++;
            }
            return;
        }
        for (int j = 0; j < this.userCountViews.size(); j++) {
            TextView textView = (TextView) this.userCountViews.get(j);
            if (position == j) {
                textView.setBackgroundResource(R.drawable.tag_round_box_blue_pressed);
                ((TextView) this.userCountViews.get(j)).setTextColor(Color.WHITE);
            } else {
                textView.setBackgroundResource(R.drawable.tag_round_box_grey);
                ((TextView) this.userCountViews.get(j)).setTextColor(Color.parseColor("#bdbdbd"));
            }
        }
        this.inputMethodManager.hideSoftInputFromWindow(this.userCountEdit.getWindowToken(), 0);
    }

    /**
     * Applies a platform state for type 1, 3 or 5. settingMode 0 turns the platform on, lights it
     * and writes its key from the user data to preferences under a per-platform name, committing
     * once after the branch. Any other settingMode turns it off and greys it without touching
     * preferences.
     */
    private void setOtherPlatform(int type, int settingMode) {
        AppController.Debug("Custom_Dialog_MakeBroadcast - setOtherPlatform(type) : " + type);
        AppController.Debug("Custom_Dialog_MakeBroadcast - setOtherPlatform(mode) : " + settingMode);
        if (settingMode == 0) {
            if (type == 1) {
                AppController.getInstance().getMAKE_ROOM().isYoutube = true;
                this.youtubeIcon.setImageResource(R.drawable.ic_chart_all_youtube_on);
                this.youtubeLabel.setTextColor(Color.WHITE);
                this.preferencesEditor.putString("YOUTUBE_KEY", AppController.getInstance().getUserData().youTubeKey);
                AppController.Debug("Custom_Dialog_MakeBroadcast - setOtherPlatform(youTubeKey) saved");
            } else if (type == 3) {
                AppController.getInstance().getMAKE_ROOM().isTwitch = true;
                this.twitchIcon.setImageResource(R.drawable.ic_chart_all_twitch_on);
                this.twitchLabel.setTextColor(Color.WHITE);
                this.preferencesEditor.putString("TWITCH_KEY", AppController.getInstance().getUserData().twitchKey);
                AppController.Debug("Custom_Dialog_MakeBroadcast - setOtherPlatform(twitchKey) saved");
            } else if (type == 5) {
                AppController.getInstance().getMAKE_ROOM().isPandora = true;
                this.pandoraIcon.setImageResource(R.drawable.ic_chart_all_pandora_on);
                this.pandoraLabel.setTextColor(Color.WHITE);
                this.preferencesEditor.putString("PANDORA_KEY", AppController.getInstance().getUserData().pandoraKey);
                AppController.Debug("Custom_Dialog_MakeBroadcast - setOtherPlatform(pandoraKey) saved");
            }
            // commit writes synchronously, and this runs on the main thread, both from
            // dialogHandler and from the local key save path.
            this.preferencesEditor.commit();
        } else if (type == 1) {
            AppController.getInstance().getMAKE_ROOM().isYoutube = false;
            this.youtubeIcon.setImageResource(R.drawable.ic_chart_all_youtube_off);
            this.youtubeLabel.setTextColor(Color.parseColor("#5e5e5e"));
        } else if (type == 3) {
            AppController.getInstance().getMAKE_ROOM().isTwitch = false;
            this.twitchIcon.setImageResource(R.drawable.ic_chart_all_twitch_off);
            this.twitchLabel.setTextColor(Color.parseColor("#5e5e5e"));
        } else if (type == 5) {
            AppController.getInstance().getMAKE_ROOM().isPandora = false;
            this.pandoraIcon.setImageResource(R.drawable.ic_chart_all_pandora_off);
            this.pandoraLabel.setTextColor(Color.parseColor("#5e5e5e"));
        }
    }

    /**
     * Mirrors up to four characters into the digit boxes. For "12", box 1 gets 1 and box 2 gets 2,
     * and because index 1 is the last one, boxes 3 and 4 are cleared. The empty string skips the
     * loop and clears all four, and a fourth character hides the keyboard.
     */
    private void showPasswordDigits(String password) {
        for (int i = 0; i < password.length(); i++) {
            if (i == 0) {
                setDigitText(this.passwordDigit1, password.substring(0, 1));
            } else if (i == 1) {
                setDigitText(this.passwordDigit2, password.substring(1, 2));
            } else if (i == 2) {
                setDigitText(this.passwordDigit3, password.substring(2, 3));
            } else if (i == 3) {
                setDigitText(this.passwordDigit4, password.substring(3, 4));
            }
            // Clear the digits after the last typed one
            if (i == password.length() - 1) {
                // Boxes after the last typed one are blanked, so deleting a character clears its
                // box; for a three-character string only box 4 is cleared.
                for (int next = i + 1; next < 4; next++) {
                    TextView textView;
                    if (next == 1) {
                        textView = this.passwordDigit2;
                    } else if (next == 2) {
                        textView = this.passwordDigit3;
                    } else if (next == 3) {
                        textView = this.passwordDigit4;
                    } else {
                        continue;
                    }
                    textView.setText("");
                }
            }
        }
        if (password.length() == 0) {
            setDigitText(this.passwordDigit1, "");
            setDigitText(this.passwordDigit2, "");
            setDigitText(this.passwordDigit3, "");
            setDigitText(this.passwordDigit4, "");
        }
        if (password.length() == 4) {
            this.inputMethodManager.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
        }
    }

    private void setDigitText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Returns -1 when the text is not a number that fits in an int.
     */
    private int parseUserCount(String text) {
        // A parsed negative number is returned as it is, so callers must treat every value of 0 or
        // less as invalid, as the action button does.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Opens the key panel for the platform type and records it in currentPlatformType for the
     * save, close and back handlers. The field is prefilled with any stored key. A type other than
     * 1, 3 or 5 keeps the old image and field text but still shows the panel.
     */
    private void showGuide(int type) {
        // On tablets in mode 7086 the dialog is first stretched to getScreenSize(0) so the guide
        // image and field have room; the close and save handlers shrink it back.
        if (this.isTablet && this.mode == 7086) {
            ViewGroup.LayoutParams layoutParams = this.dialogLayout.getLayoutParams();
            layoutParams.height = AppController.getInstance().getScreenSize(0);
            this.dialogLayout.setLayoutParams(layoutParams);
        }
        AppController.Debug("Custom_Dialog_MakeBroadcast - showGuide(type) : " + type);
        this.currentPlatformType = type;
        if (type == 1) {
            this.keyGuideImage.setImageResource(R.drawable.og_youtube_guide);
            this.keyEdit.setText(AppController.getInstance().getUserData().youTubeKey);
        } else if (type == 3) {
            this.keyGuideImage.setImageResource(R.drawable.og_twitch_guide);
            this.keyEdit.setText(AppController.getInstance().getUserData().twitchKey);
        } else if (type == 5) {
            this.keyGuideImage.setImageResource(R.drawable.og_pandora_guide);
            this.keyEdit.setText(AppController.getInstance().getUserData().pandoraKey);
        }
        this.keyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With the key panel open, clears the open platform's flag, greys its icon, hides the panel
     * and returns false. Otherwise it changes nothing and returns true. keyLayout is set only by
     * setupStreamingPlatformView, so in every other mode it is null and the result is true.
     */
    public boolean onBackPress() {
        AppController.Debug("Custom_Dialog_MakeBroadcast - onBackPress()");
        LinearLayout linearLayout = this.keyLayout;
        if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
            AppController.Debug("Custom_Dialog_MakeBroadcast - onBackPress(type) : " + this.mode);
            int platformType = this.currentPlatformType;
            if (platformType == 1) {
                AppController.getInstance().getMAKE_ROOM().isYoutube = false;
                this.youtubeIcon.setImageResource(R.drawable.ic_chart_all_youtube_off);
                this.youtubeLabel.setTextColor(Color.parseColor("#5e5e5e"));
            } else if (platformType == 3) {
                AppController.getInstance().getMAKE_ROOM().isTwitch = false;
                this.twitchIcon.setImageResource(R.drawable.ic_chart_all_twitch_off);
                this.twitchLabel.setTextColor(Color.parseColor("#5e5e5e"));
            } else if (platformType == 5) {
                AppController.getInstance().getMAKE_ROOM().isPandora = false;
                this.pandoraIcon.setImageResource(R.drawable.ic_chart_all_pandora_off);
                this.pandoraLabel.setTextColor(Color.parseColor("#5e5e5e"));
            }
            this.keyLayout.setVisibility(View.GONE);
            return false;
        }
        return true;
    }
}
