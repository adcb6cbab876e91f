// Stand-in for the host platform: menus of actions; an action's description goes to the status bar.
package com.intellij.openapi.actionSystem.impl;

import javax.swing.JComponent;

public final class ActionMenu {
  private ActionMenu() {}

  public static void showDescriptionInStatusBar(boolean isIncluded, JComponent component, String description) {
    component.setToolTipText(isIncluded ? description : null);
  }
}
