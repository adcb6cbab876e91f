// Stand-in for the host platform: UI customization of the host's variant (none here).
package com.intellij.openapi.application.impl;

import javax.swing.JComponent;

public class InternalUICustomization {
  private static final InternalUICustomization INSTANCE = new InternalUICustomization();

  public static InternalUICustomization getInstance() {
    return INSTANCE;
  }

  public void installBackgroundUpdater(JComponent component) {}

  /** The tab painter of the host's variant, or null for the default. */
  public com.intellij.ui.tabs.impl.TabPainterAdapter getCommonTabPainterAdapter() {
    return null;
  }

  public JComponent configureMainWindow(JComponent component) {
    return component;
  }
}
