// Stand-in for the host platform: paints the ribbons between the sides of a diff.
package com.intellij.diff.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public final class DiffDrawUtil {
  private DiffDrawUtil() {
  }

  /** A band from x1 to x2 joining [start1, end1] on the left to [start2, end2] on the right by curves. */
  public static void drawCurveTrapezium(@NotNull Graphics2D g, int x1, int x2, int start1, int end1, int start2, int end2,
                                        @Nullable Color fillColor, @Nullable Color borderColor) {
    int mid = (x1 + x2) / 2;
    GeneralPath path = new GeneralPath();
    path.moveTo(x1, start1);
    path.curveTo(mid, start1, mid, start2, x2, start2);
    path.lineTo(x2, end2);
    path.curveTo(mid, end2, mid, end1, x1, end1);
    path.closePath();
    if (fillColor != null) {
      g.setColor(fillColor);
      g.fill(path);
    }
    if (borderColor != null) {
      g.setColor(borderColor);
      g.draw(path);
    }
  }
}
