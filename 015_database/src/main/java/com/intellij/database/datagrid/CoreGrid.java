// Stand-in for the data grid platform: a grid (a table of rows and columns) over a hook-up.
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.DataAccessType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface CoreGrid<Row, Column> extends UserDataHolder, Disposable {
  @NotNull Project getProject();

  @NotNull GridDataHookUp<Row, Column> getDataHookup();

  @NotNull GridModel<Row, Column> getDataModel(@NotNull DataAccessType accessType);

  default @NotNull GridModel<Row, Column> getDataModel() {
    return getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
  }

  @NotNull ModelIndexSet<Column> getVisibleColumns();

  @NotNull ModelIndexSet<Row> getVisibleRows();

  default int getVisibleColumnCount() {
    return getVisibleColumns().size();
  }

  @NotNull SelectionModel<Row, Column> getSelectionModel();

  @NotNull GridMainPanel getPanel();

  @NotNull ResultView getResultView();

  @NotNull JComponent getPreferredFocusedComponent();

  boolean isReady();

  boolean isEmpty();

  boolean isEditable();

  boolean isEditing();

  boolean stopEditing();

  void cancelEditing();

  @NotNull String getDisplayName();
}
