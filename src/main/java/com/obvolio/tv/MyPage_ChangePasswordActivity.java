/*
 * Lets the user change their password. Both entries are checked locally, then the stored current
 * password and the new one are sent through HttpConnection, and the reply arrives on a main-thread
 * Handler. The inProgress flag blocks resubmission until any reply comes back.
 */
package com.obvolio.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;

public class MyPage_ChangePasswordActivity extends BaseActivity {
	EditText newPasswordInput, confirmPasswordInput;
	
	boolean inProgress = false;

	/**
	 * Both fields need at least 4 characters ("abc" is rejected) and must match exactly before a
	 * request is sent.
	 */
	private void submitPasswordChange() {

		if (newPasswordInput.getText().length() < 4
				|| confirmPasswordInput.getText().length() < 4) {

			Toast.makeText(
					MyPage_ChangePasswordActivity.this,
					R.string.setting_change_password_alert,
					Toast.LENGTH_SHORT).show();

			return;
		}
		if (!newPasswordInput.getText().toString()
				.equals(confirmPasswordInput.getText().toString())) {
			Toast.makeText(this,
					getResources().getString(R.string.setting_check_password),
					Toast.LENGTH_SHORT).show();

			return;
		}

		// Set only once validation passes; the handler clears it on any message.
		inProgress = true;

		// The current password comes from the cached user data, not from the user's input.
		HttpConnection.changePassword(
				responseHandler,
				AppController.getInstance().getUserData().currentPassword,
				newPasswordInput.getText().toString());
	}

	/**
	 * Bound to the main looper, so the toast and finish always run on the UI thread.
	 */
	private final Handler responseHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			// 3060: password change response
			if (msg.what == 3060) {
				Toast.makeText(MyPage_ChangePasswordActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();

				// arg1 == 1 means success and closes the screen; otherwise only the server message
				// is shown.
				if (msg.arg1 == 1) {
					finish();
				}
			}
			// Reset for every message, including ones with other what codes.
			inProgress = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_change_password);

		ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView idText = (TextView) findViewById(R.id.setting_change_password_txt1);
		idText.setText(AppController.getInstance().getUserData().id);
		newPasswordInput = (EditText) findViewById(R.id.setting_change_password_input1);
		confirmPasswordInput = (EditText) findViewById(R.id.setting_change_password_input2);
		TextView saveButton = (TextView) findViewById(R.id.confirm_button);

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (inProgress)
					return;

				submitPasswordChange();
			}
		});

		// Registered here and removed in onDestroy so AppController can track open activities.
		AppController.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
