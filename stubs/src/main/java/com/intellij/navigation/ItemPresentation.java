// Stand-in for the host platform.
package com.intellij.navigation;

import javax.swing.Icon;

/** How an item is shown in lists. */
public interface ItemPresentation {
  String getPresentableText();

  default String getLocationString() {
    return null;
  }

  Icon getIcon(boolean unused);
}
