// Stand-in for the host platform: a line border with round corners.
package com.intellij.ui;

import javax.swing.border.LineBorder;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class RoundedLineBorder extends LineBorder {
  private final int myArcSize;

  public RoundedLineBorder(Color color) {
    this(color, 1);
  }

  public RoundedLineBorder(Color color, int arcSize) {
    this(color, arcSize, 1);
  }

  public RoundedLineBorder(Color color, int arcSize, int thickness) {
    super(color, thickness);
    myArcSize = arcSize;
  }

  public void setColor(Color color) {
    lineColor = color;
  }

  /** The colour the border is drawn in for the component (the line colour). */
  protected Color getColorToDraw(Component c) {
    return getLineColor();
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(getColorToDraw(c));
      g2.drawRoundRect(x, y, width - 1, height - 1, myArcSize, myArcSize);
    }
    finally {
      g2.dispose();
    }
  }
}
