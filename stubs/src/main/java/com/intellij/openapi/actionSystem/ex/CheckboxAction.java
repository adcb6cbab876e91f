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
}
