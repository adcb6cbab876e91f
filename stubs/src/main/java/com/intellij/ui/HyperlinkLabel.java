// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JButton;
import java.awt.Color;
import java.awt.Cursor;

/** A text link; clicking it runs its action. */
public class HyperlinkLabel extends JButton {
  public HyperlinkLabel(String text, Runnable action) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addActionListener(e -> action.run());
  }
}
