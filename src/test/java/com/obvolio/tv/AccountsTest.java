/*
 * Each test seeds accounts through the backend's /Setup paths, then drives real activities under
 * Robolectric by typing into and clicking their views. It checks the outcome through toasts,
 * activity results and the account the backend stored. setUp and tearDown reset the shared
 * AppController singleton and the preferences, so a logged-in user from one test cannot leak into
 * the next. Replies that arrive later are awaited with TestBackend.idleUntil, while refusals made
 * on the spot are asserted right after the click. Screens that start other screens are chained by
 * hand: the started intent builds the next activity, and receiveResult feeds that activity's
 * result back.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.sdk.user.UserApiClient;
import com.navercorp.nid.NaverIdLoginSDK;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BANNER_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.HttpConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account jobs: login, social sign-in, sign-up, global sign-up, find id / password, profile, password, leave. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The app preferences, cleared before and after each test; login state such as USER_KEY,
     * SAVE_ID and AUTO_LOGIN is read from here.
     */
    SharedPreferences prefs;
    /**
     * The push token the JVM started with, captured when each test instance is built so tearDown
     * can put it back after a test changes it.
     */
    String pushToken = AppController.PUSH_TOKEN;

    @Before
    public void setUp() throws Exception {
        // TestBackend.start returns the application context, whose preferences under
        // AppController.TAG hold what the app saves.
        prefs = TestBackend.start().getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        // An empty USER_DATA stands for no logged-in user, and null app data lets the wait below
        // see when HttpConnection.appData has stored a fresh copy.
        AppController.getInstance().setUserData(new USER_DATA());
        AppController.getInstance().setAppData(null);
        AppController.getInstance().partnerAuthResult = "";
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication()); // as MainActivity leaves it at start-up
        HttpConnection.appData(null, null);
        TestBackend.idleUntil(() -> AppController.getInstance().getAppData() != null);
    }

    /** Leaves the shared app state as the JVM started with it: no user, no app data. */
    @After
    public void tearDown() {
        prefs.edit().clear().commit();
        AppController.getInstance().setUserData(new USER_DATA());
        AppController.getInstance().setAppData(null);
        AppController.getInstance().getLoginBannerData().clear();
        AppController.getInstance().getTopMenus().clear();
        AppController.getInstance().getPopupData().isUse = false;
        AppController.getInstance().partnerAuthResult = "";
        // Restores the saved token, since the login test overwrites this static field.
        AppController.PUSH_TOKEN = pushToken;
        // Clears the social SDK accounts that some tests set, so later tests start signed out.
        UserApiClient.signedInAccount(0, null);
        NaverIdLoginSDK.signedInAccount(null, null);
    }

    /**
     * Posts a body built from alternating keys and values to a backend path and returns the reply;
     * setup("/Setup/User", "id", "x") sends {"id":"x"}. Keys must be Strings and the argument
     * count even, or the loop throws.
     */
    static JSONObject setup(String path, Object... kv) throws Exception {
        JSONObject p = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return TestBackend.call(path, p);
    }

    /**
     * Returns the user object from the /Setup/User reply when only an id is given; the tests use
     * it to read what the app saved.
     */
    static JSONObject user(String id) throws Exception {
        return setup("/Setup/User", "id", id).getJSONObject("user");
    }

    /**
     * Tries the credentials straight against the backend, bypassing the app, and is true only when
     * the result is 1.
     */
    static boolean canLogIn(String id, String pw) throws Exception {
        return setup("/User/Login", "id", id, "passWord", pw).getInt("result") == 1;
    }

    /** Logs in through the app's own call, as the login screen does. */
    static void loginAs(String id, String pw) throws Exception {
        USER_DATA u = new USER_DATA();
        u.id = id;
        u.passWord = pw;
        HttpConnection.login(null, null, u);
        // The login counts as done only once AppController's user carries this id, which happens
        // after the reply arrives.
        TestBackend.idleUntil(() -> id.equals(AppController.getInstance().getUserData().id));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so it is resumed and its
        // views exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void check(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    /**
     * Checks only this view's own visibility, so a view inside a hidden parent still counts as
     * shown here, unlike with isShown().
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Returns null when no toast has appeared; the global sign-up test relies on this.
        return ShadowToast.getTextOfLatestToast();
    }

    static void toastIs(String text) throws Exception {
        // Waits for toasts that arrive after a backend reply; text.equals tolerates a null toast
        // while it waits.
        TestBackend.idleUntil(() -> text.equals(toast()));
    }

    static void idle() {
        // Advances the main looper clock by 300 ms, which runs delayed tasks that a plain idle
        // would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The identity page the host opened (request 1025) answers with ci, the way its ppappcall link does. */
    static void identify(Activity host, String ci) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        // Fails early if the host started anything other than the identity request.
        assertEquals(1025, asked.requestCode);
        WebActivity web = start(WebActivity.class, asked.intent);
        WebView view = web.findViewById(R.id.web_webView);
        // The link can only be fed once the page's client exists, so the test waits for it.
        TestBackend.idleUntil(() -> shadowOf(view).getWebViewClient() != null);
        // The identity result travels in the link's data parameter, here the bare ci.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ppappcall://app?type=userauth_partner_ing&data=" + ci);
        // Hands the web screen's result code and intent to the host as its activity result.
        shadowOf(host).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    static void waitForResult(Activity a) throws Exception {
        // Waits for the screen to finish, then requires RESULT_OK, so a screen that closes any
        // other way fails the test.
        TestBackend.idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void loginFromTheDrawerShowsTheUserAndAutoLogsInAtTheNextStart() throws Exception {
        // Seeds an account whose key is later compared with the saved USER_KEY.
        JSONObject u = setup("/Setup/User", "id", "acclogin", "passWord", "Acc!2468pw", "nickName", "로그인회원").getJSONObject("user");
        MainActivity main = start(MainActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        click(main, R.id.login_TV);
        // The drawer starts login for a result; that intent opens the login screen and is answered
        // near the end of the test.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, asked);

        type(login, R.id.login_id_et, "acc");
        click(login, R.id.action_login_in_btn);
        // The id "acc" is refused locally, so the toast can be read at once without waiting.
        assertEquals(login.getString(2131689677), toast());
        type(login, R.id.login_id_et, "acclogin");
        type(login, R.id.login_pw_et, "Acc");
        click(login, R.id.action_login_in_btn);
        // With a fuller id, the short password "Acc" is refused in the same way.
        assertEquals(login.getString(2131689900), toast());
        type(login, R.id.login_pw_et, "Wrong!2468");
        click(login, R.id.action_login_in_btn);
        // A well-formed but wrong password reaches the backend, so its refusal has to be awaited.
        toastIs("아이디 또는 비밀번호가 일치하지 않습니다.");

        type(login, R.id.login_pw_et, "Acc!2468pw");
        check(login, R.id.login_save_id_cb);
        check(login, R.id.login_auto_cb);
        // Set before the login click so the backend stores this token with the account, which is
        // checked below.
        AppController.PUSH_TOKEN = "token-acclogin";
        click(login, R.id.action_login_in_btn);
        waitForResult(login);
        assertEquals(u.getInt("key"), prefs.getInt("USER_KEY", -1));
        assertEquals("acclogin", prefs.getString("SAVE_ID", ""));
        assertTrue(prefs.getBoolean("AUTO_LOGIN", false));
        assertEquals("token-acclogin", user("acclogin").getString("pushToken"));

        // Answers the drawer's request as the login screen did; after that the drawer shows the
        // account's nick.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> "로그인회원".equals(text(main, R.id.nickname_TV)));

        // Forgets the in-memory user, so only the saved preferences can bring acclogin back when
        // PermissionActivity starts.
        AppController.getInstance().setUserData(new USER_DATA());
        start(PermissionActivity.class, new Intent());
        TestBackend.idleUntil(() -> "acclogin".equals(AppController.getInstance().getUserData().id));
    }

    @Test
    public void kakaoNewAccountSignsUpInTheNickPaneAfterIdentityVerification() throws Exception {
        // The social account id 810001 becomes the app's user id, as user("810001") shows below.
        UserApiClient.signedInAccount(810001, "kakao@example.com");
        // Registers this ci with the backend before identify passes it in.
        setup("/Setup/Identity", "ci", "CI-ACC-KAKAO");
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, new Intent());
        click(login, R.id.kakao_login_iv);
        TestBackend.idleUntil(() -> shown(login, R.id.partner_layout));
        // isShown also needs every parent to be visible, so this proves the nick pane is really on
        // screen.
        assertTrue(login.findViewById(R.id.signup_nick_et).isShown() && login.findViewById(R.id.action_signup_in_tv).isShown());

        type(login, R.id.signup_nick_et, "카카오회원");
        click(login, R.id.partner_auth_layout);
        identify(login, "CI-ACC-KAKAO");
        assertEquals(login.getString(2131689969), text(login, R.id.partner_auth_text));
        check(login, R.id.signup_checkall_cb);
        click(login, R.id.action_signup_in_tv);
        waitForResult(login);

        JSONObject u = user("810001");
        // The new account is stored with join type K and the verified ci.
        assertEquals("K CI-ACC-KAKAO", u.getString("joinType") + " " + u.getString("ci"));
        assertEquals(u.getInt("key"), prefs.getInt("USER_KEY", -1));
    }

    @Test
    public void naverAccountWithoutIdentityIsVerifiedThenLoggedIn() throws Exception {
        // Seeded without userCI, so signing in leads to the identity page instead of straight in.
        setup("/Setup/User", "id", "naver-acc-1", "joinType", "N", "nickName", "네이버회원");
        setup("/Setup/Identity", "ci", "CI-ACC-NAVER");
        NaverIdLoginSDK.signedInAccount("naver-acc-1", "naver@example.com");
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, new Intent());
        click(login, R.id.naver_login_iv);
        // Waits for the identity request rather than a visible pane, since this account already
        // exists.
        TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);

        identify(login, "CI-ACC-NAVER");
        waitForResult(login);
        // Verification sets userCI to the string true, and the seeded nick reaches AppController.
        assertEquals("true", user("naver-acc-1").getString("userCI"));
        assertEquals("네이버회원", AppController.getInstance().getUserData().nickName);
    }

    @Test
    public void domesticSignUpChecksTheIdThenSignsUpWithIdentityAndConsents() throws Exception {
        setup("/Setup/Identity", "ci", "CI-ACC-SIGNUP");
        // The SIGNUP extra opens the screen on its sign-up form.
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, new Intent().putExtra("SIGNUP", true));
        type(login, R.id.signup_id_et, "viewer01");
        type(login, R.id.signup_pw_et, "Zq7!Zq7!x");
        type(login, R.id.signup_pw_check_et, "Zq7!Zq7!x");
        click(login, R.id.action_idcheck_tv);
        // The first id is refused only after the id check's reply, so the toast is awaited.
        toastIs(login.getString(2131690117));
        type(login, R.id.signup_id_et, "accsignup");
        click(login, R.id.action_idcheck_tv);
        // An accepted id opens the nick pane, and every field listed below must be on screen.
        TestBackend.idleUntil(() -> shown(login, R.id.partner_layout));
        for (int id : new int[]{R.id.signup_nick_et, R.id.recommender_et, R.id.signup_checkall_cb, R.id.signup_3rd_cb, R.id.action_signup_in_tv}) {
            assertTrue(login.findViewById(id).isShown());
        }

        type(login, R.id.signup_nick_et, "별빛BJ");
        type(login, R.id.recommender_et, "없는추천인");
        click(login, R.id.partner_auth_layout);
        identify(login, "CI-ACC-SIGNUP");
        check(login, R.id.signup_service_cb);
        check(login, R.id.signup_info_cb);
        click(login, R.id.action_signup_in_tv);
        // The missing marketing consent is caught locally, so this toast is read without waiting.
        assertEquals(login.getString(2131689560), toast());
        check(login, R.id.signup_marketing_cb);
        click(login, R.id.action_signup_in_tv);
        // From here each click is refused after a reply for one field, and that field is fixed in
        // turn: first the nick, then the recommender. Only the last click signs up.
        toastIs(login.getString(2131690121));
        type(login, R.id.signup_nick_et, "가입회원");
        click(login, R.id.action_signup_in_tv);
        toastIs(login.getString(2131690133));
        type(login, R.id.recommender_et, "별빛BJ");
        click(login, R.id.action_signup_in_tv);
        waitForResult(login);

        JSONObject u = user("accsignup");
        // The recommender and the verified identity are stored, and the app holds the new
        // account's key.
        assertEquals("별빛BJ true", u.getString("recommender") + " " + u.getString("userCI"));
        assertEquals(u.getInt("key"), AppController.getInstance().getUserData().key);
        assertTrue(canLogIn("accsignup", "Zq7!Zq7!x"));
    }

    /** The rules before the nick pane (id, password, confirmation) and in it (nick length, then identity first). */
    @Test
    public void signUpRefusesBadIdsPasswordsNicksAndMissingIdentity() throws Exception {
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, new Intent().putExtra("SIGNUP", true));
        // Each row holds an id, a password, a confirmation and the resource id of the expected
        // toast; each refusal appears at once.
        String[][] cases = {{"acc", "Zq7!Zq7!x", "Zq7!Zq7!x", "2131690120"}, {"accrules", "Zq7!", "Zq7!", "2131690129"},
                {"accrules", "abcd1234", "abcd1234", "2131690130"}, {"accrules", "Zq7!Zq7!x", "", "2131690127"}};
        for (String[] c : cases) {
            type(login, R.id.signup_id_et, c[0]);
            type(login, R.id.signup_pw_et, c[1]);
            type(login, R.id.signup_pw_check_et, c[2]);
            click(login, R.id.action_idcheck_tv);
            // The id and password label the failing row in the assertion message.
            assertEquals(c[0] + "/" + c[1], login.getString(Integer.parseInt(c[3])), toast());
        }
        type(login, R.id.signup_pw_check_et, "Zq7!Zq7!y");
        click(login, R.id.action_idcheck_tv);
        // A mismatched confirmation shows two strings joined by a space.
        assertEquals(login.getString(2131690023) + " " + login.getString(2131690125), toast());
        type(login, R.id.signup_pw_check_et, "Zq7!Zq7!x");
        click(login, R.id.action_idcheck_tv);
        TestBackend.idleUntil(() -> shown(login, R.id.partner_layout));

        // Three names are refused by the length rule: a short Latin name, a long Latin name and a
        // Hangul one.
        for (String nick : new String[]{"abc", "abcdefghijklm", "가나다라마바사"}) {
            type(login, R.id.signup_nick_et, nick);
            click(login, R.id.action_signup_in_tv);
            assertEquals(nick, login.getString(2131690124), toast());
        }
        type(login, R.id.signup_nick_et, "ab가");
        click(login, R.id.action_signup_in_tv);
        // ab가 passes the length rule, so the next refusal is the missing identity verification.
        assertEquals(login.getString(2131689971), toast());
    }

    @Test
    public void globalSignUpChecksThePhoneCodeThenSignsUp() throws Exception {
        // Marks the app data fetched in setUp as global before the global screen starts.
        AppController.getInstance().getAppData().isGlobal = true;
        New_GlobalLoginSignupActivity g = start(New_GlobalLoginSignupActivity.class, new Intent().putExtra("SIGNUP", true));
        Spinner countries = g.findViewById(R.id.mv_spinner_countryCode);
        // The country list fills from a reply; index 2 is picked, and the account later stores
        // country code 1 for it.
        TestBackend.idleUntil(() -> countries.getCount() == 3);
        countries.setSelection(2);
        // With no phone number typed, requesting and checking a code show nothing, not even a
        // toast after 300 ms.
        click(g, R.id.btn_reauest_auth);
        type(g, R.id.mv_editText_auth, "123456");
        click(g, R.id.btn_check_authNumber);
        idle();
        assertNull(toast());

        type(g, R.id.mv_editText_phoneNum, "2025550143");
        click(g, R.id.btn_reauest_auth);
        toastIs("인증번호를 보냈습니다.");
        // Reads back the code the backend issued for country 1 and this number.
        String code = setup("/Setup/AuthNumber", "countryCode", "1", "phoneNumber", "2025550143").getString("code");
        type(g, R.id.mv_editText_auth, "1234567");
        click(g, R.id.btn_check_authNumber);
        toastIs("인증번호가 일치하지 않습니다.");
        type(g, R.id.mv_editText_auth, code);
        click(g, R.id.btn_check_authNumber);
        TestBackend.idleUntil(() -> shown(g, R.id.user_data_view));

        type(g, R.id.idET, "accglobal");
        type(g, R.id.first_pwdET, "Glob!2468x");
        type(g, R.id.pwd_repeatEditText, "Glob!2468x");
        type(g, R.id.nickEditText, "GlobalOne");
        click(g, R.id.radio_female);
        click(g, R.id.birthTV);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2001, 2, 5) is 5 March 2001, stored below as 20010305.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        check(g, R.id.checkBoxAgree);
        click(g, R.id.signupTV);
        waitForResult(g);

        JSONObject u = user("accglobal");
        // The birth date, the gender from the female radio button, the phone number and the
        // verified identity all reach the account.
        assertEquals("20010305 F 1 2025550143 true", u.getString("birth") + " " + u.getString("gender") + " " + u.getString("countryCode")
                + " " + u.getString("phoneNumber") + " " + u.getString("userCI"));
    }

    @Test
    public void globalGoogleSignInOfANewAccountEndsInGlobalSocialLogin() throws Exception {
        AppController.getInstance().getAppData().isGlobal = true;
        New_GlobalLoginSignupActivity g = start(New_GlobalLoginSignupActivity.class, new Intent());
        // The Google button is usable only once it has a click listener, so the test waits for
        // one.
        TestBackend.idleUntil(() -> g.findViewById(R.id.google_login_btn_icon).hasOnClickListeners());
        click(g, R.id.google_login_btn_icon);
        ShadowActivity.IntentForResult asked = shadowOf(g).getNextStartedActivityForResult();
        // The screen must ask for sign-in with request code 1038.
        assertEquals(1038, asked.requestCode);
        // play-services-auth's own form of a signed-in account, as its sign-in screen returns it
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "g-acc-7001").put("email", "g@example.com")
                .put("expirationTime", 4102444800L).put("obfuscatedIdentifier", "g").put("grantedScopes", new JSONArray()).toString());
        // The account goes back in the googleSignInAccount extra of an OK result.
        shadowOf(g).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        TestBackend.idleUntil(() -> shown(g, R.id.user_data_view));

        // A new Google account opens the form with its id filled in, so only a nick and consent
        // are added.
        assertEquals("g-acc-7001", text(g, R.id.idET));
        type(g, R.id.nickEditText, "GoogleOne");
        check(g, R.id.checkBoxAgree);
        click(g, R.id.signupTV);
        waitForResult(g);
        // Join type G marks the Google account, which is also logged in.
        assertEquals("G", user("g-acc-7001").getString("joinType"));
        assertEquals("g-acc-7001", AppController.getInstance().getUserData().id);
    }

    @Test
    public void findIdReturnsThePickedIdToTheLoginScreen() throws Exception {
        // userCI true and the ci CI-ACC-FIND tie the account to the identity verified below.
        setup("/Setup/User", "id", "accfind", "nickName", "찾기회원", "ci", "CI-ACC-FIND", "userCI", "true");
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, new Intent());
        click(login, R.id.find_id_btn);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        New_LoginFindInfoActivity find = start(New_LoginFindInfoActivity.class, asked.intent);

        click(find, R.id.findButton);
        identify(find, "CI-ACC-FIND");
        RecyclerView list = find.findViewById(R.id.resultList);
        // The condition itself advances the looper by 300 ms on each round, so delayed list
        // updates get to run before the count of 2 is checked.
        TestBackend.idleUntil(() -> {
            idle();
            return list.getChildCount() == 2;
        });
        assertEquals("accfind", ((TextView) list.getChildAt(0).findViewById(R.id.id_joinType)).getText().toString());
        // Picking the first row and then pressing the second row's button ends the screen with the
        // picked id.
        list.getChildAt(0).findViewById(R.id.id_bg).performClick();
        idle();
        list.getChildAt(1).findViewById(R.id.listForceButton).performClick();
        waitForResult(find);

        // The returned intent fills the login screen's id field.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(find).getResultIntent());
        assertEquals("accfind", text(login, R.id.login_id_et));
    }

    @Test
    public void findPasswordChangesThePasswordOfTheVerifiedAccount() throws Exception {
        setup("/Setup/User", "id", "accfindpw", "passWord", "Old!2468x", "nickName", "비번찾기", "ci", "CI-ACC-FINDPW", "userCI", "true");
        // The FIND_PW extra opens the password branch of the find screen.
        New_LoginFindInfoActivity find = start(New_LoginFindInfoActivity.class, new Intent().putExtra("FIND_PW", true));
        type(find, R.id.idInput, "accfindpw");
        click(find, R.id.checkButton);
        // The check button hides once the backend knows the id.
        TestBackend.idleUntil(() -> !shown(find, R.id.checkButton));
        click(find, R.id.nextButton);
        identify(find, "CI-ACC-FINDPW");
        // The new-password form exists only after verification, so the test waits until its view
        // can be found.
        TestBackend.idleUntil(() -> find.findViewById(R.id.createPasswordEdit) != null);

        type(find, R.id.createPasswordEdit, "New!1357x");
        type(find, R.id.createPasswordConfirmEdit, "New!1357x");
        click(find, R.id.changePasswordButton);
        waitForResult(find);
        // The result carries the account id under LOGIN_ID.
        assertEquals("accfindpw", shadowOf(find).getResultIntent().getStringExtra("LOGIN_ID"));
        assertTrue(canLogIn("accfindpw", "New!1357x"));
    }

    /** Find password: only an existing id goes on; a verified person without that id gets the sign-up panel. */
    @Test
    public void findPasswordRefusesUnknownIdsAndOtherPeoplesIds() throws Exception {
        setup("/Setup/User", "id", "accother", "nickName", "다른사람", "ci", "CI-ACC-OTHER", "userCI", "true");
        New_LoginFindInfoActivity find = start(New_LoginFindInfoActivity.class, new Intent().putExtra("FIND_PW", true));
        type(find, R.id.idInput, "abc");
        // Three characters keep the check button hidden, so no check can be made.
        assertTrue(!shown(find, R.id.checkButton));
        type(find, R.id.idInput, "nosuchid");
        click(find, R.id.checkButton);
        TestBackend.idleUntil(() -> shown(find, R.id.errorLayout));
        click(find, R.id.nextButton);
        // After an unknown id, pressing next starts nothing.
        assertNull(shadowOf(find).getNextStartedActivity());

        type(find, R.id.idInput, "viewer01");
        click(find, R.id.checkButton);
        TestBackend.idleUntil(() -> !shown(find, R.id.checkButton));
        click(find, R.id.nextButton);
        // viewer01 passes the check, but the verified identity belongs to accother, so the sign-up
        // panel appears.
        identify(find, "CI-ACC-OTHER");
        TestBackend.idleUntil(() -> shown(find, R.id.signupLayout));
    }

    @Test
    public void profileUpdateIsSavedAndShownAgain() throws Exception {
        setup("/Setup/User", "id", "accprofile", "passWord", "Prof!2468x", "nickName", "프로필회원");
        loginAs("accprofile", "Prof!2468x");
        MyPage_ProfileUpdateActivity p = start(MyPage_ProfileUpdateActivity.class, new Intent());
        type(p, R.id.signup_nick_name, "새프로필");
        type(p, R.id.setting_change_email_input1, "new@example.com");
        type(p, R.id.signup_phone_number, "010123456");
        type(p, R.id.settins_change_address_input1, "서울시 1번지");
        check(p, R.id.signup_agree_event);
        click(p, R.id.save_button);
        // A nine-digit phone number is refused on the spot; the eleven-digit number below is
        // saved.
        assertEquals(p.getString(R.string.pass_phone_number2), toast());
        type(p, R.id.signup_phone_number, "01012345678");
        click(p, R.id.save_button);
        waitForResult(p);

        JSONObject u = user("accprofile");
        // All edited fields are stored, with the event checkbox stored as Y.
        assertEquals("새프로필 new@example.com 01012345678 서울시 1번지 Y", u.getString("nickName") + " " + u.getString("email") + " "
                + u.getString("phoneNumber") + " " + u.getString("address") + " " + u.getString("eventAgree"));
        // A fresh screen loads the saved values back.
        MyPage_ProfileUpdateActivity again = start(MyPage_ProfileUpdateActivity.class, new Intent());
        assertEquals("새프로필 01012345678", text(again, R.id.signup_nick_name) + " " + text(again, R.id.signup_phone_number));
        assertTrue(((CheckBox) again.findViewById(R.id.signup_agree_event)).isChecked());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        setup("/Setup/User", "id", "accpw", "passWord", "Pass!2468x", "nickName", "비번회원");
        loginAs("accpw", "Pass!2468x");
        MyPage_ChangePasswordActivity p = start(MyPage_ChangePasswordActivity.class, new Intent());
        type(p, R.id.setting_change_password_input1, "New!1357x");
        type(p, R.id.setting_change_password_input2, "New!1357y");
        click(p, R.id.confirm_button);
        // Differing entries are refused locally, before any request is sent.
        assertEquals(p.getString(R.string.setting_check_password), toast());
        type(p, R.id.setting_change_password_input2, "New!1357x");
        click(p, R.id.confirm_button);
        TestBackend.idleUntil(p::isFinishing);
        // The change is proven by logging in with the new password and failing with the old one.
        assertTrue(canLogIn("accpw", "New!1357x"));
        assertTrue(!canLogIn("accpw", "Pass!2468x"));
    }

    @Test
    public void leavingRemovesTheAccount() throws Exception {
        setup("/Setup/User", "id", "accleave", "passWord", "Leave!2468", "nickName", "탈퇴회원");
        loginAs("accleave", "Leave!2468");
        LeaveActivity leave = start(LeaveActivity.class, new Intent());
        click(leave, R.id.leave_TV);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button is found by its label inside the dialog's view tree.
        find(confirm.getWindow().getDecorView(), leave.getString(2131689999)).performClick();
        waitForResult(leave);
        assertTrue(!canLogIn("accleave", "Leave!2468"));
    }

    /**
     * Searches depth-first from v, testing the view itself first and then its children in index
     * order. It returns the first TextView whose text has the same characters, or null if there is
     * none; contentEquals also matches styled text.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A login banner's web page link opens that page only (not the sign-up welcome page as well). */
    @Test
    public void loginBannerWebPageLinkOpensOnePage() throws Exception {
        BANNER_DATA banner = new BANNER_DATA();
        // The G view type reaches the page URL as code=G.
        banner.linkURL = "PPappCall://app?type=webview&view_type=G";
        AppController.getInstance().getLoginBannerData().clear();
        AppController.getInstance().getLoginBannerData().add(banner);
        New_LoginSignupActivity login = start(New_LoginSignupActivity.class, new Intent());
        ((ViewGroup) login.findViewById(R.id.bn_info_vp)).getChildAt(0).performClick();
        // After the click, waits for the first started activity.
        TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("URL").contains("code=G"));
        // After the one web page, no further activity may have been started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
