// Stand-in for the host platform: how an action button paints its background and border.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionButtonComponent;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Graphics;

public abstract class ActionButtonLook {
  public static final ActionButtonLook SYSTEM_LOOK = new ActionButtonLook() {};
  public static final ActionButtonLook INPLACE_LOOK = SYSTEM_LOOK;

  public void paintBackground(Graphics g, JComponent component, int state) {
    if (state == ActionButtonComponent.NORMAL) return;
    g.setColor(state == ActionButtonComponent.PUSHED ? new Color(0xC9CCD6) : new Color(0xDFE1E5));
    g.fillRoundRect(0, 0, component.getWidth(), component.getHeight(), 6, 6);
  }

  public void paintBorder(Graphics g, JComponent component, int state) {
    if (state == ActionButtonComponent.NORMAL) return;
    paintBorder(g, component, new Color(0xC9CCD6));
  }

  public void paintBorder(Graphics g, JComponent component, Color color) {
    g.setColor(color);
    g.drawRoundRect(0, 0, component.getWidth() - 1, component.getHeight() - 1, 6, 6);
  }

  public void paintIcon(Graphics g, ActionButtonComponent actionButton, javax.swing.Icon icon, int x, int y) {
    if (icon != null) icon.paintIcon(actionButton instanceof java.awt.Component c ? c : null, g, x, y);
  }
}
