// Stand-in for the host platform.
package com.intellij.util.concurrency;

import kotlin.Lazy;

import java.util.function.Supplier;

/** A lazy value computed once under a lock, which can be dropped to be computed again on the next read. */
public final class SynchronizedClearableLazy<T> implements Lazy<T> {
  private final Supplier<? extends T> myInitializer;
  private boolean myInitialized;
  private T myValue;

  public SynchronizedClearableLazy(Supplier<? extends T> initializer) {
    myInitializer = initializer;
  }

  @Override
  public synchronized T getValue() {
    if (!myInitialized) {
      myValue = myInitializer.get();
      myInitialized = true;
    }
    return myValue;
  }

  @Override
  public synchronized boolean isInitialized() {
    return myInitialized;
  }

  public synchronized T getValueIfInitialized() {
    return myInitialized ? myValue : null;
  }

  public synchronized void drop() {
    myInitialized = false;
    myValue = null;
  }
}
