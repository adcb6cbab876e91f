// Stand-in for the host platform: a border on some sides of a component.
package com.intellij.ui;

import javax.swing.border.MatteBorder;
import java.awt.Color;

public class SideBorder extends MatteBorder {
  public static final int NONE = 0;
  public static final int LEFT = 0x01;
  public static final int TOP = 0x02;
  public static final int RIGHT = 0x04;
  public static final int BOTTOM = 0x08;
  public static final int ALL = LEFT | TOP | RIGHT | BOTTOM;

  public SideBorder(Color color, int mask) {
    super((mask & TOP) != 0 ? 1 : 0, (mask & LEFT) != 0 ? 1 : 0, (mask & BOTTOM) != 0 ? 1 : 0, (mask & RIGHT) != 0 ? 1 : 0, color);
  }
}
