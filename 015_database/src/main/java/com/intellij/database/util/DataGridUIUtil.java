package com.intellij.database.util;

import com.intellij.openapi.actionSystem.ActionToolbar;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;

public class DataGridUIUtil {
  /** Whether the component is the grid's result view (its table) or inside it. */
  public static boolean isInsideGrid(@NotNull com.intellij.database.datagrid.DataGrid grid, @NotNull Component component) {
    return javax.swing.SwingUtilities.isDescendingFrom(component, grid.getResultView().getComponent());
  }

  /** Whether the component is inside the grid's maximized value view, when it shows one. */
  public static boolean isInsideEditMaximizedView(@org.jetbrains.annotations.Nullable com.intellij.database.run.ui.EditMaximizedView view,
                                                  @NotNull Component component) {
    return view != null && javax.swing.SwingUtilities.isDescendingFrom(component, view);
  }

  /** Updates the actions of every toolbar in the component's tree, the component included. */
  public static void updateAllToolbarsUnder(@NotNull Component component) {
    if (component instanceof ActionToolbar toolbar) toolbar.updateActionsImmediately();
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) updateAllToolbarsUnder(child);
    }
  }
}
