// Stand-in for the host platform: small badge icons.
package com.intellij.ui.components;

import com.intellij.ui.TextIcon;

import javax.swing.Icon;
import java.awt.Color;

public final class Badge {
  public static final Icon beta = new TextIcon("Beta", Color.DARK_GRAY, new Color(0xE3EDFB), 1);
  public static final Icon new_ = new TextIcon("New", Color.DARK_GRAY, new Color(0xE3EDFB), 1);

  private Badge() {}
}
