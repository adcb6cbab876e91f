// Stand-in for the host platform: icons painted one over another.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.util.function.Supplier;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
  }

  public LayeredIcon(Icon... icons) {
    myIcons = icons.clone();
  }

  public static LayeredIcon create(Icon backgroundIcon, Icon foregroundIcon) {
    return new LayeredIcon(backgroundIcon, foregroundIcon);
  }

  public static Icon layeredIcon(Supplier<Icon[]> icons) {
    return new LayeredIcon(icons.get());
  }

  public static Icon layeredIcon(Icon[] icons) {
    return new LayeredIcon(icons);
  }

  public void setIcon(Icon icon, int layer) {
    myIcons[layer] = icon;
  }

  /** The layer's icon placed at that side (a SwingConstants position) of the whole. */
  public void setIcon(Icon icon, int layer, int constraint) {
    myIcons[layer] = icon;
  }

  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
  }

  public Icon getIcon(int layer) {
    return myIcons[layer];
  }

  public Icon[] getAllLayers() {
    return myIcons;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon icon : myIcons) if (icon != null) icon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    int w = 0;
    for (Icon icon : myIcons) if (icon != null) w = Math.max(w, icon.getIconWidth());
    return w;
  }

  @Override
  public int getIconHeight() {
    int h = 0;
    for (Icon icon : myIcons) if (icon != null) h = Math.max(h, icon.getIconHeight());
    return h;
  }
}
