// Stand-in for the data grid platform: the base of the file editors that show a table's rows in a data grid.
package com.intellij.database.editor;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridRow;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

public abstract class TableEditorBase extends UserDataHolderBase implements FileEditor, DataGridContainer, DataHookupContainer {
  private final Project myProject;

  protected TableEditorBase(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull GridDataHookUp<GridRow, GridColumn> getDataHookup() {
    return getDataGrid().getDataHookup();
  }

  @Override
  public @NotNull javax.swing.JComponent getComponent() {
    return getDataGrid().getPanel().getComponent();
  }

  @Override
  public @org.jetbrains.annotations.Nullable javax.swing.JComponent getPreferredFocusedComponent() {
    return getDataGrid().getPreferredFocusedComponent();
  }

  @Override
  public @NotNull String getName() {
    return "Data";
  }

  /** What the editor's component hands to the actions in its data context. */
  protected void uiDataSnapshot(@NotNull DataSink sink) {
  }

  @Override
  public void dispose() {
  }
}
