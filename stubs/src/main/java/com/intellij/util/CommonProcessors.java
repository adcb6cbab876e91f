// Stand-in for the host platform: common processors.
package com.intellij.util;

public final class CommonProcessors {
  private CommonProcessors() {}

  /** Keeps the first value it accepts and stops there. */
  public static class FindFirstProcessor<T> implements Processor<T> {
    private T myValue;

    @Override
    public boolean process(T t) {
      if (!accept(t)) return true;
      myValue = t;
      return false;
    }

    protected boolean accept(T t) {
      return true;
    }

    public boolean isFound() {
      return myValue != null;
    }
  }
}
