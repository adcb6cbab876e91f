// Stand-in for the host platform: waiting on the current thread.
package com.intellij.util;

public final class TimeoutUtil {
  private TimeoutUtil() {
  }

  /** Sleeps so many milliseconds (an interrupt ends the sleep, the thread stays interrupted). */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
