/*
 * Opens the maximized cell-editing side view for a grid, or reuses one found in the data context.
 * It then focuses the view and carries the inline editor's caret and selection over. A new view is
 * registered for disposal with the grid and placed at the position ShowEditMaximizedAction
 * reports. The action is offered only when database settings do not submit edits immediately.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.actions.ShowEditMaximizedAction;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.run.ui.EditMaximizedView;
import com.intellij.database.run.ui.EditMaximizedViewKt;
import com.intellij.database.run.ui.EditorCellViewer;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ObjectUtils;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class MaximizeEditingCellAction extends DumbAwareAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    e.getPresentation().setEnabledAndVisible(dataGrid != null && !DatabaseSettings.getSettings().isSubmitImmediately());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // The grid is checked again at run time; without one the action does nothing.
    if (dataGrid == null) {
      return;
    }
    EditMaximizedView editMaximized = EditMaximizedViewKt.findEditMaximized(e.getDataContext());
    // Reusing a view found in the context keeps repeated invocations from adding a second side
    // view.
    if (editMaximized == null) {
      editMaximized = new EditMaximizedView(dataGrid);
      // This ties the view's lifetime to the grid, so the view is disposed together with the grid.
      Disposer.register(dataGrid, editMaximized);
      dataGrid.getPanel().putSideView(editMaximized, ShowEditMaximizedAction.getPosition(), null);
    }
    JComponent focusComponent = editMaximized.getPreferedFocusComponent();
    // If the view has no preferred focus component, focus stays where it was.
    if (focusComponent != null) {
      focusComponent.requestFocus();
    }

    // carry the caret and selection of the inline cell editor over to the maximized viewer
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) {
      // Only an EditorCellViewer tab takes an offset and a selection; other viewer types are
      // skipped.
      EditorCellViewer viewer = ObjectUtils.tryCast(editMaximized.getCurrentTabInfoProvider().getViewer(), EditorCellViewer.class);
      if (viewer != null) {
        // The caret offset is set first, then the same start and end range is selected. For
        // example, a selection from 3 to 7 with the caret at 7 becomes caret 7 with range 3 to 7
        // in the viewer.
        viewer.setOffset(editor.getCaretModel().getOffset());
        viewer.select(editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd());
      }
    }
  }
}
