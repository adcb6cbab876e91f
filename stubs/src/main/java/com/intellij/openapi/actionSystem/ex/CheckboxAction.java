// Stand-in for the host platform: a toggle action shown as a check box in toolbars.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ToggleAction;

import javax.swing.Icon;

public abstract class CheckboxAction extends ToggleAction implements CustomComponentAction {
  protected CheckboxAction() {
    super();
  }

  protected CheckboxAction(String text) {
    super(text);
  }

  protected CheckboxAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected CheckboxAction(java.util.function.Supplier<String> text) {
    super(text);
  }

  /** A check box with the presentation's text; clicking it runs the action, which toggles the state. */
  @Override
  public javax.swing.JComponent createCustomComponent(com.intellij.openapi.actionSystem.Presentation presentation, String place) {
    javax.swing.JCheckBox box = new javax.swing.JCheckBox(presentation.getText());
    box.setFocusable(false);
    box.setSelected(Boolean.TRUE.equals(presentation.getClientProperty(SELECTED_KEY)));
    box.addActionListener(e -> actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext(
      place, presentation, com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT)));
    return box;
  }
}
