// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public final class ClientProperty {
  private ClientProperty() {}

  public static <T> void put(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }

  public static <T> T get(java.awt.Component component, Key<T> key) {
    @SuppressWarnings("unchecked") T t = component instanceof JComponent c ? (T)c.getClientProperty(key) : null;
    return t;
  }

  public static Object get(java.awt.Component component, Object key) {
    return component instanceof JComponent c ? c.getClientProperty(key) : null;
  }

  public static boolean isTrue(java.awt.Component component, Object key) {
    return Boolean.TRUE.equals(get(component, key));
  }

  public static boolean isTrue(java.awt.Component component, Key<Boolean> key) {
    return Boolean.TRUE.equals(get(component, key));
  }

  public static void put(JComponent component, Object key, Object value) {
    component.putClientProperty(key, value);
  }
}
