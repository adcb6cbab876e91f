// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

/** Finds the buttons of actions among a window's components. */
public final class ActionButtonUtil {
  private ActionButtonUtil() {}

  /** The first action button under the component that the predicate accepts, or null. */
  public static ActionButton findActionButton(Component component, Predicate<? super ActionButton> predicate) {
    if (component instanceof ActionButton button && predicate.test(button)) return button;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        ActionButton found = findActionButton(child, predicate);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The first button under the component of the action registered under that id, or null. */
  public static ActionButton findActionButtonById(Component component, String actionId) {
    return findActionButton(component, button -> actionId.equals(ActionManager.getInstance().getId(button.getAction())));
  }
}
