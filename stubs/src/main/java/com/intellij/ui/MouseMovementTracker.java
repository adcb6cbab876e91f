// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/** Tells whether the mouse heads for an area: the last move brought it nearer. */
public class MouseMovementTracker {
  private Point last;

  public boolean isMovingTowards(MouseEvent event, Rectangle area) {
    Point now = event.getLocationOnScreen();
    Point before = last;
    last = now;
    if (area.contains(now)) return true;
    if (before == null) return false;
    return distance(area, now) < distance(area, before);
  }

  private static double distance(Rectangle r, Point p) {
    double dx = Math.max(Math.max(r.getMinX() - p.x, 0), p.x - r.getMaxX());
    double dy = Math.max(Math.max(r.getMinY() - p.y, 0), p.y - r.getMaxY());
    return Math.hypot(dx, dy);
  }
}
