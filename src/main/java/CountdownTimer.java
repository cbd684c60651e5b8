/**
 * Counts down once per tick() call while running: start() loads 60 and increments startCount, then
 * 60 ticks return 0 and the 61st returns 1, stops the timer and clears startCount; stopped ticks
 * return -1.
 */
public class CountdownTimer {
    boolean running;
    int remaining;
    int startCount;

    CountdownTimer() {
        running = false;
        startCount = 0;
    }

    public int tick() {
        if (running) {
            remaining--;
            if (remaining < 0) {
                running = false;
                startCount = 0;
                return 1;
            }
            return 0;
        }
        return -1;
    }

    public void start() {
        running = true;
        remaining = 60;
        startCount++;
    }

    public void reset() {
        running = false;
        startCount = 0;
    }
}
