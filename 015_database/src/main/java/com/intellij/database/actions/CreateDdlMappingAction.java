/*
 * Creates a DDL mapping for a single selected data source that no mapping uses yet. The update
 * check hides the action when the selection is not exactly one data source, or when an existing
 * mapping names its id on either side. Running the action opens the data source manager dialog. It
 * passes a callback that builds a new mapping named after the source and hands it to the dialog's
 * editor as a newly created item.
 */
package com.intellij.database.actions;

import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.ui.DataSourceManagerDialog;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.sql.database.SqlDataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateDdlMappingAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // The update check runs on a background thread, so it only reads the selection and mapping
    // list.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    RawDataSource dataSource = getDataSource(e);
    if (dataSource != null) {
      String id = dataSource.getUniqueId();
      // A mapping may refer to the id as its data source or as its DDL data source; a match on
      // either side hides the action.
      DdlMapping mapping = DdlMappingsManager.getInstance(e.getProject()).iterateMappings()
        .find(m -> m.isDataSourceId(id) || m.isDdlDataSourceId(id));
      if (mapping != null) dataSource = null;
    }
    e.getPresentation().setEnabledAndVisible(dataSource != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    RawDataSource dataSource = getDataSource(e);
    if (dataSource == null) return;
    // The mapping is built inside the callback, so it exists only once the dialog's editor is
    // available to receive it.
    DataSourceManagerDialog.showDialog(DbPsiFacade.getInstance(e.getProject()), null, null, (DatabaseConfigEditor editor) -> {
      DdlMapping mapping = new DdlMapping(null);
      // A source named "Prod" gives a mapping named "Prod Mapping".
      mapping.setName(dataSource.getName() + " Mapping");
      String id = dataSource.getUniqueId();
      // Local sources fill the data source side and SQL sources the DDL side; any other type
      // leaves both ids unset.
      if (dataSource instanceof LocalDataSource) {
        mapping.setDataSourceId(id);
      }
      else if (dataSource instanceof SqlDataSource) {
        mapping.setDdlDataSourceId(id);
      }
      editor.onCreated(mapping, null);
    });
  }

  private static @Nullable RawDataSource getDataSource(@NotNull AnActionEvent e) {
    // single() gives null unless exactly one data source is selected, so both update and
    // actionPerformed bail out on zero or several.
    return DatabaseContextFun.getSelectedDataSources(e.getDataContext()).single();
  }
}
