/*
 * Sets a four-digit app-lock PIN by asking for it twice on a ten-key pad. Each key press goes from
 * onClick through onKeyInput to appendDigit or deleteDigit. These edit pin during the first entry
 * and confirmPin once isConfirming is set, and fill or empty dot1 to dot4 to match the length. The
 * fourth digit of the first entry triggers startConfirm, and the fourth digit of the second
 * triggers checkPinMatch. A match stores the PIN under APP_LOCK in the preferences file named by
 * AppController.TAG and finishes with RESULT_OK; close, next and back finish with RESULT_CANCELED.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    SharedPreferences prefs;                // 셰어드 프리퍼런스
    SharedPreferences.Editor prefsEditor;   // 셰어드 프리퍼런스 에디터

    ImageButton key1,key2, key3, key4, key5, key6, key7, key8, key9, key0, keyDelete;
    ImageView dot1, dot2, dot3, dot4;

    TextView messageText;
    ImageView closeButton;

    /**
     * pin holds the first entry and confirmPin the second; reaching four digits hands control to
     * startConfirm or checkPinMatch.
     */
    String pin = "";
    String confirmPin = "";
    /**
     * Selects which string key presses edit; set by startConfirm and cleared only by resetPin.
     */
    boolean isConfirming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // 셰어드 프리퍼런스 초기화
        prefs = getSharedPreferences(AppController.TAG /*FILENAME*/, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        initViews();

        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // 액티비티 뷰들을 설정한다.
    private void initViews() {
        // 앱 잠금 메시지
        messageText = (TextView)findViewById(R.id.messageTextView);
        // 닫기 버튼
        closeButton = (ImageView)findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // The next button leaves without setting a PIN and reports a cancel, the same as close.
        TextView nextButton = (TextView)findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // 0~9 키
        key1 = (ImageButton)findViewById(R.id.key1);
        key2 = (ImageButton)findViewById(R.id.key2);
        key3 = (ImageButton)findViewById(R.id.key3);
        key4 = (ImageButton)findViewById(R.id.key4);
        key5 = (ImageButton)findViewById(R.id.key5);
        key6 = (ImageButton)findViewById(R.id.key6);
        key7 = (ImageButton)findViewById(R.id.key7);
        key8 = (ImageButton)findViewById(R.id.key8);
        key9 = (ImageButton)findViewById(R.id.key9);
        key0 = (ImageButton)findViewById(R.id.key0);
        // 삭제 키
        keyDelete = (ImageButton)findViewById(R.id.keyDelete);
        // 이벤트 리스너 설정
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        key0.setOnClickListener(this);
        keyDelete.setOnClickListener(this);
        // 인터페이스 설정
        dot1 = (ImageView)findViewById(R.id.dot1);
        dot2 = (ImageView)findViewById(R.id.dot2);
        dot3 = (ImageView)findViewById(R.id.dot3);
        dot4 = (ImageView)findViewById(R.id.dot4);

    }

    // 핀 번호 일치 확인
    private void checkPinMatch() {
        // Both entries must have four digits. Example: 1234 then 1235 differ, so a toast shows and
        // resetPin restarts from the first entry. Entering 1234 twice stores 1234 under APP_LOCK,
        // commits synchronously and finishes with RESULT_OK.
        if ( pin.length() == 4 && confirmPin.length() == 4 ) {
            if ( !pin.equals(confirmPin) ) {
                Toast.makeText(this, getResources().getString(R.string.diff_number), Toast.LENGTH_SHORT).show();
                resetPin();
            } else {
                Toast.makeText(this, getResources().getString(R.string.password_success), Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                prefsEditor.putString("APP_LOCK", pin);
                prefsEditor.commit();
                finish();
            }
        } else {
            resetPin();
        }
    }

    // 한자리 삭제
    private void deleteDigit() {
        // Removes the last digit of the string being edited and empties the dot for that position;
        // for example, a length of 3 becomes 2 and dot3 empties. During confirmation only
        // confirmPin shrinks, so the first PIN cannot be edited from here.
        if ( !isConfirming ) {
            // 첫번째 핀번호 입력 중
            if ( pin.length() == 1 ) {
                pin = "";
                dot1.setImageResource(R.drawable.password_round_empty);
            } else if ( pin.length() == 2 ) {
                pin = pin.substring(0,1);
                dot2.setImageResource(R.drawable.password_round_empty);
            } else if ( pin.length() == 3 ) {
                pin = pin.substring(0,2);
                dot3.setImageResource(R.drawable.password_round_empty);
            } else if ( pin.length() == 4 ) {
                pin = pin.substring(0,3);
                dot4.setImageResource(R.drawable.password_round_empty);
            }
        } else {
            // 두번째 핀번호 입력 중
            if ( confirmPin.length() == 1 ) {
                confirmPin = "";
                dot1.setImageResource(R.drawable.password_round_empty);
            } else if ( confirmPin.length() == 2 ) {
                confirmPin = confirmPin.substring(0,1);
                dot2.setImageResource(R.drawable.password_round_empty);
            } else if ( confirmPin.length() == 3 ) {
                confirmPin = confirmPin.substring(0,2);
                dot3.setImageResource(R.drawable.password_round_empty);
            } else if ( confirmPin.length() == 4 ) {
                confirmPin = confirmPin.substring(0,3);
                dot4.setImageResource(R.drawable.password_round_empty);
            }
        }
    }

    // 키가 눌린 경우
    private void onKeyInput(String button) {
        // Delete on an empty string is ignored here, so deleteDigit is only called with one to
        // four digits.
        if ( button.equals("delete") ) {
            // 삭제 키
            if ( !isConfirming ) {
                // 첫번째 핀번호 입력 중
                if ( pin.length() <= 0 ) return;
            } else {
                // 두번째 핀번호 입력 중
                if ( confirmPin.length() <= 0 ) return;
            }
            deleteDigit();
        } else {
            // 일반 키
            appendDigit(button);
        }
    }

    // 핀번호 점 추가
    private void appendDigit(String digit) {
        // Appends the digit and fills the dot for the new length; for example, a third digit makes
        // the length 3 and fills dot3.
        if ( !isConfirming ) {
            // 첫번째 핀번호 입력 중
            pin += digit;
            if ( pin.length() == 1 ) {
                dot1.setImageResource(R.drawable.password_round);
            } else if ( pin.length() == 2 ) {
                dot2.setImageResource(R.drawable.password_round);
            } else if ( pin.length() == 3 ) {
                dot3.setImageResource(R.drawable.password_round);
            } else if ( pin.length() == 4 ) {
                dot4.setImageResource(R.drawable.password_round);
                // The second entry begins as soon as the first has four digits.
                startConfirm();
            }
        } else {
            // 두번째 핀번호 입력 중
            confirmPin += digit;
            if ( confirmPin.length() == 1 ) {
                dot1.setImageResource(R.drawable.password_round);
            } else if ( confirmPin.length() == 2 ) {
                dot2.setImageResource(R.drawable.password_round);
            } else if ( confirmPin.length() == 3 ) {
                dot3.setImageResource(R.drawable.password_round);
            } else if ( confirmPin.length() == 4 ) {
                dot4.setImageResource(R.drawable.password_round);
                checkPinMatch();
            }
        }
    }

    // 핀번호 확인
    private void startConfirm() {
        // Clears all four dots and switches input to confirmPin without touching pin, which
        // checkPinMatch later compares against.
        messageText.setText(getResources().getString(R.string.password_confirm_msg));
        dot1.setImageResource(R.drawable.password_round_empty);
        dot2.setImageResource(R.drawable.password_round_empty);
        dot3.setImageResource(R.drawable.password_round_empty);
        dot4.setImageResource(R.drawable.password_round_empty);
        isConfirming = true;
    }

    // 핀번호 초기화
    private void resetPin() {
        // Returns to the first-entry state with both strings empty and the setup message restored.
        isConfirming = false;
        pin = "";
        confirmPin = "";
        messageText.setText(getResources().getString(R.string.desc_setup_password));
        dot1.setImageResource(R.drawable.password_round_empty);
        dot2.setImageResource(R.drawable.password_round_empty);
        dot3.setImageResource(R.drawable.password_round_empty);
        dot4.setImageResource(R.drawable.password_round_empty);
    }

    // 백키를 눌렀을때
    @Override
    public void onBackPressed() {
        // Back behaves like the close button.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    // 키가 눌린경우
    @Override
    public void onClick(View v) {
        // Maps each key's view ID to its digit string, or to "delete" for the delete key, and
        // passes it to onKeyInput.
        switch (v.getId()) {
            // 넘버 키
            case R.id.key1:
                onKeyInput("1");
                break;
            case R.id.key2:
                onKeyInput("2");
                break;
            case R.id.key3:
                onKeyInput("3");
                break;
            case R.id.key4:
                onKeyInput("4");
                break;
            case R.id.key5:
                onKeyInput("5");
                break;
            case R.id.key6:
                onKeyInput("6");
                break;
            case R.id.key7:
                onKeyInput("7");
                break;
            case R.id.key8:
                onKeyInput("8");
                break;
            case R.id.key9:
                onKeyInput("9");
                break;
            case R.id.key0:
                onKeyInput("0");
                break;
            // 삭제 버튼
            case R.id.keyDelete:
                onKeyInput("delete");
                break;
        }
    }

}
