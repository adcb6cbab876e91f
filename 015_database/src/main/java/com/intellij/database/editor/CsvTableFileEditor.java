// Stand-in for the data grid platform: the table editor of CSV text (a file's part read in a CSV format): a grid of its rows.
package com.intellij.database.editor;

import com.intellij.database.datagrid.CsvDocumentDataHookUp;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.vfs.fragment.CsvTableDataFragmentFile;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class CsvTableFileEditor extends TableFileEditor {
  private final DataGrid myDataGrid;

  public CsvTableFileEditor(@NotNull Project project, @NotNull CsvTableDataFragmentFile file) {
    super(project, file);
    CsvDocumentDataHookUp hookUp = new CsvDocumentDataHookUp(project, file.getFormat(), FileDocumentManager.getInstance().getDocument(file));
    myDataGrid = createDataGrid(hookUp);
  }

  @Override
  public @NotNull DataGrid getDataGrid() {
    return myDataGrid;
  }

  @Override
  protected void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    DataGridUtil.configure(grid, appearance);
  }
}
