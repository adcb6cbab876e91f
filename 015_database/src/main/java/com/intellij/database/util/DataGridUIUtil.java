package com.intellij.database.util;

import com.intellij.openapi.actionSystem.ActionToolbar;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;

// SKELETON S: isInsideGrid():1 isInsideEditMaximizedView():1 updateAllToolbarsUnder():1
// SKELETON I: 
public class DataGridUIUtil {
  /** Updates the actions of every toolbar in the component's tree, the component included. */
  public static void updateAllToolbarsUnder(@NotNull Component component) {
    if (component instanceof ActionToolbar toolbar) toolbar.updateActionsImmediately();
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) updateAllToolbarsUnder(child);
    }
  }
}
