// Stand-in for the host platform: a viewport that fades the edges of its view (here: a plain viewport around the view).
package com.intellij.ui.components;

import java.awt.Component;
import java.awt.Insets;

public class GradientViewport extends JBViewport {
  private final Insets myInsets;

  public GradientViewport(Component view, Insets insets, boolean forScrollBars) {
    myInsets = insets;
    setView(view);
  }

  /** A component painted at the top over the view (none: this viewport paints no header). */
  protected Component getHeader() {
    return null;
  }

  public Insets getGradientInsets() {
    return myInsets;
  }
}
