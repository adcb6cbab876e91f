// Stand-in for the host platform: an icon that is a short text.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextIcon implements Icon {
  private final String myText;
  private final Color myForeground;
  private final Color myBackground;
  private final int myBorder;
  private Font myFont = new JLabel().getFont();

  public TextIcon(String text, Color foreground, Color background, int border) {
    myText = text;
    myForeground = foreground;
    myBackground = background;
    myBorder = border;
  }

  private FontMetrics metrics() {
    return new JLabel().getFontMetrics(myFont);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (myBackground != null) {
      g.setColor(myBackground);
      g.fillRect(x, y, getIconWidth(), getIconHeight());
    }
    g.setColor(myForeground);
    g.setFont(myFont);
    g.drawString(myText, x + myBorder, y + myBorder + metrics().getAscent());
  }

  @Override
  public int getIconWidth() {
    return metrics().stringWidth(myText) + 2 * myBorder;
  }

  @Override
  public int getIconHeight() {
    return metrics().getHeight() + 2 * myBorder;
  }

  public String getText() {
    return myText;
  }

  public void setFont(Font font) {
    if (font != null) myFont = font;
  }
}
