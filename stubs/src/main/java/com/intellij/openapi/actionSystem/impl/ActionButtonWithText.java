// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A toolbar button showing its presentation's text and icon; a click runs the action with the data context that the
 * nearest enclosing component holds under the client property {@code DataContext.class}.
 */
public class ActionButtonWithText extends JButton {
  private final Presentation presentation;

  public ActionButtonWithText(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    this.presentation = presentation;
    setMinimumSize(minimumSize);
    setIconTextGap(iconTextSpace());
    Insets margins = getMargins();
    if (margins != null) setMargin(margins);
    addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromDataContext(place, presentation, dataContext());
      action.update(event);
      if (presentation.isEnabledAndVisible()) action.actionPerformed(event);
    });
  }

  protected Insets getMargins() {
    return new Insets(0, 0, 0, 0);
  }

  protected int iconTextSpace() {
    return 4;
  }

  @Override
  public String getText() {
    return presentation == null ? super.getText() : presentation.getText();
  }

  @Override
  public Icon getIcon() {
    return presentation == null ? super.getIcon() : presentation.getIcon();
  }

  private DataContext dataContext() {
    for (Component c = this; c != null; c = c.getParent()) {
      if (c instanceof JComponent jc && jc.getClientProperty(DataContext.class) instanceof DataContext context) return context;
    }
    return DataContext.EMPTY_CONTEXT;
  }
}
