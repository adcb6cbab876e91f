// Stand-in for the host platform: the colours of tabs.
package com.intellij.ui.tabs.impl.themes;

import javax.swing.UIManager;
import java.awt.Color;

public class DefaultTabTheme {
  public Color getBackground() {
    return UIManager.getColor("Panel.background");
  }

  public Color getInactiveColoredTabBackground() {
    return getBackground();
  }

  public Color getUnderlineColor() {
    return new Color(0x4083C9);
  }
}
