package app.overlay;

import app.partition.Flags;

/**
 * A task running in its own thread.
 */
public interface BackgroundTask {

  /**
   * Returns the thread of the current task.
   *
   * @return    the thread of the current task.
   */
  Thread getThread();

  /**
   * Notifies the task that the thread must stop.
   */
  void cancel();

  /**
   * Tells whether the task was asked to stop.
   *
   * @return    <code>true</code> if the thread must stop.
   */
  boolean isCancelled();

  /**
   * Returns the error raised while running, if any.
   *
   * @return    the error raised while running.
   */
  Throwable getError();

  /**
   * Returns the result of the task.
   *
   * @return    the result of the task.
   */
  Flags getResult();
}
