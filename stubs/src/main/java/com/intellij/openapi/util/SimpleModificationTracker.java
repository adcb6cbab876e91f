// Stand-in for the host platform.
package com.intellij.openapi.util;

import java.util.concurrent.atomic.AtomicLong;

/** A modification count raised by incModificationCount. */
public class SimpleModificationTracker implements ModificationTracker {
  private final AtomicLong myCount = new AtomicLong();

  @Override
  public long getModificationCount() {
    return myCount.get();
  }

  public void incModificationCount() {
    myCount.incrementAndGet();
  }
}
