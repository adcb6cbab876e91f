// Stand-in for the data grid platform: a grid showing a text read with a CSV format (to see what a format makes of a file).
package com.intellij.database.csv.ui.preview;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.datagrid.CsvDocumentDataHookUp;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridMainPanel;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class TableCsvFormatPreview implements CsvFormatPreview {
  private final CsvDocumentDataHookUp myHookUp;
  private final DataGrid myGrid;

  public TableCsvFormatPreview(@NotNull Project project, @NotNull CsvFormat format, @NotNull CharSequence text, @NotNull Disposable parent,
                               @Nullable Object unused) {
    myHookUp = new CsvDocumentDataHookUp(project, format, EditorFactory.getInstance().createDocument(text));
    myGrid = GridUtil.createPreviewDataGrid(project, myHookUp, (grid, appearance) -> {
      // a database grid's services, its edit guards among them (a preview in a formats panel takes no edits)
      DataGridUtil.configure(grid, appearance);
      appearance.setResultViewShowRowNumbers(true);
    });
    Disposer.register(parent, myGrid);
    Disposer.register(parent, myHookUp);
  }

  public @NotNull DataGrid getGrid() {
    return myGrid;
  }

  public @NotNull GridMainPanel getPanel() {
    return myGrid.getPanel();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myGrid.getPanel().getComponent();
  }

  public @NotNull CsvFormat getFormat() {
    return myHookUp.getFormat();
  }

  /** Reads the text again with the format. */
  @Override
  public @NotNull ActionCallback setFormat(@NotNull CsvFormat format) {
    myHookUp.setFormat(format);
    return loadPreview();
  }

  public @NotNull ActionCallback loadPreview() {
    GridRequestSource source = new GridRequestSource(null);
    myHookUp.getLoader().loadFirstPage(source);
    return source.getActionCallback();
  }
}
