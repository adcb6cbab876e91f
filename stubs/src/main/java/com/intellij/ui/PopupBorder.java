// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import java.awt.Color;

/** The one-pixel border of popups. */
public final class PopupBorder {
  private PopupBorder() {}

  public static final class Factory {
    private Factory() {}

    public static Border create(boolean active, boolean windowWithShadow) {
      Color color = UIManager.getColor(active ? "Component.borderColor" : "Component.disabledBorderColor");
      return BorderFactory.createLineBorder(color != null ? color : Color.GRAY);
    }
  }
}
