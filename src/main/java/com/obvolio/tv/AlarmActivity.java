/*
 * Shows and edits push-notification preferences. There is a master switch, event, favorite and fan
 * switches, a time window with start and finish times, and a notification-sound switch. The four
 * server flags and the two time strings live on the shared user data object from AppController.
 * Each change writes them there at once, redraws the matching view and calls
 * HttpConnection.updatePush. The reply reaches pushhandler, which either records the current
 * values as the confirmed snapshot or copies that snapshot back and redraws everything. The sound
 * switch is kept only in SharedPreferences under PUSH_SOUND and is never sent, so onCreate must
 * open the preferences before building the views.
 */
package com.obvolio.tv;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

public class AlarmActivity extends BaseActivity
{
    /**
     * Local sound choice. It is loaded from PUSH_SOUND in onCreate (false when nothing is stored)
     * and flipped only by the sound row.
     */
    boolean soundEnabled = false;

    SharedPreferences           prefs;
    /**
     * The editor is kept for the activity's lifetime and updateSoundIcon writes through it, so it
     * must be set before initViews runs.
     */
    SharedPreferences.Editor    prefsEditor;

    ImageView soundIcon;
    ImageView favoriteIcon;
    ImageView eventIcon;
    ImageView timeIcon;
    ImageView allPushIcon;

    TextView startTimeText;
    TextView finishTimeText;

    /**
     * Container for the event, favorite and fan rows, shown only while at least one of those three
     * flags is on.
     */
    LinearLayout pushGroup;
    LinearLayout allPushRow;
    LinearLayout soundRow;
    LinearLayout favoriteRow;
    LinearLayout eventRow;
    LinearLayout timeRow;
    /**
     * Holds the start and finish time texts and is visible only while isPush_time is on.
     */
    LinearLayout timeDetailLayout;
    TextView headerText;

    LinearLayout fanRow;
    ImageView fanIcon;

    /**
     * Receives the result of updatePush. It is bound to the main looper, so handleMessage runs on
     * the UI thread and may touch views. Only message code 7045 is handled. An arg1 of 1 means the
     * change was accepted, and the current user data becomes the new confirmed snapshot.
     */
    private final Handler pushhandler = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message msg)
            {   
                if(msg.what == 7045) 
                { 
                    // When arg1 is not 1, obj is shown as a toast if it is a non-empty String, and
                    // the flags and times in user data go back to the last confirmed values and
                    // the views are redrawn from them.
                    if(msg.arg1 != 1)
                    {
                        // Restoring must come before the redraw, because refreshAllViews reads
                        // user data and would otherwise show the refused values.
                        restoreConfirmedSettings();
                        refreshAllViews();
                        String notice = (String)msg.obj;
                        if(notice != null && notice.length() > 0)
                        {
                            Toast.makeText(AlarmActivity.this, notice, Toast.LENGTH_SHORT).show();
                        }
                        return; 
                    }

                    // Once accepted, these values become the point that any later refused reply
                    // rolls back to.
                    saveConfirmedSettings();
                    refreshAllViews();
                }
            }
        };

    /**
     * Redraws every switch and the time texts from user data. loadTimeSettings also resets the
     * hour and minute fields that the picker uses as its initial values and for the equal-time
     * check.
     */
    private void refreshAllViews()
    {
        updateAllPushIcon();
        updateSoundIcon();
        updateEventIcon();
        updateFavoriteIcon();
        updateFanIcon();
        updateTimeIcon();
        loadTimeSettings();
    }

    /**
     * Last accepted values, or the values present when the screen opened. Only these six are
     * rolled back; the sound flag has no snapshot.
     */
    private boolean confirmedEvent;
    private boolean confirmedFavorite;
    private boolean confirmedFan;
    private boolean confirmedTime;
    private String confirmedTimeStart;
    private String confirmedTimeFinish;

    private void saveConfirmedSettings()
    {
        confirmedEvent = AppController.getInstance().getUserData().isPush_event;
        confirmedFavorite = AppController.getInstance().getUserData().isPush_favorite;
        confirmedFan = AppController.getInstance().getUserData().isPush_fan;
        confirmedTime = AppController.getInstance().getUserData().isPush_time;
        confirmedTimeStart = AppController.getInstance().getUserData().push_time_start;
        confirmedTimeFinish = AppController.getInstance().getUserData().push_time_finish;
    }

    /**
     * Writes the snapshot back onto the shared user data, undoing every change made since the last
     * accepted reply, including changes from other rows.
     */
    private void restoreConfirmedSettings()
    {
        AppController.getInstance().getUserData().isPush_event = confirmedEvent;
        AppController.getInstance().getUserData().isPush_favorite = confirmedFavorite;
        AppController.getInstance().getUserData().isPush_fan = confirmedFan;
        AppController.getInstance().getUserData().isPush_time = confirmedTime;
        AppController.getInstance().getUserData().push_time_start = confirmedTimeStart;
        AppController.getInstance().getUserData().push_time_finish = confirmedTimeFinish;
    }

    /**
     * Every row toggle and every accepted time choice ends here, so all replies arrive at
     * pushhandler and share one confirm-or-roll-back path.
     */
    private void updatePushServer()
    {
        HttpConnection.updatePush(pushhandler);
    }

    /**
     * The master icon shows as selected when any of event, favorite or fan is on, and the time
     * flag plays no part. For example, with only fan on, the icon is selected and the group is
     * visible.
     */
    private void updateAllPushIcon()
    {
        if(AppController.getInstance().getUserData().isPush_event == false &&
            AppController.getInstance().getUserData().isPush_favorite == false &&
            AppController.getInstance().getUserData().isPush_fan == false)
        {
            allPushIcon.setImageResource(R.drawable.checkbox_list_unselect);
            pushGroup.setVisibility(View.GONE);
        }
        else
        {
            allPushIcon.setImageResource(R.drawable.checkbox_list_select);
            pushGroup.setVisibility(View.VISIBLE);
        }
    }

    private void updateEventIcon()
    {
        if(AppController.getInstance().getUserData().isPush_event)
        {
            eventIcon.setImageResource(R.drawable.checkbox_list_select);
        }
        else
        {
            eventIcon.setImageResource(R.drawable.checkbox_list_unselect);
        }
    }

    private void updateFanIcon()
    {
        if(AppController.getInstance().getUserData().isPush_fan)
        {
            fanIcon.setImageResource(R.drawable.checkbox_list_select);
        }
        else
        {
            fanIcon.setImageResource(R.drawable.checkbox_list_unselect);
        }
    }

    private void updateFavoriteIcon()
    {
        if(AppController.getInstance().getUserData().isPush_favorite)
        {
            favoriteIcon.setImageResource(R.drawable.checkbox_list_select);
        }
        else
        {
            favoriteIcon.setImageResource(R.drawable.checkbox_list_unselect);
        }
    }

    /**
     * Besides redrawing, this saves soundEnabled to PUSH_SOUND with a synchronous commit every
     * time it runs, including from initViews and every refreshAllViews. prefsEditor must therefore
     * already exist.
     */
    private void updateSoundIcon()
    {
        AppController.Debug("AlarmActivity - settingSound(isSound) : " + soundEnabled);
        if(soundEnabled)
        {
            soundIcon.setImageResource(R.drawable.checkbox_list_select);
        }
        else
        {
            soundIcon.setImageResource(R.drawable.checkbox_list_unselect);      
        }
        AppController.Debug("AlarmActivity - settingSound(isSound) : " + soundEnabled);

        prefsEditor.putBoolean("PUSH_SOUND", soundEnabled);
        prefsEditor.commit();
        AppController.Debug("AlarmActivity - settingSound(isSound) : " + soundEnabled);
    }
    
    /**
     * Picker modes passed to showTimePicker: 0 edits the start time and 1 edits the finish time.
     */
    private int typeStart = 0;
    private int typeFinish = 1;

    /**
     * The current window in 24-hour values, filled by loadTimeSettings and by accepted picker
     * choices. They set the picker's initial time and drive the equal-time check.
     */
    private int startHour;
    private int startMinute;
    private int finishHour;
    private int finishMinute;

    /**
     * Opens a 24-hour picker preset to the chosen end's current time. A type other than 0 or 1
     * opens at 00:00, changes no time on confirm, but still calls updatePushServer.
     */
    private void showTimePicker(int type)
    {
        AppController.Debug("AlarmActivity - onTimeSet(type) : " + type);

        int hour = 0;
        int minute = 0;
        if(type == typeStart)
        {
            hour = startHour;
            minute = startMinute;
        }
        else if(type == typeFinish)
        {
            hour = finishHour;
            minute = finishMinute;
        }

        boolean is24Hour = true;
        TimePickerDialog tp = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) 
            {
                AppController.Debug("DialogSetDateView - onTimeSet() : " + hour + ":" + minute);

                if(type == typeStart)
                {
                    // Start time may not equal the finish time
                    if(finishHour == hour && finishMinute == minute)
                    {
                        Toast.makeText(AlarmActivity.this, getResources().getString(R.string.msg_start_finish_time_not_equal), Toast.LENGTH_SHORT).show();
                        return;
                    }
                        
                    // Both ends are stored as HHmmss with seconds fixed to 00. For example, 7:05
                    // displays as 07 : 05 and becomes 070500 in push_time_start.
                    startHour = hour;
                    startMinute = minute;
                    startTimeText.setText(String.format("%02d", startHour)+" : "+String.format("%02d", startMinute));
                    AppController.getInstance().getUserData().push_time_start = String.format("%02d", startHour) + String.format("%02d", startMinute) + "00";
                }
                else if(type == typeFinish)
                {
                    // The same rule applies to the finish end. Returning here skips
                    // updatePushServer, so a rejected choice leaves user data untouched and sends
                    // nothing.
                    if(startHour == hour && startMinute == minute)
                    {
                        Toast.makeText(AlarmActivity.this, getResources().getString(R.string.msg_start_finish_time_not_equal), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // Finish is not required to be later than start, so a window such as 22:00 to
                    // 06:00 is kept as chosen.
                    finishHour = hour;
                    finishMinute = minute;
                    finishTimeText.setText(String.format("%02d", finishHour)+" : "+String.format("%02d", finishMinute));
                    AppController.getInstance().getUserData().push_time_finish = String.format("%02d", finishHour) + String.format("%02d", finishMinute) + "00";
                }

                // Reached only after a valid choice. If the reply is refused, the handler restores
                // the confirmed strings and loadTimeSettings resets the hour, minute fields and
                // texts to match.
                updatePushServer();
            }
        }, hour, minute, is24Hour);

        tp.show();
    }

    /**
     * The time switch only changes its own icon and the detail layout; the master switch ignores
     * it.
     */
    private void updateTimeIcon()
    {
        if(AppController.getInstance().getUserData().isPush_time)
        {
            timeIcon.setImageResource(R.drawable.checkbox_list_select);
            timeDetailLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            timeIcon.setImageResource(R.drawable.checkbox_list_unselect);
            timeDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes hours and minutes from the first four characters of each stored string; for example,
     * 093000 gives 9 and 30. An empty start falls back to 00:00 and an empty finish to 23:59. Both
     * strings must be non-null, and when non-empty must begin with four digits, or length() or
     * parseInt throws.
     */
    private void loadTimeSettings()
    {
        if(AppController.getInstance().getUserData().push_time_start.length() > 0)
        {
            startHour = Integer.parseInt(AppController.getInstance().getUserData().push_time_start.substring(0, 2));
            startMinute = Integer.parseInt(AppController.getInstance().getUserData().push_time_start.substring(2, 4));
        }
        else
        {
            startHour = 0;
            startMinute = 0;
        }

        if(AppController.getInstance().getUserData().push_time_finish.length() > 0)
        {
            finishHour = Integer.parseInt(AppController.getInstance().getUserData().push_time_finish.substring(0, 2));
            finishMinute = Integer.parseInt(AppController.getInstance().getUserData().push_time_finish.substring(2, 4));
        }
        else
        {
            finishHour = 23;
            finishMinute = 59;
        }

        startTimeText.setText(String.format("%02d", startHour)+" : "+String.format("%02d", startMinute));
        finishTimeText.setText(String.format("%02d", finishHour)+" : "+String.format("%02d", finishMinute));
    }

    /**
     * Finds the views, wires every click handler and draws the initial icons. It is called from
     * onCreate after prefsEditor is set.
     */
    private void initViews()
    {
        // Header
        ImageButton backBtn = (ImageButton) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pushGroup = (LinearLayout)findViewById(R.id.ll_push_cell_group);

        allPushRow = (LinearLayout)findViewById(R.id.ll_push_alarm);
        allPushIcon = (ImageView)findViewById(R.id.iv_push_alarm);
        allPushRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any of the three is on, all three switch off; only when all are off do they
                // all switch on. Only the master icon and group visibility are redrawn here. The
                // individual icons wait for refreshAllViews after the reply.
                boolean isPush = true;
                if(AppController.getInstance().getUserData().isPush_event == true ||
                    AppController.getInstance().getUserData().isPush_favorite == true ||
                    AppController.getInstance().getUserData().isPush_fan == true)
                {
                    isPush = false;
                }

                AppController.getInstance().getUserData().isPush_event = isPush;
                AppController.getInstance().getUserData().isPush_favorite = isPush;
                AppController.getInstance().getUserData().isPush_fan = isPush;

                updateAllPushIcon();
                updatePushServer();       
            }
        });
        headerText = (TextView) findViewById(R.id.tv_push_header);

        soundRow = (LinearLayout)findViewById(R.id.ll_push_sound);
        favoriteRow = (LinearLayout)findViewById(R.id.ll_push_favorite);
        eventRow = (LinearLayout)findViewById(R.id.ll_push_event);
        timeRow = (LinearLayout)findViewById(R.id.ll_push_time_info);
        fanRow = (LinearLayout)findViewById(R.id.ll_push_fan);

        soundIcon = (ImageView)findViewById(R.id.iv_push_sound);
        favoriteIcon = (ImageView)findViewById(R.id.iv_push_favorite);
        eventIcon = (ImageView)findViewById(R.id.iv_push_event);
        fanIcon = (ImageView) findViewById(R.id.iv_push_fan);
        timeIcon = (ImageView)findViewById(R.id.iv_push_time_info);

        timeDetailLayout = (LinearLayout)findViewById(R.id.ll_push_time_info_detail);
        startTimeText = (TextView) findViewById(R.id.tv_push_time_start);
        finishTimeText = (TextView) findViewById(R.id.tv_push_time_finish);

        // Each time text opens the picker for its own end; whether anything changes is decided in
        // the picker callback.
        startTimeText.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                showTimePicker(typeStart);
            }
        });

        finishTimeText.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                showTimePicker(typeFinish);
            }
        });

        // The sound row only flips the local flag. updateSoundIcon both redraws and saves it, with
        // no server request and no rollback.
        soundRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.Debug("AlarmActivity - onClick(isSound) : " + soundEnabled);
                soundEnabled = !soundEnabled;
                AppController.Debug("AlarmActivity - onClick(isSound) : " + soundEnabled);
                updateSoundIcon();                
                AppController.Debug("AlarmActivity - onClick(isSound) : " + soundEnabled);
            }
        });

        // Flips the favorite flag and redraws only its own icon. The master icon and group
        // visibility catch up when refreshAllViews runs after the reply.
        favoriteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPush = false;
                if(AppController.getInstance().getUserData().isPush_favorite == true)
                {
                    isPush = false;
                }
                else
                {
                    isPush = true;
                }

                AppController.getInstance().getUserData().isPush_favorite = isPush;
                updateFavoriteIcon();
                
                updatePushServer();                
            }
        });
        // Same flip, redraw and send pattern, applied to the fan flag.
        fanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPush = false;
                if(AppController.getInstance().getUserData().isPush_fan == true) {
                    isPush = false;
                }
                else
                {
                    isPush = true;
                }

                AppController.getInstance().getUserData().isPush_fan = isPush;
                updateFanIcon();

                updatePushServer();
            }
        });

        eventRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPush = false;
                if(AppController.getInstance().getUserData().isPush_event == true)
                {
                    isPush = false;
                }
                else
                {
                    isPush = true;
                }
                AppController.getInstance().getUserData().isPush_event = isPush;
                updateEventIcon();
                updatePushServer();
            }
        });

        // Flips isPush_time and shows or hides the time details at once. The chosen times stay
        // stored while the window is off.
        timeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPush = false;
                if(AppController.getInstance().getUserData().isPush_time == true)
                {
                    isPush = false;
                }
                else
                {
                    isPush = true;
                }
                AppController.getInstance().getUserData().isPush_time = isPush;
                updateTimeIcon();
                updatePushServer();
            }
        }); 
        
        // Initial draw. The fan icon and the stored times are filled in by refreshAllViews, which
        // onCreate calls right after.
        updateAllPushIcon();
        updateSoundIcon();
        updateFavoriteIcon();
        updateEventIcon();
        updateTimeIcon();

        // The hour and minute fields still hold their default 0 here, so both texts read 00 : 00
        // until loadTimeSettings replaces them.
        startTimeText.setText(String.format("%02d", startHour)+" : "+String.format("%02d", startMinute));
        finishTimeText.setText(String.format("%02d", finishHour)+" : "+String.format("%02d", finishMinute));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // Preferences file named after AppController.TAG and private to the app. It is opened
        // before initViews because updateSoundIcon writes to it.
        prefs = getSharedPreferences(AppController.TAG, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        soundEnabled = prefs.getBoolean("PUSH_SOUND", false);

        AppController.Debug("AlarmActivity - onCreate(isSound) : " + soundEnabled);
        initViews();
        // The first snapshot is the user data as it stood on entry, so a refused first change
        // restores the values the screen opened with.
        saveConfirmedSettings();
        refreshAllViews();
        // Paired with removeActivity in onDestroy.
        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
