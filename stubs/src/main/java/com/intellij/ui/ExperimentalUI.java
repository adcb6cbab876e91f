// Stand-in for the host platform.
package com.intellij.ui;

/** Whether the new UI is on: the system property ide.experimental.ui, on unless set to false. */
public final class ExperimentalUI {
  private ExperimentalUI() {}

  public static boolean isNewUI() {
    return !"false".equals(System.getProperty("ide.experimental.ui"));
  }
}
