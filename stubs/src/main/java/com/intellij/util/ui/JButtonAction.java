// Stand-in for the host platform.
package com.intellij.util.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.JButton;
import javax.swing.JComponent;

/** An action shown in a toolbar as a button; clicking the button performs it. */
public abstract class JButtonAction extends AnAction implements CustomComponentAction {
  public JButtonAction(String text) {
    super(text);
  }

  protected JButton createButton() {
    return new JButton();
  }

  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    JButton button = createButton();
    button.addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromAnAction(this, null, place, DataContext.EMPTY_CONTEXT);
      update(event);
      if (event.getPresentation().isEnabled()) actionPerformed(event);
    });
    updateCustomComponent(button, presentation);
    return button;
  }

  @Override
  public void updateCustomComponent(JComponent component, Presentation presentation) {
    if (component instanceof JButton button) {
      button.setText(presentation.getText());
      button.setIcon(presentation.getIcon());
      button.setEnabled(presentation.isEnabled());
    }
  }
}
