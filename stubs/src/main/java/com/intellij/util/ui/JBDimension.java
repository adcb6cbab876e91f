// Stand-in for the host platform: a dimension in scaled units (the stand-in's scale is 1).
package com.intellij.util.ui;

import java.awt.Dimension;

public class JBDimension extends Dimension {
  public JBDimension(int width, int height) {
    super(width, height);
  }

  public static JBDimension create(Dimension from) {
    return new JBDimension(from.width, from.height);
  }
}
