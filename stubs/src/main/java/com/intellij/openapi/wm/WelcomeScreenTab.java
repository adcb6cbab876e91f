// Stand-in for the host platform.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

public interface WelcomeScreenTab {
  String getTitle();

  JComponent getAssociatedComponent();
}
