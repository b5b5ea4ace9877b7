/*
 * Runs the login and signup screen, covering ID/password login, a multi-step signup, social login
 * through Naver, Google and Kakao, and a login banner pager. Button handlers and SDK callbacks
 * check their input, store what they collected in the shared userData draft, and start
 * HttpConnection requests that carry the main-looper handler. Every reply comes back to that
 * handler as a numbered message, and it either shows an error, moves the form to another step
 * through setLoginType, or starts the next request. A successful login or signup registers the
 * device key, and the 807 reply then finishes the activity with RESULT_OK. The networkBusy,
 * nickChecking and pendingOutLogin flags carry state between requests and their replies.
 */
package com.obvolio.tv;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLogin;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nid.profile.NidProfileCallback;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.obvolio.tv.data.Adapter_Login_BANNER;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.login.CheckPassword;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.outlogin.GoogleLogin;
import com.obvolio.tv.view.Custom_Dialog;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Single activity that switches between the login form, the signup form and the partner-auth step
 * by changing which layouts are visible; the layouts are not swapped for new ones.
 */
public class New_LoginSignupActivity extends BaseActivity {
	
	/**
	 * Starts at -1, which matches none of the three type constants, so the first setLoginType call
	 * from initViews always applies its layout and is not skipped by the same-type early return.
	 */
	private int loginSignupType = -1;
	public static final int LOGIN_SIGNUP_TYPE_LOGIN = 0;
	public static final int LOGIN_SIGNUP_TYPE_SIGNUP = 1;
	public static final int LOGIN_SIGNUP_TYPE_NICK = 2;
	
	/**
	 * Blocks the login, ID-check and signup buttons while a request is in flight; each button sets
	 * it before sending, and handleMessage clears it at the start of every reply.
	 */
	boolean networkBusy = false;
	/**
	 * Draft user record shared by every path: the ID-check button, the login button, the social
	 * callbacks and the 7031 reply fill its id and joinType, and submitSignup later adds the
	 * nickname, recommender and third-party consent before sending it.
	 */
	USER_DATA userData = new USER_DATA();
	
	EditText loginIdEdit;
	EditText loginPasswordEdit;

    CheckBox autoLoginCheck;
    CheckBox saveIdCheck;
	
	/**
	 * Preference file named by AppController.TAG, holding USER_KEY, AUTO_LOGIN and SAVE_ID after a
	 * successful login or signup, and read for SAVE_ID and the PID entry.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	EditText loginIdInput;
	EditText signupPasswordInput;
	EditText signupPasswordConfirmInput;
	TextView idCheckButton;
	
	EditText nickInput;
	EditText recommenderInput;
	
	LinearLayout partnerAuthLayout;		
    ImageView partnerAuthIcon;
    TextView partnerAuthText;
    
    TextView signupButton;
	
    CheckBox agreeAllCheck;
	CheckBox agreeTermsCheck;
	CheckBox agreePrivacyCheck;
	CheckBox agreeMarketingCheck;
	CheckBox agreeThirdPartyCheck;
 	
	LinearLayout loginTabLayout;
    LinearLayout signupTabLayout;
    TextView loginTabText;
    TextView signupTabText;
    TextView loginTabUnderline;
    TextView signupTabUnderline;
    
    FrameLayout bannerContainer;
    /**
     * One indicator image per banner, built by createIndicators and repainted by updateIndicator;
     * it stays null when there is no banner data.
     */
    ArrayList<ImageView> indicatorViews;
    
    LinearLayout loginFormLayout;
    TextView formTitleText;
    ImageView naverLoginButton;
    ImageView googleLoginButton;
    ImageView kakaoLoginButton;
    
    LinearLayout loginOnlyLayout;
    LinearLayout nickLayout;
    LinearLayout partnerLayout;

	/**
	 * Registered in a field initializer so the launcher exists before the activity starts, which
	 * registerForActivityResult requires; results go to onNaverLoginResult.
	 */
	private final ActivityResultLauncher<Intent> naverLoginLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onNaverLoginResult(result)
	);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_signup);
		
		// Gets the editor once and keeps it; later writes in the handler and in loginResult reuse
		// this editor and commit it.
		prefs = getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		AppController.getInstance().addActivity(this);

		// Registers this activity's handler as the app-wide login handler, so the Google, Kakao
		// and Naver paths that send through getLoginHandler() deliver their replies to
		// handleMessage here. The handler field is built during construction, so it is already
		// non-null at this point.
		AppController.getInstance().setLoginHandler(handler);

		// Must be read before initViews, whose final setLoginType call picks the signup or login
		// step from this flag.
		startInSignup = getIntent().getBooleanExtra("SIGNUP", false);
		
		initViews();
		
	}
	
	@Override
	protected void onDestroy()
	{
		AppController.Debug("New_LoginSignupActivity - onDestroy()");
		AppController.getInstance().removeActivity(this);

		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1035 is the request code used by the find-ID and find-password buttons in
		// initLoginViews. A SIGNUP extra opens the signup step. A non-empty LOGIN_ID returns to
		// login; the ID field is filled only when LOGIN_TYPE is "P", otherwise it is emptied, and
		// the password field is always cleared.
		if (requestCode == 1035) {
			if(resultCode == RESULT_OK && data != null) 
			{
				boolean signup = data.getBooleanExtra("SIGNUP", false);
				if (signup) 
				{
					setLoginType(LOGIN_SIGNUP_TYPE_SIGNUP);
				}
				else if (data.getStringExtra("LOGIN_ID") != null && data.getStringExtra("LOGIN_ID").length() > 0) 
				{
					setLoginType(LOGIN_SIGNUP_TYPE_LOGIN);

					if("P".equals(data.getStringExtra("LOGIN_TYPE")))
					{
						loginIdEdit.setText(data.getStringExtra("LOGIN_ID"));
					}
					else 
					{
						loginIdEdit.setText("");
					}

					loginPasswordEdit.setText("");
				}
			}
		}
		else if (requestCode == 1025) { // 파트너 인증
			AppController.Debug("LoginSignupActivity - onActivityResult(INTENT_RESULT_TYPE_USER_AUTH)_partnerAuthResult : " + AppController.getInstance().partnerAuthResult);
			// Partner auth counts as done only when the result is OK and partnerAuthResult is
			// non-empty. requestPartnerAuth empties that field before launching, so an old value
			// cannot pass this check.
			if(resultCode == RESULT_OK && AppController.getInstance().partnerAuthResult != null && AppController.getInstance().partnerAuthResult.length() > 0)
			{
				partnerAuthLayout.setBackgroundResource(R.drawable.partner_auth_bg_done);
	            partnerAuthIcon.setImageResource(R.drawable.partner_auth_icon_done);
	            partnerAuthText.setText(this.getResources().getString(R.string.partner_auth_done));

				// Set by the 7031 reply when a social account still needs partner auth; the social
				// login check is then sent again with the id and joinType saved in userData.
				if (pendingOutLogin)
				{
					pendingOutLogin = false;
					outLogin(userData);
				}
			}
		}
        else if(requestCode == 1038)
        {
        	// getResult(ApiException.class) throws when sign-in failed; the catch only prints the
        	// stack trace, so no request is sent and the screen stays as it is.
        	Task<GoogleSignInAccount> signedInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
        	try
        	{
            	GoogleSignInAccount acct = signedInAccountTask.getResult(ApiException.class);
            	String personId = acct.getId();
        		String personName = acct.getDisplayName();
        		String personEmail = acct.getEmail();
        		// The display name, or an empty string when absent, is only written to the debug
        		// log; the server check below sends the account ID, the "G" join type and the
        		// email.
        		String nick = "";

        		if(personName != null)
        		{
        			nick = personName;
    			}

    			AppController.Debug("MainActivity - onActivityResult(userID) : " + personId);
        		AppController.Debug("MainActivity - onActivityResult(nick) : " + nick);
        		AppController.Debug("MainActivity - onActivityResult(email) : " + personEmail);

        		// A missing or empty Google ID skips the check, since the server lookup is keyed
        		// on it.
        		if (personId != null && personId.length() > 0)
        		{
        			HttpConnection.socialLoginCheck(this, AppController.getInstance().getLoginHandler(), personId, "G", personEmail);
        		}
        	}
        	catch (ApiException e)
        	{
        		e.printStackTrace();
        	}
        }

		// Logged for every request code, including codes that match no branch above.
		AppController.Debug("LoginSignupActivity - onActivityResult(requestCode) : " + requestCode);
		AppController.Debug("LoginSignupActivity - onActivityResult(resultCode) : " + resultCode);
    }
	
	@Override
	public void onBackPressed()
	{
		// From the partner-auth step, Back returns to the signup form instead of closing; from
		// login or signup it closes with RESULT_CANCELED.
		if (loginSignupType == LOGIN_SIGNUP_TYPE_NICK) {
			setLoginType(LOGIN_SIGNUP_TYPE_SIGNUP);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}
	
	/**
	 * Bound to the main looper, so network replies that arrive from worker threads update views
	 * and show toasts on the UI thread. msg.what picks the request the reply belongs to, and
	 * msg.arg1 usually holds its status, with 1 for success.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs for every message, so each reply closes any progress dialog and re-enables the
			// guarded buttons before the cases run. A case that starts a follow-up request has to
			// set networkBusy again.
			AppController.getInstance().removeConnectDialog();
			
			networkBusy = false;
			
			AppController.Debug("New_LoginSignupActivity - handleMessage(isNetWork) : " + networkBusy);
			
			switch(msg.what)
			{
				// 회원가입
				case 7017:
				{
					AppController.Debug("LoginSignupActivity - signup(handleMessage) : " + msg.arg1);
			    	
					if(msg.arg1 == 1)
					{
						// A successful signup always turns auto-login on, whatever the
						// login-screen checkbox says, and stores the user key that AppController
						// now holds.
						prefsEditor.putInt("USER_KEY", AppController.getInstance().getUserData().key).commit();
						prefsEditor.putBoolean("AUTO_LOGIN", true);
						prefsEditor.commit();
						
						// Shows the server text from msg.obj when there is any; otherwise it falls
						// back to the string resource.
						String errorMSG = (String) msg.obj;
						Toast errorToast;
						if(errorMSG != null && errorMSG.length() > 0)
						{
							errorToast = Toast.makeText(New_LoginSignupActivity.this, errorMSG, Toast.LENGTH_SHORT);
						}
						else 
						{
							errorToast = Toast.makeText(New_LoginSignupActivity.this, R.string.signup_fail, Toast.LENGTH_SHORT);
						}
						errorToast.show();

						AppController.Debug("LoginSignupActivity - signup(HANDLER_MSG_SIGNUP)_joinType : " + AppController.getInstance().getUserData().joinType);
						AppController.getInstance().setFireBaseLog(New_LoginSignupActivity.this, "sign_up", AppController.getInstance().getUserData().joinType);
						
						// The device-key reply (807) is the one that finishes the activity, so the
						// signup success path ends there.
						HttpConnection.setDeviceKey(handler);							
					}
					else if(msg.arg1 == 0)
					{
						// On failure msg.obj carries the server message; an empty message falls
						// back to the login-failure string.
						String errorMSG = (String) msg.obj;
						Toast errorToast;
						if(errorMSG != null && errorMSG.length() > 0)
						{
							errorToast = Toast.makeText(New_LoginSignupActivity.this, errorMSG, Toast.LENGTH_SHORT);
						}
						else 
						{
							errorToast = Toast.makeText(New_LoginSignupActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
						}
						
						errorToast.show();
					}
				}
				break;
					
				// 중복 회원가입
				case 3330:
				{ 
					// On success msg.obj is a Boolean, where true means the ID is already taken.
					// On failure it is a message string, which is shown only when non-empty.
					if(msg.arg1 == 1)
					{
						boolean result = (Boolean) msg.obj;
						AppController.Debug("New_LoginSignupActivity - handleMessage(LOGIN_SIGNUP_ID_CHECK)_result : " + result);
						if(result)
						{
							Toast toast = Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.id_in_use), Toast.LENGTH_SHORT);
							toast.show();
						}
						else 
						{
							// A free ID moves the form to the partner-auth step; userData already
							// holds the ID, password and "P" join type set by the ID-check button.
							setLoginType(LOGIN_SIGNUP_TYPE_NICK);
						}
					}
					else 
					{
						String errorMSG = (String) msg.obj;
						if(errorMSG != null && errorMSG.length() > 0)
						{
							AppController.Debug("New_LoginSignupActivity - handler(LOGIN_SIGNUP_ID_CHECK)_errorMSG : " + errorMSG);
							Toast toast = Toast.makeText(New_LoginSignupActivity.this, errorMSG, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
				break;

				// 닉네임 중복체크
				case 3331: 
				{
					if(msg.arg1 == 1)
					{
						// msg.obj false means the nickname is free. Whether the signup continues
						// depends on nickChecking, which tells apart a check made when the field
						// lost focus from one made by the signup button.
						if(!(Boolean) msg.obj)
						{
							// Checks started by focus loss set nickChecking, so their replies only
							// warn about a taken nickname. Only the signup button's check, which
							// leaves the flag false, goes on to the recommender check or to the
							// signup itself.
							if(!nickChecking)
							{
								// 추천인 텍스트가 있으면 추천인 체크
			                    if(recommenderInput.getText().toString().length() > 0)
			                    {
			                    	// Set again because handleMessage cleared it at the top, and
			                    	// the recommender reply (3334) still has to arrive before the
			                    	// signup is sent.
			                    	networkBusy = true;
			    					HttpConnection.reCommenderCheck(handler, recommenderInput.getText().toString());
			                    }
			                    else
			                    {
			                    	// 회원가입
			    					submitSignup();
			                    }
							}
						}
						else
						{
							Toast toast = Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.nick_in_use), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					else 
					{
						String errorMSG = (String) msg.obj;
						if(errorMSG != null && errorMSG.length() > 0)
						{
							AppController.Debug("New_LoginSignupActivity - handler(LOGIN_SIGNUP_NICK_CHECK)_errorMSG : " + errorMSG);
							Toast toast = Toast.makeText(New_LoginSignupActivity.this, errorMSG, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					
					// Cleared after every nickname reply, success or failure, so the next check
					// starts from the signup-button mode unless focus loss sets it again.
					nickChecking = false;
				}
				break;

				// 회원가입 추천인 체크
				case 3334: 
				{ 
					if(msg.arg1 == 1)
					{
						// msg.obj true means the recommender exists, and only then is the signup
						// sent; false shows a toast and stops the flow.
						boolean result = (Boolean) msg.obj;
						if(result)
						{
							// 회원가입
							submitSignup();
						}
						else
						{
							Toast toast = Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.recommender_invalid), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					else 
					{
						String errorMSG = (String) msg.obj;
						if (errorMSG != null && errorMSG.length() > 0)
						{
							AppController.Debug("New_LoginSignupActivity - handler(LOGIN_SIGNUP_ID_CHECK)_errorMSG : " + errorMSG);
							Toast toast = Toast.makeText(New_LoginSignupActivity.this, errorMSG, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
				break;
			
				// 로그인
				case 7018:
				{
					AppController.getInstance().removeConnectDialog();
					// ID/password logins are always logged with the "P" join type before the
					// shared loginResult handling.
					AppController.getInstance().setFireBaseLog(New_LoginSignupActivity.this, "login", "P");
			
					loginResult(msg.arg1, (String) msg.obj);
				}
				break;
			
				case 3044: 
				{
					// A successful reply carries the resolved page address in msg.obj, which is
					// opened in WebActivity; a failed reply does nothing.
					if (msg.arg1 == 1)
					{
						String url = (String) msg.obj;
						AppController.Debug("LoginSignupActivity - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : " + url);
						Intent webIntent = new Intent(New_LoginSignupActivity.this, WebActivity.class);
						webIntent.putExtra("URL", url);
						startActivity(webIntent);
					}
				}
				break;
				
				case 7031: 
				{ 
					AppController.Debug("LoginSignupActivity - handleMessage(HANDLER_MSG_SOCIAL_LOGIN_CHECK)_msg.arg1 : " + msg.arg1);
					switch (msg.arg1) 
					{
						case 1: 
						{
							// Status 1 means the social account was found. A userCI holding the
							// string "false" means partner auth is still needed, so the id and
							// joinType are kept, pendingOutLogin is set and auth is requested; the
							// 1025 result then sends the check again. Any other userCI value logs
							// the login and finishes it through loginResult.
							if (AppController.getInstance().getUserData().userCI != null && AppController.getInstance().getUserData().userCI.equals("false"))
							{
								userData.id = AppController.getInstance().getUserData().id;
								userData.joinType = AppController.getInstance().getUserData().joinType;
								
								pendingOutLogin = true;
								requestPartnerAuth();
							}
							else
							{
								AppController.getInstance().setFireBaseLog(New_LoginSignupActivity.this, "login", AppController.getInstance().getUserData().joinType);
								loginResult(msg.arg1, (String) msg.obj);
							}
						}
						break;
						
						case 2: 
						{
							// Status 2 means the social account is not yet registered. Its id and
							// joinType are copied into userData, so the later submitSignup sends
							// socialLogin instead of signup, and the form moves to the
							// partner-auth step.
							USER_DATA user = (USER_DATA) msg.obj;
							
							if (user != null)
							{
								userData.id = user.id;
								userData.joinType = user.joinType;
							}
							
							setLoginType(LOGIN_SIGNUP_TYPE_NICK);
						}
						break;
						
						default: 
						{
							// Any other status, such as 0 for failure, goes to loginResult, which
							// shows msg.obj or the social-login failure string when the status is
							// 0.
							loginResult(msg.arg1, (String) msg.obj);
						}
						break;
					}
				}
				break;
				
				// 소셜 로그인
				case 7032: 
				{																
					// Only a successful social signup logs a "sign_up" event and shows the server
					// message; loginResult still runs for every status so that prefs and the
					// device key are handled there.
					if(msg.arg1 == 1)
					{
						AppController.getInstance().setFireBaseLog(New_LoginSignupActivity.this, "sign_up", AppController.getInstance().getUserData().joinType);
						AppController.Debug("LoginSignupActivity - handleMessage(HANDLER_MSG_SOCIAL_LOGIN)_joinType : " + AppController.getInstance().getUserData().joinType);
						
						String errorMSG = (String) msg.obj;
						if(errorMSG != null && errorMSG.length() > 0)
						{
							Toast errorToast = Toast.makeText(New_LoginSignupActivity.this, errorMSG, Toast.LENGTH_SHORT); 
							errorToast.show();
						}
					}

					loginResult(msg.arg1, (String) msg.obj);
				}
				break;
				
				// 기기 정보 등록
				case 807: 
				{ 
					AppController.Debug("New_LoginSignupActivity - handleMessage(SET_DEVICEKEY) : " + msg.arg1);
					
					// Reached after setDeviceKey from either a login or a signup. Coming from the
					// partner-auth step, an extra web page is opened before the activity closes
					// with RESULT_OK.
					if (loginSignupType == LOGIN_SIGNUP_TYPE_NICK) {
                		AppController.getInstance().moveWebPage(New_LoginSignupActivity.this, "AK");
					}
					
					setResult(RESULT_OK);
					finish();
				}
				break;
			
				// 로그인 배너 클릭
				case 2060:
				{
					// Uses currentBannerIndex, which the pager listener keeps up to date, to find
					// the tapped banner; a banner with no link does nothing.
					if (AppController.getInstance().getLoginBannerData().get(currentBannerIndex).linkURL != null && AppController.getInstance().getLoginBannerData().get(currentBannerIndex).linkURL.length() > 0)
					{
						handleLinkClick(AppController.getInstance().getLoginBannerData().get(currentBannerIndex).linkURL);
					}
				}
				break;
			}
			
		}
	};

	// nickChecking : 닉네임 중복 체크
	boolean nickChecking = false;

	// pendingOutLogin : 파트너 인증 후 외부 로그인
	boolean pendingOutLogin = false;
		  	
	/**
	 * Index of the banner page on screen; the page listener updates it, and the 2060 case and
	 * handleLinkClick read it.
	 */
	int currentBannerIndex = 0;

	/**
	 * Hides the banner area when there is no banner data and returns early, so indicatorViews
	 * stays null and the pager gets no adapter in that case.
	 */
	private void initBannerView() {
		bannerContainer = findViewById(R.id.banner_info_layout);

	    if(AppController.getInstance().getLoginBannerData() == null || AppController.getInstance().getLoginBannerData().size() <= 0) {
	        bannerContainer.setVisibility(View.GONE);
	        return;
	    }
	    bannerContainer.setVisibility(View.VISIBLE);

	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerContainer.getLayoutParams();
	    // The height is the usable size scaled by 505/1080, multiplied before dividing so integer
	    // division loses less. With getScreenSize(0) = 1080 and a margin of 40: 1040 * 505 / 1080
	    // = 486 pixels.
	    params.height = (AppController.getInstance().getScreenSize(0) - getResources().getDimensionPixelSize(R.dimen.page_margin)) * 505 / 1080;
	    bannerContainer.setLayoutParams(params);

	    LinearLayout indicatorLayout = findViewById(R.id.bn_info_num_layout);

		ViewPager bannerPager = findViewById(R.id.bn_info_vp);
		// The adapter gets the handler; the handler's 2060 case opens the link of the banner at
		// currentBannerIndex.
		bannerPager.setAdapter(new Adapter_Login_BANNER(this, handler));

	    createIndicators(AppController.getInstance().getLoginBannerData().size(), indicatorLayout);

	    bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        @Override
	        public void onPageScrolled(int i, float v, int i1) { }
	        
	        @Override
	        public void onPageSelected(int i) {
	            updateIndicator(i);
	            currentBannerIndex = i;
	        }

	        @Override
	        public void onPageScrollStateChanged(int i) { }
	    });
	}

	/**
	 * Rebuilds the indicator row from scratch: old views are removed and a new list is made, with
	 * only index 0 marked as current.
	 */
	private void createIndicators(int count, LinearLayout indicatorLayout) {
		indicatorViews = new ArrayList<ImageView>();
	    indicatorLayout.removeAllViews();
	    for(int i = 0; i < count; i++) {
	        ImageView indicatorView = new ImageView(this);
	        indicatorViews.add(indicatorView);
	        indicatorView.setTag(i);
	        // The view must be added first. LinearLayout.addView gives a child without params
	        // default LinearLayout.LayoutParams, which makes the cast and edit below valid.
	        indicatorLayout.addView(indicatorView);

	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
	        // These sizes are raw pixels, not dp, so they look different on screens of different
	        // density.
	        params.rightMargin = 30;
	        params.width = 30;
	        params.height = 30;
	        indicatorView.setLayoutParams(params);

	        if(i==0) {
	            indicatorView.setImageResource(R.drawable.login_banner_indicator_on);
	        } else {
	            indicatorView.setImageResource(R.drawable.login_banner_indicator_off);
	        }
	    }
	}

	/**
	 * Marks only the indicator at position as on and all the others as off; it is called from
	 * onPageSelected.
	 */
	private void updateIndicator(int position) {
		for(int i = 0; i < indicatorViews.size(); i++) {
		    if(i == position) {
		        indicatorViews.get(i).setImageResource(R.drawable.login_banner_indicator_on);
		    } else {
		        indicatorViews.get(i).setImageResource(R.drawable.login_banner_indicator_off);
		    }
	 	}
	}

	/**
	 * Any type other than LOGIN, which means signup and the partner-auth step, highlights the
	 * signup tab.
	 */
	private void updateTabs(int type)
		{
			if (type == LOGIN_SIGNUP_TYPE_LOGIN) {
				loginTabText.setTextColor(Color.BLACK);
				signupTabText.setTextColor(Color.parseColor("#999999"));

				loginTabUnderline.setBackgroundColor(getResources().getColor(R.color.point_color));
				signupTabUnderline.setBackgroundColor(Color.parseColor("#c1c1c1"));
			} else {
				signupTabText.setTextColor(Color.BLACK);
			    loginTabText.setTextColor(Color.parseColor("#999999"));
			    signupTabUnderline.setBackgroundColor(getResources().getColor(R.color.point_color));
			    loginTabUnderline.setBackgroundColor(Color.parseColor("#c1c1c1"));
			}
		}

	/**
	 * Shows one form step and updates the tabs. LOGIN shows the login form with its login-only
	 * part; SIGNUP shows the form with the nickname part; NICK hides both and shows only the
	 * partner layout.
	 */
	private void setLoginType(int type)
	{
		// Asking for the current type again changes nothing, so tapping the active tab keeps the
		// form's state and the partner-auth display.
		if (loginSignupType == type) return;

	    loginSignupType = type;

	    if (type == LOGIN_SIGNUP_TYPE_LOGIN) {
	        formTitleText.setText(getResources().getString(R.string.form_title_login));
	        loginFormLayout.setVisibility(View.VISIBLE);
	        loginOnlyLayout.setVisibility(View.VISIBLE);
	        nickLayout.setVisibility(View.GONE);
	        partnerLayout.setVisibility(View.GONE);
	    } else if (type == LOGIN_SIGNUP_TYPE_SIGNUP) {
	        formTitleText.setText(getResources().getString(R.string.form_title_signup));
	        loginFormLayout.setVisibility(View.VISIBLE);
	        loginOnlyLayout.setVisibility(View.GONE);
	        nickLayout.setVisibility(View.VISIBLE);
	        partnerLayout.setVisibility(View.GONE);
	    } else if (type == LOGIN_SIGNUP_TYPE_NICK) {
	        loginFormLayout.setVisibility(View.GONE);
	        loginOnlyLayout.setVisibility(View.GONE);
	        nickLayout.setVisibility(View.GONE);
	        partnerLayout.setVisibility(View.VISIBLE);

	        // Entering the partner-auth step clears any earlier auth result and resets the view to
	        // "needed", so the signup button's check on partnerAuthResult needs a new auth.
	        AppController.getInstance().partnerAuthResult = "";

	        partnerAuthLayout.setBackgroundResource(R.drawable.partner_auth_bg);
	        partnerAuthIcon.setImageResource(R.drawable.partner_auth_icon);
	        partnerAuthText.setText(getResources().getString(R.string.partner_auth_needed));
	    }

	    // Uses the field just set, so the tab highlight always matches the step shown.
	    updateTabs(loginSignupType);
	}

	/**
	 * Handles a banner link. An address containing "PPappCall" is an in-app command chosen by the
	 * first matching "type=" marker; any other address opens the current banner's link in
	 * WebActivity.
	 */
	private void handleLinkClick(String url) {
	    AppController.Debug("New_LoginSignupActivity - clickLink(url) : " + url);

		if (url.contains("PPappCall")) {
        	AppController.Debug("New_LoginSignupActivity - clickLink(ppappcall)");

        	// An "&after=go_main" suffix sends the user to the main screen with a reload; without
        	// it the screen closes with RESULT_CANCELED.
        	if (url.contains("type=wv_exit")) {

                if (url.contains("&after=go_main")) {
                	AppController.getInstance().goMainActivityWithReload(New_LoginSignupActivity.this);
                } else {
					setResult(RESULT_CANCELED);
					finish();
                }

                return;
            } else if (url.contains("type=sign_up")) {
				setLoginType(LOGIN_SIGNUP_TYPE_SIGNUP);

                return;
            } else if (url.contains("type=login")) {
            	setLoginType(LOGIN_SIGNUP_TYPE_LOGIN);

                return;
            } else if (url.contains("type=webview")) {
                // The text after "view_type=" names a page and may carry an "&no=" value. For
                // "…view_type=abc&no=12" the page is "abc" and the value "12", both URL-decoded
                // and sent to getWebURL; the 3044 reply opens the result.
                String[] urls = url.split("view_type=");

                if (urls != null && urls.length > 1) {
                    if(urls[1].contains("&no=")) {
                        String[] phpUrls = urls[1].split("&no=");

                        try {
                            HttpConnection.getWebURL(New_LoginSignupActivity.this, handler, URLDecoder.decode(phpUrls[0], "UTF-8"), 0, URLDecoder.decode(phpUrls[1],"UTF-8"));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            HttpConnection.getWebURL(New_LoginSignupActivity.this, handler, URLDecoder.decode(urls[1], "UTF-8"), 0, "");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // With no view_type, the decoded text after "target=" opens directly in
                    // WebActivity; with no target either, nothing happens.
                    urls = url.split("target=");

                    if (urls != null && urls.length > 1) {
                        try {
                        	Intent webIntent = new Intent(New_LoginSignupActivity.this, WebActivity.class);
            				webIntent.putExtra("URL", URLDecoder.decode(urls[1], "UTF-8"));
            				startActivity(webIntent);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }

            } else if (url.contains("type=url")) {
                // The decoded text after "target=" opens through ACTION_VIEW with the browsable
                // category; a link with no target is ignored.
                String[] urls = url.split("target=");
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

                // Sets RESULT_OK but does not finish, so this screen stays open under the opened
                // link.
                setResult(RESULT_OK);

                startActivity(intent);

                return;
            } else if (url.contains("type=multi_memo")) {
                AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(multi_memo)");

                // The fields are read by position after splitting on "&": segment 1 must hold
                // to_user_keys and segment 2 to_user_nick. For
                // "…type=multi_memo&to_user_keys=1%2C2&to_user_nick=abc" the keys are "1,2" and
                // the nick is "abc".
                String[] urls = url.split("&");
                String nick = "";
                String userKeysStr = "";

                try {
                    if (urls[1].contains("to_user_keys")) {
                    	userKeysStr = URLDecoder.decode(urls[1].split("=")[1], "UTF-8");
                    }

                    if (urls[2].contains("to_user_nick"))
                    {
                        nick = URLDecoder.decode(urls[2].split("=")[1], "UTF-8");
                    }

                    // The message screen opens only when both the nickname and the user keys are
                    // non-empty.
                    if (nick != null && nick.length() > 0 && userKeysStr != null && userKeysStr.length() > 0)
                    {
						Intent messageIntent = new Intent(New_LoginSignupActivity.this, MessageSendActivity.class);
						messageIntent.putExtra("TYPE", 5);
						messageIntent.putExtra("USER_NICK", nick);
						messageIntent.putExtra("USER_KEYS", userKeysStr);
						startActivityForResult(messageIntent, 1031);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("type=memo")) {
            	// Everything after "nick=" is decoded as the receiver's nickname; a link without
            	// it is ignored.
            	String[] urls = url.split("nick=");
            	if (urls.length < 2) {
            		return;
            	}
            	Intent memoIntent = new Intent(New_LoginSignupActivity.this, MessageSendActivity.class);
				memoIntent.putExtra("TYPE", 4);
				try {
					memoIntent.putExtra("USER_NICK", URLDecoder.decode(urls[1], "UTF-8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				startActivity(memoIntent);

                return;
            } else if (url.contains("type=show_bj_layer")) {
            	// Also positional: segment 1 holds bj_user_key, parsed as an int, and segment 2
            	// holds vod_key.
            	String[] urls = url.split("&");
            	int userKey = 0;
            	String vodKey = "";

                try {
                    if (urls[1].contains("bj_user_key")) {
                        userKey = Integer.parseInt(URLDecoder.decode(urls[1].split("=")[1], "UTF-8"));
                    }

                    if (urls[2].contains("vod_key")) {
                        vodKey = URLDecoder.decode(urls[2].split("=")[1], "UTF-8");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The dialog opens only for a non-zero user key and a non-empty vod key, so any
                // missing part skips it.
                if (userKey != 0 && vodKey.length() > 0) {
                    new Custom_Dialog(New_LoginSignupActivity.this, userKey, vodKey, handler).show();
                }

                return;
            } else if (url.contains("type=share")) {
            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareURL = "";
                String shareTitle = "";

                try {
                    // The whole link is decoded first, so the split on "&" below also splits at
                    // any "&" that was encoded inside a value.
                    url =URLDecoder.decode(url, "UTF-8");

                    AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(share)_url : " + url);

                    String[] shareURLs = url.split("&");

                    // Each url= segment is appended, and the last title= segment wins. split("=",
                    // 2) keeps later "=" signs in the value. For "…&title=Hi&url=a?b=1" the shared
                    // text is "Hi", two line breaks, then "a?b=1".
                    for(int i=0; i<shareURLs.length; i++) {
                        if(shareURLs[i].contains("url=")) {
                            String[] shtUrls = shareURLs[i].split("=", 2);
                            shareURL+= shtUrls[1];
                        } else if(shareURLs[i].contains("title=")) {
                            String[] shtUrls = shareURLs[i].split("=", 2);
                            shareTitle = shtUrls[1]+"\n\n";
                        }
                    }
                    shareURL = shareTitle + shareURL;

                    AppController.Debug("New_LoginSignupActivity - shouldOverrideUrlLoading(share)_shareURL : " + shareURL);

                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
                    startActivity(Intent.createChooser(shareIntent, "공유하기"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return;
            } else if (url.contains("type=my_dropbox")) {
            	Intent messageIntent = new Intent(New_LoginSignupActivity.this, MessageActivity.class);
				startActivity(messageIntent);

                return;
            }

			// An in-app command with no known type is ignored and never falls through to the
			// WebActivity below.
			return;
        }

	    // This path opens the link of the banner at currentBannerIndex, not the url argument; from
	    // the 2060 case the two are the same.
	    Intent webIntent = new Intent(New_LoginSignupActivity.this, WebActivity.class);
		webIntent.putExtra("URL", AppController.getInstance().getLoginBannerData().get(currentBannerIndex).linkURL);

		startActivity(webIntent);
	}

	/**
	 * Callback shared by the first Kakao attempt and its one retry; onKakaoTokenResult sets it to
	 * null when it retries, which stops a second retry.
	 */
	private Function2 kakaoLoginCallback;

	/**
	 * A new callback is made on every tap, so each login attempt again allows one fallback retry.
	 */
	private void startKakaoLogin() {
	    kakaoLoginCallback = (oAuthToken, error) -> {
	        return onKakaoTokenResult((OAuthToken) oAuthToken, (Throwable) error);
	    };

	    // Uses the KakaoTalk app when it can; otherwise it logs in with a Kakao account.
	    if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this)) {
	        AppController.Debug("New_LoginSignupActivity - isKakaoTalkLoginAvailable: true");
	        UserApiClient.getInstance().loginWithKakaoTalk(this, kakaoLoginCallback);
	    } else {
	        AppController.Debug("New_LoginSignupActivity - isKakaoTalkLoginAvailable: false");
	        UserApiClient.getInstance().loginWithKakaoAccount(this, kakaoLoginCallback);
	    }
	}

	/**
	 * Sends the Kakao user ID with join type "K" and the email to the server check, with replies
	 * going to the registered login handler. Any exception while reading the email leaves it
	 * empty, and a user of null with no error sends nothing. Returns null to satisfy the Kotlin
	 * Unit return type.
	 */
	private Unit onKakaoUserResult(User user, Throwable error) {
	    if (error != null) {
	        AppController.Debug("kakao user error : " + error.getMessage());
	    } else if (user != null) {
	        String id = String.valueOf(user.getId());
	        String email = "";
	        try {
	            email = user.getKakaoAccount().getEmail();
	        } catch (Exception ignored) { }

	        AppController.Debug("kakao login id : " + id);
	        AppController.Debug("kakao login email : " + email);

	        if (id.length() > 0) {
	            HttpConnection.socialLoginCheck(this, AppController.getInstance().getLoginHandler(), id, "K", email);
	        }
	    }
	    return null;
	}

	/**
	 * On an error whose message lacks "cancel", it retries once with Kakao-account login. A retry
	 * failure comes back here with kakaoLoginCallback already null, so no loop forms. A message of
	 * null or one containing "cancel" only logs. A token fetches the user profile through me().
	 */
	private Unit onKakaoTokenResult(OAuthToken oAuthToken, Throwable error) {
	    if (error != null) {
	        AppController.Debug("kakao login error : " + error.getMessage());
	        if (error.getMessage() != null && !error.getMessage().contains("cancel") && kakaoLoginCallback != null) {
	            Function2 retryCallback = kakaoLoginCallback;
	            kakaoLoginCallback = null;
	            UserApiClient.getInstance().loginWithKakaoAccount(this, retryCallback);
	        }
	    } else if (oAuthToken != null) {
	        AppController.Debug("kakao oAuthToken received");
	        UserApiClient.getInstance().me((user, meError) -> {
	            return onKakaoUserResult(user, meError);
	        });
	    } else {
	        AppController.Debug("kakao login cancel");
	    }
	    return null;
	}

	/**
	 * Result code -1 is Activity.RESULT_OK; any other code, such as a cancelled login, leaves the
	 * screen unchanged.
	 */
	private void onNaverLoginResult(ActivityResult result) {
	    AppController.Debug("naver login result: " + result);
	    if (result.getResultCode() == -1) {
	        requestNaverProfile();
	    }
	}

	/**
	 * Reads the Naver profile after login and sends its ID with join type "N" and the email to the
	 * server check. A missing profile or an empty ID sends nothing.
	 */
	private void requestNaverProfile() {
	    NidOAuthLogin nidLogin = new NidOAuthLogin();
	    nidLogin.callProfileApi(new NidProfileCallback() {
	        public void onSuccess(NidProfileResponse result) {
	        	NidProfile nidProfile = result.getProfile();
	            if (nidProfile != null) {
	            	String personId = nidProfile.getId();
	        		String personEmail = nidProfile.getEmail();

	        		if (personId != null && personId.length() > 0) {
	        			HttpConnection.socialLoginCheck(New_LoginSignupActivity.this, AppController.getInstance().getLoginHandler(), personId, "N", personEmail);
	        		}
	            }
	            
	            // The SDK is logged out after success, error and failure alike, so no Naver
	            // session remains once the profile call ends.
	            NaverIdLoginSDK.INSTANCE.logout();
	        }

	        @Override
	        public void onSuccess(Object response) {
	        	NidProfileResponse result = (NidProfileResponse) response;
	        	onSuccess(result);
	        }
	        
	        @Override
	        public void onError(int errorCode, String errorDescription) {
	            AppController.Debug("naver api error : " + errorDescription);

	            NaverIdLoginSDK.INSTANCE.logout();
	        }

	        @Override
	        public void onFailure(int errorCode, String errorDescription) {
	            AppController.Debug("naver api failure : " + errorDescription);

	            NaverIdLoginSDK.INSTANCE.logout();
	        }
	    });
	}

	/**
	 * Checking "all" checks the four consent boxes. Unchecking it changes nothing, which matters
	 * because onAgreeItemChanged unchecks it without clearing the other items.
	 */
	private void onAgreeAllChanged(CompoundButton btnView, boolean isChecked) {
	    if (isChecked) {
	        agreeTermsCheck.setChecked(true);
	        agreePrivacyCheck.setChecked(true);
	        agreeMarketingCheck.setChecked(true);
	        agreeThirdPartyCheck.setChecked(true);
	    }
	}

	/**
	 * Unchecking any single consent unchecks "all". Checking every item by hand does not check
	 * "all" again.
	 */
	private void onAgreeItemChanged(CompoundButton btnView, boolean isChecked) {
	    if (!isChecked) {
	        agreeAllCheck.setChecked(false);
	    }
	}

	/**
	 * Fills the ID field from the SAVE_ID preference, which loginResult writes only when the
	 * save-ID box was checked, and wires the login and find-account buttons.
	 */
	private void initLoginViews() {
	    loginIdEdit = findViewById(R.id.login_id_et);
	    loginPasswordEdit = findViewById(R.id.login_pw_et);

	    String loginId = prefs.getString("SAVE_ID", "");
	    if (loginId.length() > 0) {
	        loginIdEdit.setText(loginId);
	    }

	    TextView loginButton = findViewById(R.id.action_login_in_btn);
	    loginButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Ignored while a request is pending. Both the ID and the password need at least 4
	            // characters before anything is sent.
	            if (networkBusy) return;

	            if (loginIdEdit.getText().toString().length() < 4) {
	                Toast.makeText(New_LoginSignupActivity.this, R.string.login_id_too_short, Toast.LENGTH_SHORT).show();
	                return;
	            }

	            if (loginPasswordEdit.getText().toString().length() < 4) {
	                Toast.makeText(New_LoginSignupActivity.this, R.string.login_password_too_short, Toast.LENGTH_SHORT).show();
	                return;
	            }

	            // Overwrites the shared draft as a "P" login; the 7018 reply is handled by
	            // loginResult.
	            userData.id = loginIdEdit.getText().toString();
	            userData.passWord = loginPasswordEdit.getText().toString();
	            userData.joinType = "P";

	            networkBusy = true;

	            // The progress dialog is closed by removeConnectDialog at the top of handleMessage
	            // when the reply arrives.
	            AppController.getInstance().setConnectDialog(new ConnectDialog(New_LoginSignupActivity.this));
	            HttpConnection.login(New_LoginSignupActivity.this, handler, userData);
	        }
	    });

	    autoLoginCheck = findViewById(R.id.login_auto_cb);
	    saveIdCheck = findViewById(R.id.login_save_id_cb);

	    TextView findIdButton = findViewById(R.id.find_id_btn);
	    TextView findPwButton = findViewById(R.id.find_pw_btn);

	    findIdButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Both find buttons use request code 1035, and onActivityResult tells them apart
	            // only by the extras the found-info screen returns.
	            startActivityForResult(new Intent(New_LoginSignupActivity.this, New_LoginFindInfoActivity.class), 1035);
	        }
	    });

	    findPwButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent findPasswordIntent = new Intent(New_LoginSignupActivity.this, New_LoginFindInfoActivity.class);
				findPasswordIntent.putExtra("FIND_PW", true);
				startActivityForResult(findPasswordIntent, 1035);
	        }
	    });
	}

	/**
	 * Counts each code point above 255 as 2 and any other as 1, then accepts 4 to 12. "abcd"
	 * counts 4 and passes; two Hangul syllables count 4 and pass; seven Hangul syllables count 14
	 * and fail with a toast.
	 */
	private boolean checkNickLength(String nick) {
	    int charLength = 0;
	    int len = nick.length();

	    // 코드 포인트가 255를 넘는 문자는 2로 계산
	    for (int i = 0; i < len; i++) {
	        charLength += nick.codePointAt(i) > 255 ? 2 : 1;
	    }

	    AppController.Debug("SignupView - nickLengthCheck(charLength) : " + charLength);

	    if (charLength < 4 || charLength > 12) {
	        Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.signup_nick_length), Toast.LENGTH_SHORT).show();
	        return false;
	    }

	    return true;
	}

	private void initSignupViews() {
	    nickInput = findViewById(R.id.signup_nick_et);
	    nickInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            // Losing focus with a non-empty nickname starts a check in warning-only mode. It
	            // sets networkBusy, so the buttons stay blocked until the 3331 reply clears it.
	            if (!hasFocus && nickInput.getText().toString().length() > 0) {
	                networkBusy = true;
	                nickChecking = true;
	                HttpConnection.nickCheck(handler, nickInput.getText().toString());
	            }
	        }
	    });

	    recommenderInput = findViewById(R.id.recommender_et);

	    partnerAuthLayout = findViewById(R.id.partner_auth_layout);
	    partnerAuthIcon = findViewById(R.id.partner_auth_icon);
	    partnerAuthText = findViewById(R.id.partner_auth_text);

	    partnerAuthLayout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            requestPartnerAuth();
	        }
	    });

	    signupButton = findViewById(R.id.action_signup_in_tv);
	    signupButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            AppController.Debug("SignupView - onClick(signup_TV)_isNetWork : " + networkBusy);

	            if (networkBusy) {
	                return;
	            }

	            if (!checkNickLength(nickInput.getText().toString())) return;

	            // Partner auth must have filled partnerAuthResult; entering the partner step or
	            // starting auth empties it again.
	            if (AppController.getInstance().partnerAuthResult.length() <= 0) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.partner_auth_required), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            if (!agreeTermsCheck.isChecked()) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.signup_agree_terms_required), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            if (!agreePrivacyCheck.isChecked()) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.signup_agree_privacy_required), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            // Terms, privacy and marketing consent are all required; third-party consent is
	            // optional and is only recorded as "Y" or "N" by submitSignup.
	            if (!agreeMarketingCheck.isChecked()) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.signup_agree_marketing_required), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            // nickChecking stays false here, so the 3331 reply goes on to the recommender
	            // check or the signup instead of only warning.
	            networkBusy = true;
	            HttpConnection.nickCheck(handler, nickInput.getText().toString());
	        }
	    });

	    agreeAllCheck = findViewById(R.id.signup_checkall_cb);
	    agreeTermsCheck = findViewById(R.id.signup_service_cb);
	    agreePrivacyCheck = findViewById(R.id.signup_info_cb);
	    agreeMarketingCheck = findViewById(R.id.signup_marketing_cb);
	    agreeThirdPartyCheck = findViewById(R.id.signup_3rd_cb);

	    // Both listeners call helpers, so the "all" box and the item boxes keep each other in step
	    // as the two helpers describe.
	    agreeAllCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeAllChanged(buttonView, isChecked));
	    CompoundButton.OnCheckedChangeListener itemChangeListener = (buttonView, isChecked) -> onAgreeItemChanged(buttonView, isChecked);
	    agreeTermsCheck.setOnCheckedChangeListener(itemChangeListener);
	    agreePrivacyCheck.setOnCheckedChangeListener(itemChangeListener);
	    agreeMarketingCheck.setOnCheckedChangeListener(itemChangeListener);
	    agreeThirdPartyCheck.setOnCheckedChangeListener(itemChangeListener);

	    TextView serviceDetail = findViewById(R.id.signup_txt_2);
	    TextView infoDetail = findViewById(R.id.signup_txt_4);
	    TextView marketingDetail = findViewById(R.id.signup_txt_6);
	    TextView thirdPartyDetail = findViewById(R.id.signup_txt_8);

	    serviceDetail.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Each detail link opens the web page that AppController.moveWebPage picks for the
	            // code it is given.
	            AppController.moveWebPage(New_LoginSignupActivity.this, "Q");
	        }
	    });

	    infoDetail.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            AppController.moveWebPage(New_LoginSignupActivity.this, "ZD");
	        }
	    });

	    marketingDetail.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            AppController.moveWebPage(New_LoginSignupActivity.this, "ZU");
	        }
	    });

	    thirdPartyDetail.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            AppController.moveWebPage(New_LoginSignupActivity.this, "AJ");
	        }
	    });
	}

	/**
	 * Finds the shared form container and title and wires the three social buttons; setLoginType
	 * needs the views found here.
	 */
	private void initSocialButtons() {
	    loginFormLayout = findViewById(R.id.login_form_layout);
	    formTitleText = findViewById(R.id.form_title_text);

	    naverLoginButton = findViewById(R.id.naver_login_iv);
	    googleLoginButton = findViewById(R.id.google_login_iv);
	    kakaoLoginButton = findViewById(R.id.kakao_login_iv);

	    naverLoginButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            NaverIdLoginSDK naverAuth = NaverIdLoginSDK.INSTANCE;
				// The SDK is initialized again on every tap with the client values from string
				// resources, right before authenticate.
				naverAuth.initialize(
						New_LoginSignupActivity.this,
						getString(R.string.naver_client_id),
						getString(R.string.naver_client_secret),
						getString(R.string.naver_client_name)
				);
				// Success goes straight to the profile request; errors and failures are only
				// logged, so the user stays on this screen.
				naverAuth.authenticate(New_LoginSignupActivity.this, new OAuthLoginCallback() {
					@Override
					public void onSuccess() {
						requestNaverProfile();
					}
					
					@Override
	                public void onError(int errorCode, String errorDescription) {
	                    AppController.Debug("naver login onError: i: " + errorCode + " / s: " + errorDescription);
	                }
	                @Override
	                public void onFailure(int errorCode, String errorDescription) {
	                    AppController.Debug("naver login onFailure: i: " + errorCode + " / s: " + errorDescription);
	                }
				});
	        }
	    });

	    googleLoginButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            AppController.Debug("New_LoginSignupActivity - onClick(google_Login_IB)");
	            // Google sign-in starts through the GoogleLogin helper. Its result is handled
	            // either by the 1038 branch of onActivityResult or by googleHandleSignInResult.
	            new GoogleLogin(New_LoginSignupActivity.this);
	        }
	    });

	    kakaoLoginButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            AppController.Debug("New_LoginSignupActivity - onClick(kakao_IV)");
	            startKakaoLogin();
	        }
	    });
	}

	/**
	 * Final signup send after the nickname and recommender checks. joinType decides the request:
	 * "P", set by the ID-check button, sends signup (reply 7017), and a social type saved by the
	 * 7031 reply sends socialLogin (reply 7032).
	 */
	private void submitSignup() {
	    userData.nickName = nickInput.getText().toString();
	    userData.recommender = recommenderInput.getText().toString();
	    userData.third_party_info = agreeThirdPartyCheck.isChecked() ? "Y" : "N";

	    AppController.getInstance().setConnectDialog(new ConnectDialog(New_LoginSignupActivity.this));

	    // Loads the stored PID into AppController before the request, with an empty string when
	    // none is stored.
	    AppController.getInstance().user_PID = prefs.getString(AppController.PID_TAG, "");

	    networkBusy = true;

	    if (userData.joinType.equals("P")) {
	        HttpConnection.signup(handler, userData);
	    } else {
	        HttpConnection.socialLogin(handler, userData);
	    }
	}

	/**
	 * Wires the ID-check button, which checks the ID, the password rules and the confirmation in
	 * order and stops at the first failure with a toast.
	 */
	private void initPasswordViews() {
	    loginIdInput = findViewById(R.id.signup_id_et);
	    signupPasswordInput = findViewById(R.id.signup_pw_et);
	    signupPasswordConfirmInput = findViewById(R.id.signup_pw_check_et);

	    idCheckButton = findViewById(R.id.action_idcheck_tv);
	    idCheckButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (networkBusy) return;

	            if (loginIdInput.getText().toString().length() < 4) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.signup_id_too_short), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            // Every CheckPassword result listed here blocks with a toast, length with its own
	            // message and all the others with the general rule text; any unlisted result
	            // passes.
	            switch (CheckPassword.checkPassword(signupPasswordInput.getText().toString(), loginIdInput.getText().toString())) {
	                case SHORT_OR_OVERFLOW:
	                    Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.password_length), Toast.LENGTH_SHORT).show();
	                    return;
	                case SPACES:
	                case CONTINUOUS_3_KEYBOARD:
	                case CONTINUOUS_3_LETTER:
	                case NOT_TYPE_3:
	                case ETC:
	                case EMPTY:
	                case EQUAL_ID:
	                case EQUAL_3_LETTER:
	                    Toast.makeText(New_LoginSignupActivity.this, getString(R.string.password_rule), Toast.LENGTH_SHORT).show();
	                    return;
	                default:
	                    break;
	            }

	            if (signupPasswordConfirmInput.getText().toString().length() <= 0) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.password_confirm_empty), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            if (!signupPasswordInput.getText().toString().equals(signupPasswordConfirmInput.getText().toString())) {
	                Toast.makeText(New_LoginSignupActivity.this, getResources().getString(R.string.password_mismatch) + " " + getResources().getString(R.string.password_check_again), Toast.LENGTH_SHORT).show();
	                return;
	            }

	            // The draft is filled only after all checks pass, as an ID/password signup. The
	            // 3330 reply then moves to the partner-auth step or reports that the ID is taken.
	            networkBusy = true;

	            userData.id = loginIdInput.getText().toString();
	            userData.passWord = signupPasswordInput.getText().toString();
	            userData.joinType = "P";

	            HttpConnection.idCheck(handler, loginIdInput.getText().toString());
	        }
	    });
	}

	/**
	 * Empties partnerAuthResult before launching, so the 1025 result can tell a new auth from an
	 * old one. It uses user_PID when it is non-empty and falls back to AppController.TAG.
	 */
	private void requestPartnerAuth() {
	    AppController.getInstance().partnerAuthResult = "";
	    String pid = (AppController.getInstance().user_PID != null && AppController.getInstance().user_PID.length() > 0)
	            ? AppController.getInstance().user_PID : AppController.TAG;
	    AppController.getInstance().userAuthPartner(this, "U", "MEMBER", pid);
	}

	/**
	 * Order matters: the init helpers and the tab and layout lookups must all run before the final
	 * setLoginType, which touches views from each of them.
	 */
	private void initViews() {
	    ImageButton closeButton = findViewById(R.id.close_btn);
	    closeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
	        }
	    });

	    initLoginViews();
	    initPasswordViews();
	    initSignupViews();
	    initSocialButtons();
	    initBannerView();

	    loginTabLayout = findViewById(R.id.tab_login_layout);
	    signupTabLayout = findViewById(R.id.tab_signup_layout);
	    loginTabText = findViewById(R.id.tab_login_text);
	    signupTabText = findViewById(R.id.tab_signup_text);
	    loginTabUnderline = findViewById(R.id.tab_login_underline);
	    signupTabUnderline = findViewById(R.id.tab_signup_underline);

	    loginTabLayout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            setLoginType(LOGIN_SIGNUP_TYPE_LOGIN);
	        }
	    });

	    signupTabLayout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            setLoginType(LOGIN_SIGNUP_TYPE_SIGNUP);
	        }
	    });

	    loginOnlyLayout = findViewById(R.id.login_only_layout);
	    nickLayout = findViewById(R.id.nick_layout);
	    partnerLayout = findViewById(R.id.partner_layout);

	    // The first call always applies because loginSignupType starts at -1.
	    setLoginType(startInSignup ? LOGIN_SIGNUP_TYPE_SIGNUP : LOGIN_SIGNUP_TYPE_LOGIN);
	}
	
	/**
	 * Fills userData from a successful Google sign-in with join type "G" and sends the social
	 * check to this activity's handler. A failure only logs its status.
	 */
	public void googleHandleSignInResult(GoogleSignInResult result)
	{
		if(result.isSuccess())
		{
			GoogleSignInAccount acct = result.getSignInAccount();
			String personId = acct.getId();
    		String personName = acct.getDisplayName();
    		String personEmail = acct.getEmail();
    		Uri personPhoto = acct.getPhotoUrl();
    		
    		AppController.Debug("LoginSignupActivity - googleHandleSignInResult(personId) : " + personId);
    		AppController.Debug("LoginSignupActivity - googleHandleSignInResult(personName) : " + personName);
    		AppController.Debug("LoginSignupActivity - googleHandleSignInResult(personEmail) : " + personEmail);
    		AppController.Debug("LoginSignupActivity - googleHandleSignInResult(personPhoto) : " + personPhoto);

    		userData.id = personId;
    		userData.name = personName;
    		userData.email = personEmail;
    		userData.joinType = "G";

    		// The 7031 reply to this check decides between finishing the login, asking for partner
    		// auth, and starting signup.
    		outLogin(userData);
		}
		else
		{
			AppController.Debug("LoginSignupActivity - googleHandleSignInResult(fail) : " + result.getStatus());
			AppController.Debug("LoginSignupActivity - googleHandleSignInResult(fail) : " + result.getSignInAccount());
		}
	}
	
	/**
	 * Shared end of every login path. State 1 saves the user key, the auto-login choice and the
	 * saved ID, then registers the device key, whose 807 reply finishes the activity. State 0
	 * shows the given message or a fallback; other states only re-enable the buttons.
	 */
	public void loginResult(int state, String log)
	{
		if(state == 1)
		{
			prefsEditor.putInt("USER_KEY", AppController.getInstance().getUserData().key);
			prefsEditor.putBoolean("AUTO_LOGIN", autoLoginCheck.isChecked());
			// An unchecked save-ID box stores an empty string, so the next launch shows an empty
			// ID field.
			prefsEditor.putString("SAVE_ID", saveIdCheck.isChecked()? AppController.getInstance().getUserData().id:"");
			prefsEditor.commit();
	
			HttpConnection.setDeviceKey(handler);
		}
		else if(state == 0)
		{
			Toast errorToast;
	
			if(log != null && log.length() > 0)
			{
				errorToast = Toast.makeText(this, log, Toast.LENGTH_SHORT);
			}
			else 
			{
				errorToast = Toast.makeText(this, R.string.social_login_fail, Toast.LENGTH_SHORT);
			}
			
			errorToast.show();
		}
	
		// Cleared for every state, so the buttons work again even when no request follows.
		networkBusy = false;
	}
	
	/**
	 * Sends the social check for the given user's id, joinType and email to this activity's own
	 * handler; called after Google sign-in and again after partner auth when pendingOutLogin was
	 * set.
	 */
	public void outLogin(USER_DATA userData) {
		AppController.Debug("LoginActivity - outLogin(userData.id) : " + userData.id);
		
		HttpConnection.socialLoginCheck(New_LoginSignupActivity.this, handler, userData.id, userData.joinType, userData.email);
	}

	/**
	 * Set in onCreate from the SIGNUP intent extra and read once by initViews to pick the first
	 * step shown.
	 */
	boolean startInSignup = false;


}
