// Stand-in for the host platform.
package com.intellij.ui.components.panels;

/** Lays components out top to bottom, each as wide as the container, with a gap between them. */
public class VerticalLayout extends GapLayout {
  public static final String TOP = "TOP";
  public static final String CENTER = "CENTER";
  public static final String BOTTOM = "BOTTOM";
  public static final int FILL = -1;

  public VerticalLayout(int gap) {
    super(gap, false);
  }

  public VerticalLayout(int gap, int alignment) {
    super(gap, false);
  }
}
