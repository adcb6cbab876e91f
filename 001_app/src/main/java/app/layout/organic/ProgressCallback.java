package app.layout.organic;

/**
 * Told when a stepped layout starts, after each step (with its time) and when it is over.
 */
public interface ProgressCallback {

    void start();

    void update(long time);

    void finish();
}
