package app.config;

/**
 * Measures the milliseconds passed since it was made or last restarted.
 */
public class Stopwatch {
    private long start = System.currentTimeMillis();

    public void restart() {
        start = System.currentTimeMillis();
    }

    public long elapsed() {
        return System.currentTimeMillis() - start;
    }
}
