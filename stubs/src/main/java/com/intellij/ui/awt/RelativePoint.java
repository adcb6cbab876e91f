// Stand-in for the host platform.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;

/** A point given relative to a component. */
public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

  /** Where the mouse event happened, on its component. */
  public RelativePoint(java.awt.event.MouseEvent event) {
    this(event.getComponent(), event.getPoint());
  }

  /** A point on the screen. */
  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public Component getComponent() {
    return component;
  }

  public int getX() {
    return getPoint().x;
  }

  public int getY() {
    return getPoint().y;
  }

  public Point getPoint() {
    return point;
  }

  /** The point on the screen, or the point itself where the component is not showing. */
  public Point getScreenPoint() {
    Point p = new Point(point);
    if (component != null && component.isShowing()) SwingUtilities.convertPointToScreen(p, component);
    return p;
  }

  public static RelativePoint getSouthOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight()));
  }

  public static RelativePoint getSouthWestOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(0, component.getHeight()));
  }

  public static RelativePoint getSouthEastOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(component.getWidth(), component.getHeight()));
  }

  public static RelativePoint getNorthWestOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(0, 0));
  }

  public static RelativePoint getNorthEastOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(component.getWidth(), 0));
  }

  public static RelativePoint getCenterOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2));
  }

  public static RelativePoint fromScreen(Point screenPoint) {
    return new RelativePoint((Component)null, screenPoint);
  }
}
