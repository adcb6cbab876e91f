// Stand-in for the host platform: rendering hints set on a graphics, restored by restore().
package com.intellij.openapi.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Map;

public class GraphicsConfig {
  private final Graphics2D myG;
  private final Map<?, ?> myHints;

  public GraphicsConfig(Graphics g) {
    myG = (Graphics2D)g;
    myHints = (Map<?, ?>)myG.getRenderingHints().clone();
  }

  public GraphicsConfig setAntialiasing(boolean on) {
    myG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    return this;
  }

  public Graphics2D getG() {
    return myG;
  }

  public void restore() {
    myG.setRenderingHints(myHints);
  }
}
