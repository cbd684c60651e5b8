/*
 * Checks CountdownTimer's tick results: -1 while idle, 0 while counting, and 1 exactly once, 60
 * ticks after the latest start, which restarts the count. startCount counts the starts and drops
 * back to 0 at expiry.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountdownTimerTest {

    @Test
    public void expiresOnceOnTheSixtyFirstTickAfterTheLastStart() {
        CountdownTimer timer = new CountdownTimer();
        assertEquals(-1, timer.tick());
        timer.start();
        for (int i = 0; i < 30; i++) {
            assertEquals(0, timer.tick());
        }
        timer.start();
        for (int i = 0; i < 60; i++) {
            assertEquals(0, timer.tick());
        }
        assertEquals(1, timer.tick());
        assertEquals(-1, timer.tick());
    }

    @Test
    public void startCountCountsStartsUntilExpiry() {
        CountdownTimer timer = new CountdownTimer();
        timer.start();
        timer.start();
        assertEquals(2, timer.startCount);
        while (timer.tick() != 1) {
        }
        assertEquals(0, timer.startCount);
    }
}
