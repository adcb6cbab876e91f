// Stand-in for the host platform.
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

import javax.swing.SwingUtilities;

public final class ModalityUiUtil {
  private ModalityUiUtil() {}

  /** Runs the runnable now when on the UI thread, else later on it. */
  public static void invokeLaterIfNeeded(ModalityState modalityState, Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else ApplicationManager.getApplication().invokeLater(runnable);
  }

  public static void invokeLaterIfNeeded(ModalityState modalityState, com.intellij.openapi.util.Condition<?> expired, Runnable runnable) {
    invokeLaterIfNeeded(modalityState, runnable);
  }
}
