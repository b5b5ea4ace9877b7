/*
 * Checks the invite feature end to end. The main screen opens a WebActivity for a result, the
 * page's broadcast link is fed through its WebViewClient, and the page's result is handed back to
 * MainActivity. Then, in the favourite VOD tab, each row's invite dialog shares a chooser carrying
 * the title and share URL, and copies that URL to the clipboard with a toast.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The invite: a page's broadcast link turns it on; each list row's dialog shares and copies that row's video. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // APP_DATA is set only when absent, so app data already present in the process is kept.
        if (AppController.getInstance().getAppData() == null) AppController.getInstance().setAppData(new APP_DATA());
        ShadowToast.reset();
    }

    @Test
    public void aPageLinkShowsTheInviteAndEachRowCopiesItsOwnVideo() throws Exception {
        // The favourites below belong to this fresh user, so the VOD tab holds exactly two rows.
        int me = ListsTest.login("invite_" + System.currentTimeMillis(), ""); // its own account on a rerun too
        ListsTest.row("favorites", "{userKey: " + me + ", kind: 'vod', targetKey: '2001'}");
        ListsTest.row("favorites", "{userKey: " + me + ", kind: 'vod', targetKey: '2002'}");
        MainActivity main = ListsTest.main();
        main.findViewById(R.id.al_LL).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, asked.intent).setup().get();
        WebView page = web.findViewById(R.id.web_webView);
        // The page's client is installed after setup, so the test waits for it before feeding the
        // link.
        TestBackend.idleUntil(() -> shadowOf(page).getWebViewClient() != null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ppappcall://broadcast?type=vod");
        assertTrue(web.isFinishing());
        // Passes the finished page's own result code and intent back, as the system would for the
        // request MainActivity made.
        shadowOf(main).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        main.findViewById(R.id.favorite_LL).performClick();
        View favourites = main.findViewById(R.id.favoriteViewContainer);
        favourites.findViewById(R.id.tab_vod_tab).performClick();
        RecyclerView vods = ListsTest.list(favourites.findViewById(R.id.frame));
        TestBackend.idleUntil(() -> vods.getChildCount() == 2);
        // Lets layout run so rows can be looked up by position.
        ListsTest.frames();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        for (int i = 0; i < 2; i++) {
            View row = vods.getLayoutManager().findViewByPosition(i);
            String title = ((TextView) row.findViewById(R.id.tv_item_main_list_title)).getText().toString();
            String nick = ((TextView) row.findViewById(R.id.tv_item_main_list_bj)).getText().toString();
            // Row order is not assumed; each row's key is picked from its title.
            String key = title.equals("세로 다시보기") ? "2001" : "2002";
            // The share URL is built from the API base URL system property, so it follows
            // whichever backend the run uses.
            String url = System.getProperty("obvolio.api.url") + "/webview/share?key=" + key + "&type=3";
            View invite = row.findViewById(R.id.l_item_main_list_invite);
            assertTrue(ListsTest.shows(invite, "초대"));
            invite.performClick();
            View dialog = ListsTest.dialog();
            assertTrue(ListsTest.shows(dialog, nick + "님의 방송\n" + title));
            ListsTest.click(dialog, "공유");
            Intent chooser = shadowOf(main).getNextStartedActivity();
            // The chooser wraps the send intent, whose text is the title, a newline, then the URL;
            // the dialog must have closed.
            assertEquals(title + "\n" + url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            invite.performClick();
            ListsTest.click(ListsTest.dialog(), "복사");
            assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(ListsTest.string(R.string.check_clip_board), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
