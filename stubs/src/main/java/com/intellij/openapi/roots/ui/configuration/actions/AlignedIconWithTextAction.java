// Stand-in for the host platform: a toolbar action shown with its icon and text.
package com.intellij.openapi.roots.ui.configuration.actions;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AlignedIconWithTextAction extends AnAction implements CustomComponentAction {
  protected AlignedIconWithTextAction() {}

  protected AlignedIconWithTextAction(String text) {
    super(text);
  }

  protected AlignedIconWithTextAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected AlignedIconWithTextAction(java.util.function.Supplier<String> text, java.util.function.Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    return createCustomComponentImpl(this, presentation, place);
  }

  public static JComponent createCustomComponentImpl(AnAction action, Presentation presentation, String place) {
    return new ActionButtonWithText(action, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
  }

  /** A group shown with its icon and text. */
  public abstract static class Group extends DefaultActionGroup implements CustomComponentAction {
    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
      return createCustomComponentImpl(this, presentation, place);
    }
  }
}
