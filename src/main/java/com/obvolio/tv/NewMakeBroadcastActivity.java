/*
 * Lets the user set up a new broadcast room and start it. It creates a fresh room record in the
 * shared AppController and sends a chain of server requests. The replies all arrive on one
 * main-thread Handler, which switches on msg.what and sends the next request. Once the
 * category-list reply arrives, it builds the screen (title, screen type, preview toggle,
 * category/type overlay, setting buttons) and opens a front or back camera preview. Most user
 * choices go straight into the shared room record. Pressing start checks the title, category and
 * fan-room ticket, saves the category keys, and sends a final request; that reply releases the
 * camera and finishes with RESULT_OK.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.THEME_DATA;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.network.ROOM_MAKE_INFO;
import com.obvolio.tv.network.USER_INIT_INFO;
import com.obvolio.tv.view.BroadcastSettingButtonView;
import com.obvolio.tv.view.CameraPreView;
import com.obvolio.tv.view.Custom_Dialog;

public class NewMakeBroadcastActivity extends BaseActivity {
    /**
     * Index passed to Camera.open, toggled between 1 and 0 by the turn button and mirrored into
     * the room's isCameraType. It is static, so onCreate resets it to 1 and every new screen
     * starts from that index.
     */
    private static int cameraId = 1;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    InputMethodManager inputMethodManager;
    private ConnectivityManager connectivityManager;
    CameraPreView cameraPreView = null;
    Camera camera = null;

    CheckBox screenTypeCheckBox;
    TextView titleCountView;
    EditText titleEdit;
    BroadcastSettingButtonView settingButtonView;

    FrameLayout missionListLayout;
    LinearLayout missionListContainer;

    TextView broadcastTypeText;
    FrameLayout cameraContainer;
    SurfaceView surfaceView;

    /**
     * Bound to the main looper, so the view updates made from server replies run on the UI thread.
     * It dispatches on msg.what, and the data views, dialogs and requests below are all handed
     * this same instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // For 8001, arg1 == 1 continues with the USER_INIT_INFO connection and returns early,
            // so finish() is skipped. Any other arg1 removes the connect dialog, shows the
            // network-error toast and falls through to finish().
            if (msg.what == 8001) {
                if (msg.arg1 == 1) {
                    USER_INIT_INFO initInfo = new USER_INIT_INFO();
                    initInfo.ConnectServer(NewMakeBroadcastActivity.this, handler);
                    return;
                } else {
                    AppController.getInstance().removeConnectDialog();
                    Toast.makeText(NewMakeBroadcastActivity.this
                            , getResources().getString(R.string.alert_network_error)
                            , Toast.LENGTH_SHORT).show();
                }
                finish();
            } else if (msg.what == 8002) {
                // Next step of the chain: asks for the category list through this same handler.
                HttpConnection.getCategoryList(handler);
            } else if (msg.what == 3312) {
                // 3312 is the only place setupViews runs. Until it arrives, the views,
                // settingButtonView and cameraContainer are all null, and the checks elsewhere
                // rely on that.
                AppController.Debug("NewMakeBroadcastActivity - handler(AppController.MAKE_ROOM_CATEGORY_LIST)___msg.arg1  :  " + msg.arg1);
                HttpConnection.ticketData(handler, false);
                HttpConnection.getMissionCount(handler);
                setupViews();
            } else if (msg.what == 3313) {
                // A null ticket reply leaves the room's previous ticket in place.
                TICKET_DATA data = (TICKET_DATA) msg.obj;
                if (data != null) {
                    AppController.getInstance().getMAKE_ROOM().ticket = data;
                }
            } else if (msg.what == 3314) {
                AppController.Debug("NewMakeBroadcastActivity - handler(AppController.MAKE_PCAST_ROOM_STATE)___msg.arg1  :  " + msg.arg1);
                // Answer to the fan-room button. If the user's isPCAST_MAKE flag is false, the
                // type stays unchanged and the server text is shown only when non-empty. Otherwise
                // the room switches to the fan type.
                if (!AppController.getInstance().getUserData().isPCAST_MAKE) {
                    String text = (String)msg.obj;
                    if (text != null && text.length() > 0) {
                        Toast.makeText(NewMakeBroadcastActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setBroadcastType(BROADCAST_DATA.TYPE_FAN);
                }
            } else if (msg.what == 3307) {
                AppController.Debug("NewMakeBroadcastActivity - handler(AppController.MAKE_ROOM_USER_DATA)___fanCount  :  " + AppController.getInstance().getUserData().fanCount);
                // A user-data reply triggers a fresh ticket request so the room's ticket matches
                // it.
                HttpConnection.ticketData(handler, false);
            } else if (msg.what == 3310 || msg.what == 3306) {
            } else if (msg.what == 2046) {
                AppController.Debug("NewMakeBroadcastActivity - handler(CUSTOM_DIALOG_TYPE_SET_DATE) : " + (String)msg.obj);
            } else if (msg.what == 2022) {
                // Only arg1 2004 is acted on. The obj string is parsed as the new max user count,
                // so "30" stores 30.
                if (msg.arg1 == 2004) {
                    String maxCount = (String)msg.obj;
                    AppController.Debug("NewMakeBroadcastActivity - handler(DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_USER_COUNT)__maxCount : " + maxCount);
                    AppController.getInstance().getMAKE_ROOM().currentMaxUserCount = Integer.parseInt(maxCount);
                }
            } else if (msg.what == 2048) {
                AppController.Debug("NewMakeBroadcastActivity - handler(CUSTOM_DIALOG_CATEGORY_CLICK)_msg.arg1 : " + msg.arg1);
                // arg1 is an index into categoryDatas. The selected entry replaces the key-only
                // THEME_DATA that initCategoryViews built from preferences.
                AppController.getInstance().getMAKE_ROOM().categoryData
                        = AppController.getInstance().getMAKE_ROOM().categoryDatas.get(msg.arg1);
            } else if (msg.what == 1032) {
                AppController.Debug("NewMakeBroadcastActivity - handler(INTENT_RESULT_MISSION_SETTING)");
                // This mission-setting reply can arrive before setupViews has built the setting
                // view, hence the null check.
                if (settingButtonView == null) {
                    return;
                }
                settingButtonView.missionSetting();
            } else if (msg.what == 3318) {
                AppController.Debug("NewMakeBroadcastActivity - handler(MAKE_ROOM_GET_MISSION_COUNT)");
                // The mission-count request goes out together with setupViews on 3312, so this
                // guard covers a reply that lands before the view exists.
                if (settingButtonView == null) {
                    return;
                }
                settingButtonView.missionSetting();
            } else if (msg.what == 3315) {
                AppController.Debug("NewMakeBroadcastActivity - handler(MAKE_ROOM_MISSION_LIST_HIDE_USE)");
                // Reply to the final request from startMakeRoom. requested is cleared, and the
                // camera is released before finishing so the device is free for whatever screen
                // follows.
                AppController.getInstance().removeConnectDialog();
                requested = false;
                releaseCamera();
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 2080) {
                if (msg.arg1 == 2004) {
                    // Confirm (arg1 2004) on the data-restriction dialog from the start button
                    // opens the system background-data restriction settings for this package.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:com.obvolio.tv")), 0);
                }
            }
        }
    };
    /**
     * Set while a camera switch is in progress so extra turn taps are ignored; startCamera clears
     * it at its end.
     */
    boolean cameraSwitching = false;
    /**
     * Snapshot taken before every title edit, so an edit that goes past 40 characters can be
     * rolled back.
     */
    String previousTitle = "";

    /**
     * True from the moment the start request is sent until the 3315 reply. It blocks a second
     * start tap meanwhile.
     */
    boolean requested = false;
    int defaultParentKey = 21; // 기본 카테고리 키값 설정
    int defaultChildKey = 1; // 기본 카테고리 child key값 설정

    @Override
    public void onBackPressed() {
        // missionListLayout is null before the views are built, so back then simply finishes.
        // Otherwise an open category overlay is closed first, and only the next back press
        // finishes.
        if (missionListLayout != null && missionListLayout.getVisibility() == View.VISIBLE) {
            hideMissionList();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 상태바 색상 바꾸기
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        setContentView(R.layout.activity_broadcast_start_new);

        // Holds the last chosen category keys and the three stored stream keys.
        prefs = getSharedPreferences(AppController.TAG, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each key falls back to an empty string when it was never saved.
        AppController.getInstance().getUserData().youTubeKey = prefs.getString("YOUTUBE_KEY", "");
        AppController.getInstance().getUserData().twitchKey = prefs.getString("TWITCH_KEY", "");
        AppController.getInstance().getUserData().pandoraKey = prefs.getString("PANDORA_KEY", "");

        cameraId = 1;

        // A new BROADCAST_DATA per screen keeps earlier room settings from carrying over. It must
        // exist before any handler reply or view reads getMAKE_ROOM().
        AppController.getInstance().setMAKE_ROOM(new BROADCAST_DATA());
        AppController.getInstance().getMAKE_ROOM().isCameraType = cameraId;
        // This dialog stays up during the request chain. It is removed by startCamera, by a failed
        // 8001 reply or by the 3315 reply.
        AppController.getInstance().setConnectDialog(new ConnectDialog(NewMakeBroadcastActivity.this));
        // Starts the request chain; every later step is driven from the handler.
        new ROOM_MAKE_INFO().ConnectServer(handler);

        // Kept for the Data Saver check made when start is pressed.
        connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Records that onPause released the camera, so onResume knows to reopen it and setupViews does
     * not open it a second time.
     */
    private boolean cameraPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        AppController.Debug("NewMakeBroadcastActivity - onPause()");

        // The camera is released whenever the screen is not in front, and the preview view is
        // dropped with it.
        releaseCamera();
        cameraPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.Debug("NewMakeBroadcastActivity - onResume()");

        // A null cameraContainer means 3312 has not arrived yet. In that case setupViews will
        // start the camera itself.
        if (cameraPaused && cameraContainer != null) {
            startCamera();
        }
        cameraPaused = false;
    }

    /**
     * Stops the preview and clears the frame callback before releasing the device, so no callback
     * reaches a released camera. The preview view is removed and nulled only when the container
     * exists, so the next startCamera builds a new one.
     */
    public void releaseCamera() {
        if(camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            cameraPreView.getHolder().removeCallback(cameraPreView);
            cameraPreView.setCamera(null);
            camera.release();
            camera = null;
        }

        if (cameraContainer != null) {
            cameraContainer.removeView(cameraPreView);
            cameraPreView = null;
        }
    }

    private void startCamera() {
        surfaceView = findViewById(R.id.surfaceView);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();

        int width = AppController.getInstance().getScreenSize(0);
        // Portrait 16:9 height from the screen width, using integer division: a width of 1080
        // gives 1920 and 720 gives 1280.
        int height = (width * 16) / 9;

        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);

        // A preview view is created only when none is attached, for example on first start or
        // after releaseCamera nulled it.
        if (cameraPreView == null) {
            cameraPreView = new CameraPreView(NewMakeBroadcastActivity.this, surfaceView);
            cameraPreView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT
                    , FrameLayout.LayoutParams.MATCH_PARENT));
            cameraContainer.addView(cameraPreView);
            cameraPreView.setKeepScreenOn(true);
        }

        // Detaches the preview from any earlier camera before that camera is released.
        cameraPreView.setCamera(null);
        if (camera != null) {
            camera.release();
            camera = null;
        }

        // Any RuntimeException from opening or configuring is shown as a toast and logged.
        // Execution then continues with whatever camera value was set.
        if (Camera.getNumberOfCameras() > 0) {
            try {
                camera = Camera.open(cameraId);
                // The same computed angle is used for the on-screen preview and for the rotation
                // parameter of captured images.
                camera.setDisplayOrientation(setCameraDisplayOrientation(NewMakeBroadcastActivity.this
                        , cameraId, camera));
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(setCameraDisplayOrientation(this
                        , cameraId, camera));
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (RuntimeException e) {
                Toast.makeText(NewMakeBroadcastActivity.this
                        , "camera_not_found " + e.getMessage().toString()
                        , Toast.LENGTH_LONG).show();
                AppController.Debug("camera_not_found " + e.getMessage().toString());
            }
        }

        // These steps run even when opening failed. The preview gets null in that case, the dialog
        // is dismissed, and the turn button works again.
        cameraPreView.setCamera(camera);
        AppController.getInstance().removeConnectDialog();
        cameraSwitching = false;

    }

    private void setupViews() {
        cameraContainer = findViewById(R.id.CameraContainer);
        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the camera area hides the keyboard opened by the title field.
                inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
            }
        });

        // ============================================================================================
        // #1. 상단 인터페이스 영역
        // (1) 종료 버튼
        ImageButton closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // (2) 카테고리 설정 영역
        initCategoryViews();

        // (3) 방송 제목 설정 영역
        titleEdit = findViewById(R.id.titleEdit);
        titleCountView = findViewById(R.id.TitleCount);

        // beforeTextChanged saves the old text. If the new text exceeds 40 characters,
        // onTextChanged restores it, and that setText re-enters the watcher with the saved text so
        // the counter still updates. Typing a 41st character reverts to the 40-character snapshot
        // and shows 40.
        titleEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousTitle = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 40) {
                    titleEdit.setText(previousTitle);
                    return;
                }
                titleCountView.setText(String.valueOf(s.length()));
            }
        });

        // Setting the default title fires the watcher, which fills in the character counter.
        titleEdit.setText(String.format(getResources().getString(R.string.broadcast_start_user_name), AppController.getInstance().getUserData().nickName));

        screenTypeCheckBox = findViewById(R.id.screenTypeCheckBox);
        // screenType 2 maps to checked and 1 to unchecked, in both directions.
        screenTypeCheckBox.setChecked(AppController.getInstance().getMAKE_ROOM().screenType == 2);
        screenTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppController.getInstance().getMAKE_ROOM().screenType = isChecked ? 2 : 1;
            }
        });

        //vod 미리보기
        CheckBox vodShow = findViewById(R.id.vodShowCheckbox);
        // vodShowState uses 1 for shown and 0 for hidden.
        vodShow.setChecked((AppController.getInstance().getMAKE_ROOM().vodShowState == 1) ? true : false);
        vodShow.setOnCheckedChangeListener((vod, b) -> {
            AppController.getInstance().getMAKE_ROOM().vodShowState = b ? 1 : 0;
        });
        AppCompatImageButton inBtn = findViewById(R.id.vodInfoBtn);
        AppCompatTextView tvDescription = findViewById(R.id.vodInfo);
        // The info button toggles the description, and tapping the description itself hides it.
        inBtn.setOnClickListener(v -> {
            tvDescription.setVisibility(tvDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        tvDescription.setOnClickListener(v -> v.setVisibility(View.GONE));

        // ============================================================================================
        // #2. 가운데 카메라 뷰 영역
        // 설정 버튼 영역
        LinearLayout buttonLayout = findViewById(R.id.buttonCellLayout);
        // The setting view is given this activity's handler, so anything it sends on that handler
        // goes through the same dispatch.
        settingButtonView = new BroadcastSettingButtonView(NewMakeBroadcastActivity.this, handler, BroadcastSettingButtonView.BROADCAST_SETTING_TYPE_PORT);
        buttonLayout.addView(settingButtonView);

        // 카메라 전환 버튼
        ImageButton turnButton = findViewById(R.id.turnButton);
        turnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps until startCamera clears the flag. This keeps overlapping
                // release/open cycles from happening.
                if (cameraSwitching) {
                    return;
                }

                cameraSwitching = true;
                AppController.getInstance().setConnectDialog(new ConnectDialog(NewMakeBroadcastActivity.this));
                releaseCamera();

                // Flips between camera indices 1 and 0 and writes the new index to the room record
                // before reopening.
                if (cameraId == 1) {
                    cameraId = 0;
                    AppController.getInstance().getMAKE_ROOM().isCameraType = 0;
                } else {
                    cameraId = 1;
                    AppController.getInstance().getMAKE_ROOM().isCameraType = 1;
                }
                startCamera();
            }
        });

        // ============================================================================================
        // #3. 하단 기능 버튼 영역
        TextView startButton = findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConnectivityManager connectivityManager = getConnectivityManager();
                // Only the Data Saver states DISABLED and WHITELISTED go straight to
                // startMakeRoom. ENABLED shows a confirm/cancel dialog whose result comes back as
                // 2080, and any other status does nothing.
                int restrictBackgroundStatus = connectivityManager.getRestrictBackgroundStatus();

                if (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED
                        || restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                    startMakeRoom();
                } else if (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                    new Custom_Dialog(NewMakeBroadcastActivity.this
                            , handler
                            , getString(R.string.network_error_2)
                            , getString(R.string.network_error_3)
                            , getString(R.string.common_confirm)
                            , getString(R.string.common_cancel)
                            , 2080).show();
                }
            }
        });

        // While paused, the camera is started by onResume instead.
        if (!cameraPaused) {
            startCamera();
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    // 카메라 미리보기 회전 각도 계산
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int resultDegrees;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            resultDegrees = (info.orientation + degrees) % 360;
            resultDegrees = (360 - resultDegrees) % 360; // compensate the mirror

        } else { // back-facing
            resultDegrees = (info.orientation - degrees + 360) % 360;
        }

        return resultDegrees;
    }

    // ============================================================================================
    // #4. 방송시작 버튼 클릭시 처리 로직
    private void startMakeRoom() {
        // A second tap while the request is pending only shows a toast.
        if(requested) {
            Toast.makeText(NewMakeBroadcastActivity.this
                    , getResources().getString(R.string.make_broadcast_try)
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        // Accepts 5 to 40 characters inclusive. Only a passing title is copied into the room
        // record.
        if (titleEdit.getText().length() < 5) {
            Toast.makeText(NewMakeBroadcastActivity.this
                    , getResources().getString(R.string.error_message_five_title)
                    , Toast.LENGTH_SHORT).show();
            return;
        } else if (titleEdit.getText().length() > 40) {
            Toast.makeText(NewMakeBroadcastActivity.this
                    , getResources().getString(R.string.error_message_forty_title)
                    , Toast.LENGTH_SHORT).show();
            return;
        } else {
            AppController.getInstance().getMAKE_ROOM().title = titleEdit.getText().toString();
        }

        if (AppController.getInstance().getMAKE_ROOM().categoryData == null) {
            Toast.makeText(NewMakeBroadcastActivity.this
                    ,getResources().getString(R.string.select_category)
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        // A fan room needs a positive ticket count and set and a positive fanLevel. That fanLevel
        // must also equal the id of some fanLevels entry, so fanLevel 3 passes against ids
        // {1,2,3}. With no match the method returns without a toast.
        if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
            boolean check = false;
            if (AppController.getInstance().getMAKE_ROOM().ticket.count <= 0
                    || AppController.getInstance().getMAKE_ROOM().ticket.set <= 0) {
                Toast.makeText(NewMakeBroadcastActivity.this ,
                        getResources().getString(R.string.error_message_knock_ticket)
                        , Toast.LENGTH_SHORT).show();
                return;
            }

            if (AppController.getInstance().getMAKE_ROOM().ticket.fanLevel <= 0) {
                Toast.makeText(NewMakeBroadcastActivity.this
                    , getResources().getString(R.string.help_0)
                    , Toast.LENGTH_SHORT).show();
                return;
            }

            for (int j = 0; j < AppController.getInstance().getMAKE_ROOM().fanLevels.size(); j++) {
                if (AppController.getInstance().getMAKE_ROOM().ticket.fanLevel
                        == AppController.getInstance().getMAKE_ROOM().fanLevels.get(j).id) {
                    AppController.Debug("MakeBroadcastActivity - make(fanLimit) :  " + AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);
                    check = true;
                }
            }

            if (!check){
                return;
            }
        }

        inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        // Saves the chosen category keys so that initCategoryViews preselects them on the next
        // screen. commit writes synchronously.
        prefsEditor.putInt("CATE_PARENT_KEY", AppController.getInstance().getMAKE_ROOM().categoryData.key);
        prefsEditor.putInt("CATE_CHILD_KEY", AppController.getInstance().getMAKE_ROOM().categoryData.childKey);
        prefsEditor.commit();

        // Set before the request goes out and cleared by the 3315 reply.
        requested = true;
        AppController.getInstance().setConnectDialog(new ConnectDialog(NewMakeBroadcastActivity.this));
        HttpConnection.setMission_listHide_use(handler);
    }

    // 카테고리 설정 영역
    private void initCategoryViews() {
        //카테고리 설정 배경 레이아웃
        missionListLayout = findViewById(R.id.missionListLayout);
        missionListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideMissionList();
            }
        });

        //전체 카테고리 레이아웃
        missionListContainer = findViewById(R.id.missionListContainer);
        // The starting category holds only key and childKey. They come from the last saved choice,
        // or from the defaults 21 and 1 when nothing was saved.
        AppController.getInstance().getMAKE_ROOM().categoryData = new THEME_DATA();
        AppController.getInstance().getMAKE_ROOM().categoryData.key = prefs.getInt("CATE_PARENT_KEY", defaultParentKey);
        AppController.getInstance().getMAKE_ROOM().categoryData.childKey = prefs.getInt("CATE_CHILD_KEY", defaultChildKey);

        //카테고리 설정 버튼 컨테이너
        LinearLayout buttonContainer = findViewById(R.id.broadcastTypeButton);

        //카테고리 설정 버튼의 텍스트 부분
        broadcastTypeText = findViewById(R.id.broadcastTypeText);

        // Shows the overlay and its list together; hideMissionList hides both again.
        buttonContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                missionListLayout.setVisibility(View.VISIBLE);
                missionListContainer.setVisibility(View.VISIBLE);
            }
        });

        TextView normalButton = findViewById(R.id.nomalButton);
        TextView panRoomButton = findViewById(R.id.panRoomButton);

        // Does nothing when the room is already normal.
        normalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL) {
                    return;
                }

                setBroadcastType(BROADCAST_DATA.TYPE_NOMAL);
            }
        });

        panRoomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
                    return;
                }

                // Does not switch directly. It asks the server, and the 3314 reply switches to the
                // fan type only when the user's isPCAST_MAKE flag is set.
                HttpConnection.isMakePCASTRoom(handler);
            }
        });
    }

    private void hideMissionList() {
        missionListLayout.setVisibility(View.GONE);
        missionListContainer.setVisibility(View.GONE);
    }

    /**
     * Updates the label, closes the overlay, writes the type into the room record and tells the
     * setting view about it. Values other than the two known types are ignored.
     */
    private void setBroadcastType(int type) {
        if (type == BROADCAST_DATA.TYPE_NOMAL) {
            broadcastTypeText.setText(getResources().getString(R.string.broadcast_type_normal));
            hideMissionList();
            AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_NOMAL;
            settingButtonView.setNomalBroadcast();
        } else if (type == BROADCAST_DATA.TYPE_FAN) {
            broadcastTypeText.setText(getResources().getString(R.string.broadcast_type_pcast));
            hideMissionList();
            AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_FAN;
            settingButtonView.setPanRoomBroadcast();
        }
    }
}
