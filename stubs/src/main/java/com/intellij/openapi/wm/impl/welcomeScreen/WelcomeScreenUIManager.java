// Stand-in for the host platform.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;

public final class WelcomeScreenUIManager {
  private WelcomeScreenUIManager() {}

  public static Color getMainAssociatedComponentBackground() {
    return JBColor.namedColor("WelcomeScreen.Details.background", UIUtil.getPanelBackground());
  }
}
