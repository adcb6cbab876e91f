// Stand-in for the host platform.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

/** The screen shown without an open project. */
public interface WelcomeScreen {
  JComponent getWelcomePanel();
}
