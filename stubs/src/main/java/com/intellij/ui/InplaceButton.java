// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JButton;

/** A small flat button, such as a banner's close button. */
public class InplaceButton extends JButton {
  public InplaceButton(String text, String tooltip, Runnable action) {
    super(text);
    setToolTipText(tooltip);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    addActionListener(e -> action.run());
  }

  /** An icon button with a tooltip. */
  public InplaceButton(String tooltip, javax.swing.Icon icon, java.awt.event.ActionListener listener) {
    super(icon);
    setToolTipText(tooltip);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    addActionListener(listener);
  }
}
