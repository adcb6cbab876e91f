// Stand-in for the host platform: the parts of expandable text fields.
package com.intellij.ui.components.fields;

import javax.swing.JLabel;

public final class ExpandableSupport {
  private ExpandableSupport() {}

  /** A label that shows the extension's icon and runs its action when clicked. */
  public static JLabel createLabel(ExtendableTextComponent.Extension extension) {
    JLabel label = new JLabel(extension.getIcon(false));
    label.setToolTipText(extension.getTooltip());
    label.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent e) {
        Runnable action = extension.getActionOnClick();
        if (action != null) action.run();
      }
    });
    return label;
  }
}
