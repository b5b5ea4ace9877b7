/*
 * Runs the login and signup screen: a login form, a signup form with phone verification, a profile
 * pane, a banner pager and Google sign-in. onCreate only requests the country list, and the views
 * are built in initViews once the 7300 reply succeeds; if it fails, the screen closes. Every
 * server reply arrives on responseHandler, which clears networkBusy and the connect dialog and
 * then chains the next request: id check, nick check, signup, then device key registration, whose
 * 807 reply closes the screen with RESULT_OK. The fields userData, idChecked, nickChecked and the
 * cached countryCode, phoneNumber and authNumber carry state between these steps, and changeView
 * switches among the three panes.
 */
package com.obvolio.tv;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.obvolio.tv.data.Adapter_Login_BANNER;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.CountrySpinnerAdapter;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.login.CheckPassword;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.outlogin.GoogleLogin;
import com.obvolio.tv.view.Custom_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class New_GlobalLoginSignupActivity extends BaseActivity {

	LinearLayout loginTab, loginView, signupView, userDataView;
	TextView signupTab, signupTV;
	/**
	 * Read from the "SIGNUP" intent extra in onCreate; initViews uses it to choose the first pane.
	 */
	boolean startAsSignup = false;
	/**
	 * Pane identifiers passed to changeView and kept in currentType: the login form, the signup
	 * form shown with the phone verification views, and the user data pane.
	 */
	public static final int LOGIN_SIGNUP_TYPE_LOGIN = 0;
	public static final int LOGIN_SIGNUP_TYPE_AUTH = 1;
	public static final int LOGIN_SIGNUP_TYPE_USER_DATA = 2;
	/**
	 * Starts at -1, which matches no pane, so the first changeView call in initViews is never
	 * skipped by its same-type check.
	 */
	private int currentType = -1;
	LinearLayout sectionLayoutOne, sectionLayoutTwo, sectionLayoutThree;
	EditText id_signupEditText, nickEditText,
			first_pwdET, pwd_repeatEditText, loginPwdET, loginIdET, authET,
			phoneNumET;
	CheckBox saveIDCB, autoLoginCB, agreeCB;
	RadioButton maleRadioButton, femaleRadioButton;

	TextView birthDateTextView, checkAuthTV, authRequestTV,
			btn_google_TV;
	Spinner countryListSpinner;

	/**
	 * Blocks double submission from the login and signup buttons. It is set before a request,
	 * cleared at the start of every handled message and cleared again in loginResult.
	 */
	boolean networkBusy = false;
	/**
	 * The record being built for login or signup. Choosing the signup tab or the login pane
	 * replaces it with a fresh instance whose joinType is "P". A social check reply that finds no
	 * account copies in the provider's id and joinType.
	 */
	USER_DATA userData = new USER_DATA();
	/**
	 * Each flag becomes true only after the server reports that the value is free. Both are reset
	 * when the login or signup pane is shown. Once both are true, the signup button goes straight
	 * to requestGlobalSignup.
	 */
	boolean idChecked = false, nickChecked = false;

	DatePickerDialog birthDatePickerDialog;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year,
				int monthOfYear, int dayOfMonth) {

			AppController.Debug("SignupView - onDateSet(year) : " + year);
			AppController.Debug("SignupView - onDateSet(monthOfYear) : "
					+ monthOfYear);
			AppController.Debug("SignupView - onDateSet(dayOfMonth) : "
					+ dayOfMonth);

			// The picker's month is zero-based, as GregorianCalendar expects, so it is passed
			// through unchanged. For example, picking 5 March 1990 arrives as (1990, 2, 5), is
			// shown as "1990-03-05" and is stored in userData.birth as "19900305".
			GregorianCalendar calendar = new GregorianCalendar(year,
					monthOfYear, dayOfMonth);

			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat birthFormat = new SimpleDateFormat("yyyyMMdd");

			String strDate = formatter.format(calendar.getTime());
			String birthValue = birthFormat.format(calendar.getTime());

			birthDateTextView.setText(strDate);
			userData.birth = birthValue;

			AppController.Debug("SignupView - onDateSet(strDate) : " + strDate);
			AppController.Debug("SignupView - onDateSet(userData.birth) : "
					+ userData.birth);
		}
	};

	/**
	 * Bound to the main looper, so replies posted from network code can update views directly. The
	 * first two statements run for every message; cases that start another request set networkBusy
	 * back to true.
	 */
	private final Handler responseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AppController.getInstance().removeConnectDialog();
			
			networkBusy = false;

			AppController.Debug("New_LoginSignupActivity - handleMessage(isNetWork) : "
					+ networkBusy);
			AppController.Debug("LoginSignupActivity - handleMessage(msg.what) : "
					+ msg.what);
			String serverMsg;

			switch (msg.what) {
			case 2060: // login banner clicked
				// bannerIndex is the page last reported by the pager's onPageSelected. The link is
				// followed only when it is non-null and non-empty.
				if (AppController.getInstance().getLoginBannerData().get(bannerIndex).linkURL != null
						&& AppController.getInstance().getLoginBannerData().get(bannerIndex).linkURL
								.length() > 0) {
					handleLink(AppController.getInstance().getLoginBannerData().get(bannerIndex).linkURL);
				}
				break;
			case 7018: // login result
				AppController.getInstance().removeConnectDialog();
				loginResult(msg.arg1, (String) msg.obj);
				break;

			case 7017: // signup result

				AppController.Debug("LoginSignupActivity - signup(handleMessage) : "
						+ msg.arg1);

				// arg1 0 is a failure: the server message is shown, or login_fail if there is
				// none. arg1 1 is a success. Other values do nothing.
				switch (msg.arg1) {
				case 0:
					serverMsg = (String) msg.obj;
					if (serverMsg != null && serverMsg.length() > 0) {
						Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(New_GlobalLoginSignupActivity.this,
								R.string.login_fail, Toast.LENGTH_SHORT)
								.show();
					}
					break;

				case 1:
					// On success the new account's key is stored and auto login is switched on
					// regardless of the checkbox. Then a sign_up event is logged and device key
					// registration starts.
					prefsEditor
							.putInt("USER_KEY",
									AppController.getInstance().getUserData().key)
							.commit();
					prefsEditor.putBoolean("AUTO_LOGIN", true);
					prefsEditor.commit();
					serverMsg = (String) msg.obj;
					if (serverMsg != null && serverMsg.length() > 0) {
						Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(New_GlobalLoginSignupActivity.this,
								R.string.signup_fail, Toast.LENGTH_SHORT)
								.show();
					}

					AppController.Debug("LoginSignupActivity - signup(HANDLER_MSG_SIGNUP)_joinType : "
							+ AppController.getInstance().getUserData().joinType);

					AppController.getInstance().setFireBaseLog(
							New_GlobalLoginSignupActivity.this,
							"sign_up",
							AppController.getInstance().getUserData().joinType);
					
					// register the device key
					HttpConnection.setDeviceKey(responseHandler);
						
					break;
				}
				break;

			case 7031: // social login check
				AppController.Debug("LoginSignupActivity - handleMessage(HANDLER_MSG_SOCIAL_LOGIN_CHECK)_msg.arg1 : "
						+ msg.arg1);
				// arg1 1 means an account exists. If its userCI is the string "false", the user is
				// sent to the signup pane; otherwise it is handled as a login. arg1 2 means there
				// is no account yet, and msg.obj is a USER_DATA rather than a String. Any other
				// value goes to loginResult, where 0 shows a toast.
				switch (msg.arg1) {
				case 1:
					if (AppController.getInstance().getUserData().userCI != null
							&& AppController.getInstance().getUserData().userCI
									.equals("false")) {
						changeView(LOGIN_SIGNUP_TYPE_AUTH);
					} else {
						loginResult(msg.arg1, (String) msg.obj);
					}
					break;
				case 2:
					// The provider id and joinType copied here make changeView lock and pre-fill
					// the id and password fields, and make the signup button skip their checks.
					userData.id = ((USER_DATA) msg.obj).id;
					userData.joinType = ((USER_DATA) msg.obj).joinType;
					changeView(LOGIN_SIGNUP_TYPE_USER_DATA);
					break;
				default:
					loginResult(msg.arg1, (String) msg.obj);
					break;
				}
				break;

			case 807: // device key registered
				AppController.Debug("New_LoginSignupActivity - handleMessage(SET_DEVICEKEY) : "
						+ msg.arg1);
				
				// If the user data pane is showing, as after a signup, moveWebPage is called with
				// "AK" before the screen returns RESULT_OK and closes. From the other panes it
				// just closes.
				if (currentType == LOGIN_SIGNUP_TYPE_USER_DATA) {
					AppController.getInstance().moveWebPage(
							New_GlobalLoginSignupActivity.this, "AK");
				}
				
				setResult(RESULT_OK);
				finish();
				
				break;
			case 3330: // id duplicate check
				// arg1 1 means the check ran, and msg.obj holds a Boolean that is true when the id
				// already exists. If the id is free, the nickname check is chained right away.
				// networkBusy is raised again because the handler cleared it above. The return
				// skips the id_in_use toast below.
				if (msg.arg1 == 1) {
					boolean isExistID = (Boolean) msg.obj;
					
					AppController.Debug("New_LoginSignupActivity - handleMessage(LOGIN_SIGNUP_ID_CHECK)_result : "
							+ isExistID);
					if (isExistID == false) {
						idChecked = true;
						
						networkBusy = true;
						HttpConnection.nickCheck(responseHandler, nickEditText.getText().toString());
						
						return;
					}
				} else {
					idChecked = false;
					serverMsg = (String) msg.obj;
					if (serverMsg != null && serverMsg.length() > 0) {
						AppController.Debug("New_LoginSignupActivity - handler(LOGIN_SIGNUP_ID_CHECK)_errorMSG : "
								+ serverMsg);
						Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				idChecked = false;
				Toast.makeText(
						New_GlobalLoginSignupActivity.this,
						getResources().getString(R.string.id_in_use),
						Toast.LENGTH_SHORT).show();
				break;
				
			case 3331: // nickname duplicate check
				// Works like the id check. A free nickname marks nickChecked and continues
				// straight into requestGlobalSignup. A taken one falls through to the nick_in_use
				// toast.
				if (msg.arg1 == 1) {
					boolean isExistNick = (Boolean) msg.obj;
					
					if (isExistNick == false) {
						nickChecked = true;
						
						requestGlobalSignup();
						
						return;
					}
				} else {
					nickChecked = false;
					serverMsg = (String) msg.obj;
					if (serverMsg != null && serverMsg.length() > 0) {
						AppController.Debug("New_LoginSignupActivity - handler(LOGIN_SIGNUP_NICK_CHECK)_errorMSG : "
								+ serverMsg);
						Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				nickChecked = false;
				Toast.makeText(
						New_GlobalLoginSignupActivity.this,
						getResources().getString(R.string.nick_in_use),
						Toast.LENGTH_SHORT).show();
				break;

			case 3334: // check result; true continues to signup
				// On a successful reply, true continues into requestGlobalSignup and false shows
				// recommender_invalid. A failed request only shows the server message.
				if (msg.arg1 == 1) {
					if ((Boolean) msg.obj) {
						requestGlobalSignup();
						
						return;
					}
					Toast.makeText(
							New_GlobalLoginSignupActivity.this,
							getResources().getString(R.string.recommender_invalid),
							Toast.LENGTH_SHORT).show();
				} else {
					serverMsg = (String) msg.obj;
					if (serverMsg != null && serverMsg.length() > 0) {
						AppController.Debug("New_LoginSignupActivity - handler(LOGIN_SIGNUP_ID_CHECK)_errorMSG : "
								+ serverMsg);
						Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case 7032: // social login
				// On success a sign_up event is logged and the server message is shown before
				// loginResult stores the login. Every arg1 still goes through loginResult, which
				// shows the failure toast for 0.
				if (msg.arg1 == 1) {
					AppController.getInstance().setFireBaseLog(
							New_GlobalLoginSignupActivity.this,
							"sign_up",
							AppController.getInstance().getUserData().joinType);
					AppController.Debug("LoginSignupActivity - handleMessage(HANDLER_MSG_SOCIAL_LOGIN)_joinType : "
							+ AppController.getInstance().getUserData().joinType);

					String socialLoginMsg = (String) msg.obj;
					if (socialLoginMsg != null && socialLoginMsg.length() > 0) {
						Toast.makeText(New_GlobalLoginSignupActivity.this, socialLoginMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
				loginResult(msg.arg1, (String) msg.obj);
				break;
			case 3044: // web url received
				
				// Answers getWebURL calls from handleLink's webview branch: the returned url opens
				// in WebActivity. A failure is silent.
				if (msg.arg1 == 1) {
					String url = (String) msg.obj;
					AppController.Debug("LoginSignupActivity - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : " + url);
					Intent intentUrl = new Intent(New_GlobalLoginSignupActivity.this, WebActivity.class);
					intentUrl.putExtra("URL", url);
					startActivity(intentUrl);
					
				}
				
				break;
			case 7300: // country list received
				
				AppController.getInstance().removeConnectDialog();
				
				// initViews runs only here, so none of the view fields are assigned until the
				// country list arrives. A failure shows the server message and returns
				// RESULT_CANCELED.
				if (msg.arg1 == 1) {
					initViews();
				} else {
					serverMsg = (String) msg.obj;
					if (serverMsg != null && serverMsg.length() > 0) {
						Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
								Toast.LENGTH_SHORT).show();
					}
					
					setResult(RESULT_CANCELED);
					finish();
				}
				
				break;
			case 7301: // auth number requested
				
				// Unlike most replies here, arg1 0 means success. The country code and phone
				// number are cached at this moment, so later edits to the phone field do not
				// change what is sent with the auth check and the signup. A failure clears them,
				// which makes the check button do nothing.
				if (msg.arg1 == 0) {
				
					countryCode = AppController.getInstance().getCountryData().get(countryListSpinner.getSelectedItemPosition()).code;
					phoneNumber = phoneNumET.getText().toString();
					
					AppController.Debug("LoginSignupActivity - handleMessage(HANDLER_MSG_REQUEST_AUTH_NUMBER)_countryCode : "
							+ countryCode);
					AppController.Debug("LoginSignupActivity - handleMessage(HANDLER_MSG_REQUEST_AUTH_NUMBER)_phoneNumber : "
							+ phoneNumber);
				} else {
					countryCode = "";
					phoneNumber = "";
				}
				
				serverMsg = (String) msg.obj;
				if (serverMsg != null && serverMsg.length() > 0) {
					Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
							Toast.LENGTH_SHORT).show();
					
				}
				
				break;
				
			case 7302: // auth number checked
				
				// arg1 0 is success: the typed code is kept for signup and the user data pane
				// opens. On failure authNumber is cleared, so a later signup would send an empty
				// code.
				if (msg.arg1 == 0) {
					authNumber = authET.getText().toString();
					changeView(LOGIN_SIGNUP_TYPE_USER_DATA);
				} else {
					authNumber = "";
				}
				
				serverMsg = (String) msg.obj;
				if (serverMsg != null && serverMsg.length() > 0) {
					Toast.makeText(New_GlobalLoginSignupActivity.this, serverMsg,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
	};

	private void initCountryAndPhoneViews() {
		
		countryListSpinner = (Spinner) findViewById(R.id.mv_spinner_countryCode);
		
		// The drop-down is 80% of getScreenSize(0) minus the margin, truncated. For example, 1080
		// minus a 40 px margin is 1040, and 1040 × 0.8 gives 832 px.
		int spinnerWidth = (int) ((AppController.getInstance()
				.getScreenSize(0) - getResources()
				.getDimensionPixelSize(R.dimen.country_spinner_margin)) * 0.8f);
		countryListSpinner.setDropDownWidth(spinnerWidth);
		// 50 dp converted to pixels for the current density, e.g. 150 px at density 3.0, so the
		// list opens below the spinner.
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
		countryListSpinner.setDropDownVerticalOffset(pixel);
		
		CountrySpinnerAdapter countrySpinnerAdapter = new CountrySpinnerAdapter(this);
		countryListSpinner.setAdapter(countrySpinnerAdapter);
		countryListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				AppController.Debug("SearchActivity - onItemSelected(position) : " + index);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		phoneNumET = (EditText) findViewById(R.id.mv_editText_phoneNum);
		authET = (EditText) findViewById(R.id.mv_editText_auth);
		
		// The watcher reads authRequestTV only when the text changes. That field is assigned
		// below, before initViews calls changeView, which clears this field and fires the watcher.
		phoneNumET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					authRequestTV.setBackgroundColor(Color.parseColor("#fb2f86"));
				} else {
					authRequestTV.setBackgroundColor(Color.parseColor("#999999"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		authRequestTV = (TextView) findViewById(R.id.btn_reauest_auth);

		authRequestTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty phone field is ignored. The spinner's selected position is used as an
				// index into getCountryData() to get the code sent.
				if (phoneNumET.getText().toString().length() <= 0) {
					return;
				}

				HttpConnection.setRequestAuthNumber(
						responseHandler, AppController.getInstance()
								.getCountryData()
								.get(countryListSpinner.getSelectedItemPosition()).code,
						phoneNumET.getText().toString());
			}
		});

		checkAuthTV = (TextView) findViewById(R.id.btn_check_authNumber);

		checkAuthTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Uses the values cached by a successful 7301 reply, not the current field, so the
				// button does nothing until an auth number has been requested successfully.
				if (phoneNumber.length() <= 0) {
					return;
				}

				if (authET.getText().toString().length() <= 0) {
					return;
				}

				HttpConnection.setCheckAuthNumber(
						responseHandler, countryCode, phoneNumber, authET
								.getText().toString());
			}
		});

	}

	private void initBanner() {
		bannerFrame = (FrameLayout) findViewById(R.id.login_top_banner_layout);
		// The banner is shown only when banner data exists and is non-empty; otherwise its frame
		// is removed from the layout.
		if (AppController.getInstance().getLoginBannerData() != null
				&& AppController.getInstance().getLoginBannerData().size() > 0) {
			bannerFrame.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerFrame
					.getLayoutParams();
			int mBannerHeight = AppController.getInstance()
					.getScreenSize(0)
					- getResources().getDimensionPixelSize(
							R.dimen.page_margin);
			// Keeps a 505:1080 height-to-size ratio with integer math. For example, a size of 1040
			// gives 1040 × 505 / 1080 = 486 px.
			mBannerHeight = (mBannerHeight * 505) / 1080;
			params.height = mBannerHeight;
			bannerFrame.setLayoutParams(params);

			LinearLayout login_page_indicator = (LinearLayout) findViewById(R.id.login_page_indicator);
			ViewPager bannerPager = (ViewPager) findViewById(R.id.login_banner_Pager);
			// The adapter gets responseHandler, the same handler that processes the 2060 banner
			// case.
			bannerPager.setAdapter(new Adapter_Login_BANNER(New_GlobalLoginSignupActivity.this, responseHandler));
			createPageIndicators(AppController.getInstance()
					.getLoginBannerData().size(), login_page_indicator);
			bannerPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int index) {
							// bannerIndex is used both by the 2060 case and by handleLink's
							// fallback for plain links.
							updatePageIndicator(index);
							bannerIndex = index;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
		} else {
			bannerFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires pageIndicators from createPageIndicators. Only the indicator at selectedIndex gets
	 * the "on" image; an index outside the list turns all of them off.
	 */
	private void updatePageIndicator(int selectedIndex) {
		for (int i = 0; i < pageIndicators.size(); i++) {
			ImageView iv = pageIndicators.get(i);
			iv.setImageResource(i == selectedIndex ? R.drawable.login_banner_indicator_on
					: R.drawable.login_banner_indicator_off);
		}
	}

	private void changeView(int type) {

		AppController.Debug("New_LoginSignupActivity - changeView(type) : " + type);

		// Selecting the pane that is already shown changes nothing, so its field contents and
		// flags survive.
		if (currentType == type) {
			return;
		}

		currentType = type;

		if (type == LOGIN_SIGNUP_TYPE_LOGIN) {
			loginView.setVisibility(View.VISIBLE);
			signupView.setVisibility(View.GONE);
			userDataView.setVisibility(View.GONE);
			
			// Leaving for the login pane discards verification progress: both check flags, the
			// typed auth code and phone number, and any social data in userData. The cached
			// countryCode, phoneNumber and authNumber fields are left untouched.
			idChecked = false;
			nickChecked = false;
			authET.setText("");
			phoneNumET.setText("");
			
			// reset any social login data
			userData = new USER_DATA();
			userData.joinType = "P";
			
		} else if (type == LOGIN_SIGNUP_TYPE_AUTH) {
			loginView.setVisibility(View.GONE);
			signupView.setVisibility(View.VISIBLE);
			userDataView.setVisibility(View.GONE);
			
			idChecked = false;
			nickChecked = false;
			
			// Undoes the locking that the social path applies in the user data branch, so a
			// password signup starts with editable fields.
			id_signupEditText.setEnabled(true);
			first_pwdET.setEnabled(true);
			pwd_repeatEditText.setEnabled(true);
			
			sectionLayoutOne.setBackgroundResource(R.drawable.signup_section_bg_enabled);
			sectionLayoutTwo.setBackgroundResource(R.drawable.signup_section_bg_enabled);
			sectionLayoutThree.setBackgroundResource(R.drawable.signup_section_bg_enabled);

		} else if (type == LOGIN_SIGNUP_TYPE_USER_DATA) {

			loginView.setVisibility(View.GONE);
			signupView.setVisibility(View.GONE);
			userDataView.setVisibility(View.VISIBLE);

			// A password signup ("P") shows the pane as it is. Any other joinType fills in the
			// provider id and locks the id and both password fields, whose checks the signup
			// button then skips.
			if (userData.joinType.equals("P")) {
				return;
			}
			
			// social login: the id comes from the provider and is not editable
			id_signupEditText.setText(userData.id);
			id_signupEditText.setEnabled(false);
			first_pwdET.setEnabled(false);
			pwd_repeatEditText.setEnabled(false);
			first_pwdET.setHint("");
			pwd_repeatEditText.setHint("");

			sectionLayoutOne.setBackgroundResource(R.drawable.signup_section_bg_disabled);
			sectionLayoutTwo.setBackgroundResource(R.drawable.signup_section_bg_disabled);
			sectionLayoutThree.setBackgroundResource(R.drawable.signup_section_bg_disabled);
			
		}

	}

	private void initViews() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.back_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed: any other pane returns to login first, and only the
				// login pane closes the screen.
				if (currentType != LOGIN_SIGNUP_TYPE_LOGIN) {
					changeView(LOGIN_SIGNUP_TYPE_LOGIN);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		
		// initCountryAndPhoneViews must run before the changeView call at the end, which clears
		// phoneNumET and authET. initSignupViews must also run before a social reply can reach
		// changeView.
		initBanner();
		initLoginViews();
		initCountryAndPhoneViews();
		initSignupViews();
		initGoogleLogin();

		loginTab = (LinearLayout) findViewById(R.id.login_tab);
		loginTextView = (TextView) findViewById(R.id.tv_login_tab);
		signupTextView = (TextView) findViewById(R.id.tv_signup_tab);
		signupTab = (TextView) findViewById(R.id.signup_tab);

		loginTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeView(LOGIN_SIGNUP_TYPE_LOGIN);
			}
		});

		signupTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// reset any social login data
				userData = new USER_DATA();
				userData.joinType = "P";
				
				changeView(LOGIN_SIGNUP_TYPE_AUTH);
			}
		});

		// These panes must be found before the changeView call below, which toggles their
		// visibility. The phone and auth fields it clears come from initCountryAndPhoneViews
		// above.
		loginView = (LinearLayout) findViewById(R.id.login_view);
		signupView = (LinearLayout) findViewById(R.id.signup_view);
		userDataView = (LinearLayout) findViewById(R.id.user_data_view);

		changeView(startAsSignup ? LOGIN_SIGNUP_TYPE_AUTH
				: LOGIN_SIGNUP_TYPE_LOGIN);
		
	}

	LinearLayout googleLayout;
	ImageView btn_google_IV;

	private void initGoogleLogin() {
		googleLayout = (LinearLayout) findViewById(R.id.google_layout);

		btn_google_TV = (TextView) findViewById(R.id.via_google);
		btn_google_IV = (ImageView) findViewById(R.id.google_login_btn_icon);
		// Pressing the icon only constructs GoogleLogin with this activity; nothing else happens
		// here.
		btn_google_IV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppController.Debug("New_LoginSignupActivity - onClick(google_Login_IB)");
				new GoogleLogin(New_GlobalLoginSignupActivity.this);
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back returns from the signup or user data pane to login. From the login pane it closes
		// with RESULT_CANCELED.
		if (currentType != LOGIN_SIGNUP_TYPE_LOGIN) {
			changeView(LOGIN_SIGNUP_TYPE_LOGIN);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Public entry point that takes a USER_DATA from outside the activity and sends its id,
	 * joinType and email to the social login check. The reply goes to responseHandler.
	 */
	public void outLogin(USER_DATA uD) {
		AppController.Debug("LoginActivity - outLogin(userData.id) : " + uD.id);
		AppController.Debug("LoginActivity - outLogin(userData.joinType) : "
				+ uD.joinType);
		HttpConnection.socialLoginCheck(New_GlobalLoginSignupActivity.this, responseHandler, uD.id,
				uD.joinType, uD.email);
	}

	/**
	 * loginState 1 saves the user key, the auto-login choice and the saved id (an empty string
	 * when the box is unchecked), then registers the device key; the 807 reply closes the screen.
	 * 0 shows the message or social_login_fail. Any other value only clears networkBusy.
	 */
	public void loginResult(int loginState, String message) {
		if (loginState == 1) {
			prefsEditor.putInt("USER_KEY", AppController.getInstance()
					.getUserData().key);
			prefsEditor.putBoolean("AUTO_LOGIN", autoLoginCB.isChecked());
			prefsEditor.putString(
					"SAVE_ID",
					saveIDCB.isChecked() ? AppController.getInstance()
							.getUserData().id : "");
			prefsEditor.commit();
			
			// the screen is closed once the device key is registered
			HttpConnection.setDeviceKey(responseHandler);
		} else if (loginState == 0) {
			if (message != null && message.length() > 0) {
				Toast.makeText(New_GlobalLoginSignupActivity.this, message,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(New_GlobalLoginSignupActivity.this,
						R.string.social_login_fail, Toast.LENGTH_SHORT).show();
			}
		}

		networkBusy = false;
	}

	private void initLoginViews() {

		loginIdET = (EditText) findViewById(R.id.et_login_id);
		loginPwdET = (EditText) findViewById(R.id.et_login_pw);

		// A previously saved id, written by loginResult when "save id" was checked, is pre-filled.
		String saveId = prefs.getString("SAVE_ID", "");
		if (saveId.length() > 0) {
			loginIdET.setText(saveId);
		}

		((TextView) findViewById(R.id.login_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (networkBusy) {
					return;
				}

				// Both the id and the password must be at least 4 characters before a request is
				// sent.
				if (loginIdET.getText().toString().length() < 4) {
					Toast.makeText(New_GlobalLoginSignupActivity.this,
							R.string.login_id_too_short, Toast.LENGTH_SHORT).show();
					return;
				}

				if (loginPwdET.getText().toString().length() < 4) {
					Toast.makeText(New_GlobalLoginSignupActivity.this,
							R.string.login_password_too_short, Toast.LENGTH_SHORT).show();
					return;
				}
				
				userData.id = loginIdET.getText().toString();
				userData.passWord = loginPwdET.getText().toString();
				userData.joinType = "P";

				networkBusy = true;

				// The dialog stays up until the handler receives any message, because
				// handleMessage removes it first.
				AppController.getInstance().setConnectDialog(
						new ConnectDialog(New_GlobalLoginSignupActivity.this));
				HttpConnection.login(New_GlobalLoginSignupActivity.this,
						responseHandler,
						userData);
			}
		});

		autoLoginCB = (CheckBox) findViewById(R.id.cb_autologin);
		saveIDCB = (CheckBox) findViewById(R.id.cb_savemy_id);
	}

	// characters above code point 255 count twice
	private boolean isNickLengthValid(String nick) {
		int cLength = 0;
		int nLength = nick.length();
		for (int i = 0; i < nLength; i++) {

			int nMbye = nick.codePointAt(i);
			// The count must land in 4..12 inclusive. For example, two Hangul syllables plus "ab"
			// count 2+2+1+1 = 6 and pass, while seven Hangul syllables count 14 and fail.
			if (nMbye > 255) {
				cLength += 2;
			} else {
				cLength++;
			}
		}

		AppController.Debug("SignupView - nickLengthCheck(charLength) : " + cLength);
		if (cLength < 4 || cLength > 12) {
			Toast.makeText(
					New_GlobalLoginSignupActivity.this,
					getResources()
							.getString(
									R.string.signup_nick_length),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

	/**
	 * Reached from the signup button when both checks have already passed, or from the 3331 and
	 * 3334 replies. Before the request it re-reads the nickname and loads the stored PID into
	 * AppController.
	 */
	private void requestGlobalSignup() {

		userData.nickName = nickEditText.getText().toString();
		AppController.getInstance().setConnectDialog(
				new ConnectDialog(this));
		AppController.getInstance().user_PID = prefs.getString(AppController.PID_TAG, "");
		networkBusy = true;

		// joinType "P" sends a password signup; any social joinType sends a social signup with the
		// same userData. Both replies arrive on responseHandler.
		if (userData.joinType.equals("P")) {
			HttpConnection.globalSignup(
					responseHandler, userData);
		} else {
			HttpConnection.globalSocialLogin(
					responseHandler, userData);
		}
		
	}

	private void initSignupViews() {
		id_signupEditText = (EditText) findViewById(R.id.idET);
		first_pwdET = (EditText) findViewById(R.id.first_pwdET);
		pwd_repeatEditText = (EditText) findViewById(R.id.pwd_repeatEditText);
		nickEditText = (EditText) findViewById(R.id.nickEditText);

		signupTV = (TextView) findViewById(R.id.signupTV);
		agreeCB = (CheckBox) findViewById(R.id.checkBoxAgree);
		maleRadioButton = (RadioButton) findViewById(R.id.radio_male);
		femaleRadioButton = (RadioButton) findViewById(R.id.radio_female);
		
		
		sectionLayoutOne = (LinearLayout) findViewById(R.id.sectionLayoutOne);
		sectionLayoutTwo = (LinearLayout) findViewById(R.id.sectionLayoutTwo);
		sectionLayoutThree = (LinearLayout) findViewById(R.id.sectionLayoutThree);
		signupTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				AppController.Debug("SignupView - onClick(signup_TV)_isNetWork : " + networkBusy);

				if (networkBusy) {
					return;
				}

				// Id and password rules apply only to password signups, because a social signup's
				// id comes from the provider and its password fields are locked.
				if (userData.joinType.equals("P")) {
					if (id_signupEditText.getText().toString().length() < 4) {
						Toast.makeText(
								New_GlobalLoginSignupActivity.this,
								getResources()
										.getString(
												R.string.signup_id_too_short),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Each listed CheckPassword result stops with a toast: a length message, or
					// password_rule for the other cases. A result not listed continues to the
					// confirmation check.
					switch (CheckPassword
							.checkPassword(
									first_pwdET.getText().toString(),
									id_signupEditText.getText().toString())) {
						case SHORT_OR_OVERFLOW:
							Toast.makeText(
									New_GlobalLoginSignupActivity.this,
									getResources()
											.getString(
													R.string.password_length),
									Toast.LENGTH_SHORT).show();
							return;

						case EMPTY:
						case SPACES:
							Toast.makeText(New_GlobalLoginSignupActivity.this,
									getString(R.string.password_rule),
									Toast.LENGTH_SHORT).show();
							return;
						
						case CONTINUOUS_3_KEYBOARD:
						case CONTINUOUS_3_LETTER:
						case NOT_TYPE_3:
						case ETC:
						case EQUAL_ID:
						case EQUAL_3_LETTER:
							Toast.makeText(New_GlobalLoginSignupActivity.this,
									getString(R.string.password_rule),
									Toast.LENGTH_SHORT).show();
							return;
					}
						
					if (pwd_repeatEditText.getText().toString().length() <= 0) {
						Toast.makeText(
								New_GlobalLoginSignupActivity.this,
								getResources()
										.getString(
												R.string.password_confirm_empty),
								Toast.LENGTH_SHORT).show();
						return;
					} else if (!first_pwdET.getText().toString()
							.equals(pwd_repeatEditText.getText().toString())) {
						Toast.makeText(
								New_GlobalLoginSignupActivity.this,
								getResources()
										.getString(
												R.string.password_mismatch) + " " + getResources()
										.getString(
												R.string.password_check_again),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// The nickname rule and the terms checkbox apply to every join type.
				if (!isNickLengthValid(nickEditText.getText().toString())) {
					return;
				}

				if (!agreeCB.isChecked()) {
					Toast.makeText(
							New_GlobalLoginSignupActivity.this,
							getResources()
									.getString(
											R.string.signup_agree_terms_required),
							Toast.LENGTH_SHORT).show();
					return;
				}

				userData.id = id_signupEditText.getText().toString();
				userData.passWord = first_pwdET.getText().toString();
				
				userData.nickName = nickEditText.getText().toString();
				
				// Gender is set only when a radio button is checked; otherwise userData keeps its
				// previous value.
				if (maleRadioButton.isChecked()) {
					userData.gender = "M";
				} else if (femaleRadioButton.isChecked()) {
					userData.gender = "F";
				}

				// Copies the values cached by successful 7301 and 7302 replies. They stay empty
				// strings if verification never succeeded.
				userData.countryCode = countryCode;
				userData.phoneNumber = phoneNumber;
				userData.authNumber = authNumber;

				// id and nickname are checked on the server before signing up
				if (!idChecked) {
					// Only one check runs per press. A free id chains the nickname check, and a
					// free nickname chains the signup, through the handler, so a later press skips
					// checks that have already passed.
					networkBusy = true;
					HttpConnection.idCheck(responseHandler, id_signupEditText.getText().toString());
					return;
				} else if (!nickChecked) {
					networkBusy = true;
					HttpConnection.nickCheck(responseHandler, nickEditText.getText().toString());
					
					return;
				}
				
				requestGlobalSignup();
			}
		});

		findViewById(R.id.check_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the "AM" page through moveWebPage.
				AppController.moveWebPage(New_GlobalLoginSignupActivity.this, "AM");
			}
		});

		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		// The picker opens on today's date. Picking a date fills birthDateTextView and
		// userData.birth through dateSetListener.
		birthDatePickerDialog = new DatePickerDialog(
				New_GlobalLoginSignupActivity.this, dateSetListener,
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		birthDateTextView = (TextView) findViewById(R.id.birthTV);
		birthDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthDatePickerDialog.show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With RESULT_OK, a "SIGNUP" extra opens the signup pane. Otherwise a non-empty LOGIN_ID
		// returns to the login pane, pre-fills the id only when LOGIN_TYPE is "P", and always
		// clears the password.
		if (requestCode == 1035) {
			if (resultCode == RESULT_OK && data != null) {
				if (data.getBooleanExtra("SIGNUP", false)) {
					changeView(LOGIN_SIGNUP_TYPE_AUTH);
				} else if (data.getStringExtra("LOGIN_ID") != null
						&& data.getStringExtra("LOGIN_ID").length() > 0) {
					changeView(LOGIN_SIGNUP_TYPE_LOGIN);
					
					if ("P".equals(data.getStringExtra("LOGIN_TYPE"))) {
						loginIdET.setText(data.getStringExtra("LOGIN_ID"));
					} else {
						loginIdET.setText("");
					}
					
					loginPwdET.setText("");
				}
			}
		} else if (requestCode == 1038) {
			
			Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
            	
            	// getResult throws ApiException when sign-in failed; the catch below only prints
            	// it, so nothing else happens.
            	GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            	
            	String userID = account.getId();
            	String nick = account.getDisplayName();
            	String email = account.getEmail();
            	
            	if (nick == null) {
            		nick = "";
            	}
            	
            	AppController.Debug("MainActivity - onActivityResult(userID) : " + userID);
            	AppController.Debug("MainActivity - onActivityResult(nick) : " + nick);
            	AppController.Debug("MainActivity - onActivityResult(email) : " + email);
            	
            	if (userID != null && userID.length() > 0) {
            		// Uses getLoginHandler(), which onCreate set to this activity's
            		// responseHandler, with join type "G". The display name is only logged, not
            		// sent.
            		HttpConnection.socialLoginCheck(New_GlobalLoginSignupActivity.this, AppController.getInstance().getLoginHandler(), userID, "G", email);
            	}
            	
            } catch (ApiException e) {
            	e.printStackTrace();
            	
            }
			
		}

		AppController.Debug("LoginSignupActivity - onActivityResult(requestCode) : " + requestCode);
		AppController.Debug("LoginSignupActivity - onActivityResult(resultCode) : " + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_login_signup);

		// Login state, the saved id and the PID read in requestGlobalSignup all use this private
		// preferences file.
		prefs = getSharedPreferences(AppController.TAG, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		AppController.getInstance().addActivity(this);
		// Registers responseHandler as the app's login handler so the Google result above can
		// route its check back here.
		AppController.getInstance().setLoginHandler(responseHandler);

		startAsSignup = getIntent().getBooleanExtra("SIGNUP", false);

		// the views are set up once the country list has arrived
		AppController.getInstance().setConnectDialog(
				new ConnectDialog(this));
		// The views are built in initViews only after this request succeeds; the 7300 case handles
		// both outcomes.
		HttpConnection.getCountryList(responseHandler);
	}

	@Override
	protected void onDestroy() {
		
		AppController.Debug("New_LoginSignupActivity - onDestroy()");
		
		// Unregisters the activity added in onCreate.
		AppController.getInstance().removeActivity(this);
		
		super.onDestroy();
	}

	FrameLayout bannerFrame;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ArrayList<ImageView> pageIndicators;
	TextView loginTextView, signupTextView;

	/**
	 * Filled only by successful 7301 and 7302 replies and copied into userData when signup is
	 * pressed.
	 */
	String countryCode = "", phoneNumber = "", authNumber = "";	
	boolean verifiedFlag = false;
	/**
	 * The selected banner page, updated by the pager listener and read when a banner link is
	 * followed.
	 */
	int bannerIndex = 0;

	private void handleLink(String linkURL) {
		
		AppController.Debug("New_LoginSignupActivity - clickLink(url) : " + linkURL);
		
		Intent intentUrl;
		// Each type is recognised by a substring test, tried in order, so the first branch whose
		// marker appears in the link wins. A link without "PPappCall" opens the current banner's
		// linkURL in WebActivity, not the linkURL argument.
		if (linkURL.contains("PPappCall")) {
			AppController.Debug("New_LoginSignupActivity - clickLink(ppappcall)");
			
			if (linkURL.contains("type=wv_exit")) {
				// A wv_exit link goes to the main screen with a reload when it carries
				// "&after=go_main"; otherwise it closes with RESULT_CANCELED.
				if (linkURL.contains("&after=go_main")) {
					AppController.getInstance().goMainActivityWithReload(New_GlobalLoginSignupActivity.this);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			} else if (linkURL.contains("type=sign_up")) {
				changeView(LOGIN_SIGNUP_TYPE_AUTH);
			} else if (linkURL.contains("type=login")) {
				changeView(LOGIN_SIGNUP_TYPE_LOGIN);
			} else if (linkURL.contains("type=webview")) {
				
				// The text after "view_type=" is split at "&no=" with limit -1, so an empty number
				// is kept. For example, "view_type=notice&no=12" gives "notice" and "12", and
				// "view_type=notice&no=" gives "notice" and "". The reply comes back as 3044.
				String[] datas = linkURL.split("view_type=");
				
				if (datas != null && datas.length > 1) {
					if (datas[1].contains("&no=")) {
						datas = datas[1].split("&no=", -1);
						try {
							HttpConnection.getWebURL(New_GlobalLoginSignupActivity.this, responseHandler, URLDecoder.decode(datas[0], "UTF-8"), 0, URLDecoder.decode(datas[1], "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						try {
							HttpConnection.getWebURL(New_GlobalLoginSignupActivity.this, responseHandler, URLDecoder.decode(datas[1], "UTF-8"), 0, "");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} else {
					
					// A webview link without "view_type=" opens its decoded "target=" value
					// directly in WebActivity; with no target, nothing happens.
					datas = linkURL.split("target=");
					
					if (datas != null && datas.length > 1) {
						try {
							
							intentUrl = new Intent(New_GlobalLoginSignupActivity.this, WebActivity.class);
							intentUrl.putExtra("URL", URLDecoder.decode(datas[1], "UTF-8"));
							startActivity(intentUrl);
							
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						}
					}
				}
				
			} else if (linkURL.contains("type=url")) {

				// The decoded target opens in an external browser through ACTION_VIEW. RESULT_OK
				// is set, but this screen stays open.
				String[] urls = linkURL.split("target=");
				if (urls.length < 2) {
					return;
				}

				AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(urls[0]) : " + urls[0]);
				AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(urls[1]) : " + urls[1]);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					intent.setData(Uri.parse(URLDecoder.decode(urls[1], "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				startActivity(intent);
				
			} else if (linkURL.contains("type=multi_memo")) {
				AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(multi_memo)");
				
				String userKeys = "";
				String userNick = "";
				
				// The parameters are read by position: the second "&" piece is expected to hold
				// to_user_keys and the third to_user_nick. The message screen opens for result
				// 1031 only when both decoded values are non-empty.
				String[] linkParams = linkURL.split("&");
				
				try {

					if (linkParams[1].contains("to_user_keys")) {
						userKeys = URLDecoder.decode(linkParams[1].split("=")[1], "UTF-8");
					}
					
					if (linkParams[2].contains("to_user_nick")) {
						userNick = URLDecoder.decode(linkParams[2].split("=")[1], "UTF-8");
					}
					
					if (userNick != null && userNick.length() > 0 && userKeys != null && userKeys.length() > 0) {
						
						intentUrl = new Intent(New_GlobalLoginSignupActivity.this, MessageSendActivity.class);
						intentUrl.putExtra("TYPE", 5);
						intentUrl.putExtra("USER_NICK", userNick);
						intentUrl.putExtra("USER_KEYS", userKeys);
						
						startActivityForResult(intentUrl, 1031);
					}
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				
			} else if (linkURL.contains("type=memo")) {

				// Everything after "nick=" is decoded as the single recipient nickname for a type
				// 4 message.
				String[] memos = linkURL.split("nick=");
				if (memos.length < 2) {
					return;
				}

				intentUrl = new Intent(New_GlobalLoginSignupActivity.this, MessageSendActivity.class);
				intentUrl.putExtra("TYPE", 4);
				
				try {
					intentUrl.putExtra("USER_NICK", URLDecoder.decode(memos[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				startActivity(intentUrl);
				
			} else if (linkURL.contains("type=show_bj_layer")) {
				
				int userKey = 0;
				String vodKey = "";
				
				// Positional like multi_memo. The second piece is parsed as an int key and the
				// third as a vod key. The dialog appears only when the key is non-zero and the vod
				// key is non-empty.
				String[] linkParams = linkURL.split("&");
				
				try {

					if (linkParams[1].contains("bj_user_key")) {
						userKey = Integer.parseInt(URLDecoder.decode(
								linkParams[1].split("=")[1], "UTF-8"));
					}
					
					if (linkParams[2].contains("vod_key")) {
						vodKey = URLDecoder.decode(
								linkParams[2].split("=")[1], "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				
				if (userKey != 0 && vodKey.length() > 0) {
					new Custom_Dialog(New_GlobalLoginSignupActivity.this, userKey, vodKey, responseHandler)
							.show();
				}
				
			} else if (linkURL.contains("type=share")) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				
				try {
					
					// The whole link is decoded before splitting. A title segment is put in front
					// of the text built so far, followed by a blank line, and a url segment is
					// appended, so the title comes first in either order.
					String decodedLink = URLDecoder.decode(linkURL, "UTF-8");
					
					AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(share)_url : " + decodedLink);
					
					String shareText = "";
					String[] linkParams = decodedLink.split("&");
					for (int i = 0; i < linkParams.length; i++) {
						
						if (linkParams[i].contains("url=")) {
							// Limit 2 keeps any "=" inside the value. For example,
							// "title=Hi&url=x?a=b" builds "Hi\n\nx?a=b".
							String[] keyValue = linkParams[i].split("=", 2);
							shareText += keyValue[1];
						} else if (linkParams[i].contains("title=")) {
							String[] keyValue = linkParams[i].split("=", 2);
							shareText = keyValue[1] + "\n\n" + shareText;
						}
						
					}
					
					AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(share)_shareURL : " + shareText);
					
					intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					
					// The chooser title is a fixed string, not a resource.
					startActivity(Intent.createChooser(intent, "공유하기"));
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				
			} else if (linkURL.contains("type=my_dropbox")) {
				
				// Opens MessageActivity with no extras.
				intentUrl = new Intent(New_GlobalLoginSignupActivity.this, MessageActivity.class);
				
				startActivity(intentUrl);
				
			}

			
		} else {
			
			intentUrl = new Intent(New_GlobalLoginSignupActivity.this, WebActivity.class);
			intentUrl.putExtra("URL", AppController.getInstance()
					.getLoginBannerData().get(bannerIndex).linkURL);
			
			startActivity(intentUrl);
			
		}
		
	}

	private void createPageIndicators(int size,
			LinearLayout login_page_indicator) {
		// The list and the container are rebuilt from scratch, so calling this again does not
		// duplicate indicators.
		pageIndicators = new ArrayList<ImageView>();
		login_page_indicator.removeAllViews();

		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(New_GlobalLoginSignupActivity.this);
			pageIndicators.add(iv);
			iv.setTag(i);
			// The view is added before its layout params are read. Adding it to the LinearLayout
			// gives it LinearLayout.LayoutParams, which the cast and the margin edits below need.
			login_page_indicator.addView(iv);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			// Each indicator is a 30 px square with a 30 px right margin. Only the first starts
			// "on", matching the pager's initial page 0.
			param.rightMargin = 30;
			param.width = 30;
			param.height = 30;
			iv.setLayoutParams(param);
			iv.setImageResource(i != 0 ? R.drawable.login_banner_indicator_off
					: R.drawable.login_banner_indicator_on);
		}
	}

}
