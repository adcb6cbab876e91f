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

  public static Object getClientProperty(javax.swing.JComponent component, Object key) {
    return component.getClientProperty(key);
  }

  public static <T> T getClientProperty(javax.swing.JComponent component, com.intellij.openapi.util.Key<T> key) {
    @SuppressWarnings("unchecked") T t = (T)component.getClientProperty(key);
    return t;
  }

  public static void putClientProperty(javax.swing.JComponent component, Object key, Object value) {
    component.putClientProperty(key, value);
  }

  public static <T> void putClientProperty(javax.swing.JComponent component, com.intellij.openapi.util.Key<T> key, T value) {
    component.putClientProperty(key, value);
  }

  public static <T extends Component> java.util.List<T> findComponentsOfType(javax.swing.JComponent parent, Class<T> type) {
    return com.intellij.util.ui.UIUtil.findComponentsOfType(parent, type);
  }

  public static java.awt.Window getWindow(Component component) {
    return component == null ? null : component instanceof java.awt.Window w ? w : javax.swing.SwingUtilities.getWindowAncestor(component);
  }
}
