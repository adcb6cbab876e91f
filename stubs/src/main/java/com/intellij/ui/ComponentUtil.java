// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.Component;

/** Swing component helpers. */
public final class ComponentUtil {
  private ComponentUtil() {}

  /** The nearest ancestor of the component (the component itself included) the condition accepts, or null. */
  public static Component findParentByCondition(Component component, java.util.function.Predicate<? super Component> condition) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (condition.test(c)) return c;
    }
    return null;
  }

  /** The nearest ancestor of the component (the component itself included) of that type, or null. */
  public static <T> T getParentOfType(Class<? extends T> type, Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (type.isInstance(c)) return type.cast(c);
    }
    return null;
  }
}
