/*
 * Opens the data dump dialog for the dump source that DumpAction finds in the event, and labels
 * the entry by where that source comes from. The update method first enables the action only when
 * there is both a source and a project. It then overrides that for a data grid, a console source
 * or any other source, and only those three cases reach the paid-tier adjustment. The
 * actionPerformed method looks up the source again, notifies the active grid listener when a grid
 * is present, and shows a DbDumpDataDialog parented to the context component.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.view.ui.DbDumpDataDialog;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ShowDumpDialogAction extends DumbAwareAction implements GridAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DumpSource<?> source = DumpAction.getDumpSource(e);
    e.getPresentation().setEnabledAndVisible(source != null && e.getProject() != null);

    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    if (grid != null) {
      e.getPresentation().setVisible(true);
      // A grid takes precedence over the source check above: the entry stays visible even without
      // a source, but is enabled only once the grid is ready and not empty.
      e.getPresentation().setEnabled(grid.isReady() && !grid.isEmpty());
      e.getPresentation().setText(DatabaseBundle.message("action.Console.TableResult.ShowDumpDialogAction.text"));
    }
    else if (source != null && e.getProject() != null) {
      if (source instanceof ConsoleSource) {
        updateConsolePresentation((ConsoleSource)source, e);
      }
      else {
        updatePresentation(source, e);
      }
    }
    else {
      // With no grid, source or project, the entry stays hidden from the first call and the tier
      // adjustment is skipped.
      return;
    }
    DbeTierUtil.adjustPaidTier(e);
  }

  /**
   * Console sources are shown only when their estimated size is nonzero; a size of 3 puts 3 into
   * the console text and uses the Execute icon, while 0 hides the entry and leaves text and icon
   * as they were.
   */
  private static void updateConsolePresentation(@NotNull ConsoleSource source, @NotNull AnActionEvent e) {
    int size = source.estimateSize();
    e.getPresentation().setEnabledAndVisible(size != 0);
    if (size == 0) return;
    e.getPresentation().setText(DatabaseBundle.message("action.Console.TableResult.ShowDumpDialogAction.ConsoleText", size));
    e.getPresentation().setIcon(AllIcons.Actions.Execute);
  }

  private void updatePresentation(@NotNull DumpSource<?> target, @NotNull AnActionEvent e) {
    // The second argument true lets mnemonic markers in the message be interpreted.
    e.getPresentation().setText(DatabaseBundle.message("action.Console.TableResult.ShowDumpDialogAction.DatabaseViewText", DumpSource.getSize(target)),
                                true);
    // Uses the action's registered icon, in contrast to the Execute icon set for console sources.
    e.getPresentation().setIcon(getTemplatePresentation().getIcon());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DumpSource<?> source = DumpAction.getDumpSource(e);
    // Nothing happens if the project or the source is missing when the action runs.
    if (project != null && source != null) {
      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      if (grid != null) {
        // The listener is told about the extraction before the dialog opens.
        GridUtil.activeGridListener().onExtractToFileAction(grid);
      }
      DbDumpDataDialog dialog = new DbDumpDataDialog(project, source, e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT));
      dialog.show();
    }
  }
}
