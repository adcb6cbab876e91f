/*
 * List cell renderer whose tooltips are HtmlToolTip instances. A ClassCastException raised while
 * setting text or painting is swallowed only when the label's current text passes
 * HtmlToolTip.isTipText; any other such exception is rethrown.
 */
package app.table.editor;

import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JToolTip;

class TooltipCellRenderer extends DefaultListCellRenderer {
  public void setText(String text) {
    try {
      super.setText(text);
    } catch (ClassCastException e) {
      try {
        // Since super.setText failed, this checks the text held before the call, not the new text.
        if (isTipText(this.getText())) {
          return;
        }
      } catch (ClassCastException inner) {
        throw inner;
      }

      throw e;
    }
  }

  protected void paintComponent(Graphics graphics) {
    try {
      super.paintComponent(graphics);
    } catch (ClassCastException e) {
      try {
        if (isTipText(this.getText())) {
          return;
        }
      } catch (ClassCastException inner) {
        throw inner;
      }

      throw e;
    }
  }

  public JToolTip createToolTip() {
    JToolTip tip = new HtmlToolTip();
    tip.setComponent(this);
    return tip;
  }

  static boolean isTipText(String text) {
    return HtmlToolTip.isTipText(text);
  }
}
