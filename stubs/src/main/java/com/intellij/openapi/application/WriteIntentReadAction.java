// Stand-in for the host platform: runs code with the right to start writing (the stand-in's event thread has it).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class WriteIntentReadAction {
  private WriteIntentReadAction() {}

  public static void run(Runnable action) {
    action.run();
  }

  public static <T> T compute(java.util.function.Supplier<T> action) {
    return action.get();
  }

  public static <T, E extends Throwable> T computeThrowable(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
