// Stand-in for the data grid platform: a hook-up over rows that are all in memory (a preview of data to import).
package com.intellij.database.datagrid;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class CachedGridDataHookUp extends GridDataHookUpBase {
  private final GridLoader myLoader;

  public CachedGridDataHookUp(@NotNull Project project, @NotNull DataGridListModel model) {
    super(project, model);
    myPageModel.update(1, model.getRowCount(), model.getRowCount(), true);
    myLoader = loadingAll(() -> myPageModel.update(1, myModel.getRowCount(), myModel.getRowCount(), true));
  }

  @Override
  public @NotNull GridLoader getLoader() {
    return myLoader;
  }
}
