// Stand-in for the host platform.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.AnAction;

/** One entry of an action popup: the action with the text and enabled state its update gave. */
public final class ActionItem {
  private final AnAction action;
  private final String text;
  private final boolean enabled;

  public ActionItem(AnAction action, String text, boolean enabled) {
    this.action = action;
    this.text = text;
    this.enabled = enabled;
  }

  public AnAction getAction() {
    return action;
  }

  public String getText() {
    return text;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public String toString() {
    return text;
  }
}
