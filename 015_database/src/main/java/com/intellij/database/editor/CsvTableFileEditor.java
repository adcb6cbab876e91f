// Stand-in for the data grid platform: the table editor of CSV text (a file, or a file's part, read in a CSV format): a grid of
// its rows, whose edits are written into the file's document.
package com.intellij.database.editor;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.datagrid.CsvDocumentDataHookUp;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.vfs.fragment.CsvTableDataFragmentFile;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CsvTableFileEditor extends TableFileEditor {
  private final DataGrid myDataGrid;

  /** The part of the original file's text the fragment file holds. */
  public CsvTableFileEditor(@NotNull Project project, @NotNull CsvTableDataFragmentFile file) {
    this(project, file, file.getOriginalFile(), file.getFormat(), file.getRange());
  }

  /** The whole file. */
  public CsvTableFileEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull CsvFormat format) {
    this(project, file, file, format, null);
  }

  private CsvTableFileEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull VirtualFile textFile, @NotNull CsvFormat format,
                             @Nullable TextRange range) {
    super(project, file);
    CsvDocumentDataHookUp hookUp = new CsvDocumentDataHookUp(project, format, FileDocumentManager.getInstance().getDocument(textFile), range);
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
