// Stand-in for the host platform: the screens.
package com.intellij.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public final class ScreenUtil {
  private ScreenUtil() {}

  /** The bounds of the screen the component is on (the default screen; a 1920x1080 one without a display). */
  public static Rectangle getScreenRectangle(Component component) {
    if (GraphicsEnvironment.isHeadless()) return new Rectangle(0, 0, 1920, 1080);
    if (component != null && component.getGraphicsConfiguration() != null) return component.getGraphicsConfiguration().getBounds();
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
  }
}
