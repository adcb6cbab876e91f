// Stand-in for the host platform: paints a component's rounded border in the colour of its outline and state.
package com.intellij.ide.ui.laf.darcula;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public final class DarculaNewUIUtil {
  private DarculaNewUIUtil() {}

  public static void paintComponentBorder(Graphics2D g, Rectangle r, DarculaUIUtil.Outline outline, boolean focused, boolean enabled) {
    Color color = outline == DarculaUIUtil.Outline.error ? new Color(0xE55765)
                  : outline == DarculaUIUtil.Outline.warning ? new Color(0xE2A53A)
                  : focused ? new Color(0x3574F0) : enabled ? new Color(0xC9CCD6) : new Color(0xDFE1E5);
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(color);
    float arc = DarculaUIUtil.COMPONENT_ARC.getFloat();
    g2.draw(new java.awt.geom.RoundRectangle2D.Float(r.x + 0.5f, r.y + 0.5f, r.width - 1, r.height - 1, arc, arc));
    g2.dispose();
  }
}
