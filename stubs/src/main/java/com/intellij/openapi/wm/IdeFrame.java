// Stand-in for the host platform.
package com.intellij.openapi.wm;

/** A main window of the program. */
public interface IdeFrame {
  /** The window's root component. */
  default javax.swing.JComponent getComponent() {
    return null;
  }
}
