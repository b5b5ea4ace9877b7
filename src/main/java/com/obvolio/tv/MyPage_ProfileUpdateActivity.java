/*
 * Edits the cached user profile: nickname, email, phone, address and event consent. A filter
 * limits what can be typed into the nickname. On save, the fields are validated in order and sent
 * through HttpConnection, and the reply handler copies the entered values into AppController's
 * user data on success. The saving flag blocks double submission while a request is pending.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPage_ProfileUpdateActivity extends BaseActivity {
	EditText nickNameInput, emailInput, phoneInput, addressInput;
	CheckBox eventAgreeCheck;
	TextView saveButton;
	
	/**
	 * Runs on each inserted chunk. Deletions pass through, and a lone space gets its own alert.
	 * Any other chunk must match the pattern as a whole, so a pasted text with one disallowed
	 * character is dropped entirely. Returning "" inserts nothing; returning null keeps the input.
	 */
	public InputFilter nickInputCheck = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source.length() <= 0)
				return null;

			Toast toast;
			if (source.equals(" ")) {
				toast = Toast.makeText(
						MyPage_ProfileUpdateActivity.this,
						getResources().getString(R.string.setting_nickname_space_alert),
						Toast.LENGTH_SHORT);
			} else {
				// One or more letters, digits or characters from the ranges listed in the pattern.
				Pattern pattern = Pattern
						.compile("^[a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3\u318d\u119e\u11a2\u2022\u2025a\u00b7\ufe55]+$");

				Matcher matcher = pattern.matcher(source);

				boolean checkResult = matcher.matches();
				if (checkResult) {
					return null;
				} else {
					toast = Toast.makeText(
							MyPage_ProfileUpdateActivity.this,
							getResources().getString(
									R.string.signup_filter_nickname),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
			}
			toast.show();

			return "";
		}
	};

	/**
	 * Counts code points above 255 as 2 and others as 1, and requires a total of 4 to 12. For
	 * example, "abcd" gives 4 and passes; seven wide characters give 14 and fail.
	 */
	private boolean checkNickNameLength(String nick) {
		int charLength = 0;
		for (int i = 0, len = nick.length(); i < len; i++) {
			if (nick.codePointAt(i) > 255) // 2바이트일경우 2를 더해준다.
				charLength += 2;
			else
				charLength += 1;// 1바이트일경우 그냥 1만 더해준다.
		}

		AppController.Debug("HttpConnection - nickLengthCheck(charLength) : "
				+ charLength);
		if (charLength < 4 || charLength > 12) {
			Toast.makeText(MyPage_ProfileUpdateActivity.this,
					getResources().getString(R.string.signup_check_nickname),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	boolean saving = false;

	/**
	 * Checks run in order: nickname present, nickname length, email format, then phone length;
	 * each failure shows a toast and clears saving.
	 */
	private void submitProfileUpdate() {

		saving = true;

		if (nickNameInput.getText().toString().length() <= 0) {
			Toast.makeText(MyPage_ProfileUpdateActivity.this,
					R.string.signup_check_nickname,
					Toast.LENGTH_SHORT).show();

			saving = false;
			return;
		} else {
			if (!checkNickNameLength(nickNameInput.getText().toString())) {

				saving = false;
				return;
			}
		}

		// 이메일
		if (emailInput.getText().toString().length() > 0) {

			if (!checkEmailForm(emailInput.getText().toString())) {
				Toast.makeText(this,
						getResources().getString(R.string.check_email_check2),
						Toast.LENGTH_SHORT).show();
				saving = false;
				return;
			}
		}

		if (phoneInput.getText().toString().length() > 0) {
			// A non-empty phone needs at least 10 characters: "0101234567" passes, "010123456"
			// fails.
			if (phoneInput.getText().toString().length() < 10) {
				// 10자리 미만 확인
				Toast.makeText(this,
						getResources().getString(R.string.pass_phone_number2),
						Toast.LENGTH_SHORT).show();
				saving = false;
				return;
			}
		}
		// Checked even when the phone is empty, which passes because its length is 0.
		if (phoneInput.getText().toString().length() > 11) {
			// 11자리 초과
			Toast.makeText(this,
					getResources().getString(R.string.pass_phone_number2),
					Toast.LENGTH_SHORT).show();
			saving = false;
			return;
		}

		String eventAgree = "N";

		if (eventAgreeCheck.isChecked()) {
			eventAgree = "Y";
		}

		// The request goes out only if email, phone or address is filled; a nickname alone just
		// clears saving without sending.
		if (emailInput.getText().toString().length() > 0
				|| phoneInput.getText().toString().length() > 0
				|| addressInput.getText().toString().length() > 0) {
			HttpConnection.updateProfile(
					responseHandler,
					nickNameInput.getText().toString(),
					AppController.getInstance().getUserData().currentPassword,
					emailInput.getText().toString(), eventAgree, phoneInput
							.getText().toString(), addressInput.getText()
							.toString());
		} else {
			saving = false;
		}
	}

	private final Handler responseHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			// 3065: profile update response
			if (msg.what == 3065) {

				// On success the cache is overwritten with the entered values, so it matches what
				// was sent without a reload.
				if (msg.arg1 == 1) {
					AppController.getInstance().getUserData().nickName = nickNameInput
							.getText().toString();

					AppController.getInstance().getUserData().email = emailInput
							.getText().toString();

					AppController.getInstance().getUserData().phoneNumber = phoneInput
							.getText().toString();

					if (eventAgreeCheck.isChecked()) {
						AppController.getInstance().getUserData().eventAgree = "Y";
					} else {
						AppController.getInstance().getUserData().eventAgree = "N";
					}

					AppController.getInstance().getUserData().address = addressInput
							.getText().toString();

					String message = (String) msg.obj;

					if (message != null && message.length() > 0)
						Toast.makeText(MyPage_ProfileUpdateActivity.this,
								message, Toast.LENGTH_SHORT).show();

					// RESULT_OK tells the calling screen that the profile changed.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					String message = (String) msg.obj;

					if (message != null && message.length() > 0)
						Toast.makeText(MyPage_ProfileUpdateActivity.this,
								message, Toast.LENGTH_SHORT).show();
				}

			}

			// Cleared after any message, so another save is possible.
			saving = false;
		}
	};

	public boolean checkEmailForm(String email) {
		String format = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$";

		return Pattern.matches(format, email);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_change_profile);

		ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		nickNameInput = (EditText) findViewById(R.id.signup_nick_name);
		// The filter is installed before setText, so the stored nickname also passes through it.
		nickNameInput.setFilters(new InputFilter[] { nickInputCheck });
		nickNameInput.setText(AppController.getInstance().getUserData().nickName);
		emailInput = (EditText) findViewById(R.id.setting_change_email_input1);
		phoneInput = (EditText) findViewById(R.id.signup_phone_number);
		addressInput = (EditText) findViewById(R.id.settins_change_address_input1);
		eventAgreeCheck = (CheckBox) findViewById(R.id.signup_agree_event);

		saveButton = (TextView) findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (saving)
					return;

				submitProfileUpdate();
			}
		});

		// Shows the stored email if it is valid; otherwise it falls back to the account id.
		if (AppController.getInstance().getUserData().email.length() > 0
				&& checkEmailForm(AppController.getInstance().getUserData().email))
			emailInput.setText(AppController.getInstance().getUserData().email);
		else
			emailInput
					.setText(AppController.getInstance().getUserData().id);

		if (AppController.getInstance().getUserData().phoneNumber.length() > 0) {
			// Dashes are removed from the cached phone number as well, so "010-1234-5678" becomes
			// "01012345678", which has 11 characters and passes the length checks.
			AppController.getInstance().getUserData().phoneNumber = AppController
					.getInstance().getUserData().phoneNumber.replace("-", "");
			phoneInput.setText(
					AppController.getInstance().getUserData().phoneNumber);
		}

		if (AppController.getInstance().getUserData().address.length() > 0)
			addressInput.setText(AppController.getInstance().getUserData()
					.address);

		if (AppController.getInstance().getUserData().eventAgree.equals("Y"))
			eventAgreeCheck.setChecked(true);
		else
			eventAgreeCheck.setChecked(false);

		AppController.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
