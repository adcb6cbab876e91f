// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.StatusText;
import java.awt.Component;

/** Helpers for components. */
public final class UiUtils {
  private UiUtils() {}

  /** The text a field shows while it is empty: its own for a JBTextField or a browse field's JBTextField. */
  public static StatusText getEmptyText(Component component) {
    if (component instanceof JBTextField field) return field.getEmptyText();
    if (component instanceof TextFieldWithBrowseButton browse && browse.getTextField() instanceof JBTextField field) return field.getEmptyText();
    return new StatusText(component);
  }
}
