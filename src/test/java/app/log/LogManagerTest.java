/*
 * Checks under Robolectric that LogManager writes nothing after init until showLog turns output
 * on, and that a null exception is then logged with a fixed message under the prefixed tag.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    @Test
    public void releaseBuildLogsNothingUntilShowLog() {
        LogManager.INSTANCE.init();
        LogManager.d("Net", "hidden");
        assertTrue(ShadowLog.getLogsForTag("Net").isEmpty());

        LogManager.showLog(true);
        LogManager.setPrefix("App/");
        LogManager.e("Net", (Exception) null);
        // The tag looked up is the prefix followed by the tag that was passed in.
        assertEquals("Unknown Exception", ShadowLog.getLogsForTag("App/Net").get(0).msg);
    }
}
