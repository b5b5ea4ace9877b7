/*
 * Drives the settings screen: app lock, network alarm, sleep timer, video ratio, version and
 * update, and language. onCreate registers the activity, its context and mHandler with the
 * AppController singleton and opens the preferences file named by AppController.TAG. initViews
 * then binds each row and seeds its state from those preferences or from AppController fields.
 * Toggles write through the shared editor with commit, so each value is saved synchronously.
 * Replies come back by two routes: PasswordActivity answers through onActivityResult with request
 * 1015, and dialogs are given mHandler, which acts on what 3063 for the password dialog and what
 * 804 for the timer.
 */
package com.obvolio.tv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.LocaleHelper;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.Custom_Dialog_Timer;

public class SettingActivity extends BaseActivity {

    TextView tvMainTitle, tvVersion;
    TextView tvUpdate;
    TextView tvLanguage, tvTimer;
    String strVersion;
    /**
     * Position of the current locale in the language arrays, set at the end of initViews;
     * LanguagePickerListener reads it to preselect an entry.
     */
    int languageIndex = 0;
    /**
     * True only when versionCheck reported the installed version as outdated; it gates the store
     * link on tvUpdate.
     */
    boolean isUpdate = false;
    ImageView imgLockOnOff, imgAlarmOnOff;

    SharedPreferences pref;
    /**
     * One editor reused by every handler; each put is followed by commit.
     */
    SharedPreferences.Editor pref_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Done before initViews, so the controller already points at this activity and handler
        // when the rows are bound.
        AppController.getInstance().setContext(this);
        AppController.getInstance().setHandler(mHandler);
        pref = getSharedPreferences(AppController.TAG, MODE_PRIVATE);
        pref_edit = pref.edit();

        // Paired with removeActivity in onDestroy.
        AppController.getInstance().addActivity(this);
        initViews();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Only RESULT_OK for request 1015 turns the lock icon on; a cancelled PasswordActivity
        // leaves it off. APP_LOCK itself is not written here.
        if(resCode == RESULT_OK) {
            switch (reqCode) {
                case 1015:
                    imgLockOnOff.setImageResource(R.drawable.toggle_on_new);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void initViews() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.ivBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvMainTitle = (TextView) findViewById(R.id.tvMainTitle);
        tvMainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        /**
         * SuperPassword
         */
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickCount is not reset here, so from the fifth tap on, every tap reopens the
                // dialog until a 3063 reply with arg1 2004 resets it.
                clickCount++;
                if(clickCount >= 5) {
                    showPasswordDialog();
                }
            }
        });

        /**
         * App Lock
         */
        LinearLayout btnAppLock = (LinearLayout) findViewById(R.id.btnAppLock);
        btnAppLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty APP_LOCK means the lock is on. Tapping then clears it to an empty
                // string and shows off; turning it on is left to PasswordActivity.
                if(pref.getString("APP_LOCK", "").length() > 0) {
                    pref_edit.putString("APP_LOCK", "");
                    pref_edit.commit();
                    imgLockOnOff.setImageResource(R.drawable.toggle_off_new);
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), PasswordActivity.class), 1015);
                }
            }
        });

        imgLockOnOff = (ImageView) findViewById(R.id.imgLockOnOff);
        // The initial icon uses the same non-empty test as the click handler.
        if(pref.getString("APP_LOCK", "").length() > 0) {
            imgLockOnOff.setImageResource(R.drawable.toggle_on_new);
        } else {
            imgLockOnOff.setImageResource(R.drawable.toggle_off_new);
        }

        LinearLayout btnAlarm = (LinearLayout) findViewById(R.id.btnAlarm);
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user key of zero or less is treated as not logged in, so the alarm list opens
                // only for a positive key.
                if(AppController.getInstance().getUserData().key <= 0) {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.network_error_login), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getApplicationContext(), AlarmActivity.class));
                }
            }
        });

        LinearLayout btnNetworkAlarm = (LinearLayout) findViewById(R.id.btnNetworkAlarm);
        imgAlarmOnOff = (ImageView) findViewById(R.id.imgAlarmOnOff);
        btnNetworkAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the static flag first, then mirrors it into the icon and NETWORK_ALARM, so
                // controller, screen and preferences agree.
                AppController.isNetWorkAlarm = !AppController.isNetWorkAlarm;
                if(AppController.isNetWorkAlarm)
                    imgAlarmOnOff.setImageResource(R.drawable.toggle_on_new);
                else
                    imgAlarmOnOff.setImageResource(R.drawable.toggle_off_new);

                pref_edit.putBoolean("NETWORK_ALARM", AppController.isNetWorkAlarm);
                pref_edit.commit();

            }
        });

        // The initial icon comes from the in-memory flag, not from NETWORK_ALARM in preferences.
        if(AppController.isNetWorkAlarm)
            imgAlarmOnOff.setImageResource(R.drawable.toggle_on_new);
        else
            imgAlarmOnOff.setImageResource(R.drawable.toggle_off_new);


        TextView tvCurVersion = (TextView) findViewById(R.id.tvCurVersion);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        TextView tvNewVersion = (TextView) findViewById(R.id.tvNewVersion);
        tvNewVersion.setText(AppController.getInstance().getAppData().version);
        try {
            // If the package lookup fails, this code sets none of the version labels, and isUpdate
            // stays false, so the update button does nothing.
            strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // A false result from versionCheck is taken as outdated: the button is highlighted,
            // the current version gets a label prefix, and the new version is shown.
            if(!AppController.getInstance().versionCheck(SettingActivity.this, strVersion)) {
                tvUpdate.setTextColor(getResources().getColor(R.color.colorAccent));
                tvUpdate.setBackgroundResource(R.drawable.btn_update);
                tvUpdate.setText(getResources().getString(R.string.update_now));
                tvNewVersion.setVisibility(View.VISIBLE);
                tvCurVersion.setText(getResources().getString(R.string.current_version) + " " + strVersion);
                isUpdate = true;
            } else {
                tvUpdate.setTextColor(Color.parseColor("#8e8e8e"));
                tvUpdate.setBackgroundResource(R.drawable.btn_recent);
                tvUpdate.setText(getResources().getString(R.string.recent_version));
                tvNewVersion.setVisibility(View.GONE);
                tvCurVersion.setText(strVersion);
                isUpdate = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isUpdate) {
                    return;
                } else {
                    // Opens this package's store page via the market scheme. If nothing handles
                    // it, the exception is only logged and the screen still sets RESULT_OK and
                    // finishes.
                    Intent playStoreInt = new Intent(Intent.ACTION_VIEW);
                    playStoreInt.setData(Uri.parse("market://details?id=" + getPackageName()));
                    try {
                        startActivity(playStoreInt);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    SettingActivity.this.setResult(RESULT_OK);
                    finish();
                }
            }
        });

        LinearLayout btnTimer = (LinearLayout) findViewById(R.id.btnTimer);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        // tvTimer is handed to the controller here and again after each 804 message.
        AppController.getInstance().setTimer_TV(tvTimer);
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Dialog_Timer td = new Custom_Dialog_Timer(SettingActivity.this, mHandler);
                td.show();
            }
        });

        RadioButton rbRatio1 = (RadioButton) findViewById(R.id.rbRatio1);
        RadioButton rbRatio2 = (RadioButton) findViewById(R.id.rbRatio2);
        rbRatio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Acting only when isChecked is true means unchecking a button writes nothing.
                // SCALE_TYPE 0 stands for rbRatio1 and 1 for rbRatio2.
                if(isChecked) {
                    pref_edit.putInt("SCALE_TYPE", 0);
                    pref_edit.commit();
                    AppController.getInstance().setScaleType(0);
                }
            }
        });
        rbRatio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    pref_edit.putInt("SCALE_TYPE", 1);
                    pref_edit.commit();
                    AppController.getInstance().setScaleType(1);
                }
            }
        });

        AppController.Debug("SettingActivity - init(SCALE_TYPE) : " + pref.getInt("SCALE_TYPE", 0));

        // The listeners are already attached, so when setChecked changes a button's state it fires
        // them, re-saving the stored value and calling setScaleType.
        if(pref.getInt("SCALE_TYPE", 0) == 0) {
            rbRatio1.setChecked(true);
        } else {
            rbRatio2.setChecked(true);
        }

        // Language
        final CharSequence[] sequences = {"KOREAN", "ENGLISH", "JAPANESE", "CHINESE"};
        // Codes index-aligned with sequences; both go to the picker, so they must keep the same
        // length and order.
        final String[] ss = {"ko", "en", "ja", "zh"};

        LinearLayout btnLanguage = (LinearLayout) findViewById(R.id.btnLanguage);
        // The row is hidden for apiTypePosition 0 and shown for 1; any other value keeps the
        // layout's visibility.
        if(AppController.getInstance().apiTypePosition == 0) {
            btnLanguage.setVisibility(View.GONE);
        } else if(AppController.getInstance().apiTypePosition == 1) {
            btnLanguage.setVisibility(View.VISIBLE);
        }
        btnLanguage.setOnClickListener(new LanguagePickerListener(this, sequences, ss));

        tvLanguage = (TextView) findViewById(R.id.tvLanguage);
        // Maps the saved locale to an index into sequences. Any code other than ko, ja or zh,
        // including en, falls back to 1 (ENGLISH); for example, "zh" gives 3 and the label
        // CHINESE.
        if(LocaleHelper.getLanguage(SettingActivity.this).equals("ko")){
            languageIndex = 0;
        } else if(LocaleHelper.getLanguage(SettingActivity.this).equals("ja")) {
            languageIndex = 2;
        } else if(LocaleHelper.getLanguage(SettingActivity.this).equals("zh")) {
            languageIndex = 3;
        } else {
            languageIndex = 1;
        }
        tvLanguage.setText(sequences[languageIndex]);
    }

    /**
     * Clears session and persistent WebView cookies, then flushes the store. The null callbacks
     * mean no result is awaited. LanguageChoiceListener calls this before the activity finishes,
     * and any exception is only logged.
     */
    public void removeCookie() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so its cases update views on the UI thread. It is given to
     * AppController and to both dialogs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            AppController.Debug("SettingActivity - handleMessage()");
            switch (msg.what) {
                case 3063:
                    // Only arg1 2004 is acted on; any other arg1 under 3063 is ignored and
                    // clickCount is kept.
                    if(msg.arg1 == 2004) {
                        // On a match, this sets the super-user flag, replaces the user data with a
                        // new USER_DATA, calls setLogin(false, false) on the main activity when
                        // one is registered, and closes settings. On a mismatch, only the counter
                        // resets.
                        if(((String) msg.obj).equals(AppController.SUPER_PASSWORD)) {
                            clickCount = 0;
                            AppController.isSuperUser = true;
                            Toast.makeText(SettingActivity.this, "슈퍼유저가 되었습니다.", Toast.LENGTH_SHORT).show();
                            AppController.getInstance().setUserData(new USER_DATA());
                            if(AppController.getInstance().getMainActivity() != null)
                                AppController.getInstance().getMainActivity().setLogin(false, false);
                            finish();
                        } else {
                            clickCount = 0;
                            Toast.makeText(SettingActivity.this, "비밀번호가 뭘까요?", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 804:
                    AppController.Debug("SettingActivity - handleMessage(SET_TIMER_TIME)");
                    AppController.Debug("SettingActivity - handleMessage(SET_TIMER_TIME)_msg.arg1 : " + msg.arg1);
                    // arg1 indexes TIMER_TIMES. A value of -1 changes nothing but still
                    // re-registers tvTimer. A value of 0 stops the timer, shows TIMER_TITLES[0]
                    // and returns before re-registering. For 2, TIMER_TIMES[2] is set, and a
                    // running timer is reset, otherwise started.
                    if(msg.arg1 != -1) {
                        if(msg.arg1 == 0) {
                            AppController.getInstance().stopTimer();
                            tvTimer.setText(AppController.TIMER_TITLES[0]);
                            return;
                        } else {
                            AppController.getInstance().setTime(AppController.TIMER_TIMES[msg.arg1]);

                            if(AppController.getInstance().isTimer)
                                AppController.getInstance().timerReset();
                            else
                                AppController.getInstance().startTimer();
                        }
                    }
                    AppController.getInstance().setTimer_TV(tvTimer);
                    break;
            }
        }
    };

    /**
     * Counts taps on the version label; it returns to 0 only on a 3063 reply with arg1 2004.
     */
    int clickCount = 0;
    int spareCounter = 0;

    private void showPasswordDialog() {
        // Message code 3063 links the dialog's reply to the matching case in mHandler; the two
        // booleans are passed to Custom_Dialog unchanged.
        new Custom_Dialog(SettingActivity.this, mHandler, getResources().getString(R.string.password_check_txt), getResources().getString(R.string.not_regist_user_password_hint_txt), getResources().getString(R.string.cancel), getResources().getString(R.string.ok), 3063, false, true).show();
    }
}
