// Stand-in for the host platform.
package com.intellij.ui.components.panels;

/** Lays components out left to right at their preferred sizes, with a gap between them, centered vertically. */
public class HorizontalLayout extends GapLayout {
  public HorizontalLayout(int gap) {
    super(gap, true);
  }
}
