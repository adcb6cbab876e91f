// Stand-in for the host platform: an image drawn at a scale, with its size in user space.
package com.intellij.util;

import java.awt.image.BufferedImage;

public class JBHiDPIScaledImage extends BufferedImage {
  private final double myScale;

  public JBHiDPIScaledImage(int width, int height, int type) {
    this(1.0, width, height, type);
  }

  public JBHiDPIScaledImage(double scale, int width, int height, int type) {
    super((int)Math.ceil(width * scale), (int)Math.ceil(height * scale), type);
    myScale = scale;
  }

  public double getScale() {
    return myScale;
  }

  public int getUserWidth() {
    return (int)Math.round(getWidth() / myScale);
  }

  public int getUserHeight() {
    return (int)Math.round(getHeight() / myScale);
  }
}
