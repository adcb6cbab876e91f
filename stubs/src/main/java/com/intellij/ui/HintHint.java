// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Point;

/** Where and how to show a hint. */
public class HintHint {
  private final Component owner;
  private final Point point;
  private boolean showImmediately;

  public HintHint(Component owner, Point point) {
    this.owner = owner;
    this.point = point;
  }

  public HintHint setShowImmediately(boolean showImmediately) {
    this.showImmediately = showImmediately;
    return this;
  }

  public boolean isShowImmediately() {
    return showImmediately;
  }

  public Point getTargetPoint() {
    return point;
  }

  public Component getOwner() {
    return owner;
  }
}
