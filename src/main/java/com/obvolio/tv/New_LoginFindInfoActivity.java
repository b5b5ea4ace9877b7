/*
 * Hosts the find-ID, find-password and change-password pages in one content frame, switching
 * between them with showPage and tracking the active page in currentMode. Each page view is built
 * lazily with messageHandler, and the views and HttpConnection report back by posting messages to
 * that handler. When onActivityResult gets request code 1025, the activity shows a connect dialog
 * and requests the ID list. The 3332 reply then either fills the find-ID page or, in password
 * mode, picks the matching account and moves to the change-password page. Other replies finish the
 * activity with a result for the caller.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.login.ChangePasswordView;
import com.obvolio.tv.login.Find_ID_View;
import com.obvolio.tv.login.Find_Password_View;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

import java.util.ArrayList;

public class New_LoginFindInfoActivity extends BaseActivity {

    FrameLayout contentFrame;

    TextView findIdTab;
    TextView findPasswordTab;
    TextView findIdIndicator;
    TextView findPasswordIndicator;
    /**
     * Read from the FIND_PW extra in onCreate before initViews, because initViews opens page 1
     * when it is true and page 0 otherwise.
     */
    boolean isFindPassword = false; // 비밀번호 찾기로 바로 시작할지 여부

    /**
     * Starts at -1, so no page counts as active until initViews calls showPage. For a non-empty
     * list in mode 2 or -1, the 3332 reply does nothing but remove the connect dialog.
     */
    private int currentMode = -1; // 0 : 아이디 찾기, 1 : 비밀번호 찾기, 2 비밀번호 변경
    Find_ID_View findIdView;
    Find_Password_View findPasswordView;
    ChangePasswordView changePasswordView;

    /**
     * Shared across handler cases and onActivityResult: onActivityResult may pre-fill its id, the
     * 3332 reply may replace it with the matching account, and 7054 and 7053 overwrite it with the
     * message payload.
     */
    USER_DATA userData = new USER_DATA();

    /**
     * Bound to the main looper, so every message is handled on the UI thread where the page views
     * can be touched.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Created up front for the cases that return a result; 7053 and 7051 fill it before
            // setResult.
            Intent intent = new Intent();
            switch (msg.what) {
                case 3332: // 아이디 목록 요청 결과
                    if (msg.arg1 == 1) {
                        ArrayList<USER_DATA> results = (ArrayList<USER_DATA>) msg.obj;
                        if (results != null && results.size() > 0) {
                            // In find-ID mode the whole list goes to the find-ID page for display.
                            if (currentMode == 0) {
                                findIdView.setIDs(results);
                            } else if (currentMode == 1) {
                                // 비밀번호 찾기인데 아이디가 넘어왔음....
                                if (results.size() > 0) {
                                    // Linear scan for the account whose id equals the id
                                    // pre-filled in onActivityResult. The first match replaces
                                    // userData; with no match, userData keeps the pre-filled
                                    // object and its key.
                                    for (int ii = 0; ii < results.size(); ii++) {
                                        if (results.get(ii).id.equals(userData.id)) {
                                            userData = results.get(ii);
                                            break;
                                        }
                                    }
                                    // 회원 키가 있으면 바로 비밀번호 변경 페이지로 이동한다.
                                    if (userData.key > 0) {
                                        // showPage(2) must come before setData, because showPage
                                        // calls reset() on a reused change-password view and would
                                        // clear data set earlier.
                                        showPage(2);
                                        changePasswordView.setData(userData);
                                    } else {
                                        // Without a positive key, the page stays the same and the
                                        // password view is switched to its type 1 state instead.
                                        findPasswordView.setType(1);
                                    }
                                }
                            }
                        } else {
                            // A successful reply with a null or empty list shows an error and
                            // closes the activity without calling setResult.
                            Toast.makeText(New_LoginFindInfoActivity.this, getResources().getString(R.string.signup_null_error), Toast.LENGTH_SHORT).show();
                            AppController.getInstance().removeConnectDialog();
                            finish();
                            return;
                        }
                    } else if (msg.arg1 == 0) {
                        // A failed reply may carry a message string. It is logged and shown only
                        // when non-empty, so a null or empty obj produces nothing beyond the
                        // dialog removal.
                        if (msg.obj != null && ((String)msg.obj).length() > 0) {
                            AppController.Debug("LoginSignupActivity - handleMessage(LOGIN_GET_IDS) : " + ((String)msg.obj));
                            Toast.makeText(New_LoginFindInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Removes the connect dialog set in onActivityResult for both arg1 outcomes.
                    // The empty-list path removes it itself before returning.
                    AppController.getInstance().removeConnectDialog();
                    break;
                case 7054: // 리퀘스트 비밀번호 변경
                    // The payload replaces userData. A null payload closes the activity; otherwise
                    // the change-password page opens with it, again calling showPage before
                    // setData so the reset does not clear the data.
                    userData = (USER_DATA) msg.obj;
                    if (userData != null) {
                        showPage(2);
                        changePasswordView.setData(userData);
                    } else {
                        Toast.makeText(New_LoginFindInfoActivity.this, getResources().getString(R.string.signup_null_error), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    break;
                case 7053:
                    userData = (USER_DATA) msg.obj;
                    if(userData != null){
                        // Returns the found ID and its join type to the caller with RESULT_OK.
                        intent.putExtra("LOGIN_ID", userData.id);
                        intent.putExtra("LOGIN_TYPE", userData.joinType);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Toast.makeText(New_LoginFindInfoActivity.this, getResources().getString(R.string.signup_null_error), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    break;
                case 7051:
                    // Returns RESULT_OK with the SIGNUP extra set to true and closes.
                    intent.putExtra("SIGNUP", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        ImageButton backButton = findViewById(R.id.backImageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findIdTab = findViewById(R.id.find_id_button);
        findPasswordTab = findViewById(R.id.find_password_buuton);
        findIdIndicator = findViewById(R.id.find_id_indicator);
        findPasswordIndicator = findViewById(R.id.find_password_indicator);

        findIdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });
        findPasswordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });

        contentFrame = findViewById(R.id.content_frame);

        showPage(isFindPassword ? 1 : 0);
    }

    /**
     * Makes the given index the active page: clears the frame and adds that page's view, creating
     * it on first use and calling reset() on later visits so each visit starts fresh. Pages 0 and
     * 1 also recolor the tabs and swap the indicators. Page 2 has no tab, so the tab styling stays
     * as the previous page left it. Any other index leaves the frame empty.
     */
    private void showPage(int index) {
        currentMode = index;
        contentFrame.removeAllViews();
        if (currentMode == 0) {
            findIdTab.setTextColor(getResources().getColor(R.color.brand));
            findPasswordTab.setTextColor(Color.parseColor("#999999"));

            findIdIndicator.setVisibility(View.VISIBLE);
            findPasswordIndicator.setVisibility(View.INVISIBLE);

            if (findIdView == null)
                findIdView = new Find_ID_View(New_LoginFindInfoActivity.this, messageHandler);
            else
                findIdView.reset();
            contentFrame.addView(findIdView);
        } else if (currentMode == 1) {
            findPasswordTab.setTextColor(getResources().getColor(R.color.brand));
            findIdTab.setTextColor(Color.parseColor("#999999"));

            findPasswordIndicator.setVisibility(View.VISIBLE);
            findIdIndicator.setVisibility(View.INVISIBLE);

            if (findPasswordView == null)
                findPasswordView = new Find_Password_View(New_LoginFindInfoActivity.this, messageHandler);
            else
                findPasswordView.reset();

            contentFrame.addView(findPasswordView);
        } else if (currentMode == 2) {
            if (changePasswordView == null)
                changePasswordView = new ChangePasswordView(New_LoginFindInfoActivity.this, messageHandler);
            else
                changePasswordView.reset();
            contentFrame.addView(changePasswordView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_find);

        isFindPassword = this.getIntent().getBooleanExtra("FIND_PW", false);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ID lookup starts only for request code 1025 with RESULT_OK and a non-empty
        // partnerAuthResult in AppController; any other result is ignored.
        if(requestCode == 1025) {
            if (resultCode == RESULT_OK) {
                if(AppController.getInstance().partnerAuthResult != null && AppController.getInstance().partnerAuthResult.length() > 0){
                    // The dialog set here is removed when the 3332 reply arrives. In password mode
                    // the typed ID is first copied into userData so that reply can find the
                    // matching account.
                    AppController.getInstance().setConnectDialog(new ConnectDialog(New_LoginFindInfoActivity.this));
                    // 아이디값 미리 넣어주고
                    if(currentMode == 1)
                        userData.id = findPasswordView.getUserID();
                    // 아이디 목록 요청하기.
                    HttpConnection.getIDs(messageHandler);
                }
            }
        }
    }
}
