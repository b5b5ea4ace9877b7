/*
 * Builds a panel of toggle rows for configuring a broadcast room, reading and writing the shared
 * AppController MAKE_ROOM and user data. A click goes through onClick to one per-row method, which
 * either flips a MAKE_ROOM field and repaints its row, opens a Custom_Dialog_MakeBroadcast or
 * Custom_Dialog_Web with messageHandler as the callback, or starts an HttpConnection request whose
 * reply arrives on messageHandler. messageHandler repaints rows from those results and, when
 * localOnly is false, forwards the change to the parent's handler. Each row is painted from an on,
 * off or disabled drawable set plus a matching text colour, and the views exist only after
 * inflateViews has run bindViews.
 */
package com.obvolio.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.network.HttpConnection;

/**
 * Each of the nine rows is a LinearLayout with an icon and a label that share one look. The on
 * look uses point_color text, the off look white text, and the disabled look translucent white
 * text.
 */
public class BroadcastSettingButtonView extends FrameLayout implements View.OnClickListener {

    /**
     * Only this value selects the portrait layout; every other value, including
     * BROADCAST_SETTING_TYPE_LAND, selects the landscape layout and sets isLandscape.
     */
    public static final int BROADCAST_SETTING_TYPE_PORT = 2;
    public static final int BROADCAST_SETTING_TYPE_LAND = 1;

    InputMethodManager inputMethodManager ;
    Context context ;
    /**
     * Receives changes made in this panel, but only when localOnly is false; the one exception is
     * code 1032, which is always forwarded.
     */
    Handler parentHandler ;
    /**
     * Holds whichever dialog was opened last. Each opening replaces the reference, so no earlier
     * dialog is kept here.
     */
    Custom_Dialog_MakeBroadcast makeBroadcastDialog ;

    LinearLayout adultRow ;
    LinearLayout missionRow ;
    LinearLayout passwordRow ;
    LinearLayout ticketRow ;
    LinearLayout listUpRow ;
    LinearLayout hideRow ;
    LinearLayout titleRow ;
    LinearLayout streamingRow ;
    LinearLayout maxUserRow ;

    ImageView adultIcon ;
    ImageView missionIcon ;
    ImageView passwordIcon ;
    ImageView ticketIcon ;
    ImageView listUpIcon ;
    ImageView hideIcon ;
    ImageView titleIcon ;
    ImageView streamingIcon ;
    ImageView maxUserIcon ;
    TextView adultText ;
    TextView missionText ;
    TextView passwordText ;
    TextView ticketText ;
    TextView listUpText ;
    TextView hideText ;
    TextView titleText ;
    TextView streamingText ;
    TextView maxUserText ;

    /**
     * Only a default; both constructors overwrite it before inflateViews reads it.
     */
    int settingType = BROADCAST_SETTING_TYPE_PORT ;
    /**
     * When true, changes stay in MAKE_ROOM and are not sent to parentHandler, the mission row is
     * usable and the list-up row is disabled. When false, the mission row is disabled, list-up is
     * usable and each change is forwarded.
     */
    boolean localOnly = true ;
    /**
     * Passed to every Custom_Dialog_MakeBroadcast so the dialog matches the inflated layout.
     */
    boolean isLandscape = false ;
    /**
     * Set by fetchTicketData and cleared in the 3313 branch, so the ticket dialog opens once, only
     * after fresh ticket data has arrived.
     */
    boolean ticketRefreshPending = false ;

    /**
     * localOnly keeps its default of true with this constructor.
     */
    public BroadcastSettingButtonView(Context context, Handler handler, int setTp){
        super(context);
        this.context = context ;
        parentHandler = handler ;
        settingType = setTp ;
        inflateViews();

    }

    /**
     * inflate with this as root attaches the layout to this FrameLayout, which is why bindViews
     * can find the rows with this view's findViewById; bindViews must therefore run after inflate.
     */
    private void inflateViews(){

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, setTp 2 gives the portrait layout, while setTp 1 (or any other value) gives
        // the landscape one and marks isLandscape true.
        if(settingType == BROADCAST_SETTING_TYPE_PORT){
            inflater.inflate(R.layout.view_broadcast_setting_button, this);
        }else{
            inflater.inflate(R.layout.view_broadcast_setting_button_land, this);
            isLandscape = true ;
        }
        bindViews();
    }

    /**
     * Bound to the main looper so that dialog results and HTTP replies can touch views. As a field
     * initializer it is created before any constructor body runs, so it already exists when
     * inflateViews and the dialogs need it.
     */
    @SuppressLint("StringFormatInvalid")
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {

            if(msg.what == 7081){
                // password entered in the dialog
                passwordRow.setBackgroundResource(R.drawable.bs_row_on);
                passwordIcon.setImageResource(R.drawable.bs_password_on);
                passwordText.setTextColor(context.getResources().getColor(R.color.point_color));

                // In local mode the new password stays only in MAKE_ROOM, and the row is
                // recoloured first either way.
                if(localOnly)return ;

                // Forwards code 2029 with arg1 2004 and the password string from MAKE_ROOM as obj.
                parentHandler.sendMessage(
                        parentHandler.obtainMessage(
                                2029
                                , 2004
                                , 0
                                , AppController.getInstance().getMAKE_ROOM().passWord
                        ));
            }else if(msg.what == 3026){

                // Opens a dialog whose result comes back as 7085, which leads to the list-up
                // purchase flow below.
                makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                        , 7085, isLandscape);
                makeBroadcastDialog.show();

            }else if(msg.what == 3098){

                String message = (String)msg.obj;

                // A null or empty message produces no toast.
                if(message == null || message.length() <= 0)return ;

                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();

            }else if(msg.what == 7085){

                // use an owned list-up item, otherwise offer to buy one with gold
                if(AppController.getInstance().getMAKE_ROOM().listUpItem.groupCount > 0){

                    // An owned item is used directly with the flag "N"; the 7094 branch makes the
                    // same call with "Y" once the user has confirmed the gold purchase.
                    HttpConnection.useListUpItem(messageHandler,AppController.getInstance().getMAKE_ROOM().chatKey
                            ,""+AppController.getInstance().getMAKE_ROOM().listUpItem.key,"N");

                }else{

                    // Gold exactly equal to goldValue counts as enough.
                    if(AppController.getInstance().getUserData().gold >= AppController.getInstance().getMAKE_ROOM().listUpItem.goldValue){

                        // A confirmation here comes back as 7094, which calls useListUpItem with
                        // "Y".
                        makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                                , 7094
                                ,AppController.getInstance().getMAKE_ROOM().listUpItem.name
                                        +" "+ AppController.getInstance().getMAKE_ROOM().listUpItem.goldValue+"G"
                                ,AppController.getInstance().getMAKE_ROOM().listUpItem.content
                                ,context.getResources().getString(R.string.listup_confirm)
                                ,"",true);

                    }else{

                        // The shortfall shown is goldValue minus gold, placed between two strings;
                        // for example, goldValue 500 and gold 320 put 180 in the message.
                        // Confirming comes back as 7095, which opens the store.
                        makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                                , 7095
                                ,AppController.getInstance().getMAKE_ROOM().listUpItem.name
                                        +" "+ AppController.getInstance().getMAKE_ROOM().listUpItem.goldValue+"G"
                                ,context.getResources().getString(R.string.listup_gold_shortage_1)+
                                (AppController.getInstance().getMAKE_ROOM().listUpItem.goldValue-AppController.getInstance().getUserData().gold)+context.getResources().getString(R.string.listup_gold_shortage_2)
                                ,context.getResources().getString(R.string.listup_confirm)
                                ,"",true);

                    }

                    // Shared by both dialog branches; the owned-item path above opens no dialog.
                    makeBroadcastDialog.show();
                }

            }else if(msg.what == 7094){

                HttpConnection.useListUpItem(messageHandler,AppController.getInstance().getMAKE_ROOM().chatKey
                        ,""+AppController.getInstance().getMAKE_ROOM().listUpItem.key,"Y");

            }else if(msg.what == 7095){

                AppController.moveStore(context,"AA");

            }else if(msg.what == 3081){

                // Only arg1 equal to 1 turns the list-up row on; any other value leaves the row as
                // it is and never switches it off.
                if(msg.arg1 == 1){
                    listUpRow.setBackgroundResource(R.drawable.bs_row_on);
                    listUpIcon.setImageResource(R.drawable.bs_listup_on) ;
                    listUpText.setTextColor(context.getResources().getColor(R.color.point_color));
                }

            }else if(msg.what == 3096){

                // arg1 of 0 suppresses the toast completely.
                if(msg.arg1 == 0)return ;

                String message = (String)msg.obj;

                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();

            }else if(msg.what == 3303){

                // The connection dialog is removed before anything else, whatever the reply
                // contains.
                AppController.getInstance().removeConnectDialog();

                // Only a positive count overwrites the stored values, and it updates both the user
                // data and the MAKE_ROOM ticket; a zero or negative arg1 keeps the previous count
                // and set.
                if(msg.arg1 > 0){
                    AppController.getInstance().getUserData().ticketCount = msg.arg1 ;
                    AppController.getInstance().getUserData().ticketSet = msg.arg2 ;
                    AppController.getInstance().getMAKE_ROOM().ticket.count =msg.arg1 ;
                    AppController.getInstance().getMAKE_ROOM().ticket.set = msg.arg2 ;
                }

                // Forwarded with the same what, arg1 and arg2 but no obj.
                if(!localOnly){
                    parentHandler.sendMessage(
                            parentHandler.obtainMessage(
                                    msg.what
                                    , msg.arg1
                                    , msg.arg2
                            ));
                }

                // Refreshes the ticket data. This call does not set ticketRefreshPending, so the
                // 3313 reply only repaints unless a dialog request is already pending.
                HttpConnection.ticketData(messageHandler, false);

            }else if(msg.what == 3313){
                // A null obj keeps the existing MAKE_ROOM ticket rather than clearing it.
                TICKET_DATA ticketData = (TICKET_DATA)msg.obj ;
                if(ticketData != null)AppController.getInstance().getMAKE_ROOM().ticket = ticketData ;

                // The row turns on only when count, set and fanLevel are all positive; zero in any
                // one of them gives the off look.
                if(AppController.getInstance().getMAKE_ROOM().ticket != null
                        && AppController.getInstance().getMAKE_ROOM().ticket.count > 0
                        && AppController.getInstance().getMAKE_ROOM().ticket.set > 0
                        && AppController.getInstance().getMAKE_ROOM().ticket.fanLevel > 0){

                    ticketRow.setBackgroundResource(R.drawable.bs_row_on);
                    ticketIcon.setImageResource(R.drawable.bs_ticket_on);
                    ticketText.setTextColor(context.getResources().getColor(R.color.point_color));

                    // fan level 127 stands for all fan levels
                    if(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == 127){
                        ticketText.setText(
                                String.format(context.getResources().getString(R.string.ticket_count_format)
                                        ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                        +"/"
                                        +context.getResources().getString(R.string.fan_level_all));
                    }else{
                        // fanLevel is 1-based and the list is 0-based; for example, fanLevel 3
                        // reads FAN_LEVEL_ONLY_STRING.get(2).
                        ticketText.setText(
                                String.format(context.getResources().getString(R.string.ticket_count_format)
                                        ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                        +"/"
                                        +AppController.FAN_LEVEL_ONLY_STRING.get(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel-1)
                        );
                    }

                }else{

                    // The off look also restores the plain label, replacing any earlier count
                    // text.
                    ticketRow.setBackgroundResource(R.drawable.bs_row_off);
                    ticketIcon.setImageResource(R.drawable.bs_ticket_off);
                    ticketText.setTextColor(Color.WHITE);
                    ticketText.setText(context.getResources().getString(R.string.fan_ticket_label));

                }


                // The flag is cleared after the dialog opens, so later 3313 replies only repaint
                // the row.
                if(ticketRefreshPending){
                    showTicketDialog();
                    ticketRefreshPending = false ;
                }


            }else if(msg.what == 2033){

                // Repaints from the ticket already stored, without a request. If that ticket is
                // not valid and the room is a fan room, fetchTicketData fetches one and marks the
                // dialog pending, so the dialog opens when the reply arrives.
                if(AppController.getInstance().getMAKE_ROOM().ticket != null
                        && AppController.getInstance().getMAKE_ROOM().ticket.count > 0
                        && AppController.getInstance().getMAKE_ROOM().ticket.set > 0
                        && AppController.getInstance().getMAKE_ROOM().ticket.fanLevel > 0){

                    ticketRow.setBackgroundResource(R.drawable.bs_row_on);
                    ticketIcon.setImageResource(R.drawable.bs_ticket_on);
                    ticketText.setTextColor(context.getResources().getColor(R.color.point_color));

                    if(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == 127){
                        ticketText.setText(
                                String.format(context.getResources().getString(R.string.ticket_count_format)
                                        ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                        +"/"
                                        +context.getResources().getString(R.string.fan_level_all));
                    }else{
                        ticketText.setText(
                                String.format(context.getResources().getString(R.string.ticket_count_format)
                                        ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                        +"/"
                                        +AppController.FAN_LEVEL_ONLY_STRING.get(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel-1)
                        );
                    }

                }else if(AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN){

                    fetchTicketData();

                }

            }else if(msg.what == 7088){

                // 7088 is the result code of showMaxUserDialog; in local mode the new count stays
                // only in MAKE_ROOM.
                if(localOnly)return ;

                // Sends maxUserCount as a decimal string in obj with code 2022 and arg1 2004.
                parentHandler.sendMessage(
                        parentHandler.obtainMessage(
                                2022
                                , 2004
                                , 0
                                , ""+AppController.getInstance().getMAKE_ROOM().maxUserCount
                        ));

            }else if(msg.what == 1032){

                // Unlike the other branches, this one forwards to parentHandler whether or not
                // localOnly is set.
                AppController.Debug("BroadcastSettingButtonView - handler(INTENT_RESULT_MISSION_SETTING)");
                parentHandler.sendEmptyMessage(1032);

            }
        };
    };

    /**
     * localOnly must be set before inflateViews, because bindViews reads it to choose the first
     * look of the mission, list-up, adult, password and ticket rows.
     */
    public BroadcastSettingButtonView(Context context, Handler handler, int setTp, boolean localOnly){
        super(context);
        this.context = context ;
        parentHandler = handler ;
        settingType = setTp ;
        this.localOnly = localOnly ;
        inflateViews();

    }

    /**
     * Finds each row, icon and label, makes this view the click listener for all nine rows, and
     * then paints the starting look of each row from MAKE_ROOM and the user data.
     */
    private void bindViews(){

        adultRow = findViewById(R.id.adult_button_linear);
        passwordRow = findViewById(R.id.password_button_linear);
        ticketRow = findViewById(R.id.ticket_button_linear);
        missionRow = findViewById(R.id.mission_button_linear);
        listUpRow = findViewById(R.id.list_up_button_linear);
        streamingRow = findViewById(R.id.streaming_button_linear);
        maxUserRow = findViewById(R.id.max_user_button_linear);
        hideRow = findViewById(R.id.hide_button_linear);
        titleRow = findViewById(R.id.title_button_linear);
        adultRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
        ticketRow.setOnClickListener(this);
        missionRow.setOnClickListener(this);
        listUpRow.setOnClickListener(this);
        streamingRow.setOnClickListener(this);
        maxUserRow.setOnClickListener(this);
        hideRow.setOnClickListener(this);
        titleRow.setOnClickListener(this);

        adultIcon = findViewById(R.id.adult_icon_img);
        passwordIcon = findViewById(R.id.password_icon_img);
        ticketIcon = findViewById(R.id.ticket_icon_img);
        missionIcon = findViewById(R.id.mission_icon_img);
        listUpIcon = findViewById(R.id.list_up_icon_img);
        streamingIcon = findViewById(R.id.streaming_icon_img);
        maxUserIcon = findViewById(R.id.max_user_icon_img);
        hideIcon = findViewById(R.id.hide_icon_img);
        titleIcon = findViewById(R.id.title_icon_img);
        adultText = findViewById(R.id.adult_txt);
        passwordText = findViewById(R.id.password_txt);
        ticketText = findViewById(R.id.ticket_txt);
        missionText = findViewById(R.id.mission_txt);
        listUpText = findViewById(R.id.list_up_txt);
        streamingText = findViewById(R.id.streaming_txt);
        maxUserText = findViewById(R.id.max_user_txt);
        hideText = findViewById(R.id.hide_txt);
        titleText = findViewById(R.id.title_txt);

        // Remote mode: the mission row is disabled, list-up starts off, and the adult, password
        // and ticket rows reflect the room's existing settings.
        if(!localOnly){
            missionRow.setBackgroundResource(R.drawable.bs_row_dis);
            missionIcon.setImageResource(R.drawable.bs_mission_dis);
            missionText.setTextColor(Color.parseColor("#33ffffff"));

            listUpRow.setBackgroundResource(R.drawable.bs_row_off);
            listUpIcon.setImageResource(R.drawable.bs_listup_off);
            listUpText.setTextColor(Color.WHITE);

            if(AppController.getInstance().getMAKE_ROOM().isAdult == 1){
                adultRow.setBackgroundResource(R.drawable.bs_row_on);
                adultIcon.setImageResource(R.drawable.bs_adult_on);
                adultText.setTextColor(context.getResources().getColor(R.color.point_color));
            }
            // Any non-empty password shows the row as on; an empty one keeps the layout's default
            // look.
            if(AppController.getInstance().getMAKE_ROOM().passWord.length() > 0){
                passwordRow.setBackgroundResource(R.drawable.bs_row_on);
                passwordIcon.setImageResource(R.drawable.bs_password_on);
                passwordText.setTextColor(context.getResources().getColor(R.color.point_color));
            }

            // The ticket row is shown as on only for a fan room that also has a valid ticket;
            // otherwise the layout's default look stays.
            if(AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN
                    && AppController.getInstance().getMAKE_ROOM().ticket != null
                    && AppController.getInstance().getMAKE_ROOM().ticket.count > 0
                    && AppController.getInstance().getMAKE_ROOM().ticket.set > 0
                    && AppController.getInstance().getMAKE_ROOM().ticket.fanLevel>0){
                ticketRow.setBackgroundResource(R.drawable.bs_row_on);
                ticketIcon.setImageResource(R.drawable.bs_ticket_on);
                ticketText.setTextColor(context.getResources().getColor(R.color.point_color));
                if(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == 127){
                    ticketText.setText(
                            String.format(context.getResources().getString(R.string.ticket_count_format)
                                    ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                    +"/"
                                    +context.getResources().getString(R.string.fan_level_all));
                }else{
                    ticketText.setText(
                            String.format(context.getResources().getString(R.string.ticket_count_format)
                                    ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                    +"/"
                                    +AppController.FAN_LEVEL_ONLY_STRING.get(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel-1)
                    );
                }
            }

        }else {
            // Local mode: list-up is disabled, and the mission row follows missionCount, on when
            // it is above 0.
            listUpRow.setBackgroundResource(R.drawable.bs_row_dis);
            listUpIcon.setImageResource(R.drawable.bs_listup_dis);
            listUpText.setTextColor(Color.parseColor("#33ffffff"));

            if(AppController.getInstance().getMAKE_ROOM().missionCount > 0){
                missionRow.setBackgroundResource(R.drawable.bs_row_on);
                missionIcon.setImageResource(R.drawable.bs_mission_on);
                missionText.setTextColor(context.getResources().getColor(R.color.point_color));
            }else{
                missionRow.setBackgroundResource(R.drawable.bs_row_off);
                missionIcon.setImageResource(R.drawable.bs_mission_off);
                missionText.setTextColor(Color.WHITE);
            }

        }

        // Any value other than exactly "true" disables the adult row; toggleAdult makes the same
        // check, so clicks on the row then do nothing.
        if(!AppController.getInstance().getUserData().isAdult.equals("true")){
            adultRow.setBackgroundResource(R.drawable.bs_row_dis);
            adultIcon.setImageResource(R.drawable.bs_adult_dis);
            adultText.setTextColor(Color.parseColor("#33ffffff"));
        }

        // In both modes the three streaming flags are reset and the streaming row is disabled,
        // whatever MAKE_ROOM held before.
        AppController.getInstance().getMAKE_ROOM().isYoutube = false ;
        AppController.getInstance().getMAKE_ROOM().isTwitch = false ;
        AppController.getInstance().getMAKE_ROOM().isPandora = false ;
        streamingRow.setBackgroundResource(R.drawable.bs_row_dis);
        streamingIcon.setImageResource(R.drawable.bs_streaming_dis);
        streamingText.setTextColor(Color.parseColor("#33ffffff"));

    }

    /**
     * Repaints the adult row from MAKE_ROOM.isAdult, where 1 gives on and any other value gives
     * off. A toast naming the new state appears only in local mode.
     */
    public void adultSetting(){

        if(AppController.getInstance().getMAKE_ROOM().isAdult == 1){
            if(localOnly)Toast.makeText(context,context.getResources().getString(R.string.adult_broadcast)+" ON",Toast.LENGTH_SHORT).show();
            adultRow.setBackgroundResource(R.drawable.bs_row_on);
            adultIcon.setImageResource(R.drawable.bs_adult_on);
            adultText.setTextColor(context.getResources().getColor(R.color.point_color));
        }else{
            if(localOnly)Toast.makeText(context,context.getResources().getString(R.string.adult_broadcast)+" OFF",Toast.LENGTH_SHORT).show();
            adultRow.setBackgroundResource(R.drawable.bs_row_off);
            adultIcon.setImageResource(R.drawable.bs_adult_off);
            adultText.setTextColor(Color.WHITE);
        }

    }

    /**
     * Does nothing in remote mode, where bindViews keeps the mission row disabled.
     */
    public void missionSetting(){

        if(localOnly){
            if(AppController.getInstance().getMAKE_ROOM().missionCount > 0){
                missionRow.setBackgroundResource(R.drawable.bs_row_on);
                missionIcon.setImageResource(R.drawable.bs_mission_on);
                missionText.setTextColor(context.getResources().getColor(R.color.point_color));
            }else{
                missionRow.setBackgroundResource(R.drawable.bs_row_off);
                missionIcon.setImageResource(R.drawable.bs_mission_off);
                missionText.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * Flips isAdult between 1 and 0. In remote mode it sends 2032 (turned off) or 2031 (turned on)
     * and returns before adultSetting, so the row is not repainted here in that case.
     */
    private void toggleAdult(){

        if(!AppController.getInstance().getUserData().isAdult.equals("true"))return ;

        if(AppController.getInstance().getMAKE_ROOM().isAdult == 1){
            AppController.getInstance().getMAKE_ROOM().isAdult = 0 ;
            if(!localOnly){
                parentHandler.sendMessage(
                        parentHandler.obtainMessage(
                                2032
                                , 2004
                                , 0
                                , null
                        ));
                return ;
            }
        }else{
            // Only 0 may become 1; any other value, such as 2, leaves the field and the row
            // unchanged.
            if(AppController.getInstance().getMAKE_ROOM().isAdult != 0)return ;
            AppController.getInstance().getMAKE_ROOM().isAdult = 1 ;
            if(!localOnly){
                parentHandler.sendMessage(
                        parentHandler.obtainMessage(
                                2031
                                , 2004
                                , 0
                                , null
                        ));
                return ;
            }
        }

        adultSetting();

    }

    /**
     * Runs only in remote mode, which matches the list-up row being disabled in local mode. The
     * reply is delivered to messageHandler.
     */
    private void requestListUpItem(){

        if(localOnly)return ;

        HttpConnection.getListUpItem(messageHandler,AppController.getInstance().getMAKE_ROOM().chatKey);

    }

    /**
     * Result code 7091 has no branch in messageHandler, so results sent with it are ignored by
     * this view.
     */
    private void showMakeBroadcastDialog(){

        makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                , 7091, isLandscape);
        makeBroadcastDialog.show();

    }

    /**
     * Does nothing for TYPE_NOMAL rooms. After the flip, isHide true paints the row off and sends
     * 2034, while isHide false paints it on and sends 2035; in local mode no message is sent.
     */
    private void toggleHide(){

        if(AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL)return ;

        AppController.getInstance().getMAKE_ROOM().isHide = !AppController.getInstance().getMAKE_ROOM().isHide ;

        if(AppController.getInstance().getMAKE_ROOM().isHide){
            hideRow.setBackgroundResource(R.drawable.bs_row_off);
            hideIcon.setImageResource(R.drawable.bs_hide_off);
            hideText.setTextColor(Color.WHITE);

            if(localOnly)return ;
            parentHandler.sendMessage(parentHandler.obtainMessage(2034, 2004, 0, null));
        }else{
            hideRow.setBackgroundResource(R.drawable.bs_row_on);
            hideIcon.setImageResource(R.drawable.bs_hide_on);
            hideText.setTextColor(context.getResources().getColor(R.color.point_color));

            if(localOnly)return ;
            parentHandler.sendMessage(parentHandler.obtainMessage(2035, 2004, 0, null));
        }

    }

    /**
     * Local mode only. The web dialog reports through messageHandler, and its 1032 result is
     * passed on to parentHandler.
     */
    private void showMissionDialog(){

        if(!localOnly)return ;

        Custom_Dialog_Web customDialogWeb = new Custom_Dialog_Web(context, messageHandler, AppController.getInstance().getMissionSettingURL());
        customDialogWeb.show();

    }

    /**
     * Fan rooms are blocked. The dialog gets localOnly as well, and its result code 7086 has no
     * branch in messageHandler.
     */
    private void showEditBroadcastDialog(){

        if(AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN)return ;

        makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                , 7086, isLandscape,localOnly);
        makeBroadcastDialog.show();

    }

    /**
     * Fan rooms are blocked. A non-empty password is cleared at once (and 2030 is sent in remote
     * mode), while an empty one opens a dialog whose result returns as 7081.
     */
    private void togglePassword(){

        if(AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN)return ;

        if(AppController.getInstance().getMAKE_ROOM().passWord.length() > 0){
            AppController.getInstance().getMAKE_ROOM().passWord = "" ;
            passwordRow.setBackgroundResource(R.drawable.bs_row_off);
            passwordIcon.setImageResource(R.drawable.bs_password_off);
            passwordText.setTextColor(Color.WHITE);

            if(localOnly)return ;
            parentHandler.sendMessage(parentHandler.obtainMessage(2030,2004,0,null));
        }else{
            makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                    , 7081, isLandscape);
            makeBroadcastDialog.show();
        }

    }

    /**
     * Does nothing for TYPE_NOMAL rooms. Otherwise the ticket dialog is deferred until the 3313
     * reply has stored fresh data.
     */
    private void fetchTicketData(){

        if(AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL)return ;

        // the ticket dialog opens once the ticket data arrives
        ticketRefreshPending = true ;

        // The reply is expected as 3313 on messageHandler, whose branch checks
        // ticketRefreshPending.
        HttpConnection.ticketData(messageHandler, false);

    }

    /**
     * Chooses result code 7093 for a valid ticket that is not flagged isChangeTicket, and 7082 in
     * every other case, including a null ticket. Neither code has a branch in messageHandler.
     */
    private void showTicketDialog(){


        if(AppController.getInstance().getMAKE_ROOM().ticket != null
                && !AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket
                && AppController.getInstance().getMAKE_ROOM().ticket.count > 0
                && AppController.getInstance().getMAKE_ROOM().ticket.set > 0
                && AppController.getInstance().getMAKE_ROOM().ticket.fanLevel>0){
            makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                    , 7093, isLandscape);
        }else{
            makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                    , 7082, isLandscape);
        }

        makeBroadcastDialog.show();
    }

    /**
     * In remote mode, currentMaxUserCount is set to the current maxUserCount before the dialog
     * opens; the dialog's 7088 result then forwards the new count.
     */
    private void showMaxUserDialog(){

        if(!localOnly){
            AppController.getInstance().getMAKE_ROOM().currentMaxUserCount = AppController.getInstance().getMAKE_ROOM().maxUserCount ;
        }
        makeBroadcastDialog = new Custom_Dialog_MakeBroadcast(context, messageHandler
                , 7088, isLandscape);
        makeBroadcastDialog.show();

    }

    /**
     * Switches the panel to the TYPE_NOMAL look. The password is cleared only in local mode, the
     * ticket is replaced by a new TICKET_DATA, and the streaming and hide rows are disabled with
     * isHide reset to false.
     */
    public void setNomalBroadcast(){

        if(localOnly){
            passwordRow.setBackgroundResource(R.drawable.bs_row_off);
            passwordIcon.setImageResource(R.drawable.bs_password_off);
            passwordText.setTextColor(Color.WHITE);
            AppController.getInstance().getMAKE_ROOM().passWord = "" ;
        }

        ticketRow.setBackgroundResource(R.drawable.bs_row_dis);
        ticketIcon.setImageResource(R.drawable.bs_ticket_dis);
        ticketText.setTextColor(Color.parseColor("#33ffffff"));
        ticketText.setText(context.getResources().getString(R.string.fan_ticket_label));
        // A new TICKET_DATA instead of null, so the null checks elsewhere pass and the decision
        // falls to its count, set and fanLevel fields.
        AppController.getInstance().getMAKE_ROOM().ticket = new TICKET_DATA();

        AppController.getInstance().getMAKE_ROOM().isYoutube = false ;
        AppController.getInstance().getMAKE_ROOM().isTwitch = false ;
        AppController.getInstance().getMAKE_ROOM().isPandora = false ;
        streamingRow.setBackgroundResource(R.drawable.bs_row_dis);
        streamingIcon.setImageResource(R.drawable.bs_streaming_dis);
        streamingText.setTextColor(Color.parseColor("#33ffffff"));

        hideRow.setBackgroundResource(R.drawable.bs_row_dis);
        hideIcon.setImageResource(R.drawable.bs_hide_dis);
        hideText.setTextColor(Color.parseColor("#33ffffff"));
        AppController.getInstance().getMAKE_ROOM().isHide = false ;

    }

    /**
     * Switches the panel to the fan-room look: the password row is disabled and cleared in both
     * modes, the hide row is shown on with isHide false, and streaming is disabled.
     */
    public void setPanRoomBroadcast(){

        passwordRow.setBackgroundResource(R.drawable.bs_row_dis);
        passwordIcon.setImageResource(R.drawable.bs_password_dis);
        passwordText.setTextColor(Color.parseColor("#33ffffff"));
        AppController.getInstance().getMAKE_ROOM().passWord = "" ;

        // A valid stored ticket is painted at once; otherwise fetchTicketData requests one and
        // opens the ticket dialog when it arrives.
        if(AppController.getInstance().getMAKE_ROOM().ticket != null
                && AppController.getInstance().getMAKE_ROOM().ticket.count > 0
                && AppController.getInstance().getMAKE_ROOM().ticket.set > 0
                && AppController.getInstance().getMAKE_ROOM().ticket.fanLevel>0){
            ticketRow.setBackgroundResource(R.drawable.bs_row_on);
            ticketIcon.setImageResource(R.drawable.bs_ticket_on);
            ticketText.setTextColor(context.getResources().getColor(R.color.point_color));

            if(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == 127){
                ticketText.setText(
                        String.format(context.getResources().getString(R.string.ticket_count_format)
                                ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                +"/"
                                +context.getResources().getString(R.string.fan_level_all));
            }else{
                ticketText.setText(
                        String.format(context.getResources().getString(R.string.ticket_count_format)
                                ,AppController.getInstance().getMAKE_ROOM().ticket.enterCount)
                                +"/"
                                +AppController.FAN_LEVEL_ONLY_STRING.get(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel-1)
                );
            }
        }else{

            fetchTicketData();

        }

        AppController.getInstance().getMAKE_ROOM().isYoutube = false ;
        AppController.getInstance().getMAKE_ROOM().isTwitch = false ;
        AppController.getInstance().getMAKE_ROOM().isPandora = false ;
        streamingRow.setBackgroundResource(R.drawable.bs_row_dis);
        streamingIcon.setImageResource(R.drawable.bs_streaming_dis);
        streamingText.setTextColor(Color.parseColor("#33ffffff"));

        hideRow.setBackgroundResource(R.drawable.bs_row_on);
        hideIcon.setImageResource(R.drawable.bs_hide_on);
        hideText.setTextColor(context.getResources().getColor(R.color.point_color));
        // isHide false paired with the on look matches toggleHide, which paints on whenever isHide
        // is false.
        AppController.getInstance().getMAKE_ROOM().isHide = false ;

    }

    /**
     * Each row id leads to one method, and ids not listed are ignored. The ticket row does not
     * open its dialog directly but goes through fetchTicketData, so the dialog appears only after
     * fresh data arrives.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.adult_button_linear:
                toggleAdult();
                break;
            case R.id.password_button_linear:
                togglePassword();
                break;
            case R.id.ticket_button_linear:
                fetchTicketData();
                break;
            case R.id.list_up_button_linear:
                requestListUpItem();
                break;
            case R.id.streaming_button_linear:
                showEditBroadcastDialog();
                break;
            case R.id.max_user_button_linear:
                showMaxUserDialog();
                break;
            case R.id.hide_button_linear:
                toggleHide();
                break;
            case R.id.title_button_linear:
                showMakeBroadcastDialog();
                break;
            case R.id.mission_button_linear:
                showMissionDialog();
                break;

        }

    }

}
