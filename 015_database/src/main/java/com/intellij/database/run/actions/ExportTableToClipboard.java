/*
 * Copies a data grid's data to the clipboard through the dump classes. update shows the action
 * only when the grid yields both a query text and a name as a dump source. actionPerformed builds
 * an extraction config, picks the grid's extractor factory and hands the grid, wrapped as a dump
 * source, to a clipboard dump action.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.extractors.DataExtractorFactories;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.extractors.ExtractionConfigKt;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class ExportTableToClipboard extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    DumpSourceNameProvider<DataGrid> dataGridSourceNameProvider = DumpSourceNameProvider.DataGridSourceNameProvider.INSTANCE;
    e.getPresentation().setEnabledAndVisible(dataGrid != null &&
                                             dataGridSourceNameProvider.getQueryText(dataGrid) != null &&
                                             dataGridSourceNameProvider.getName(dataGrid) != null);
    // This is called last, so any presentation change it makes is not overwritten by the
    // visibility set above.
    DbeTierUtil.adjustPaidTier(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // The grid is read again at run time, and without one the action does nothing.
    if (grid == null) return;

    // The config copies the result view's transposed flag, so a transposed grid is extracted in
    // the orientation it is displayed in.
    ExtractionConfig config = ExtractionConfigKt.builder()
      .setTransposed(grid.getResultView().isTransposed())
      .build();

    // The grid is cast to CoreGrid, so a DataGrid that is not a CoreGrid fails here with a
    // ClassCastException.
    new DumpAction.ToClipboard(DataExtractorFactories.getExtractorFactory((CoreGrid)grid, GridUtil::suggestPlugin), config)
      .actionPerformed(grid.getProject(), new DumpSource.DataGridSource(grid));
  }
}
