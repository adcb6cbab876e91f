// Stand-in for the host platform: an action shown on a toolbar with its icon and text.
package com.intellij.openapi.roots.ui.configuration.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public abstract class IconWithTextAction extends AnAction {
  protected IconWithTextAction() {
  }

  protected IconWithTextAction(String text) {
    super(text);
  }

  /** The toolbar button of the action: its icon and text. */
  public static JComponent createCustomComponentImpl(AnAction action, Presentation presentation, String place) {
    return AlignedIconWithTextAction.createCustomComponentImpl(action, presentation, place);
  }
}
