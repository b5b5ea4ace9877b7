/*
 * Decides whether the user may open a video and shows what still blocks playback. onCreate takes
 * the VIDEO_DATA and AUTH_DATA extras, and applyAuthSettings shows one row for each unmet
 * requirement: login, password, adult check, purchase, and for type "1" also fan level and ticket.
 * Row buttons start login, the password dialog, adult verification, a ticket request or the
 * purchase screen. Their outcomes come back through onActivityResult or the main-looper handler,
 * which usually calls join_vod again and passes the new AUTH_DATA back into applyAuthSettings. On
 * a cleared check, the handler copies session fields into videoData, calls mvController.moveVideo
 * and finishes.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AUTH_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;

public class AuthCheckActivity extends BaseActivity {
    /**
     * Set to this in onCreate so the anonymous handler and listeners can build Toasts and start
     * login without writing AuthCheckActivity.this.
     */
    Context context;
    /**
     * The video being checked. It is required to be non-null with a non-empty key, and it is
     * updated in place before being handed to the player.
     */
    VIDEO_DATA videoData;
    /**
     * The last AUTH_DATA given to applyAuthSettings, which is forwarded to Purchase_VOD_Activity
     * by both purchase paths.
     */
    AUTH_DATA authData;
    int step = 1;

    LinearLayout adultLayout, loginLayout, passwordLayout, extraLayout, purchaseLayout, fanLevelLayout, ticketLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_check);

        AppController.Debug("AuthCheckActivity - onCreate()");

        this.context = this;

        Intent intent = getIntent();
        videoData = (VIDEO_DATA) intent.getSerializableExtra("VIDEO_DATA");
        AUTH_DATA auth = (AUTH_DATA) intent.getSerializableExtra("AUTH_DATA");

        // A missing extra or an empty key closes the screen before any view or listener exists, so
        // later code can read videoData.key without a null check.
        if (videoData == null || videoData.key.length() <= 0) {
            finish();
            return;
        }

        ImageButton backButton = (ImageButton)findViewById(R.id.header_imagebutton_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Has to run before applyAuthSettings, which sets visibility on the layout fields that
        // initViews assigns; otherwise those fields would still be null.
        initViews();

        // The intent's AUTH_DATA may be null, in which case applyAuthSettings shows err_www and
        // finishes.
        applyAuthSettings(auth);

        // Registers this screen with AppController; onDestroy removes it again.
        AppController.getInstance().addActivity(this) ;

    }

    /**
     * Empty until the password dialog returns text (what 3063). It is then reused when a purchase
     * succeeds (what 3320), so the retried join still carries the password.
     */
    String authKey = "";

    /**
     * Bound to the main looper, so every branch may touch views and show Toasts. Branches are
     * chosen by msg.what, and each branch that does not return ends at the removeConnectDialog
     * call at the bottom.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // viewer check result
            if(msg.what == 3076 || msg.what == 3077) {
                // Removed here as well because the early returns below skip the final
                // removeConnectDialog call.
                AppController.getInstance().removeConnectDialog();
                // arg1 1 carries AUTH_DATA to re-evaluate, and arg1 2 carries AUTH_DATA for a
                // cleared viewer. Any other value carries an optional error string that is only
                // logged, and the screen stays open.
                if(msg.arg1 == 1) {
                    AUTH_DATA auth = (AUTH_DATA)msg.obj;

                    // A joinCount flag other than "true" shows err_view_us and closes the screen.
                    if(auth.joinCount.equals("true") == false) {
                        Toast.makeText(context, getResources().getString(R.string.err_view_us), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Applies only to logged-in users (key > 0). If their blackList flag is
                    // anything but "true", the nickname plus is_restriction is shown and the
                    // screen closes. Guests with key 0 skip this test.
                    if(AppController.getInstance().getUserData().key > 0 && auth.blackList.equals("true") == false) {
                        Toast.makeText(AuthCheckActivity.this, AppController.getInstance().getUserData().nickName + getResources().getString(R.string.is_restriction), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Rebuilds the requirement rows from the fresh data. This may start the
                    // purchase screen, finish, or leave rows visible for the user.
                    applyAuthSettings(auth);

                } else if(msg.arg1 == 2) {
                    // arg2 1 sets isManager to true. Any other value leaves the existing flag as
                    // it was rather than clearing it.
                    int forceView = msg.arg2;
                    if (forceView == 1) {
                        videoData.isManager = true;
                    }

                    // Copies the server's per-session values onto the same VIDEO_DATA object that
                    // the player receives from moveVideo.
                    AUTH_DATA auth = (AUTH_DATA)msg.obj;
                    videoData.chatHost = auth.chatHost;
                    videoData.isPurchaseTicket = auth.isPurchaseTicket;
                    videoData.isFanRoom = auth.isFanRoom;

                    videoData.isFreeze = auth.isFreeze;
                    videoData.dragonSendUsers = auth.dragonSendUsers;
                    videoData.loveSendUsers = auth.loveSendUsers;
                    videoData.hotTime = auth.hotTime;
                    videoData.screenType = auth.screenType;
                    videoData.jsonUserLevelupInfo = auth.jsonUserLevelupInfo;
                    videoData.reCommendCount = auth.reCommendCount;
                    videoData.isQuiz = auth.isQuiz;
                    videoData.viewCount = auth.userCount;
                    videoData.isAdultSticon = auth.isAdultSticon;

                    // finish() after the hand-off keeps this screen off the back stack, so leaving
                    // the player does not return here.
                    AppController.mvController.moveVideo(AuthCheckActivity.this, videoData);


                    finish();

                } else {
                    String errMsg = (String)msg.obj;
                    if (errMsg != null) {
                        AppController.Debug("AuthCheckActivity - handleMessage(msg) : " + errMsg);
                    }
                }

            } else if(msg.what == 3320) {
                // VOD purchase result
                String strMsg = (String)msg.obj;
                // On success the join is retried with the stored authKey. The server message in
                // obj is shown as a Toast for both outcomes.
                if(msg.arg1 == 1) {
                    HttpConnection.join_vod(AuthCheckActivity.this, handler, videoData.key, authKey);
                }
                Toast.makeText(AuthCheckActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            } else if(msg.what == 3063) {
                // password entered in the dialog
                if(msg.arg1 == 2004) {
                    // Only arg1 2004 is acted on. obj then holds the typed password, which is kept
                    // for later retries and sent with join_vod straight away.
                    authKey = (String)msg.obj;
                    HttpConnection.join_vod(AuthCheckActivity.this, handler, videoData.key, authKey);
                }
            } else if(msg.what == 7020) {
                // login result
                if(msg.arg1 == 1) {
                    // Refreshes the main screen's profile only if that activity still exists, then
                    // retries the join with an empty key rather than authKey.
                    if(AppController.getInstance().getMainActivity() != null) {
                        AppController.getInstance().getMainActivity().setProfileData(false);
                    }
                    HttpConnection.join_vod(AuthCheckActivity.this, handler, videoData.key, "");
                }
            } else if(msg.what == 3322) {
                // server result: reload on success, otherwise show the message
                if(msg.arg1 == 1) {
                    // Success retries the join with an empty key. On failure, the error text is
                    // shown only when obj is non-null.
                    HttpConnection.join_vod(AuthCheckActivity.this, handler, videoData.key, "");
                } else {
                    String errMsg = (String)msg.obj;
                    if (errMsg != null) {
                        Toast.makeText(AuthCheckActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if(msg.what == 2040) {
                // add fan dialog confirmed
                if(msg.arg1 == 2004) {
                    // A gold balance of zero or less skips addFan: it shows use_quiz_error_msg and
                    // opens web page "AA". A positive balance sends the "add" request for the
                    // broadcaster key bjKey.
                    if(AppController.getInstance().getUserData().gold <= 0) {
                        Toast.makeText(AuthCheckActivity.this, getResources().getString(R.string.use_quiz_error_msg), Toast.LENGTH_SHORT).show();
                        AppController.moveWebPage(AuthCheckActivity.this, "AA");
                    } else {
                        HttpConnection.addFan(handler, "add", videoData.bjKey);
                    }
                }

            } else if (msg.what == 3321) {
                // fan room ticket info
                Object result = msg.obj;
                // The type of obj depends on arg1: JOIN_FAN_ROOM_DATA when arg1 is 1, otherwise a
                // String. The casts below rely on that pairing.
                if(msg.arg1 == 1) {
                    JOIN_FAN_ROOM_DATA data = (JOIN_FAN_ROOM_DATA) result;
                    if (data != null) {
                        showFanRoomDialog(data);
                    }
                } else {
                    String strResult = (String) result;
                    if(strResult != null) {
                        Toast.makeText(AuthCheckActivity.this, strResult, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 2072) {
                // use ticket dialog confirmed
                if(msg.arg1 == 2004) {
                    // Confirming the ticket dialog sends the "use" action for this video's key.
                    HttpConnection.joinFanRoomTicketProcess(handler, "use", videoData.key);
                }
            } else if(msg.what == 7035) {
                // Opens web page "AA" with request code 1022. When that page returns,
                // onActivityResult fetches user detail for either OK or CANCELED.
                AppController.moveWebPage(AuthCheckActivity.this, "AA", 1022);
            }

            // Shared cleanup for every branch that did not return early.
            AppController.getInstance().removeConnectDialog();

        }
    };


    /**
     * Applies checks in order: a null auth, a server flag other than "true" or an adult_age flag
     * other than "true" each show a Toast and finish. Each remaining flag equal to "true" hides
     * its row and marks that requirement met. Fan level and ticket count only when videoData.type
     * is "1", and are treated as met otherwise. Example: type "2" with login, password and adult
     * all "true" and purchase "false" passes the gate, so the purchase screen opens and this
     * screen closes.
     */
    private void applyAuthSettings(AUTH_DATA auth) {
        AppController.Debug("AuthCheckActivity - authSetting start");

        if (auth == null) {
            Toast.makeText(this, getResources().getString(R.string.err_www), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Stored before the server and age checks, so authData holds this object even when one of
        // those checks closes the screen.
        this.authData = auth;

        if(auth.server.equals("true") == false) {
            Toast.makeText(this, getResources().getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if(auth.adult_age.equals("true") == false) {
            Toast.makeText(this, getResources().getString(R.string.err_content_adult_limit), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        boolean isLogin = false;
        boolean isPW = false;
        boolean isAdult = false;
        boolean isFanLevel = false;
        boolean isHaveTicket = false;

        // login and the other flags use the same rule: only the exact string "true" counts as met.
        if(auth.login.equals("true") == false) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            isLogin = true;
            loginLayout.setVisibility(View.GONE);
        }

        if(auth.password.equals("true") == true) {
            isPW = true;
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
        }

        if (auth.adult.equals("true") == true) {
            isAdult = true;
            adultLayout.setVisibility(View.GONE);
        } else {
            adultLayout.setVisibility(View.VISIBLE);
        }

        // Purchase is tracked apart from the other flags. It is not part of the gate below, so its
        // row can be visible alongside other unmet rows.
        boolean isPurchase = false;
        if(auth.purchase.equals("true") == true) {
            isPurchase = true;
            purchaseLayout.setVisibility(View.GONE);
        } else {
            purchaseLayout.setVisibility(View.VISIBLE);
        }

        if(videoData.type.equals("1")) {
            if(auth.fanLevel.equals("true") == true) {
                isFanLevel = true;
                fanLevelLayout.setVisibility(View.GONE);
            } else {
                fanLevelLayout.setVisibility(View.VISIBLE);
            }

            if(auth.haveTicket.equals("true") == true) {
                isHaveTicket = true;
                ticketLayout.setVisibility(View.GONE);
            } else {
                ticketLayout.setVisibility(View.VISIBLE);
            }
        } else {
            isFanLevel = true;
            isHaveTicket = true;

            fanLevelLayout.setVisibility(View.GONE);
            ticketLayout.setVisibility(View.GONE);
        }


        // Any unmet requirement leaves its row visible and the screen open, waiting for the
        // matching button.
        if (isLogin == false || isPW == false || isAdult == false || isFanLevel == false || isHaveTicket == false) {
            AppController.Debug("AuthCheckActivity - goto Purchase_VOD_Activity fail");
            return;
        }

        if (isPurchase == false) {
            // With no logged-in user, login starts with request 1002 and the method returns
            // without finishing. The screen then stays open to receive that result.
            if(checkLogin() == true) {
                return;
            }
            // Started with startActivity, not for a result, so no 1021 result returns to this
            // screen. The screen finishes at the end of the method.
            Intent intent = new Intent(this, Purchase_VOD_Activity.class);
            intent.putExtra("VIDEO_KEY", videoData.key);
            intent.putExtra("VIDEO_DATA", videoData);
            intent.putExtra("isOnlyPurchase", true);
            intent.putExtra("AUTH_DATA", authData);
            startActivity(intent);
        } else {
            // A blackList flag of "true" returns without finishing. Any other value shows the
            // restriction Toast and falls through to finish().
            if (auth.blackList.equals("true") == true) {
                return;
            } else {
                Toast.makeText(AuthCheckActivity.this, AppController.getInstance().getUserData().nickName + getResources().getString(R.string.is_restriction), Toast.LENGTH_SHORT).show();
            }
        }

        // Reached after starting the purchase screen or after the restriction Toast.
        finish();

    }

    /**
     * Builds the password prompt (vod_view_pw) with what 3063. The handler reads the typed text
     * from it only when arg1 is 2004.
     */
    private void showLoginDialog(){
        Custom_Dialog customDialog = new Custom_Dialog(AuthCheckActivity.this, handler, getResources().getString(R.string.vod_view_pw), getResources().getString(R.string.view_msg),
                getResources().getString(R.string.option_no), getResources().getString(R.string.option_yes),
                3063, false, true);
        customDialog.show();
    }

    /**
     * Returns true, and starts login with request 1002, when there is no user data or the user key
     * is 0 or less. Each caller stops when it gets true, and the login result arrives in
     * onActivityResult.
     */
    private boolean checkLogin(){

        if(AppController.getInstance().getUserData() == null || AppController.getInstance().getUserData().key <= 0){
            AppController.getInstance().goLogin(context, 1002);
            return true;
        }

        return false;
    }

    private void showFanRoomDialog(JOIN_FAN_ROOM_DATA data) {
        // Enough tickets means joinTicketCount <= myTicketCount. For example, needing 3 while
        // holding 5 shows a confirm dialog with what 2072, which the handler turns into a "use"
        // request. Needing 3 while holding 2 opens the shortage dialog with the data.
        if(data.joinTicketCount <= data.myTicketCount) {

            // The message is built from the join text with the broadcaster's nickname, then the
            // required count, a line break, the held-ticket label and the held count.
            String contentMsg = String.format(getResources().getString(R.string.join_fan_join_with_tickets), data.bjNick);

            contentMsg += String.format(getResources().getString(R.string.count), data.joinTicketCount);

            contentMsg += "\n" + getResources().getString(R.string.title_hold_ticket_count) + ": ";

            contentMsg += String.format(getResources().getString(R.string.count), data.myTicketCount);

            Custom_Dialog customDialog = new Custom_Dialog(AuthCheckActivity.this, handler, getResources().getString(R.string.join_fan_title) ,
                    contentMsg,  getResources().getString(R.string.option_no),
                    getResources().getString(R.string.option_yes), 2072);
            customDialog.show();

        } else {
            new Custom_Dialog(AuthCheckActivity.this, handler, getResources().getString(R.string.join_fan_title_shortage), 2041, data).show();
        }
    }

    /**
     * Looks up the requirement rows and their buttons from the layout set in onCreate, and binds
     * one click action to each button.
     */
    private void initViews() {
        adultLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_adult);
        loginLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_login);
        passwordLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_password);
        extraLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_extra);
        purchaseLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_purchase);
        fanLevelLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_fan);
        ticketLayout = (LinearLayout)findViewById(R.id.auth_check_confirm_ticket);

        TextView okAdultButton = (TextView)findViewById(R.id.auth_check_confirm_adult_ok_button);
        TextView okLoginButton = (TextView)findViewById(R.id.auth_check_confirm_login_ok_button);
        TextView okPasswordButton = (TextView)findViewById(R.id.auth_check_confirm_password_ok_button);
        TextView extraJoinbutton = (TextView)findViewById(R.id.auth_check_confirm_extra_join_button);
        TextView purchaseJoinbutton = (TextView)findViewById(R.id.auth_check_confirm_purchase_join_button);
        TextView okFanLevelButton = (TextView)findViewById(R.id.auth_check_confirm_fan_ok_button);
        TextView okTicketButton = (TextView)findViewById(R.id.auth_check_confirm_ticket_ok_button);

        // 성인
        okAdultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin() == true) {
                    return;
                }
                AppController.userAuth(AuthCheckActivity.this, "U", "PLAY");
            }
        });

        // 비회원
        okLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().goLogin(context, 1002);
            }
        });

        // 비번
        okPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginDialog();
            }
        });

        // 팬 가입
        extraJoinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin() == true) {
                    return;
                }

                showJoinConfirm();
            }
        });

        // 팬티켓 구매
        okTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin() == true) {
                    return;
                }

                AppController.getInstance().setConnectDialog(new ConnectDialog(AuthCheckActivity.this));
                HttpConnection.joinFanRoomPurchaseTicket(AuthCheckActivity.this, handler, videoData.key);
            }
        });

        // 팬 등급
        okFanLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin() == true) {
                    return;
                }

                AppController.getInstance().setConnectDialog(new ConnectDialog(AuthCheckActivity.this));
                HttpConnection.joinFanRoomPurchaseTicket(AuthCheckActivity.this, handler, videoData.key);
            }
        });

        // 결제
        purchaseJoinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkLogin() == true) {
                    return;
                }
                Intent intent = new Intent(AuthCheckActivity.this, Purchase_VOD_Activity.class);
                intent.putExtra("VIDEO_KEY", videoData.key);
                intent.putExtra("AUTH_DATA", authData);
                startActivityForResult(intent, 1021);
            }
        });

    }

    /**
     * 입장 전 확인
     */
    private void showJoinConfirm() {
        // Checks login again even though the button already did. When logged in it shows a confirm
        // dialog with what 2040, which the handler turns into addFan or a gold top-up page.
        if(AppController.getInstance().getUserData() != null && AppController.getInstance().getUserData().key > 0) {
            Custom_Dialog customDialog = new Custom_Dialog(AuthCheckActivity.this, handler, getResources().getString(R.string.view_add_title),
                    getResources().getString(R.string.view_add_msg),
                    getResources().getString(R.string.option_no), getResources().getString(R.string.option_yes),
                    2040);
            customDialog.show();
        } else {
            AppController.getInstance().goLogin(context, 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            AppController.getInstance().setConnectDialog(new ConnectDialog(this));
            AppController.Debug("MainActivity - onActivityResult(RESULT_OK)");
            if(requestCode == 1002) {
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_TYPE_LOGIN)");
                if(AppController.getInstance().getMainActivity() != null) {
                    AppController.getInstance().getMainActivity().setLogin(true, true);
                }
            } else if(requestCode == 1001){
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_TYPE_SIGNUP)");
                if(AppController.getInstance().getMainActivity() != null) {
                    AppController.getInstance().getMainActivity().setLogin(true, true);
                }
            } else if(requestCode == 1022) {

                HttpConnection.userDetailInfo(handler);
                return;

            } else if(requestCode == 1021) {
                HttpConnection.join_purchaseVOD(handler, videoData.key);
                return;
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            AppController.Debug("MainActivity - onActivityResult(RESULT_CANCELED)");
            if(requestCode == 1002) {
                // Replaces the stored user with a new, empty USER_DATA after the login screen was
                // backed out of.
                AppController.getInstance().setUserData(new USER_DATA());
                return;
            } else if(requestCode == 1001){
                AppController.getInstance().setUserData(new USER_DATA());
                return;
            } else if(requestCode == 1022) {
                AppController.getInstance().setConnectDialog(new ConnectDialog(this));
                HttpConnection.userDetailInfo(handler);
                return;
            } else if(requestCode == 1021) {
                return;
            }
            AppController.getInstance().setConnectDialog(new ConnectDialog(this));
        } else {
            return;
        }

        // Reached for RESULT_OK with 1002, 1001 or an unlisted code, and for RESULT_CANCELED with
        // an unlisted code. The retry passes an empty key, not authKey.
        HttpConnection.join_vod(AuthCheckActivity.this, handler, videoData.key, "");

    }


    @Override
    protected void onDestroy() {

        // Removes the registration added in onCreate. This also runs when onCreate finished early,
        // before addActivity was called.
        AppController.getInstance().removeActivity(this) ;

        super.onDestroy();
    }

}
