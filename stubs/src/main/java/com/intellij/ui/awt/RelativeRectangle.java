// Stand-in for the host platform: a rectangle in a component's coordinates.
package com.intellij.ui.awt;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

public class RelativeRectangle {
  private final Component myComponent;
  private final Rectangle myRectangle;

  public RelativeRectangle(JComponent component, Rectangle rectangle) {
    myComponent = component;
    myRectangle = rectangle;
  }

  public RelativeRectangle(Component component) {
    this((JComponent)component, new Rectangle(component.getSize()));
  }

  public Component getComponent() {
    return myComponent;
  }

  public Rectangle getRectangleOn(Component target) {
    Point p = SwingUtilities.convertPoint(myComponent, myRectangle.getLocation(), target);
    return new Rectangle(p, myRectangle.getSize());
  }

  public Rectangle getScreenRectangle() {
    Point p = new Point(myRectangle.getLocation());
    if (myComponent.isShowing()) SwingUtilities.convertPointToScreen(p, myComponent);
    return new Rectangle(p, myRectangle.getSize());
  }
}
