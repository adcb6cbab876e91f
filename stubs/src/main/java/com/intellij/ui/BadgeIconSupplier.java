// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Color;

/** An icon and its badged forms: a dot in its top right corner, green while something runs, orange for a warning, red for an error. */
public final class BadgeIconSupplier {
  private final Icon myIcon;

  public BadgeIconSupplier(Icon icon) {
    myIcon = icon;
  }

  public Icon getOriginalIcon() {
    return myIcon;
  }

  public Icon getLiveIndicatorIcon() {
    return IconManager.getInstance().withIconBadge(myIcon, new Color(0x5FB865));
  }

  /** The badged icon while live is true (a filter is on, say), else the icon as it is. */
  public Icon getLiveIndicatorIcon(boolean live) {
    return live ? getLiveIndicatorIcon() : myIcon;
  }

  public Icon getWarningIcon() {
    return IconManager.getInstance().withIconBadge(myIcon, new Color(0xF2B137));
  }

  public Icon getErrorIcon() {
    return IconManager.getInstance().withIconBadge(myIcon, new Color(0xE55765));
  }
}
