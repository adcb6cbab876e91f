package com.intellij.database.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

/** Helpers of the actions on model elements. */
public final class BasicElementActionFun {
  private BasicElementActionFun() {
  }

  /** Shows the action, and lets it run, as the availability says. */
  public static void setAvailability(@NotNull AnActionEvent e, @NotNull ActionAvailability availability) {
    e.getPresentation().setVisible(availability != ActionAvailability.ACTION_HIDDEN);
    e.getPresentation().setEnabled(availability == ActionAvailability.ACTION_ENABLED);
  }
}
