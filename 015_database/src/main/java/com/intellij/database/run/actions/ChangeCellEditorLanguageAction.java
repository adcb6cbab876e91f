/*
 * Offers a popup of file languages and sets the chosen one as the content language of the grid's
 * lead selected column. `update` shows the action only when a data grid is in the context.
 * `actionPerformed` builds the popup and hands it a consumer that applies the choice.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.ide.scratch.LRUPopupBuilder;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the editor content language for the lead selected column of the grid.
 */
public class ChangeCellEditorLanguageAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT lets the platform run `update` off the UI thread, which is fine because it only reads
    // the context.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    Presentation p = e.getPresentation();
    // The action is hidden, not just disabled, when the context has no data grid.
    p.setEnabledAndVisible(grid != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    Project project = e.getProject();

    // Both the grid and the project are needed, since the popup is built for a project; without
    // either the action does nothing.
    if (grid == null || project == null) return;

    Consumer<Language> chosenLanguageConsumer = language -> {
      // The lead column is read only when a language is picked, so it reflects the selection at
      // that moment rather than when the action started.
      final ModelIndex<GridColumn> currentRow = grid.getSelectionModel().getLeadSelectionColumn();
      grid.setContentLanguage(currentRow, language);
    };

    LRUPopupBuilder.forFileLanguages(
        project,
        DatabaseBundle.message("popup.title.edit.as.language"),
        null,
        chosenLanguageConsumer
      )
      .showInBestPositionFor(e.getDataContext());
  }
}
