// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

/** A run configuration problem found when it is checked. */
public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message, "Run Configuration Error");
  }

  public RuntimeConfigurationException(String message, String title) {
    super(message, title);
  }

  /** What fixes the problem (e.g. opens a settings page); null when nothing does. */
  public Runnable getQuickFix() {
    return myQuickFix;
  }

  public void setQuickFix(Runnable quickFix) {
    myQuickFix = quickFix;
  }

  private Runnable myQuickFix;
}
