/*
 * Checks NetworkUtil's size formatting and its big-endian int and long conversions, and checks
 * that BlockingList.pop waits for a push from another thread.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NetworkUtilTest {
    @Test
    public void formatSizeScalesBy1024AndKeepsTheSign() {
        assertEquals("999B", NetworkUtil.formatSize(999, 4));
        // 1536 / 1024 = 1.5, printed with one decimal and the KB unit; the sign is kept for -1536.
        assertEquals("1.5KB", NetworkUtil.formatSize(1536, 4));
        assertEquals("-1.5KB", NetworkUtil.formatSize(-1536, 4));
        // Exactly 1024 * 1024 reaches the next unit, which gives 1.0MB.
        assertEquals("1.0MB", NetworkUtil.formatSize(1024 * 1024, 4));
    }

    @Test
    public void intsAndLongsAreBigEndian() {
        // The highest byte comes first, so 0x01020304 becomes 1, 2, 3, 4; -2 and Long.MIN_VALUE +
        // 5 both survive the round trip.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, NetworkUtil.intToMem(0x01020304));
        assertEquals(-2, NetworkUtil.memToInt(NetworkUtil.intToMem(-2)));
        assertEquals(Long.MIN_VALUE + 5, NetworkUtil.memToLong(NetworkUtil.longToMem(Long.MIN_VALUE + 5)));
    }

    @Test
    public void blockingListPopWaitsForAPush() throws Exception {
        final BlockingList list = new BlockingList();
        // On an empty list pop4NBlock returns null at once.
        assertNull(list.pop4NBlock());
        Thread pusher = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            list.push("job");
        });
        pusher.start();
        // pop blocks here until the pusher adds its item about 100 ms later; join keeps the thread
        // from outliving the test.
        assertEquals("job", list.pop());
        pusher.join();
    }
}
