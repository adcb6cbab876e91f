// Stand-in for the host platform.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

/** A status bar widget that draws itself with its own component. */
public interface CustomStatusBarWidget extends StatusBarWidget {
  JComponent getComponent();
}
