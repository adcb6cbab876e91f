// Stand-in for the host platform: paints tabs with a theme's colours.
package com.intellij.ui.tabs.impl;

import com.intellij.ui.tabs.impl.themes.DefaultTabTheme;

public class JBDefaultTabPainter {
  private final DefaultTabTheme myTheme;

  public JBDefaultTabPainter() {
    this(new DefaultTabTheme());
  }

  public JBDefaultTabPainter(DefaultTabTheme theme) {
    myTheme = theme;
  }

  public DefaultTabTheme getTheme() {
    return myTheme;
  }
}
