package com.intellij.database.util;

import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** Helpers of the database tools' components. */
public final class DbUiUtilCore {
  private DbUiUtilCore() {
  }

  /** Shows the error on the component (with its outline), or clears it for null. */
  public static void setError(@NotNull JComponent component, @Nullable String error) {
    component.putClientProperty("JComponent.outline", error == null ? null : "error");
    component.setToolTipText(error);
    component.repaint();
  }
}
