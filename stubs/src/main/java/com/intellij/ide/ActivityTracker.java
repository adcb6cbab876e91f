// Stand-in for the host platform.
package com.intellij.ide;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts changes that should make action presentations update. */
public final class ActivityTracker {
  private static final ActivityTracker INSTANCE = new ActivityTracker();
  private final AtomicInteger count = new AtomicInteger();

  public static ActivityTracker getInstance() {
    return INSTANCE;
  }

  public int getCount() {
    return count.get();
  }

  public void inc() {
    count.incrementAndGet();
  }
}
