/*
 * Decides which database actions win when several actions share one shortcut, and which diff
 * actions to hide in the database view. promote returns nothing unless some candidate's class is
 * in the database package or the context holds a database view or data grid. It then gathers
 * candidates by type in a fixed order. View-only actions are added when a database view is
 * present, grid actions when the focus is inside the grid or its maximized editor, and run-query
 * actions when the query helper or a structure-view place allows them. suppress hides diff-showing
 * actions only when a database view is in the context.
 */
package com.intellij.database.actions;

import com.intellij.database.actions.DatabaseViewActions.CopyAction;
import com.intellij.database.actions.DatabaseViewActions.DeactivateAction;
import com.intellij.database.actions.GenerateSqlActions.CopyDdlAction;
import com.intellij.database.actions.ddl.ModifyObjectAction;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.model.diff.SchemaDiffAction;
import com.intellij.database.run.actions.FindInGridAction;
import com.intellij.database.run.actions.GridAction;
import com.intellij.database.run.actions.NavigateAction;
import com.intellij.database.run.actions.NavigateUrlAction;
import com.intellij.database.run.ui.EditMaximizedView;
import com.intellij.database.util.DataGridUIUtil;
import com.intellij.diff.actions.BaseShowDiffAction;
import com.intellij.openapi.actionSystem.ActionPromoter;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.refactoring.actions.RenameElementAction;
import com.intellij.ui.PlaceProvider;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

import static com.intellij.database.DatabaseDataKeys.DATA_GRID_KEY;
import static com.intellij.database.run.ui.EditMaximizedViewKt.findEditMaximized;
import static com.intellij.database.view.DatabaseView.DATABASE_VIEW_KEY;
import static com.intellij.openapi.util.Conditions.instanceOf;

public final class DatabaseActionPromoter implements ActionPromoter {
  @Override
  public @NotNull @Unmodifiable List<AnAction> promote(@NotNull @Unmodifiable List<? extends AnAction> actions, @NotNull DataContext context) {
    // An empty list promotes nothing, so unrelated shortcut conflicts keep the platform's own
    // ordering.
    if (!hasDbActionOrContext(actions, context)) return List.of();
    // Actions are appended in the order of the findAll calls below, so that order is the priority
    // among promoted actions.
    List<AnAction> promoted = new ArrayList<>();
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(SelectInDatabaseViewAction.class)));
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(NavigateAction.class)));
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(NavigateUrlAction.class)));
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(OpenEditorAction.class)));
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(RenameElementAction.class)));
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(CopyAggregatorResult.class)));
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(ModifyObjectAction.class)));
    if (DATABASE_VIEW_KEY.getData(context) != null) {
      promoted.addAll(ContainerUtil.findAll(actions, instanceOf(CopyAction.class, DeactivateAction.class, RefreshModelAction.class,
                                                                ManageDataSourcesAction.class, CopyDdlAction.class, SchemaDiffAction.class)));
    }
    EditMaximizedView editMaximized = findEditMaximized(context);
    // Hide-maximized actions are promoted even when no maximized view was found; editMaximized is
    // only used for the focus test below.
    promoted.addAll(ContainerUtil.findAll(actions, instanceOf(HideEditMaximizedAction.class)));

    Component contextComponent = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(context);

    DataGrid dataGrid = DATA_GRID_KEY.getData(context);
    if (dataGrid != null && contextComponent != null) {
      // The maximized-view test runs only when the focus is not in the grid, so at most one of the
      // two flags is true.
      final boolean insideGrid = DataGridUIUtil.isInsideGrid(dataGrid, contextComponent);
      final boolean insideEditMaximizedView = !insideGrid && DataGridUIUtil.isInsideEditMaximizedView(editMaximized, contextComponent);
      if (insideGrid || insideEditMaximizedView) {
        promoted.addAll(ContainerUtil.findAll(actions, instanceOf(GridAction.class)));
        if (insideEditMaximizedView) {
          // Inside the maximized editor every grid action stays promoted except find-in-grid,
          // which is taken out of the list again.
          promoted.removeIf(instanceOf(FindInGridAction.class));
        }
      }
    }
    if (QueryActionBase.shouldBePromoted(context)) {
      promoted.addAll(ContainerUtil.findAll(actions, instanceOf(RunQueryAction.class)));
    }
    else {
      // Components that are not a PlaceProvider give a null place, which matches neither
      // structure-view place, so RunQueryAction is not promoted for them.
      final Object place = contextComponent instanceof PlaceProvider ? ((PlaceProvider)contextComponent).getPlace() : null;
      if ("StructureViewPopup".equals(place) || "StructureViewToolbar".equals(place)) {
        promoted.addAll(ContainerUtil.findAll(actions, instanceOf(RunQueryAction.class)));
      }
    }

    return promoted;
  }

  @Override
  public @NotNull @Unmodifiable List<AnAction> suppress(@NotNull @Unmodifiable List<? extends AnAction> actions, @NotNull DataContext context) {
    // Outside the database view nothing is suppressed.
    if (DATABASE_VIEW_KEY.getData(context) == null) return List.of();
    return new ArrayList<>(ContainerUtil.findAll(actions, instanceOf(BaseShowDiffAction.class)));
  }

  /**
   * Returns true if any action's class name starts with the database package prefix. Otherwise it
   * is true only when the context carries a database view or a data grid.
   */
  private static boolean hasDbActionOrContext(@NotNull List<? extends AnAction> actions, @NotNull DataContext context) {
    for (AnAction a : actions) {
      if (a.getClass().getName().startsWith("com.intellij.database.")) return true;
    }
    return DATABASE_VIEW_KEY.getData(context) != null || DATA_GRID_KEY.getData(context) != null;
  }
}
