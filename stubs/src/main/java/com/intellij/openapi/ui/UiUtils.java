// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.StatusText;
import java.awt.Component;

/** Helpers for components. */
public final class UiUtils {
  private UiUtils() {}

  /** Runs the listener when the key is pressed in the component. */
  public static void addKeyboardAction(javax.swing.JComponent component, javax.swing.KeyStroke keyStroke, java.awt.event.ActionListener listener) {
    String key = "action." + keyStroke;
    component.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(keyStroke, key);
    component.getActionMap().put(key, new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        listener.actionPerformed(e);
      }
    });
  }

  /** The text a field shows while it is empty: its own for a JBTextField or a browse field's JBTextField. */
  public static StatusText getEmptyText(Component component) {
    if (component instanceof JBTextField field) return field.getEmptyText();
    if (component instanceof TextFieldWithBrowseButton browse && browse.getTextField() instanceof JBTextField field) return field.getEmptyText();
    return new StatusText(component);
  }

  /** Keeps the value on the component under the key (its client property), where getClientProperty(key) finds it. */
  public static <T> void putUserData(javax.swing.JComponent component, com.intellij.openapi.util.Key<T> key, T value) {
    component.putClientProperty(key, value);
  }
}
