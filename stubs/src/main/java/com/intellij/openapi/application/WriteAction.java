// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;

/** Runs code under the application's write lock, on the event dispatch thread. */
public final class WriteAction {
  private WriteAction() {}

  public static <E extends Throwable> void run(ReadAction.ThrowableRunnable<E> action) throws E {
    compute(() -> {
      action.run();
      return null;
    });
  }

  @SuppressWarnings("unchecked")
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Object[] result = {null};
    Throwable[] error = {null};
    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        result[0] = action.compute();
      }
      catch (Throwable t) {
        error[0] = t;
      }
    });
    if (error[0] != null) throw (E)error[0];
    return (T)result[0];
  }

  /** Runs the action on the event dispatch thread and waits for it. */
  @SuppressWarnings("unchecked")
  public static <E extends Throwable> void runAndWait(ReadAction.ThrowableRunnable<E> action) throws E {
    if (SwingUtilities.isEventDispatchThread()) {
      run(action);
      return;
    }
    Throwable[] error = {null};
    ApplicationManager.getApplication().invokeAndWait(() -> {
      try {
        run(action);
      }
      catch (Throwable t) {
        error[0] = t;
      }
    });
    if (error[0] != null) throw (E)error[0];
  }

  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    Object[] result = {null};
    runAndWait(() -> result[0] = action.compute());
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }
}
