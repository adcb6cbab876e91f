// Stand-in for the host platform: the expand/collapse control of tree rows.
package com.intellij.ui.tree.ui;

import java.awt.Component;
import java.awt.Graphics;

public interface Control {
  String CUSTOM_CONTROL = "Tree.customControl";

  int getWidth();

  int getHeight();

  void paint(Component c, Graphics g, int x, int y, int width, int height, boolean expanded, boolean selected);
}
