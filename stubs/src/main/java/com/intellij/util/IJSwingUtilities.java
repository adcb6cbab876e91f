// Stand-in for the host platform.
package com.intellij.util;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.KeyboardFocusManager;

public final class IJSwingUtilities {
  private IJSwingUtilities() {}

  /** True when the focus owner is the component or inside it. */
  public static boolean hasFocus(Component component) {
    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    return owner != null && (owner == component || SwingUtilities.isDescendingFrom(owner, component));
  }
}
