// Stand-in for the host platform: a mouse click handler installed on a component (clickCount: 1, 2, ...).
package com.intellij.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

public abstract class ClickListener {
  /** True when the click was handled. */
  public abstract boolean onClick(MouseEvent event, int clickCount);

  public void installOn(JComponent component) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (onClick(e, e.getClickCount())) e.consume();
      }
    });
  }
}
