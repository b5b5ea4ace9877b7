/*
 * Tests two pieces the start and the paged lists depend on. The first is AppController's version
 * check against the version in the app data. The second is the paging scroll listener, which asks
 * for the next page once per page, as a RecyclerView is scrolled to its end and its adapter grows.
 */
package com.obvolio.tv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules the start and the lists rest on: the version check and the paging listener. */
@RunWith(RobolectricTestRunner.class)
public class AppControllerRulesTest {

    @Test
    public void versionCheck_tellsAnOlderVersionFromANewerOne() throws Exception {
        APP_DATA latest = new APP_DATA();
        // Parts with different digit counts: a plain string comparison would rank 5.6.9 above
        // 5.6.10.
        latest.version = "5.6.10";
        AppController.getInstance().setAppData(latest);
        Context ctx = RuntimeEnvironment.getApplication();
        // Versions below the app data's version fail the check.
        assertFalse(AppController.getInstance().versionCheck(ctx, "5.6.9"));
        assertFalse(AppController.getInstance().versionCheck(ctx, "4.12"));
        // An equal version passes, as does a version with fewer parts that is higher, like 5.7.
        assertTrue(AppController.getInstance().versionCheck(ctx, "5.6.10"));
        assertTrue(AppController.getInstance().versionCheck(ctx, "5.7"));
        // 10 is compared as a number and ranks above 5.
        assertTrue(AppController.getInstance().versionCheck(ctx, "10.0.0"));
    }

    @Test
    public void pagingListener_asksOncePerPage_andStartsOverAfterOnReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        // A one-element array so the anonymous adapter reads the count the test changes later.
        int[] rows = {20};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(activity);
                // Fixed 100-pixel rows, so scrolling by 150 moves one and a half rows.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows[0];
            }
        });
        List<Integer> asked = new ArrayList<>();
        EndlessRecyclerOnScrollListener pager = new EndlessRecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                asked.add(page);
            }
        };
        list.addOnScrollListener(pager);
        activity.setContentView(list);

        // Row 2 of 20 is far from the end, so no page is asked for.
        scrollTo(list, 2);
        assertEquals(List.of(), asked);
        scrollTo(list, 19);
        // Scrolling back up and down near the end must not ask again while the page is still
        // awaited.
        list.scrollBy(0, -150);
        list.scrollBy(0, 150);
        assertEquals(List.of(1), asked); // once, until the page arrives

        // The page arrives as 20 more rows; scrolling to the new end asks for page 2.
        rows[0] = 40;
        list.getAdapter().notifyDataSetChanged();
        scrollTo(list, 39);
        assertEquals(List.of(1, 2), asked);

        // After onReset the count starts over, so the next page asked for is 1 again, not 3.
        pager.onReset(); // the list was loaded again from the start
        rows[0] = 20;
        list.getAdapter().notifyDataSetChanged();
        scrollTo(list, 19);
        assertEquals(List.of(1, 2, 1), asked);
    }

    /**
     * The one-pixel scrollBy after the jump gives the listener an onScrolled call at the new
     * position. The idles let layout run before and after it.
     */
    static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
